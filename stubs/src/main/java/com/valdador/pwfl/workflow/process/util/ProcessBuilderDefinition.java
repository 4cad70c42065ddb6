// Stand-in for the workflow platform: what a new process is created from.
package com.valdador.pwfl.workflow.process.util;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessBuilderDefinition {

	private String packageId;
	private String processDefId;
	private String creator;
	private Map<String, Object> variables;
	private boolean autoStart;
}
