// Stand-in for the database explorer: the databases named in the settings (dbexplorer.NAME.url);
// one whose URL is the host's (db.url) uses the host's data source.
package com.valdador.dbexplorer;

import com.valdador.dbexplorer.database.Database;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;

@Service
public class DatabaseExplorer {

	@Autowired
	private DataSource hostDataSource;
	@Autowired
	private SessionFactory sessionFactory;

	public Database get(String name) {
		String url = SystemProperties.getString("dbexplorer." + name + ".url");
		if (url == null) {
			throw new IllegalArgumentException("Unknown database " + name);
		}
		DataSource dataSource = url.equals(SystemProperties.getString("db.url")) ? hostDataSource : new DriverManagerDataSource(url);
		return new Database(dataSource, sessionFactory);
	}
}
