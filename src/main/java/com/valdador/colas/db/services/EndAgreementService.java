/*
 * Saves, updates, deletes and queries EndAgreementModel rows through the current Hibernate
 * session, and the class-level @Transactional runs each public method in a transaction.
 */
package com.valdador.colas.db.services;

import com.valdador.colas.db.models.EndAgreementModel;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class EndAgreementService {
	
	@Autowired
	private SessionFactory sessionFactory;
	
	public void save(EndAgreementModel data) {
		sessionFactory.getCurrentSession().save(data);
	}
	
	public void update(EndAgreementModel data) {
		sessionFactory.getCurrentSession().update(data);
	}
	
	public void delete(EndAgreementModel data) {
		sessionFactory.getCurrentSession().delete(data);
	}
	
	/**
	 * Returns null rather than an empty list when no row has the given status, so callers must
	 * check for null. A state with no % or _ in it acts as an exact match.
	 */
	public List<EndAgreementModel> findAgreementsByState(String state) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(EndAgreementModel.class);
		criteria.add(Restrictions.like("status", state));
		List<EndAgreementModel> list = criteria.list();
		if (list != null && !list.isEmpty()) {
			return list;
		}
		return null;
	}


}
