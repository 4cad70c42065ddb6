// Stand-in host: creates the database anew, the host schema, the plug-in's schema.sql, then the
// seed files; and SQL Server's string_split for it.
package com.valdador.pwfl.host;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.h2.tools.SimpleResultSet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.stereotype.Component;

@Component
public class HostDatabase {

	@Autowired
	private DataSource dataSource;

	public void reset(List<Resource> seeds) {
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ByteArrayResource("drop all objects".getBytes()),
				new ClassPathResource("host-schema.sql"), new ClassPathResource("schema.sql"));
		seeds.forEach(populator::addScript);
		populator.setSqlScriptEncoding("UTF-8");
		populator.execute(dataSource);
	}

	public static ResultSet split(String text, String separator) {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("value", Types.VARCHAR, 4000, 0);
		if (text != null) {
			// Any separator length is accepted here, unlike SQL Server's string_split, which
			// rejects a separator longer than one character.
			for (String part : text.split(Pattern.quote(separator), -1)) {
				result.addRow(part);
			}
		}
		return result;
	}
}
