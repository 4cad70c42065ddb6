// Stand-in for the workflow platform: types of variables and component parameters.
package com.valdador.pwfl.core.type;

public enum Types {
	STRING, FLOAT, BOOLEAN, STRING_ARRAY, FLOAT_ARRAY, VARIABLE, VARIABLE_ARRAY;

	public boolean isArray() {
		return this == STRING_ARRAY || this == FLOAT_ARRAY;
	}
}
