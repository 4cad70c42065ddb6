// Stand-in for the workflow platform: a comment on an activity.
package com.valdador.pwfl.workflow.process;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Comment {

	private String processId;
	private String activityId;
	private String comment;
	private String userId;
	private long timestamp;
}
