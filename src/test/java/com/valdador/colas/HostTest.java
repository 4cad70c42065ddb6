package com.valdador.colas;

import com.valdador.pwfl.host.ComponentRunner;
import com.valdador.pwfl.host.HostConfig;
import com.valdador.pwfl.host.HostDatabase;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The launcher's Spring setup on an in-memory database, seeded with jobs.sql before each test.
 */
abstract class HostTest {

	static final AnnotationConfigApplicationContext CONTEXT = new AnnotationConfigApplicationContext(HostConfig.class);

	final JdbcTemplate jdbc = CONTEXT.getBean(JdbcTemplate.class);

	@BeforeEach
	void seed() {
		CONTEXT.getBean(HostDatabase.class).reset(List.of(new ClassPathResource("jobs.sql")));
	}

	/** Runs a component for an activity of the seed (null for a task); params are name, value pairs. */
	Map<String, Object> run(String kind, String id, String activityId, Object... params) throws Exception {
		String processId = activityId == null ? null : jdbc.queryForObject("select processid from activities where id = ?", String.class, activityId);
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		return CONTEXT.getBean(ComponentRunner.class).run(kind, id, processId, activityId, "admin", map);
	}

	/** The messages of a validator's answer, each followed by its variable and row when it has them. */
	@SuppressWarnings("unchecked")
	static List<String> errors(Map<String, Object> answer) {
		return ((List<Object>) answer.get("errors")).stream().map(String::valueOf).collect(Collectors.toList());
	}

	String variable(String processId, String variableId) {
		return jdbc.queryForObject("select text_value from variables where processid = ? and activityid is null and variable_id = ?", String.class,
				processId, variableId);
	}

	void setVariable(String processId, String variableId, String text) {
		jdbc.update("update variables set text_value = ? where processid = ? and variable_id = ?", text, processId, variableId);
	}

	int state(String activityId) {
		return jdbc.queryForObject("select state from activities where id = ?", Integer.class, activityId);
	}
}
