// Stand-in for the workflow platform: the variables of the activity that a component runs for.
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.variable.Variable;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ActivityContextMap {

	private final String processId;
	private final String activityId;
	private final Map<String, Variable> variables;

	public Variable getVariable(String id) {
		return variables.get(id);
	}
}
