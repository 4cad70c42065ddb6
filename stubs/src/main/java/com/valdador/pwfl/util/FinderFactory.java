// Stand-in for the workflow platform: hands out the same finder beans that @Autowired gets.
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.search.sql.SQLFinder;

public class FinderFactory {

	public static SQLFinder getSQLFinder() {
		return ServiceFactory.getBean(SQLFinder.class);
	}

	public static UserFinder getUserFinder() {
		return ServiceFactory.getBean(UserFinder.class);
	}
}
