// Stand-in for the workflow platform: a variable of an activity; arrays are String[] or Double[].
package com.valdador.pwfl.workflow.variable;

import com.valdador.pwfl.core.type.Types;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@AllArgsConstructor
public class Variable {

	private final String id;
	private final String name;
	private final Types type;
	@Setter
	private Object value;

	public boolean isArray() {
		return type.isArray();
	}
}
