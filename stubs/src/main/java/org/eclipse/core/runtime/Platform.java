/*
 * Stand-in for Eclipse's Platform: the installed plug-ins are the commenter, whose entries are its
 * web files in src/main/webapp/com.ibm.ut.commenter, and those that the setting help.plugins lists
 * (comma-separated), which have no entries.
 */
package org.eclipse.core.runtime;

import com.ibm.ut.help.common.prefs.Preferences;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.osgi.framework.Bundle;

public class Platform {

	public static Bundle getBundle(String id) {
		String installed = Preferences.getProperty("help.plugins");
		boolean commenter = id.equals("com.ibm.ut.commenter");
		if (!commenter && (installed == null || !Arrays.asList(installed.split("\\s*,\\s*")).contains(id))) {
			return null;
		}
		return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class }, (proxy, method, args) -> {
			if (method.getName().equals("getSymbolicName")) {
				return id;
			}
			if (method.getName().equals("getEntry") && commenter) {
				File entry = new File("src/main/webapp/com.ibm.ut.commenter", (String) args[0]);
				return entry.exists() ? entry.toURI().toURL() : null;
			}
			return null;
		});
	}
}
