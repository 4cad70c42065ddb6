/*
 * Saves, updates, deletes and looks up RequiredPOFilterModel rows by company, like the other
 * filter services, and the class annotation makes each public method transactional.
 */
package com.valdador.colas.db.services;

import com.valdador.colas.db.models.RequiredPOFilterModel;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class RequiredPOFilterService {

	@Autowired
	private SessionFactory sessionFactory;
	
	public void save(RequiredPOFilterModel data) {
		sessionFactory.getCurrentSession().save(data);
	}
	
	public void update(RequiredPOFilterModel data) {
		sessionFactory.getCurrentSession().update(data);
	}
	
	public void delete(RequiredPOFilterModel data) {
		sessionFactory.getCurrentSession().delete(data);
	}
	
	/**
	 * Matches symbolSpolki with like, so any % or _ in companySymbol acts as a wildcard. Callers
	 * get null, never an empty list, when no row matches.
	 */
	public List<RequiredPOFilterModel> getAllByCompany(String companySymbol) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(RequiredPOFilterModel.class);
		criteria.add(Restrictions.like("symbolSpolki", companySymbol));
		List<RequiredPOFilterModel> list = criteria.list();
		if (list != null && !list.isEmpty()) {
			return list;
		}
		return null;
	}
	
}
