/*
 * Stand-in for Eclipse help's HelpSystem: a topic's content is read from the documentation folder
 * that the setting help.docs names (stubs/docs when unset), as <plug-in>/<page>.
 */
package org.eclipse.help;

import com.ibm.ut.help.common.prefs.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HelpSystem {

	public static File getDocumentation() {
		String docs = Preferences.getProperty("help.docs");
		return new File(docs == null ? "stubs/docs" : docs);
	}

	/**
	 * @return the topic's content, or null when the documentation has no such topic
	 */
	public static InputStream getHelpContent(String href) throws IOException {
		String path = href.replaceAll("[?#].*", "");
		File file = new File(getDocumentation(), path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(getDocumentation().getCanonicalPath())) {
			return null;
		}
		return new FileInputStream(file);
	}
}
