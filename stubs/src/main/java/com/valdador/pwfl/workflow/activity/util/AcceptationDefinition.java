// Stand-in for the workflow platform: what an activity's acceptance saves and records.
package com.valdador.pwfl.workflow.activity.util;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class AcceptationDefinition {

	private String processId;
	private String activityId;
	private String userName;
	private String action;
	private Map<String, Object> contextMap;
	private boolean ignoreOwnerShip;

	public AcceptationDefinition(String processId, String activityId, String userName, String action) {
		this(processId, activityId, userName, action, null, false);
	}
}
