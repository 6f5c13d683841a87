/*
 * Stand-in for the help server's login sessions: a login through an authenticator opens a session
 * whose token is kept in a cookie named after the authenticator's class, under /help.
 */
package com.ibm.ut.help.common.security;

import com.ibm.ut.help.common.error.ErrorStatus;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticationService {

	private static final Map<String, AuthDetails> sessions = new Hashtable<String, AuthDetails>();

	/**
	 * Logs in with the request's user and password parameters, then redirects to its redirect
	 * parameter when it has one.
	 */
	public static void authenticate(IAuthenticator auth, HttpServletRequest req, HttpServletResponse resp) throws AuthException, IOException {
		AuthDetails details = auth.authenticate(req.getParameter("user"), req.getParameter("password"));
		String token = UUID.randomUUID().toString();
		details.setProperty("token", token);
		sessions.put(token, details);
		Cookie cookie = new Cookie(auth.getClass().getName(), token);
		cookie.setPath("/help");
		resp.addCookie(cookie);
		if (req.getParameter("redirect") != null) {
			resp.sendRedirect(req.getParameter("redirect"));
		}
	}

	/**
	 * @return the details of the request's session with the authenticator, or null
	 */
	public static AuthDetails getAuthenticationDetails(IAuthenticator auth, HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(auth.getClass().getName())) {
					return sessions.get(cookie.getValue());
				}
			}
		}
		return null;
	}

	/**
	 * @return the details of the request's session, or null after answering that a login is needed
	 */
	public static AuthDetails login(IAuthenticator auth, HttpServletRequest req, HttpServletResponse resp, String description) throws IOException {
		AuthDetails details = getAuthenticationDetails(auth, req);
		if (details == null) {
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			resp.getWriter().append(description == null ? "Please log in" : description);
		}
		return details;
	}

	public static void logout(String token) {
		sessions.remove(token);
	}

	public static void error(HttpServletRequest req, HttpServletResponse resp, ErrorStatus status) throws IOException {
		resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
		resp.getWriter().append(status.toJSON().toString());
	}

	public static void error(HttpServletRequest req, HttpServletResponse resp, ErrorStatus status, IAuthenticator auth) throws IOException {
		error(req, resp, status);
	}
}
