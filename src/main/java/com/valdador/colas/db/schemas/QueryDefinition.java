package com.valdador.colas.db.schemas;

import lombok.Getter;
import lombok.Setter;

/**
 * Body of POST /dbcontroller/execute: the database, the name of the query in pm_dbqueries and its
 * parameters in order.
 */
public class QueryDefinition {

	@Getter
	@Setter
	private String dbName;

	@Getter
	@Setter
	private String queryId;

	@Getter
	@Setter
	private Object[] queryParams;
}
