// Stand-in for the workflow platform: settings from the stand-in's host.properties; a Java system
// property of the same name wins, and ${name} in a value stands for that setting.
package com.valdador.pwfl.administration.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.springframework.util.PropertyPlaceholderHelper;

public class SystemProperties {

	private static final Properties SETTINGS = new Properties();
	private static final PropertyPlaceholderHelper PLACEHOLDERS = new PropertyPlaceholderHelper("${", "}");

	static {
		try (InputStream in = SystemProperties.class.getClassLoader().getResourceAsStream("host.properties")) {
			SETTINGS.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String getString(String key) {
		String value = System.getProperty(key, SETTINGS.getProperty(key));
		return value == null ? null : PLACEHOLDERS.replacePlaceholders(value, SystemProperties::getString);
	}

	public static String getPassword(String key) {
		return getString(key);
	}
}
