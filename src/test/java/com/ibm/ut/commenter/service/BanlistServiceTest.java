package com.ibm.ut.commenter.service;

import static host.TestServer.get;
import static host.TestServer.post;
import static host.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ut.commenter.Activator;
import com.ibm.ut.help.common.prefs.Preferences;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BanlistServiceTest {

	private static final String SERVICE = "com.ibm.ut.commenter.service.BanlistService";

	@TempDir
	static Path store;

	@Test
	void bannedAddressCannotPostUntilTheBanIsLifted() throws Exception {
		new Preferences(Activator.PLUGIN_ID).set("saveDirectory", store.toString());
		assertTrue(send("PUT", SERVICE + "/192.0.2.9", null).body().startsWith("CRRHS0102I\n"));
		assertEquals("", get(SERVICE).body().trim());
		post("com.ibm.ut.commenter.service.CommentAuthService", "user", "admin", "password", "any");
		send("PUT", SERVICE + "/192.0.2.9", null);
		send("PUT", SERVICE + "/127.0.0.1", null);
		// A second PUT of an address already banned adds no duplicate, as the list below shows.
		send("PUT", SERVICE + "/127.0.0.1", null);
		// The list is comma-joined with a leading comma, in the order the bans were added.
		assertEquals(",192.0.2.9,127.0.0.1", get(SERVICE).body().trim());
		assertEquals(403, CommentServiceTest.postComment("/doc.guide/install.html", "Hello"));

		post("com.ibm.ut.commenter.service.CommentAuthService", "user", "reader", "password", "any");
		assertTrue(send("DELETE", SERVICE + "/127.0.0.1", null).body().startsWith("CRRHS0102I\n"));
		// The reader's refused DELETE leaves the ban in place.
		assertTrue(BanlistService.isBanned("127.0.0.1"));
		post("com.ibm.ut.commenter.service.CommentAuthService", "user", "admin", "password", "any");
		send("DELETE", SERVICE + "/127.0.0.1", null);
		assertFalse(get(SERVICE).body().contains("127.0.0.1"));
		assertTrue(BanlistService.isBanned("192.0.2.9"));
		// Lifting one ban restores posting while the other address stays banned.
		assertEquals(200, CommentServiceTest.postComment("/doc.guide/install.html", "Hello"));
	}
}
