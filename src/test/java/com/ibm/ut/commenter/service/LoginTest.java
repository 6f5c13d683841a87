/*
 * Checks logins when no authentication is configured, so the free authenticator is used. A login
 * through AuthenticationService stores the given email, sets a commonSession cookie and redirects
 * with 302, but only to a path on this server. Logins through CommentAuthService set a cookie
 * named after FreeAuthenticator. Administrator rights follow the remote address for commonSession
 * and the user name for comment logins. Fake requests with another address check both.
 */
package com.ibm.ut.commenter.service;

import static host.TestServer.post;
import static host.TestServer.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;

/**
 * Logins with no help.comment.auth: the free authenticator.
 */
class LoginTest {

	private static final String SERVICE = "com.ibm.ut.commenter.service.AuthenticationService";
	private static final String REMOTE = "203.0.113.7"; // an address of another machine, never called

	@Test
	void freeLoginSetsTheSessionAndRedirects() throws Exception {
		HttpResponse<String> login = post(SERVICE, "user", "ann", "email", "ann@example.com",
				"redirect", "/help/topic/doc.guide/index.html");

		assertEquals(302, login.statusCode());
		// A local path as the redirect is kept.
		assertTrue(login.headers().firstValue("Location").orElseThrow().endsWith("/help/topic/doc.guide/index.html"));
		Cookie session = Fake.cookie(login);
		assertEquals("commonSession", session.getName());
		// The cookie value is the key for the authenticator's stored details of the session.
		assertEquals("ann@example.com", AuthenticationService.getAuthenticator().getAuthenticationDetails(session.getValue()).getProperty("email"));
		assertTrue(AuthenticationService.isAdmin(Fake.request("127.0.0.1", Map.of(), session)));
		// The same session is an administrator's only from 127.0.0.1.
		assertFalse(AuthenticationService.isAdmin(Fake.request(REMOTE, Map.of(), session)));

		String home = url("");
		// An absolute URL, a protocol-relative "//" URL and a missing redirect all fall back to
		// the server's root.
		assertEquals(home, post(SERVICE, "user", "ann", "email", "ann@example.com", "redirect", "https://example.org/").headers().firstValue("Location").orElseThrow());
		assertEquals(home, post(SERVICE, "user", "ann", "email", "ann@example.com", "redirect", "//example.org/").headers().firstValue("Location").orElseThrow());
		assertEquals(home, post(SERVICE, "user", "ann", "email", "ann@example.com").headers().firstValue("Location").orElseThrow());
	}

	@Test
	void commentLoginThroughTheFreeAuthenticator() throws Exception {
		// No password is sent, and the free authenticator accepts the login anyway.
		Cookie reader = Fake.cookie(post("com.ibm.ut.commenter.service.CommentAuthService", "user", "reader"));
		Cookie admin = Fake.cookie(post("com.ibm.ut.commenter.service.CommentAuthService", "user", "admin"));

		assertEquals("com.ibm.ut.commenter.FreeAuthenticator", reader.getName());
		assertTrue(CommentAuthService.isAuthenticated(Fake.request(REMOTE, Map.of(), reader)));
		assertFalse(CommentAuthService.isAuthenticated(Fake.request(REMOTE, Map.of())));
		assertFalse(CommentAuthService.isAdmin(Fake.request(REMOTE, Map.of(), reader)));
		// Here the user name "admin", not the address, gives administrator rights.
		assertTrue(CommentAuthService.isAdmin(Fake.request(REMOTE, Map.of(), admin)));
		// An empty user name is refused with CRRHS0003I.
		assertTrue(post("com.ibm.ut.commenter.service.CommentAuthService", "user", "").body().contains("\"code\":\"CRRHS0003I\""));
	}

	@Test
	void freeAdministrationOnlyFromThisMachine() throws Exception {
		Fake.Response remote = new Fake.Response();
		CommentAuthService.adminAuthenticate(Fake.request(REMOTE, Map.of()), remote.response);
		// Free administration from another machine is refused with CRRHS0103I.
		assertTrue(remote.body.toString().contains("\"code\":\"CRRHS0103I\""), remote.body.toString());

		Fake.Response local = new Fake.Response();
		CommentAuthService.userAuthenticate(Fake.request("127.0.0.1", Map.of()), local.response);
		assertEquals("", local.body.toString());
		// Fake.Response starts at 200, so this shows that nothing set another status and nothing
		// was written for a local user.
		assertEquals(200, local.status);
	}
}
