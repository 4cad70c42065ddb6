/*
 * Runs a named stored query on a named database with positional parameters.
 */
package com.valdador.colas.db;

public interface DBSynchronizingService {

	public void executeQuery(String dbName, String queryName, Object[] queryParams);
}
