/*
 * Stand-in for the help server's login details: the user, the e-mail address and, once a session
 * holds them, its token, as properties.
 */
package com.ibm.ut.help.common.security;

import java.util.Properties;

public class AuthDetails extends Properties {

	private static final long serialVersionUID = 1L;

	public AuthDetails(String user) {
		setUser(user);
	}

	public String getUser() {
		return getProperty("user");
	}

	public void setUser(String user) {
		setProperty("user", user);
	}

	public void setEmail(String email) {
		if (email != null) {
			setProperty("email", email);
		}
	}
}
