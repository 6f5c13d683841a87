/*
 * Checks that Messages reads plain strings and errors from separate bundles and formats one
 * argument into a message, and that a key asked of the wrong bundle comes back wrapped in "!".
 */
package com.ibm.ut.commenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class MessagesTest {

	@Test
	void messagesAndErrorsComeFromTheirBundlesAndAMissingKeyIsMarked() {
		assertEquals("Add comment", Messages.getString("AddComment", Locale.ENGLISH));
		assertEquals("Comments on /doc/a.html", Messages.getStringFormat("CommentsOn", "/doc/a.html", Locale.ENGLISH));
		assertEquals("The login failed: check the user name and the password.", Messages.getError("CRRHS0003I", Locale.ENGLISH));
		assertEquals("!CRRHS0003I!", Messages.getString("CRRHS0003I", Locale.ENGLISH));
		assertEquals("!AddComment!", Messages.getErrorFormat("AddComment", "x", Locale.ENGLISH));
	}
}
