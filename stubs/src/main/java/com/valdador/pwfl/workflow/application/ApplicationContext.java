// Stand-in for the workflow platform: the activity that an application runs for.
package com.valdador.pwfl.workflow.application;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ApplicationContext {

	private final String processId;
	private final String activityId;
}
