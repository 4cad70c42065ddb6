// Stand-in for the workflow platform: a native SQL query with its named parameters, scalar types
// and filters, for SQLFinder.
package com.valdador.pwfl.search.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.Type;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@NoArgsConstructor
public class SQLBuilder {

	@Setter
	private String query;
	private final Map<String, Object> parameters = new HashMap<>();
	private final Map<String, Type> scalars = new LinkedHashMap<>();
	private final List<SimpleSQLFilter> filters = new ArrayList<>();

	public SQLBuilder(String query) {
		this.query = query;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters.putAll(parameters);
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public void addScalar(String name, Type type) {
		scalars.put(name, type);
	}

	public void addFilter(SimpleSQLFilter filter) {
		filters.add(filter);
	}
}
