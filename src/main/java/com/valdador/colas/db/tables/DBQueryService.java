/*
 * Loads DBQuery entities by primary key or by their name natural id, and saves new ones, in the
 * transactional current Hibernate session.
 */
package com.valdador.colas.db.tables;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DBQueryService {

	@Autowired
	private SessionFactory sessionFactory;

	public DBQuery getQuery(Long id) {
		return sessionFactory.getCurrentSession().get(DBQuery.class, id);
	}
	
	/**
	 * Looks up by the natural id property name. load returns null when no query has that name.
	 */
	public DBQuery getQueryByName(String name) {
		return sessionFactory.getCurrentSession()
				.byNaturalId(DBQuery.class).using("name", name).load();
	}
	
	public void addQuery(DBQuery dbq) {
		sessionFactory.getCurrentSession().save(dbq);
	}

}
