// Stand-in for the workflow platform: tells a scheduled task whether it was cancelled.
package com.valdador.pwfl.administration.scheduledtask.context;

import lombok.Getter;

@Getter
public class CancelationHandler {

	private boolean canceled;
}
