// Stand-in for the workflow platform: a document's bytes go into a file under the archive folder
// (setting archive.dir), with a row in table documents that also records its process.
package com.valdador.pwfl.archive;

import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DocumentService {

	@Autowired
	private JdbcTemplate jdbc;

	public WfDocument addDocument(DocumentDefinition definition) {
		Long id = jdbc.queryForObject("select next value for document_seq", Long.class);
		Path file = Path.of(SystemProperties.getString("archive.dir"), id + "_" + definition.getFileName());
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, definition.getInputStream().readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		jdbc.update("insert into documents (id, document_class_id, file_name, description, user_name, path) values (?, ?, ?, ?, ?, ?)", id,
				definition.getDocumentClassId(), definition.getFileName(), definition.getDescription(), definition.getUserName(), file.toString());
		return new WfDocument(id, definition.getFileName());
	}

	public void attachDocumentToProcess(WfDocument document, String userName, String processId, String activityId) {
		jdbc.update("update documents set processid = ?, activityid = ?, attached_by = ? where id = ?", processId, activityId, userName,
				document.getId());
	}
}
