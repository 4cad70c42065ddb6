// Stand-in for the database explorer: a Hibernate session on a named database.
package com.valdador.dbexplorer.database;

import org.hibernate.Session;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DatabaseSession {

	private final Session session;

	public Session hibernateSession() {
		return session;
	}
}
