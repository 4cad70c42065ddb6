// Stand-in for the workflow platform: finds groups through Hibernate; the named associations are
// loaded before the result leaves the transaction.
package com.valdador.pwfl.administration.user;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class UserGroupFinder {

	@Autowired
	private SessionFactory sessionFactory;

	@SuppressWarnings("unchecked")
	public List<UserGroup> findByCriteria(DetachedCriteria criteria) {
		return criteria.getExecutableCriteria(sessionFactory.getCurrentSession()).list();
	}

	public UserGroup findOneByProperty(String property, Object value, String[] fetch) {
		UserGroup group = (UserGroup) sessionFactory.getCurrentSession().createCriteria(UserGroup.class).add(Restrictions.eq(property, value))
				.uniqueResult();
		for (String path : fetch) {
			Hibernate.initialize(new BeanWrapperImpl(group).getPropertyValue(path));
		}
		return group;
	}
}
