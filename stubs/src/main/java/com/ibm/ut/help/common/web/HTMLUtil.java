/*
 * Stand-in for the help server's web helper: the two operations that the plug-in calls.
 */
package com.ibm.ut.help.common.web;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HTMLUtil {

	public static String replaceAll(String text, String regex, String replacement) {
		return text.replaceAll(regex, replacement);
	}

	/**
	 * @return true when the host names this machine's loopback address
	 */
	public static boolean isLocalHost(String host) {
		try {
			return InetAddress.getByName(host).isLoopbackAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}
}
