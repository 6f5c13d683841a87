/*
 * Sets, lists, adds and deletes subscriptions through SubscriptionService over HTTP, where every
 * write needs an administrator. items() GETs a path and returns its "items" array. The path may be
 * a scope, either a topic or a plug-in, an email address, which lists that address's scopes, or
 * @PLUGINS, which lists each plug-in scope with its subscribers. The test logs in through
 * CommentAuthService as admin or reader between steps, so each call runs as the user of the last
 * login.
 */
package com.ibm.ut.commenter.service;

import static host.TestServer.get;
import static host.TestServer.post;
import static host.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ut.commenter.Activator;
import com.ibm.ut.help.common.prefs.Preferences;
import com.ibm.ut.help.parser.json.JSONElement;
import com.ibm.ut.help.parser.json.JSONParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubscriptionServiceTest {

	private static final String SERVICE = "com.ibm.ut.commenter.service.SubscriptionService";

	@TempDir
	static Path store;

	@BeforeAll
	static void storeInTempDir() {
		new Preferences(Activator.PLUGIN_ID).set("saveDirectory", store.toString());
	}

	@SuppressWarnings("unchecked")
	private static List<JSONElement> items(String path) throws Exception {
		String json = get(SERVICE + "/" + path).body();
		return (List<JSONElement>) new JSONParser().parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))).get("items");
	}

	@Test
	void subscriptionsAreSetListedAddedAndDeleted() throws Exception {
		// The body mixes both item shapes: scope plus email for one subscriber, and name plus
		// comma-separated subscribers for a plug-in scope.
		String set = "{\"items\":[{\"scope\":\"doc.guide/install.html\",\"email\":\"ann@example.com\"},"
				+ "{\"name\":\"doc.guide\",\"subscribers\":\"bob@example.com, cy@example.com\"}]}";
		assertTrue(send("PUT", SERVICE, set).body().startsWith("CRRHS0102I\n"));
		assertTrue(send("POST", SERVICE, set).body().startsWith("CRRHS0102I\n"));
		// Neither refused anonymous write stored anything.
		assertTrue(items("doc.guide/install.html").isEmpty());
		post("com.ibm.ut.commenter.service.CommentAuthService", "user", "admin", "password", "any");
		send("PUT", SERVICE, set);

		List<JSONElement> topic = items("doc.guide/install.html");
		assertEquals(1, topic.size());
		assertEquals("ann@example.com", topic.get(0).getProperty("email"));
		// Looking up an email lists the scopes of that address.
		assertEquals("[{\"scope\":\"doc.guide\"}]", items("bob@example.com").toString());
		List<JSONElement> scopes = items("@PLUGINS");
		// GLOBAL comes first, then the plug-ins, with their subscribers joined by ", ".
		assertEquals("GLOBAL", scopes.get(0).getProperty("name"));
		assertEquals("doc.guide", scopes.get(1).getProperty("name"));
		assertEquals("bob@example.com, cy@example.com", scopes.get(1).getProperty("subscribers"));

		String body = "{\"items\":[{\"scope\":\"GLOBAL\",\"email\":\"dee@example.com\"}]}";
		post("com.ibm.ut.commenter.service.CommentAuthService", "user", "reader", "password", "any");
		String refused = send("POST", SERVICE + "/GLOBAL", body).body();
		assertTrue(refused.startsWith("CRRHS0102I\n"), refused);
		assertEquals("", scopes.get(0).getProperty("subscribers"));
		// A subscription is deleted by its scope path plus the uid that the listing returned.
		String delete = SERVICE + "/doc.guide/install.html/" + topic.get(0).getProperty("uid");
		assertTrue(send("DELETE", delete, null).body().startsWith("CRRHS0102I\n"));
		// The reader's delete was refused, so the subscription is still listed.
		assertEquals(1, items("doc.guide/install.html").size());
		post("com.ibm.ut.commenter.service.CommentAuthService", "user", "admin", "password", "any");
		send("POST", SERVICE + "/GLOBAL", body);
		// After the admin's POST, GLOBAL lists dee.
		assertEquals("dee@example.com", items("@PLUGINS").get(0).getProperty("subscribers"));

		send("DELETE", delete, null);
		assertTrue(items("doc.guide/install.html").isEmpty());
		// Once deleted, the topic no longer appears among ann's scopes.
		assertFalse(items("ann@example.com").toString().contains("doc.guide"));
	}
}
