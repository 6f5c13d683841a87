/*
 * Stand-in for the help server's topic parser: reads a topic page and keeps its title.
 */
package com.ibm.ccl.ut.help.info;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;

public class HelpParser extends TagAdapter {

	private String title;

	@Override
	public void characters(TagElement element, String chars) {
		if ("title".equalsIgnoreCase(element.getTag())) {
			title = chars.trim();
		}
	}

	public String getTitle() {
		return title;
	}
}
