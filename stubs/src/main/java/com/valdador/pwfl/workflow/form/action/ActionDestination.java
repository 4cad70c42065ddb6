// Stand-in for the workflow platform: where a form action is shown.
package com.valdador.pwfl.workflow.form.action;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ActionDestination {

	private final String kind;
	private final boolean flag;

	public static ActionDestination button(boolean flag) {
		return new ActionDestination("button", flag);
	}
}
