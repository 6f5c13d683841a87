/*
 * Stand-in for the help server's HTML helper: escapes and unescapes HTML entities through
 * Apache Commons Text.
 */
package com.ibm.ccl.ut.parser.util;

import org.apache.commons.text.StringEscapeUtils;

public class HTML {

	public static String encode(String text) {
		return StringEscapeUtils.escapeHtml4(text);
	}

	public static String decode(String text) {
		return StringEscapeUtils.unescapeHtml4(text);
	}
}
