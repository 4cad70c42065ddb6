// Stand-in for the workflow platform: what every component definition holds; the host reads it
// back to list and run the component.
package com.valdador.pwfl.workflow.invocable;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

@Getter
public class CommonDefinitionBuilder<B extends CommonDefinitionBuilder<B>> {

	private String id;
	private String name;
	private String description;
	private SilkIconPack icon;
	private final List<Category> categories = new ArrayList<>();
	private final List<ParameterBuilder<B>> parameters = new ArrayList<>();

	public B id(String id) {
		this.id = id;
		return self();
	}

	public B name(String name) {
		this.name = name;
		return self();
	}

	public B description(String description) {
		this.description = description;
		return self();
	}

	public B icon(SilkIconPack icon) {
		this.icon = icon;
		return self();
	}

	public B category(Category... categories) {
		this.categories.addAll(Arrays.asList(categories));
		return self();
	}

	public ParameterBuilder<B> parameter() {
		ParameterBuilder<B> parameter = new ParameterBuilder<>(self());
		parameters.add(parameter);
		return parameter;
	}

	public B create() {
		return self();
	}

	@SuppressWarnings("unchecked")
	protected B self() {
		return (B) this;
	}

	@Getter
	public static class ParameterBuilder<B extends CommonDefinitionBuilder<B>> {

		private final B parent;
		private String id;
		private String name;
		private String description;
		private Types type;
		private boolean optional;
		private Object defaultValue;

		ParameterBuilder(B parent) {
			this.parent = parent;
		}

		public ParameterBuilder<B> id(String id) {
			this.id = id;
			return this;
		}

		public ParameterBuilder<B> name(String name) {
			this.name = name;
			return this;
		}

		public ParameterBuilder<B> description(String description) {
			this.description = description;
			return this;
		}

		public ParameterBuilder<B> type(Types type) {
			this.type = type;
			return this;
		}

		public ParameterBuilder<B> optional() {
			this.optional = true;
			return this;
		}

		public ParameterBuilder<B> defaultValue(Object defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		public B create() {
			return parent;
		}
	}
}
