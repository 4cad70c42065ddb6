// Stand-in for the workflow platform: a row of table processes.
package com.valdador.pwfl.workflow.process;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Process {

	private final String id;
	private final String name;
	private final String state;
}
