// Stand-in for the workflow platform: the errors and the callback data that a validator gives.
package com.valdador.pwfl.workflow.form.validator.error;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;

@Getter
public class ValidationErrors {

	public record Error(String message, String variable, Integer row) {
	}

	private final List<Error> errors = new ArrayList<>();
	private Map<String, String> callback;

	public void add(String message) {
		errors.add(new Error(message, null, null));
	}

	public void add(String message, String variable, int row) {
		errors.add(new Error(message, variable, row));
	}

	public boolean areEmpty() {
		return errors.isEmpty();
	}

	public void invokeCallback(Map<String, String> data) {
		callback = data;
	}
}
