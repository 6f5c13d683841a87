/*
 * Checks the Jazz.net login path of CommentAuthService. @BeforeAll writes a settings file that
 * selects Jazz.net authentication, the com.ibm.ut.oslc plug-in and a Jazz URL, and points the
 * help.settings system property at that file. Each login goes over HTTP, and the session cookie it
 * returns is put into a Fake request to call the static checks directly. Here the password equal
 * to the user name succeeds and "wrong" fails. The admin user passes the admin-group check and the
 * reader does not.
 */
package com.ibm.ut.commenter.service;

import static host.TestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logins with help.comment.auth=Jazz.net, the Jazz.net plug-in installed.
 */
class JazzLoginTest {

	private static final String SERVICE = "com.ibm.ut.commenter.service.CommentAuthService";

	@TempDir
	static Path dir;

	@BeforeAll
	static void jazzSettings() throws Exception {
		Path settings = dir.resolve("jazz.properties");
		// Three keys, one per line, in properties format.
		Files.writeString(settings, "help.comment.auth=Jazz.net\nhelp.plugins=com.ibm.ut.oslc\nhelp.comment.jazzURL=https://jazz.example.com/jts\n");
		// It is set in @BeforeAll so that it is in place before either test's first login.
		System.setProperty("help.settings", settings.toString());
	}

	@Test
	void jazzLoginChecksTheUserAndTheAdminGroup() throws Exception {
		Cookie admin = Fake.cookie(post(SERVICE, "user", "admin", "password", "admin"));
		// The session cookie is named after the authenticator class.
		assertEquals("com.ibm.ut.commenter.JazzAuthenticator", admin.getName());
		assertTrue(CommentAuthService.isAdmin(Fake.request("127.0.0.1", Map.of(), admin)));
		assertTrue(CommentAuthService.getLoginDescription().contains("Jazz.net"));

		String refused = post(SERVICE, "user", "admin", "password", "wrong").body();
		// A refused login answers JSON with the code CRRHS0003I and its message text.
		assertTrue(refused.contains("\"code\":\"CRRHS0003I\"") && refused.contains("The login failed"), refused);
	}

	@Test
	void administrationAsksForALoginThenForAnAdministrator() throws Exception {
		Fake.Response anonymous = new Fake.Response();
		// Without a session cookie the administration check answers 401.
		CommentAuthService.adminAuthenticate(Fake.request("127.0.0.1", Map.of()), anonymous.response);
		assertEquals(401, anonymous.status);

		Cookie reader = Fake.cookie(post(SERVICE, "user", "reader", "password", "reader"));
		assertFalse(CommentAuthService.isAdmin(Fake.request("127.0.0.1", Map.of(), reader)));
		Fake.Response other = new Fake.Response();
		CommentAuthService.adminAuthenticate(Fake.request("127.0.0.1", Map.of(), reader), other.response);
		// A logged-in non-administrator gets CRRHS0102I with an offer to log in with a different
		// account.
		assertTrue(other.body.toString().contains("\"code\":\"CRRHS0102I\"") && other.body.toString().contains("Login with a different account"));

		Fake.Response dispatched = new Fake.Response();
		// With dispatch=true the body carries a "Modify Permissions" page, and the reader's
		// session ends, as the next check shows.
		CommentAuthService.adminAuthenticate(Fake.request("127.0.0.1", Map.of("dispatch", "true"), reader), dispatched.response);
		assertTrue(dispatched.body.toString().contains("Modify Permissions"));
		assertFalse(CommentAuthService.isAuthenticated(Fake.request("127.0.0.1", Map.of(), reader)), "logged out");
	}
}
