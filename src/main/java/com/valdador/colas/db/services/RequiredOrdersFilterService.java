/*
 * Saves, updates, deletes and lists RequiredOrdersFilterModel rows in the current Hibernate
 * session. The class-level @Transactional gives each public method a transaction, which
 * getCurrentSession needs.
 */
package com.valdador.colas.db.services;

import com.valdador.colas.db.models.RequiredOrdersFilterModel;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class RequiredOrdersFilterService {

	@Autowired
	private SessionFactory sessionFactory;
	

	public void save(RequiredOrdersFilterModel data) {
		sessionFactory.getCurrentSession().save(data);
	}
	
	public void update(RequiredOrdersFilterModel data) {
		sessionFactory.getCurrentSession().update(data);
	}
	
	public void delete(RequiredOrdersFilterModel data) {
		sessionFactory.getCurrentSession().delete(data);
	}
	
	/**
	 * Filters the symbolSpolki property with like, so a symbol without % or _ matches only equal
	 * values, while one that contains them matches a pattern. Returns null instead of an empty
	 * list when nothing matches.
	 */
	public List<RequiredOrdersFilterModel> getAllByCompany(String companySymbol) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(RequiredOrdersFilterModel.class);
		criteria.add(Restrictions.like("symbolSpolki", companySymbol));
		List<RequiredOrdersFilterModel> list = criteria.list();
		if (list != null && !list.isEmpty()) {
			return list;
		}
		return null;
	}
	
}
