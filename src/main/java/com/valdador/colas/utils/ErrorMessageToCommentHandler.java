/*
 * Posts a message as an "admin" comment on the activity of the current acceptance. The
 * CommentService is injected through the constructor, which rejects null.
 */
package com.valdador.colas.utils;

import com.valdador.pwfl.workflow.AcceptanceContext;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class ErrorMessageToCommentHandler {

	private CommentService commentService;
	
	@Autowired
	public ErrorMessageToCommentHandler(CommentService commentService){
		Assert.notNull(commentService, "commentService is null");
		
		this.commentService = commentService;
	}
	
	/**
	 * The comment goes to the activity id of the active AcceptanceContext, not to the activityId
	 * argument. Outside an active context the assertion throws IllegalArgumentException before any
	 * comment is created.
	 */
	public void addComment(String processId, String activityId, String msg) {
		String previousActivityId = getPreviousActivity();
		Assert.notNull(previousActivityId, "Could not get activityId belonging to previous activity!");
		
		Comment comment = new Comment();
		comment.setProcessId(processId);
		comment.setActivityId(previousActivityId);
		comment.setComment(msg);
		comment.setUserId("admin");
		comment.setTimestamp(new Date().getTime());
		commentService.createComment(comment);
	}
	
	private String getPreviousActivity() {
		String previousActivityId = null;

		if (AcceptanceContext.isActive()) {
			previousActivityId = AcceptanceContext.current().getActivityId();
		}
		return previousActivityId;
	}

}
