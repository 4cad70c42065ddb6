// Stand-in for the workflow platform: finds users through Hibernate.
package com.valdador.pwfl.administration.user;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class UserFinder {

	@Autowired
	private SessionFactory sessionFactory;

	public User findByUserName(String userName) {
		return (User) sessionFactory.getCurrentSession().createCriteria(User.class).add(Restrictions.eq("userName", userName)).uniqueResult();
	}
}
