// Stand-in for the workflow platform: process contexts, and new processes of the definitions in
// table process_definitions.
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.host.VariableStore;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ProcessService {

	@Autowired
	private VariableStore variables;
	@Autowired
	private JdbcTemplate jdbc;

	public Map<String, Object> getProcessContext(String processId) {
		return variables.context(processId, null);
	}

	public void setProcessContext(String processId, Map<String, Object> context) {
		variables.save(processId, null, context);
	}

	public String createProcess(ProcessBuilderDefinition definition) {
		List<String> names = jdbc.queryForList("select name from process_definitions where process_definition_id = ? and package_id = ?",
				String.class, definition.getProcessDefId(), definition.getPackageId());
		if (names.isEmpty()) {
			throw new IllegalArgumentException("Unknown process definition " + definition.getProcessDefId());
		}
		String processId = definition.getProcessDefId() + "_" + jdbc.queryForObject("select next value for process_seq", Long.class);
		jdbc.update("insert into processes (id, process_definition_id, name, state, creator) values (?, ?, ?, 'open.not_running.not_started', ?)",
				processId, definition.getProcessDefId(), names.get(0), definition.getCreator());
		variables.save(processId, null, definition.getVariables());
		if (definition.isAutoStart()) {
			startProcess(processId);
		}
		return processId;
	}

	public void startProcess(String processId) {
		jdbc.update("update processes set state = 'open.running' where id = ?", processId);
	}

	public Process getProcess(String processId, String[] fetch) {
		return jdbc.queryForObject("select * from processes where id = ?",
				(rs, row) -> new Process(rs.getString("id"), rs.getString("name"), rs.getString("state")), processId);
	}
}
