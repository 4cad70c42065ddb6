// Stand-in for the workflow platform: contexts, opening and acceptance of activities. Acceptance
// saves the given context and closes the activity; it runs no process flow.
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.host.VariableStore;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ActivityService {

	@Autowired
	private VariableStore variables;
	@Autowired
	private JdbcTemplate jdbc;

	public Map<String, Object> getActivityContext(String processId, String activityId) {
		return variables.context(processId, activityId);
	}

	public void setActivityContext(String processId, String activityId, Map<String, Object> context) {
		variables.save(processId, activityId, context);
	}

	public void openActivity(String userName, String password, String processId, String activityId) {
		jdbc.update("update activities set state = ?, assignee = ? where processid = ? and id = ?", ActivityState.OPEN_RUNNING.getCode(),
				userName, processId, activityId);
	}

	public void acceptActivity(AcceptationDefinition acceptation) {
		if (acceptation.getContextMap() != null) {
			variables.save(acceptation.getProcessId(), acceptation.getActivityId(), acceptation.getContextMap());
			variables.save(acceptation.getProcessId(), null, acceptation.getContextMap());
		}
		jdbc.update("update activities set state = ?, accepted_by = ?, accept_action = ? where processid = ? and id = ?",
				ActivityState.CLOSED_COMPLETED.getCode(), acceptation.getUserName(), acceptation.getAction(), acceptation.getProcessId(),
				acceptation.getActivityId());
	}
}
