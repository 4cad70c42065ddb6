// Stand-in for the workflow platform: definition of a scheduled task.
package com.valdador.pwfl.administration.scheduledtask;

import com.valdador.pwfl.workflow.invocable.CommonDefinitionBuilder;

import lombok.Getter;

@Getter
public class ScheduledTaskDefinitionBuilder extends CommonDefinitionBuilder<ScheduledTaskDefinitionBuilder> {

	private boolean cancelable;

	public ScheduledTaskDefinitionBuilder cancelable() {
		this.cancelable = true;
		return this;
	}
}
