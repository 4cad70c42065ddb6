// Stand-in for the workflow platform: stores comments in table comments.
package com.valdador.pwfl.workflow.process;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class CommentService {

	@Autowired
	private JdbcTemplate jdbc;

	public void createComment(Comment comment) {
		jdbc.update("insert into comments (processid, activityid, userid, comment_text, ts) values (?, ?, ?, ?, ?)", comment.getProcessId(),
				comment.getActivityId(), comment.getUserId(), comment.getComment(), comment.getTimestamp());
	}
}
