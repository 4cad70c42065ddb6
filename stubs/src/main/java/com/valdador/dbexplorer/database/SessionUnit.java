// Stand-in for the database explorer: work done within a database session.
package com.valdador.dbexplorer.database;

public interface SessionUnit<T> {

	T doWork(DatabaseSession session) throws Exception;
}
