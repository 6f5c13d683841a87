/*
 * Posts comments through CommentService over the test server, then reads them back both through
 * Commenter and through the commenter.jsp page that the server renders. All tests share one
 * temporary store set in @BeforeAll, so each test uses its own topic to keep its counts apart.
 * postComment is also called by BanlistServiceTest.
 */
package com.ibm.ut.commenter.service;

import static host.TestServer.get;
import static host.TestServer.post;
import static host.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ut.commenter.Activator;
import com.ibm.ut.commenter.Comment;
import com.ibm.ut.commenter.CommentHTML;
import com.ibm.ut.commenter.Commenter;
import com.ibm.ut.help.common.prefs.Preferences;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommentServiceTest {

	private static final String SERVICE = "com.ibm.ut.commenter.service.CommentService";

	@TempDir
	static Path store;

	@BeforeAll
	static void storeInTempDir() {
		new Preferences(Activator.PLUGIN_ID).set("saveDirectory", store.toString());
	}

	static String xml(String name, int state, String description) {
		// The name also serves as the local part of the email. The description is inserted raw, so
		// callers escape markup (&lt;b&gt;) to keep it as text inside the XML.
		return "<comment><name>" + name + "</name><email>" + name + "@example.com</email><time>2026-12-17 10:00</time><state>" + state
				+ "</state><description>" + description + "</description></comment>";
	}

	/**
	 * parent is optional and only its first value is used. It is a path of zero-based indexes, "0"
	 * for the first comment and "0/0" for its first reply. Replies are posted as bob, top-level
	 * comments as ann.
	 */
	static int postComment(String topic, String description, String... parent) throws Exception {
		if (parent.length > 0) {
			return post(SERVICE, "topic", topic, "comment", xml("bob", 1, description), "parent", parent[0]).statusCode();
		}
		return post(SERVICE, "topic", topic, "comment", xml("ann", 1, description)).statusCode();
	}

	@Test
	void postedCommentIsListedNumberedAndCounted() throws Exception {
		assertEquals(200, postComment("/doc.guide/install.html", "Step &lt;b&gt;two&lt;/b&gt; is unclear"));
		assertEquals(200, postComment("/doc.guide/install.html", "Thanks"));

		String page = get("com.ibm.ut.commenter/commenter.jsp?topic=/doc.guide/install.html").body();
		// The escaped markup comes back decoded, so the page shows a real <b> element, and element
		// ids use the zero-based index.
		assertTrue(page.contains("<span class=\"commentDescription\" id=\"commentDesc0\">Step <b>two</b> is unclear</span>"), page);
		// Titles number comments from 1, so the second comment is "2.".
		assertTrue(page.contains("title=\"2.&nbsp;&nbsp;&nbsp;&nbsp;ann"), page);
		// The request comes from the test's own machine, which is treated as an administrator's,
		// so the state selector is shown.
		assertTrue(page.contains("id=stateSelect1"), "a request from this machine is an administrator's");
		assertEquals(2, Commenter.getCommentCount("/doc.guide/install.html"));
	}

	@Test
	void replyIsStoredAndShownUnderItsComment() throws Exception {
		postComment("/doc.guide/index.html", "Question");
		assertEquals(200, postComment("/doc.guide/index.html", "Answer", "0"));
		// "0/0" makes a reply to the first reply, which the page numbers 1.1.1.
		assertEquals(200, postComment("/doc.guide/index.html", "Follow-up", "0/0"));

		Comment comment = Commenter.getComments("/doc.guide/index.html").get(0);
		assertEquals("Answer", comment.getReplies().get(0).getDescription());
		assertEquals("Follow-up", comment.getReplies().get(0).getReplies().get(0).getDescription());
		String page = get("com.ibm.ut.commenter/commenter.jsp?topic=/doc.guide/index.html").body();
		assertTrue(page.contains("title=\"1.1.1.&nbsp;"), page);
		// A nested reply's id joins its indexes with "/", and that id appears before the reply
		// form of the top-level comment.
		assertTrue(page.indexOf("id=\"commentDesc0/0/0\"") < page.indexOf("id=\"commentReply0\""), "replies stand inside their comment");
	}

	@Test
	void stateChangeIsStoredAndKeepsReplies() throws Exception {
		postComment("/doc.reference/commands.html", "Old option");
		postComment("/doc.reference/commands.html", "Agreed", "0");

		// A PUT to the topic path plus the comment's index replaces its state.
		assertEquals(200, send("PUT", SERVICE + "/doc.reference/commands.html/0", xml("ann", Comment.CLOSED, "Old option")).statusCode());
		// A reply is addressed by appending its index path, here 0/0.
		send("PUT", SERVICE + "/doc.reference/commands.html/0/0", xml("bob", Comment.DELETED, "Agreed"));

		Comment comment = Commenter.getComments("/doc.reference/commands.html").get(0);
		assertEquals(Comment.CLOSED, comment.getState());
		// The state change keeps the stored email.
		assertEquals("ann@example.com", comment.getEmail());
		assertEquals(1, comment.getReplies().size());
		// A reply set to DELETED stays in the list with that state instead of being removed.
		assertEquals(Comment.DELETED, comment.getReplies().get(0).getState());
	}

	@Test
	void deleteRemovesTheComment() throws Exception {
		postComment("/doc.guide/configure.html", "First");
		postComment("/doc.guide/configure.html", "Second");

		// The delete is by index, and the comments after it move up, so "Second" becomes index 0.
		Commenter.deleteComment("/doc.guide/configure.html", 0);

		List<Comment> comments = Commenter.getComments("/doc.guide/configure.html");
		assertEquals(1, comments.size());
		assertEquals("Second", comments.get(0).getDescription());
	}

	@Test
	void filteredWordAndEmptyPostStoreNothing() throws Exception {
		// A filtered word refuses the post with 403 and stores nothing.
		assertEquals(403, postComment("/doc.guide/banned.html", "<p>Cheap casino!</p>".replace("<", "&lt;").replace(">", "&gt;")));
		// A post with no comment parameter still answers 200 but stores nothing.
		assertEquals(200, post(SERVICE, "topic", "/doc.guide/banned.html").statusCode());
		assertEquals(0, Commenter.getCommentCount("/doc.guide/banned.html"));
	}

	@Test
	void stateSelectorOnlyForAnAdministrator() {
		Comment comment = new Comment();
		comment.setName("ann");
		comment.setDescription("Hi");
		// The third argument controls the state selector, and "0" is the id passed to editState in
		// the onchange handler.
		assertFalse(CommentHTML.toHTML(comment, true, false, "0", Locale.ENGLISH).contains("stateSelect"));
		assertTrue(CommentHTML.toHTML(comment, true, true, "0", Locale.ENGLISH).contains("editState('0',this.value)"));
	}
}
