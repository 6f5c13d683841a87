/*
 * Stand-in for the help server's preference store. One store for the whole server, read once from
 * a plain properties file: the file that the system property help.settings names, else
 * help.properties in the working directory. A plug-in's preference is the key "<plug-in id>/<key>",
 * a server property its own key. set keeps the value for the rest of the run.
 */
package com.ibm.ut.help.common.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Preferences {

	private static final Properties values = load();
	private static final Properties defaults = new Properties();

	private final String pluginId;

	public Preferences(String pluginId) {
		this.pluginId = pluginId;
	}

	private static Properties load() {
		Properties props = new Properties();
		File file = new File(System.getProperty("help.settings", "help.properties"));
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	/**
	 * @return the plug-in's preference, its default, or "" when it has neither
	 */
	public static String get(String pluginId, String key) {
		String name = pluginId + "/" + key;
		return values.getProperty(name, defaults.getProperty(name, ""));
	}

	public static void setDefault(String pluginId, String key, String value) {
		defaults.setProperty(pluginId + "/" + key, value);
	}

	/**
	 * @return the server property, or null when it is not set
	 */
	public static String getProperty(String key) {
		return values.getProperty(key);
	}

	public String get(String key) {
		return get(pluginId, key);
	}

	public void set(String key, String value) {
		values.setProperty(pluginId + "/" + key, value);
	}
}
