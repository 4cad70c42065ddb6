// Stand-in for the workflow platform: states of an activity with their codes in table activities.
package com.valdador.pwfl.workflow.activity;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ActivityState {
	OPEN_NOT_STARTED(1000001), OPEN_RUNNING(1000003), CLOSED_COMPLETED(1000007), TERMINATED(1000009);

	private final int code;

	public static ActivityState of(int code) {
		return Arrays.stream(values()).filter(state -> state.code == code).findFirst().orElseThrow();
	}

	public boolean isOpen() {
		return this == OPEN_NOT_STARTED || this == OPEN_RUNNING;
	}
}
