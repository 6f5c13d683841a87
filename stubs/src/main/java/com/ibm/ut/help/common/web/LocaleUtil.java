/*
 * Stand-in for the help server's locale helper: a request's locale is the one its browser asks for.
 */
package com.ibm.ut.help.common.web;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LocaleUtil {

	public static Locale getLocale(HttpServletRequest req) {
		return req.getLocale();
	}
}
