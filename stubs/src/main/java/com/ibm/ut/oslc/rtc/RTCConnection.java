/*
 * Stand-in for the Jazz.net connection: it checks the local user list of UserAdminAuthenticator
 * whatever the server address.
 */
package com.ibm.ut.oslc.rtc;

import com.ibm.ut.help.common.security.AuthException;
import com.ibm.ut.help.common.security.UserAdminAuthenticator;

import java.util.Properties;

public class RTCConnection {

	/**
	 * @return the token of the login: the user's details
	 */
	public static Object authenticate(String url, String user, String password) throws AuthException {
		return new UserAdminAuthenticator().authenticate(user, password);
	}

	public static Properties getUserInfo(Object token, String url, String user) {
		return (Properties) token;
	}
}
