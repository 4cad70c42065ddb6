/*
 * Executes a stored statement against a chosen database. It finds the database by name through
 * DatabaseExplorer. Inside a session on that database, it reads the SQL text saved under the query
 * key via DBQueryService, binds the given values by position, and runs the statement as an update.
 */
package com.valdador.colas.db;

import com.google.common.collect.ListMultimap;
import com.valdador.colas.db.tables.DBQuery;
import com.valdador.colas.db.tables.DBQueryService;
import com.valdador.dbexplorer.DatabaseExplorer;
import com.valdador.dbexplorer.database.Database;
import com.valdador.dbexplorer.database.DatabaseSession;
import com.valdador.dbexplorer.database.SessionUnit;

import jakarta.persistence.NoResultException;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dbSynchronizingService")
public class DBSynchronizingServiceImpl implements DBSynchronizingService {
	Logger log = LoggerFactory.getLogger(DBSynchronizingServiceImpl.class);

	@Autowired
	DatabaseExplorer databaseExplorer;
	@Autowired
	private DBQueryService dbQueryService;

	@Override
	public void executeQuery(String dbName, final String queryKey, final Object[] queryParams) {
		Database database = databaseExplorer.get(dbName);
		database.withinSession(new SessionUnit<ListMultimap<String, Object>>() {
			@Override
			public ListMultimap<String, Object> doWork(DatabaseSession session) throws Exception {
				// The SQL text is looked up inside the session work, so it is read again on every
				// executeQuery call.
				String query = getQueryFromDBQueries(queryKey);
				log.debug("Query returned from DB: {}", query);
				SQLQuery sql = session.hibernateSession().createSQLQuery(query);
				sql.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				// Binding is by zero-based position in array order. For example, a two-element
				// array binds index 0 and then index 1, so the values must follow the order of the
				// placeholders in the stored SQL.
				for (int i = 0; i < queryParams.length; i++) {
					sql.setParameter(i, queryParams[i]);
				}
				sql.executeUpdate();
				// Neither executeUpdate's affected-row count nor any result is passed back; the
				// session unit's return value is null.
				return null;
			}

		});
	}

	private String getQueryFromDBQueries(String queryName) throws NoResultException {
		DBQuery dbQuery = dbQueryService.getQueryByName(queryName);
		// A missing query name becomes a NoResultException here, so a null SQL string never
		// reaches createSQLQuery.
		if (dbQuery == null) {
			throw new NoResultException("Nie znaleziono zapytania o podanym queryName");
		}
		return dbQuery.getQuery();
	}
}
