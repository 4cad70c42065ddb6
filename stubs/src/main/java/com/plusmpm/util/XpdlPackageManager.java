// Stand-in for the workflow platform: finds the package of a process definition in table
// process_definitions.
package com.plusmpm.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class XpdlPackageManager {

	private static XpdlPackageManager instance;

	@Autowired
	private JdbcTemplate jdbc;

	public XpdlPackageManager() {
		instance = this;
	}

	public static XpdlPackageManager getInstance() {
		return instance;
	}

	public String getPackageIdByProcessDefinitionId(String processDefinitionId) {
		return jdbc.queryForList("select package_id from process_definitions where process_definition_id = ?", String.class, processDefinitionId)
				.stream().findFirst().orElse(null);
	}
}
