// Stand-in for the workflow platform: a condition "column operator value" added to a query.
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.FilterOperator;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SimpleSQLFilter {

	private final String column;
	private final Object value;
	private final FilterOperator operator;

	public SimpleSQLFilter(String column, Object value) {
		this(column, value, FilterOperator.EQ);
	}
}
