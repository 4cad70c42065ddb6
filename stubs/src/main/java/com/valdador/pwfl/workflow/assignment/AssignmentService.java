// Stand-in for the workflow platform: sets an activity's assignee.
package com.valdador.pwfl.workflow.assignment;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class AssignmentService {

	@Autowired
	private JdbcTemplate jdbc;

	public void assignActivityToUser(String processId, String activityId, String userName) {
		jdbc.update("update activities set assignee = ? where processid = ? and id = ?", userName, processId, activityId);
	}
}
