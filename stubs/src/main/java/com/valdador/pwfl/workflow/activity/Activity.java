// Stand-in for the workflow platform: a row of table activities.
package com.valdador.pwfl.workflow.activity;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Activity {

	private final String activityId;
	private final String processId;
	private final String activityDefinitionId;
	private final ActivityState state;

	public boolean isOpen() {
		return state.isOpen();
	}
}
