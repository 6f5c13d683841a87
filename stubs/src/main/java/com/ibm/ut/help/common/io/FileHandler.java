/*
 * Stand-in for the help server's file helper: the two string operations that the plug-in calls.
 */
package com.ibm.ut.help.common.io;

import java.util.ArrayDeque;
import java.util.Deque;

public class FileHandler {

	public static String replaceAll(String text, String regex, String replacement) {
		return text.replaceAll(regex, replacement);
	}

	/**
	 * @return the path with forward slashes, its "." and ".." segments resolved
	 */
	public static String resolvePath(String path) {
		Deque<String> segments = new ArrayDeque<String>();
		for (String segment : path.replace('\\', '/').split("/", -1)) {
			if (segment.equals("..") && !segments.isEmpty() && !segments.peekLast().isEmpty()) {
				segments.removeLast();
			} else if (!segment.equals(".")) {
				segments.addLast(segment);
			}
		}
		return String.join("/", segments);
	}
}
