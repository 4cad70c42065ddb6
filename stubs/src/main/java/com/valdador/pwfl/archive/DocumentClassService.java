// Stand-in for the workflow platform: document classes of table document_classes.
package com.valdador.pwfl.archive;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DocumentClassService {

	@Autowired
	private JdbcTemplate jdbc;

	public DocumentClass getDocumentClass(String name) {
		return jdbc.query("select * from document_classes where name = ?", (rs, row) -> new DocumentClass(rs.getLong("id"), rs.getString("name")),
				name).stream().findFirst().orElse(null);
	}
}
