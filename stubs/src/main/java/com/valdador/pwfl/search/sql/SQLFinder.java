// Stand-in for the workflow platform: runs an SQLBuilder's query as a Hibernate native query;
// filters join the query's WHERE; rows are maps keyed by column label or scalar name.
package com.valdador.pwfl.search.sql;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SQLFinder {

	private static final Pattern WHERE = Pattern.compile("\\bwhere\\b", Pattern.CASE_INSENSITIVE);

	@Autowired
	private SessionFactory sessionFactory;

	@SuppressWarnings({ "unchecked", "deprecation" })
	public List<Map<String, Object>> find(SQLBuilder builder) {
		StringBuilder sql = new StringBuilder(builder.getQuery());
		List<SimpleSQLFilter> filters = builder.getFilters();
		boolean hasWhere = WHERE.matcher(builder.getQuery()).find();
		for (int i = 0; i < filters.size(); i++) {
			boolean first = i == 0 && !hasWhere;
			SimpleSQLFilter filter = filters.get(i);
			sql.append(first ? " where " : " and ").append(filter.getColumn()).append(' ').append(filter.getOperator().getSql()).append(" :filter")
					.append(i);
		}
		NativeQuery<?> query = sessionFactory.getCurrentSession().createNativeQuery(sql.toString());
		builder.getParameters().forEach(query::setParameter);
		for (int i = 0; i < filters.size(); i++) {
			query.setParameter("filter" + i, filters.get(i).getValue());
		}
		builder.getScalars().forEach(query::addScalar);
		query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		return (List<Map<String, Object>>) query.list();
	}
}
