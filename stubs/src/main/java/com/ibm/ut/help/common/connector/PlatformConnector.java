/*
 * Stand-in for the help server's connector: the base address of the help server on this machine,
 * on the port of the setting help.port (8080 when unset).
 */
package com.ibm.ut.help.common.connector;

import com.ibm.ut.help.common.prefs.Preferences;

public class PlatformConnector {

	public static String getBaseURL() {
		String port = Preferences.getProperty("help.port");
		return "http://localhost:" + (port == null ? "8080" : port) + "/help";
	}
}
