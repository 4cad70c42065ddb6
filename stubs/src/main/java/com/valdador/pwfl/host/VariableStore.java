// Stand-in host: variables of processes (activityid null) and activities in table variables, as
// text with array cells ';'-joined. Contexts hold arrays as that text, FLOAT as Double and BOOLEAN
// as Boolean; Variables hold arrays as String[] or Double[].
package com.valdador.pwfl.host;

import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class VariableStore {

	@Autowired
	private JdbcTemplate jdbc;

	/** The activity's variables: the process's, with the activity's own values over them. */
	public Map<String, Variable> load(String processId, String activityId) {
		Map<String, Variable> variables = new LinkedHashMap<>();
		for (Map<String, Object> row : rows(processId, activityId)) {
			Types type = Types.valueOf((String) row.get("type"));
			String id = (String) row.get("variable_id");
			variables.put(id, new Variable(id, (String) row.get("name"), type, value(type, (String) row.get("text_value"))));
		}
		return variables;
	}

	public Map<String, Object> context(String processId, String activityId) {
		Map<String, Object> context = new HashMap<>();
		for (Map<String, Object> row : rows(processId, activityId)) {
			Types type = Types.valueOf((String) row.get("type"));
			context.put((String) row.get("variable_id"), type.isArray() ? row.get("text_value") : value(type, (String) row.get("text_value")));
		}
		return context;
	}

	/** Writes values at the activity's level, or the process's when activityId is null. */
	public void save(String processId, String activityId, Map<String, ?> values) {
		Map<String, Variable> known = load(processId, activityId);
		values.forEach((id, value) -> {
			Variable variable = known.get(id);
			int updated = jdbc.update("update variables set text_value = ? where processid = ? and coalesce(activityid, '') = ? and variable_id = ?",
					text(value), processId, StringUtils.defaultString(activityId), id);
			if (updated == 0) {
				jdbc.update("insert into variables (processid, activityid, variable_id, name, type, text_value) values (?, ?, ?, ?, ?, ?)", processId,
						activityId, id, variable == null ? id : variable.getName(), (variable == null ? typeOf(value) : variable.getType()).name(),
						text(value));
			}
		});
	}

	private List<Map<String, Object>> rows(String processId, String activityId) {
		return jdbc.queryForList("select * from variables where processid = ? and (activityid is null or activityid = ?) "
				+ "order by case when activityid is null then 0 else 1 end, no", processId, activityId);
	}

	public static Object value(Types type, String text) {
		if (type.isArray()) {
			String[] cells = StringUtils.isEmpty(text) ? new String[0] : text.split(";", -1);
			return type == Types.STRING_ARRAY ? cells
					: Arrays.stream(cells).map(cell -> cell.isEmpty() ? null : Double.valueOf(cell)).toArray(Double[]::new);
		}
		if (text == null || (text.isEmpty() && type != Types.STRING)) {
			return null;
		}
		return type == Types.FLOAT ? Double.valueOf(text) : type == Types.BOOLEAN ? (Object) Boolean.valueOf(text) : text;
	}

	public static String text(Object value) {
		return value instanceof Object[] ? StringUtils.join((Object[]) value, ";") : value == null ? null : value.toString();
	}

	private static Types typeOf(Object value) {
		if (value instanceof Number[]) {
			return Types.FLOAT_ARRAY;
		}
		return value instanceof Object[] ? Types.STRING_ARRAY : value instanceof Number ? Types.FLOAT : value instanceof Boolean ? Types.BOOLEAN : Types.STRING;
	}
}
