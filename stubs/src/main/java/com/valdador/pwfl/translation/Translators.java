// Stand-in for the workflow platform: hands out translators of the plug-in's messages.properties.
package com.valdador.pwfl.translation;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Translators {

	private static Properties messages;

	public static synchronized Translator get(Class<?> type) {
		if (messages == null) {
			messages = new Properties();
			try (Reader reader = new InputStreamReader(type.getClassLoader().getResourceAsStream("messages.properties"), StandardCharsets.UTF_8)) {
				messages.load(reader);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return new Translator(messages);
	}
}
