/*
 * Stand-in for the help server's message library: messages and errors from its bundle
 * com/ibm/ut/help/common/messages.properties; a missing key reads !key!.
 */
package com.ibm.ut.help.common;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageLibrary {

	private static final String BUNDLE_NAME = "com.ibm.ut.help.common.messages";

	public static String getString(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getError(String key, Locale locale) {
		return getString(key, locale);
	}
}
