// Stand-in for the workflow platform: the progress, 0 to 1, of a scheduled task's run.
package com.valdador.pwfl.administration.scheduledtask.context;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProgressHolder {

	private double progress;
}
