// Stand-in host: registers the plug-in's components by calling their @Define methods, and runs
// them: the component created with Spring's autowiring, its method's arguments filled by type and
// by @Param name, the variables that an application or a setter changed saved afterwards. Also
// the form page's data and its accept: validators, then setters, save and acceptance.
package com.valdador.pwfl.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.context.CancelationHandler;
import com.valdador.pwfl.administration.scheduledtask.context.ProgressHolder;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;
import com.valdador.pwfl.workflow.AcceptanceContext;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.form.action.ActionDefinitionBuilder;
import com.valdador.pwfl.workflow.form.action.annotation.Actions;
import com.valdador.pwfl.workflow.form.action.annotation.ActionsScript;
import com.valdador.pwfl.workflow.form.validator.ValidationContext;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;
import com.valdador.pwfl.workflow.form.validator.annotation.ValidatorsScript;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.form.variablesetter.VariableSetterDefinitionBuilder;
import com.valdador.pwfl.workflow.form.variablesetter.annotation.VariableSetter;
import com.valdador.pwfl.workflow.invocable.CommonDefinitionBuilder;
import com.valdador.pwfl.workflow.variable.Variable;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import jakarta.annotation.PostConstruct;

@Component
public class ComponentRunner {

	private enum Kind {
		applications(Application.class, ApplicationDefinitionBuilder.class, "execute"),
		validators(Validator.class, ValidatorDefinitionBuilder.class, "validate"),
		setters(VariableSetter.class, VariableSetterDefinitionBuilder.class, "set"),
		actions(Actions.class, ActionDefinitionBuilder.class, null),
		tasks(ScheduledTask.class, ScheduledTaskDefinitionBuilder.class, "execute");

		private final Class<? extends Annotation> annotation;
		private final Class<? extends CommonDefinitionBuilder<?>> builder;
		private final String method;

		Kind(Class<? extends Annotation> annotation, Class<? extends CommonDefinitionBuilder<?>> builder, String method) {
			this.annotation = annotation;
			this.builder = builder;
			this.method = method;
		}
	}

	private record Registered(Kind kind, Class<?> type, CommonDefinitionBuilder<?> definition) {
	}

	private final Map<String, Registered> components = new LinkedHashMap<>();
	private final ObjectMapper mapper = new ObjectMapper();

	@Autowired
	private AutowireCapableBeanFactory beans;
	@Autowired
	private VariableStore variables;
	@Autowired
	private ActivityService activityService;
	@Autowired
	private JdbcTemplate jdbc;

	@PostConstruct
	public void register() throws Exception {
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		Arrays.stream(Kind.values()).forEach(kind -> scanner.addIncludeFilter(new AnnotationTypeFilter(kind.annotation)));
		for (BeanDefinition found : scanner.findCandidateComponents("com.valdador.colas")) {
			Class<?> type = Class.forName(found.getBeanClassName());
			Method define = Arrays.stream(type.getMethods()).filter(method -> method.isAnnotationPresent(Define.class)).findFirst().orElseThrow();
			for (Kind kind : Kind.values()) {
				if (type.isAnnotationPresent(kind.annotation)) {
					CommonDefinitionBuilder<?> builder = kind.builder.getConstructor().newInstance();
					define.invoke(beans.createBean(type), builder);
					components.put(kind + "/" + builder.getId(), new Registered(kind, type, builder));
				}
			}
		}
	}

	public List<Map<String, Object>> describe() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Registered component : components.values()) {
			Translator translator = Translators.get(component.type());
			CommonDefinitionBuilder<?> definition = component.definition();
			Map<String, Object> described = new LinkedHashMap<>();
			described.put("kind", component.kind());
			described.put("id", definition.getId());
			described.put("name", translate(translator, definition.getName()));
			described.put("description", translate(translator, definition.getDescription()));
			described.put("category", definition.getCategories().stream().map(Category::getName).toList());
			described.put("script", script(component.type()));
			List<Map<String, Object>> parameters = new ArrayList<>();
			for (CommonDefinitionBuilder.ParameterBuilder<?> parameter : definition.getParameters()) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", parameter.getId());
				item.put("name", translate(translator, parameter.getName()));
				item.put("description", translate(translator, parameter.getDescription()));
				item.put("type", parameter.getType());
				item.put("optional", parameter.isOptional());
				item.put("default", parameter.getDefaultValue());
				parameters.add(item);
			}
			described.put("parameters", parameters);
			list.add(described);
		}
		return list;
	}

	/** Runs one component on the activity's variables and answers with its result. */
	public Map<String, Object> run(String kind, String id, String processId, String activityId, String user, Map<String, Object> params)
			throws Exception {
		Registered component = component(kind, id);
		Map<String, Variable> loaded = processId == null ? new HashMap<>() : variables.load(processId, activityId);
		ActivityContextMap context = new ActivityContextMap(processId, activityId, loaded);
		Map<String, String> before = texts(context);
		ValidationErrors errors = new ValidationErrors();
		ProgressHolder progress = new ProgressHolder();
		invoke(component, context, user, params, errors, progress);
		Map<String, Object> answer = new LinkedHashMap<>();
		switch (component.kind()) {
		case validators -> {
			answer.put("errors", errors.getErrors());
			answer.put("callback", errors.getCallback());
		}
		case tasks -> answer.put("progress", progress.getProgress());
		default -> {
			saveChanged(context, before);
			answer.put("result", "ok");
		}
		}
		return answer;
	}

	/** The form page's data: the activity's variables and the components of its definition. */
	public Map<String, Object> form(String processId, String activityId) {
		Map<String, Object> form = new LinkedHashMap<>(jdbc.queryForMap("select * from activities where processid = ? and id = ?", processId, activityId));
		List<Map<String, Object>> fields = new ArrayList<>();
		for (Variable variable : variables.load(processId, activityId).values()) {
			Map<String, Object> field = new LinkedHashMap<>();
			field.put("id", variable.getId());
			field.put("name", variable.getName());
			field.put("type", variable.getType());
			field.put("value", VariableStore.text(variable.getValue()));
			fields.add(field);
		}
		form.put("variables", fields);
		List<Map<String, Object>> formComponents = formComponents((String) form.get("activitydefinitionid"));
		for (Map<String, Object> formComponent : formComponents) {
			Registered component = component(formComponent);
			formComponent.put("name", translate(Translators.get(component.type()), component.definition().getName()));
			formComponent.put("script", script(component.type()));
		}
		form.put("components", formComponents);
		return form;
	}

	/** A form's accept: validators, then, with no error and no callback, setters, save and acceptance. */
	public Map<String, Object> accept(String processId, String activityId, String user, Map<String, String> values, boolean skipCallbacks)
			throws Exception {
		ActivityContextMap context = new ActivityContextMap(processId, activityId, variables.load(processId, activityId));
		Map<String, String> before = texts(context);
		values.forEach((id, text) -> {
			Variable variable = context.getVariable(id);
			if (variable != null) {
				variable.setValue(VariableStore.value(variable.getType(), text));
			}
		});
		String definitionId = jdbc.queryForObject("select activitydefinitionid from activities where processid = ? and id = ?", String.class,
				processId, activityId);
		List<Map<String, Object>> formComponents = formComponents(definitionId);
		AcceptanceContext.begin(processId, activityId);
		try {
			List<ValidationErrors.Error> errors = new ArrayList<>();
			List<Map<String, Object>> callbacks = new ArrayList<>();
			for (Map<String, Object> formComponent : formComponents) {
				if (Kind.validators.name().equals(formComponent.get("kind"))) {
					ValidationErrors validationErrors = new ValidationErrors();
					invoke(component(formComponent), context, user, (Map<String, Object>) formComponent.get("parameters"), validationErrors, null);
					errors.addAll(validationErrors.getErrors());
					if (validationErrors.getCallback() != null && !skipCallbacks) {
						callbacks.add(Map.of("validator", formComponent.get("component_id"), "data", validationErrors.getCallback()));
					}
				}
			}
			if (!errors.isEmpty() || !callbacks.isEmpty()) {
				return Map.of("errors", errors, "callbacks", callbacks);
			}
			for (Map<String, Object> formComponent : formComponents) {
				if (Kind.setters.name().equals(formComponent.get("kind"))) {
					invoke(component(formComponent), context, user, (Map<String, Object>) formComponent.get("parameters"), null, null);
				}
			}
			saveChanged(context, before);
			activityService.acceptActivity(new AcceptationDefinition(processId, activityId, user, "accept"));
			return Map.of("accepted", true);
		} finally {
			AcceptanceContext.end();
		}
	}

	private List<Map<String, Object>> formComponents(String activityDefinitionId) {
		List<Map<String, Object>> formComponents = jdbc.queryForList(
				"select kind, component_id, parameters from form_components where activity_definition_id = ? order by order_no", activityDefinitionId);
		for (Map<String, Object> formComponent : formComponents) {
			try {
				formComponent.put("parameters", mapper.readValue(Objects.toString(formComponent.get("parameters"), "{}"), Map.class));
			} catch (Exception e) {
				throw new IllegalArgumentException("Błędne parametry komponentu " + formComponent.get("component_id"), e);
			}
		}
		return formComponents;
	}

	private Registered component(Map<String, Object> formComponent) {
		return component((String) formComponent.get("kind"), (String) formComponent.get("component_id"));
	}

	private Registered component(String kind, String id) {
		Registered component = components.get(kind + "/" + id);
		if (component == null) {
			throw new IllegalArgumentException("Nieznany komponent " + kind + "/" + id);
		}
		return component;
	}

	private Object invoke(Registered component, ActivityContextMap context, String user, Map<String, Object> params, ValidationErrors errors,
			ProgressHolder progress) throws Exception {
		Object instance = beans.createBean(component.type());
		Method method = Arrays.stream(component.type().getMethods()).filter(m -> m.getName().equals(component.kind().method)).findFirst()
				.orElseThrow();
		Map<Class<?>, Object> byType = new HashMap<>();
		byType.put(ApplicationContext.class, new ApplicationContext(context.getProcessId(), context.getActivityId()));
		byType.put(ActivityContextMap.class, context);
		byType.put(ValidationContext.class, new ValidationContext());
		byType.put(ValidationErrors.class, errors);
		byType.put(Translator.class, Translators.get(component.type()));
		byType.put(UserInfo.class, new UserInfo(user));
		byType.put(AcceptanceContext.class,
				AcceptanceContext.isActive() ? AcceptanceContext.current() : new AcceptanceContext(context.getProcessId(), context.getActivityId()));
		byType.put(CancelationHandler.class, new CancelationHandler());
		byType.put(ProgressHolder.class, progress);
		byType.put(Logger.class, Logger.getLogger("scheduled-task." + component.definition().getId()));
		Object[] arguments = new Object[method.getParameterCount()];
		for (int i = 0; i < arguments.length; i++) {
			arguments[i] = argument(method.getParameters()[i], component, context, params, byType);
		}
		try {
			return method.invoke(instance, arguments);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception cause ? cause : e;
		}
	}

	private Object argument(Parameter parameter, Registered component, ActivityContextMap context, Map<String, Object> params,
			Map<Class<?>, Object> byType) {
		Class<?> type = parameter.getType();
		Param param = parameter.getAnnotation(Param.class);
		if (param != null) {
			String name = param.value().isEmpty() ? parameter.getName() : param.value();
			Object value = params != null && params.containsKey(name) ? params.get(name)
					: component.definition().getParameters().stream().filter(p -> name.equals(p.getId())).map(p -> p.getDefaultValue())
							.filter(Objects::nonNull).findFirst().orElse(null);
			if (value == null) {
				return null;
			} else if (type == Variable.class) {
				return context.getVariable((String) value);
			} else if (type == Variable[].class) {
				return ((List<?>) value).stream().map(id -> context.getVariable((String) id)).toArray(Variable[]::new);
			} else if (type.isArray() && value instanceof String id && context.getVariable(id) != null) {
				value = context.getVariable(id).getValue();
			}
			return mapper.convertValue(value, type);
		}
		if (!byType.containsKey(type)) {
			throw new IllegalArgumentException("Nieznany argument " + parameter);
		}
		return byType.get(type);
	}

	private Map<String, String> texts(ActivityContextMap context) {
		Map<String, String> texts = new HashMap<>();
		context.getVariables().values().forEach(variable -> texts.put(variable.getId(), VariableStore.text(variable.getValue())));
		return texts;
	}

	private void saveChanged(ActivityContextMap context, Map<String, String> before) {
		Map<String, Object> changed = new HashMap<>();
		for (Variable variable : context.getVariables().values()) {
			if (!Objects.equals(before.get(variable.getId()), VariableStore.text(variable.getValue()))) {
				changed.put(variable.getId(), variable.getValue());
			}
		}
		variables.save(context.getProcessId(), context.getActivityId(), changed);
		variables.save(context.getProcessId(), null, changed);
	}

	private static String translate(Translator translator, String text) {
		return text == null ? null : translator.getMessage(text);
	}

	private static String script(Class<?> type) {
		ActionsScript actions = type.getAnnotation(ActionsScript.class);
		ValidatorsScript validators = type.getAnnotation(ValidatorsScript.class);
		return actions != null ? actions.value() : validators != null ? validators.value() : null;
	}
}
