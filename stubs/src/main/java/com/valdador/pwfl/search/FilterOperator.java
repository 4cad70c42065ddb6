// Stand-in for the workflow platform: comparison of a SimpleSQLFilter.
package com.valdador.pwfl.search;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum FilterOperator {
	EQ("="), NOTEQ("<>");

	private final String sql;
}
