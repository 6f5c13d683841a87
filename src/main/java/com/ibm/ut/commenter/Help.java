/*
 * Resolves a help topic href to its title and caches each result in a static map; an href with no
 * slash is returned as is.
 */
package com.ibm.ut.commenter;

import com.ibm.ccl.ut.help.info.HelpParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.help.HelpSystem;

public class Help {
	
	private static Properties map = new Properties();
	
	public static String getTitle(String href) {
		if (!href.contains("/")) return href;
		
		String title = map.getProperty(href);
		if (title == null) {
			HelpParser parser = new HelpParser();
			try {
				InputStream in = HelpSystem.getHelpContent(href);
				if (in == null) {
					title = href;
				} else {
					parser.parse(in);
					title = parser.getTitle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}	
			// Falls back to the href when parsing gave no title or threw, so failures are cached
			// too and not retried.
			if (title == null) title = href;
			map.setProperty(href,title);
		}
		return title;
	}
}
