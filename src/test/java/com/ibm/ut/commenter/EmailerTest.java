/*
 * Sends real mail to an in-process GreenMail SMTP server on a free port, which the preferences
 * name as the host and port, with topic comment mail turned on. Adding a subscriber mails a
 * subscription notice, and posting a comment through CommentService mails the subscribers of the
 * topic, of its plug-in and of GLOBAL. Both tests share one mail server and one inbox, so each
 * uses its own addresses and filters the received messages by recipient.
 */
package com.ibm.ut.commenter;

import static host.TestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ut.commenter.service.SubscriptionService;
import com.ibm.ut.help.common.prefs.Preferences;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmailerTest {

	@TempDir
	static Path store;

	static GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	@BeforeAll
	static void mailOn() {
		mail.start();
		Preferences prefs = new Preferences(Activator.PLUGIN_ID);
		prefs.set("saveDirectory", store.toString());
		prefs.set("emailTopicComments", "true");
		prefs.set("smtp.host", "127.0.0.1");
		prefs.set("smtp.port", Integer.toString(mail.getSmtp().getPort()));
	}

	@AfterAll
	static void mailOff() {
		mail.stop();
	}

	private static List<String> subjects(String to) throws Exception {
		List<String> subjects = new ArrayList<String>();
		for (MimeMessage message : mail.getReceivedMessages()) {
			// Only the first recipient of each message is compared, so a message sent to several
			// addresses is counted only for the first.
			if (message.getAllRecipients()[0].toString().equals(to)) {
				subjects.add(message.getSubject());
			}
		}
		return subjects;
	}

	private static String comment(String email) {
		// The email argument is inserted as it is, so passing "" gives a comment with no email
		// element.
		return "<comment><name>ann</name>" + email + "<time>2026-12-17 10:00</time><state>1</state><description>Typo</description></comment>";
	}

	@Test
	void newCommentMailsTopicPluginAndGlobalSubscribersOnce() throws Exception {
		SubscriptionService.addSubscriber(new Subscriber("doc.guide/install.html", "topic@example.com", "1"));
		SubscriptionService.addSubscriber(new Subscriber("doc.guide", "plugin@example.com", "2"));
		SubscriptionService.addSubscriber(new Subscriber("GLOBAL", "global@example.com", "3"));
		SubscriptionService.addSubscriber(new Subscriber("doc.reference", "other@example.com", "4"));
		// The notice names the topic by its title, "Installing", not by its path.
		assertEquals(List.of("New subscription to the topic \"Installing\""), subjects("topic@example.com"));

		post("com.ibm.ut.commenter.service.CommentService", "topic", "/doc.guide/install.html", "comment", comment("<email>ann@example.com</email>"));

		for (String to : new String[] { "plugin@example.com", "global@example.com" }) {
			// subList(1, ...) skips the subscription notice each of these addresses got when it
			// was added.
			assertEquals(List.of("A new comment for Installing"), subjects(to).subList(1, subjects(to).size()));
		}
		// The topic subscriber gets its notice plus exactly one new-comment mail.
		assertEquals(2, subjects("topic@example.com").size());
		// A subscriber of another plug-in gets no mail about this topic.
		assertFalse(subjects("other@example.com").contains("A new comment for Installing"));
		// Posting a comment with an email subscribes that address to the topic, so the poster is
		// mailed too.
		assertTrue(SubscriptionService.getSubscribersStrict("doc.guide/install.html").contains(new Subscriber("", "ann@example.com", "")));
		assertTrue(subjects("ann@example.com").contains("A new comment for Installing"));
	}

	@Test
	void commentWithoutEmailStillMailsTheSubscribers() throws Exception {
		SubscriptionService.addSubscriber(new Subscriber("doc.reference/commands.html", "reader@example.com", "5"));

		// A comment without an email is still accepted with 200.
		assertEquals(200, post("com.ibm.ut.commenter.service.CommentService", "topic", "/doc.reference/commands.html", "comment", comment("")).statusCode());

		assertEquals(List.of("New subscription to the topic \"Commands\"", "A new comment for Commands"), subjects("reader@example.com"));
	}
}
