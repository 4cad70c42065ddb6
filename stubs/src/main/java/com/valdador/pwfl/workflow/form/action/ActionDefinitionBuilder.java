// Stand-in for the workflow platform: definition of a form action.
package com.valdador.pwfl.workflow.form.action;

import com.valdador.pwfl.workflow.invocable.CommonDefinitionBuilder;

import lombok.Getter;

@Getter
public class ActionDefinitionBuilder extends CommonDefinitionBuilder<ActionDefinitionBuilder> {

	private ActionDestination destination;

	public ActionDefinitionBuilder destination(ActionDestination destination) {
		this.destination = destination;
		return this;
	}
}
