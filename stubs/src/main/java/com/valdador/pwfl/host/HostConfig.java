// Stand-in host: the Spring setup that the launcher and the tests start. The H2 database of
// setting db.url, a Hibernate SessionFactory with the plug-in's entities and the host's, Spring
// transactions, the stand-in's services and the plug-in's beans.
package com.valdador.pwfl.host;

import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Properties;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;
import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@ComponentScan({ "com.valdador.colas", "com.valdador.pwfl", "com.valdador.dbexplorer", "com.plusmpm" })
public class HostConfig {

	public HostConfig(ApplicationContext context) {
		ServiceFactory.setContext(context);
	}

	@Bean(destroyMethod = "dispose")
	public JdbcConnectionPool dataSource() {
		return JdbcConnectionPool.create(SystemProperties.getString("db.url"), "sa", "");
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPackagesToScan("com.valdador.colas", "com.valdador.pwfl");
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		// the plug-in binds JDBC-style ? parameters of native queries from 0
		properties.setProperty("hibernate.query.sql.jdbc_style_params_base", "true");
		factory.setHibernateProperties(properties);
		return factory;
	}

	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		return new HibernateTransactionManager(sessionFactory);
	}

	@Bean
	public JdbcTemplate jdbcTemplate(DataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}
}
