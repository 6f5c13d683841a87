/*
 * Keeps login sessions in memory: each authenticate call that takes a response stores the user's
 * name under a random UUID token in a Properties object and sends that token back in a
 * "commonSession" cookie. Later lookups either take the token directly or find that cookie on a
 * request. The session map is static, so a token issued by one instance is found by any other.
 */
package com.ibm.ut.commenter;

import com.ibm.ut.help.common.security.AccessManager;
import com.ibm.ut.help.common.security.AuthDetails;
import com.ibm.ut.help.common.security.AuthException;
import com.ibm.ut.help.common.security.IAuthenticator;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FreeAuthenticator implements IAuthenticator 
{
	/**
	 * Maps token strings to session Properties; being a Hashtable, it lets concurrent requests put
	 * and get without extra locking.
	 */
	private static Hashtable sessions = new Hashtable();
	private static int type=0;
	
	public Properties getAuthenticationDetails(String token) {
		return (Properties) sessions.get(token);
	}

	public Properties getAuthenticationDetails(HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if (cookies==null) return null;
		// Only the first cookie named "commonSession" counts; a token not in the map gives null,
		// just as a missing cookie does.
		for (int c=0; c<cookies.length; c++) {
			if (cookies[c].getName().equals("commonSession")) {
				return (Properties) sessions.get(cookies[c].getValue());
			}
		}
		return null;
	}

	/**
	 * Returns true for every request, so callers that gate on this let every request through.
	 */
	public boolean isAuthenticated(HttpServletRequest req) {
		return true;
	}

	public String getUser(HttpServletRequest req) {
		Properties session = getAuthenticationDetails(req);
		if (session==null) return null;
		return session.getProperty("username");
	}	
	
	public String authenticate(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String user = req.getParameter("user");
		String email = req.getParameter("email");
		
		Properties props = new Properties();
		// A missing "user" parameter leaves user null, and setProperty then throws
		// NullPointerException before any session is stored.
		props.setProperty("username", user);
		props.setProperty("login-form-type", "pwd");
		if (email != null) props.setProperty("email", email);
		String token = UUID.randomUUID().toString();
		sessions.put(token, props);
		
		Cookie cookie = new Cookie("commonSession", token);
		// 30*60 = 1800 seconds, so the browser drops the cookie after 30 minutes.
		cookie.setMaxAge(30*60);
		resp.addCookie(cookie);

		return token;		
	}
	
	/**
	 * Only the name is checked: a null or empty name fails, and the password is not read.
	 */
	public AuthDetails authenticate(String user, String password) throws AuthException {
		if (user == null || user.equals("")) throw new AuthException("No user name");
		return new AuthDetails(user);
	}

	public boolean isMember(AuthDetails user, String group) {
		return AccessManager.isMember(user.getUser(), group);
	}

	public String authenticate(String user, String pass, HttpServletResponse resp) throws IOException {
		
		Properties props = new Properties();
		props.setProperty("username", user);
		props.setProperty("login-form-type", "pwd");
		String token = UUID.randomUUID().toString();
		sessions.put(token, props);
		
		Cookie cookie = new Cookie("commonSession", token);
		cookie.setMaxAge(30*60);
		resp.addCookie(cookie);

		return token;
	}

}
