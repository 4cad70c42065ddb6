// Stand-in for the database explorer: a named database; each unit of work gets a Hibernate session
// on it, with a transaction committed after the work, or rolled back when it fails.
package com.valdador.dbexplorer.database;

import java.sql.Connection;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class Database {

	private final DataSource dataSource;
	private final SessionFactory sessionFactory;

	public <T> T withinSession(SessionUnit<T> unit) {
		try (Connection connection = dataSource.getConnection(); Session session = sessionFactory.withOptions().connection(connection).openSession()) {
			Transaction transaction = session.beginTransaction();
			try {
				T result = unit.doWork(new DatabaseSession(session));
				transaction.commit();
				return result;
			} catch (Exception e) {
				transaction.rollback();
				throw e;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
