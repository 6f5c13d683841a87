/*
 * Stand-in for the help server's login error.
 */
package com.ibm.ut.help.common.security;

public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthException(String message) {
		super(message);
	}
}
