/*
 * Checks the comment store in DB mode through the static Commenter calls. Two comments are saved
 * to a fresh topic, listed back in save order with their states, counted both alone and in the
 * all-topics Properties, and then deleted by index. A description of 1001 characters must be
 * refused with IllegalStateException and leave the count at zero. The mode is set in @BeforeAll so
 * that it is in place before the first Commenter call.
 */
package com.ibm.ut.commenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.ut.help.common.prefs.Preferences;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DB mode on the PostgreSQL database of help.properties (made by .ci/run).
 */
class CommenterDatabaseTest {

	@BeforeAll
	static void databaseMode() {
		new Preferences(Activator.PLUGIN_ID).set("saveMode", "DB");
	}

	private static Comment comment(String name, String description) {
		Comment comment = new Comment();
		comment.setName(name);
		comment.setTime("2026-12-17 10:00");
		comment.setDescription(description);
		return comment;
	}

	@Test
	void addListCountAndDeleteInTheDatabase() throws Exception {
		// A random UUID in the topic keeps rows left in the database by earlier runs out of these
		// counts.
		String topic = "/doc.guide/" + UUID.randomUUID() + ".html";
		Commenter.saveComment(topic, comment("ann", "Fish & chips"));
		Comment closed = comment("bob", "Second");
		closed.setState(Comment.CLOSED);
		Commenter.saveComment(topic, closed);

		List<Comment> comments = Commenter.getComments(topic);
		assertEquals(2, comments.size());
		assertEquals("ann", comments.get(0).getName());
		assertEquals("Fish & chips", comments.get(0).getDescription());
		assertEquals(Comment.OPEN, comments.get(0).getState());
		assertEquals(Comment.CLOSED, comments.get(1).getState());
		assertEquals(2, Commenter.getCommentCount(topic));
		assertEquals("2", Commenter.getCommentCounts().getProperty(topic));

		// Deleting index 0 removes "ann", and "bob" moves up to index 0, so the next delete also
		// uses 0.
		Commenter.deleteComment(topic, 0);
		comments = Commenter.getComments(topic);
		assertEquals(1, comments.size());
		assertEquals("Second", comments.get(0).getDescription());
		Commenter.deleteComment(topic, 0);
		assertEquals(0, Commenter.getCommentCount(topic));

		// The failed save must not leave a partial row behind, as the count check after it shows.
		assertThrows(IllegalStateException.class, () -> Commenter.saveComment(topic, comment("cy", "x".repeat(1001))), "too long for its column");
		assertEquals(0, Commenter.getCommentCount(topic));
	}
}
