// Stand-in for the workflow platform: the activity being accepted, while a form's accept runs its
// validators and setters.
package com.valdador.pwfl.workflow;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AcceptanceContext {

	private static final ThreadLocal<AcceptanceContext> CURRENT = new ThreadLocal<>();

	private final String processId;
	private final String activityId;

	public static boolean isActive() {
		return CURRENT.get() != null;
	}

	public static AcceptanceContext current() {
		return CURRENT.get();
	}

	public static void begin(String processId, String activityId) {
		CURRENT.set(new AcceptanceContext(processId, activityId));
	}

	public static void end() {
		CURRENT.remove();
	}
}
