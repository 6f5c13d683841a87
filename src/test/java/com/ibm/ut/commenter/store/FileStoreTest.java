/*
 * Checks that FileStore keeps comments, replies and subscribers in a topic file under
 * saveDirectory, and that it refuses to write over a file it cannot read. Each test gets its own
 * temporary directory as an instance field and sets the preference before it builds a FileStore.
 * The topic doc/page.html maps to doc/page.html.xml in that directory. A new FileStore reads back
 * what the first one wrote, and the XML of both copies is compared.
 */
package com.ibm.ut.commenter.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.ut.commenter.Activator;
import com.ibm.ut.commenter.Comment;
import com.ibm.ut.commenter.Subscriber;
import com.ibm.ut.help.common.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileStoreTest {

	@TempDir
	Path dir;

	private static Comment comment(String name, String description) {
		Comment comment = new Comment();
		comment.setName(name);
		comment.setEmail(name + "@example.com");
		comment.setTime("2026-12-17 10:00");
		comment.setDescription(description);
		return comment;
	}

	@Test
	void commentWithReplyAndSubscriberSurviveSaveAndReread() {
		new Preferences(Activator.PLUGIN_ID).set("saveDirectory", dir.toString());
		FileStore store = new FileStore();
		// Markup and "&" must survive the save and the reread.
		Comment comment = comment("ann", "<b>Typo</b> in step 2 & 3");
		Comment reply = comment("bob", "Fixed, thanks");
		reply.setState(Comment.CLOSED);

		store.saveComment("doc/page.html", comment);
		// "0" puts the reply under the first comment.
		store.saveReplyComment("doc/page.html", "0", reply);
		store.addSubscriber(new Subscriber("doc/page.html", "sub@example.com", "uid-1"));
		// The reply is added to the in-memory comment only after saving, so the expected XML holds
		// it nested as the store did.
		comment.addReply(reply);

		List<Comment> comments = new FileStore().getComments("doc/page.html");
		assertEquals(1, comments.size());
		assertEquals(comment.toXML(), comments.get(0).toXML());
		List<Subscriber> subscribers = store.getSubscribersStrict("doc/page.html");
		assertEquals(1, subscribers.size());
		assertEquals("sub@example.com", subscribers.get(0).getEmail());
		assertEquals("uid-1", subscribers.get(0).getUid());
		assertEquals("doc/page.html", subscribers.get(0).getScope());
	}

	@Test
	void unreadableTopicFileIsNotOverwritten() throws Exception {
		new Preferences(Activator.PLUGIN_ID).set("saveDirectory", dir.toString());
		Path file = Files.createDirectories(dir.resolve("doc")).resolve("page.html.xml");
		// The state "open" is not a number, so this file cannot be read.
		String broken = "<topic><comment><name>ann</name><state>open</state><description>Kept</description></comment></topic>";
		Files.writeString(file, broken);
		FileStore store = new FileStore();

		assertThrows(IllegalStateException.class, () -> store.saveComment("doc/page.html", comment("bob", "New")));
		assertThrows(IllegalStateException.class, () -> store.addSubscriber(new Subscriber("doc/page.html", "sub@example.com", "uid-1")));
		// Both failed writes left the file byte for byte as it was.
		assertEquals(broken, Files.readString(file));
	}
}
