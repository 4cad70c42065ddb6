// Stand-in for the workflow platform: texts of the plug-in's messages.properties; a name that is
// no message key is its own text.
package com.valdador.pwfl.translation;

import java.text.MessageFormat;
import java.util.Properties;

public class Translator {

	private final Properties messages;

	Translator(Properties messages) {
		this.messages = messages;
	}

	public String getMessage(String key, Object... args) {
		String text = messages.getProperty(key);
		return text == null ? key : MessageFormat.format(text, args);
	}
}
