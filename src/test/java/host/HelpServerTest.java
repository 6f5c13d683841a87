/*
 * Checks the test help server: topics, the table of contents and the commenter's plug-in resources
 * are served, the comments frame goes into topics only while the comments preference is on, and
 * the admin list shows the reporting link only then. The tests share one preference node, and
 * @AfterEach turns comments back on so that a test stopping midway cannot leave them off for the
 * others.
 */
package host;

import static host.TestServer.bytes;
import static host.TestServer.get;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ut.commenter.Activator;
import com.ibm.ut.help.common.prefs.Preferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HelpServerTest {

	private final Preferences prefs = new Preferences(Activator.PLUGIN_ID);

	@AfterEach
	void commentsOn() {
		prefs.set("comments", "true");
	}

	@Test
	void startServesTopicsTocAndThePluginsPages() throws Exception {
		assertEquals(200, get("topic/doc.guide/install.html").statusCode());
		// Starting the server has set saveDirectory to commentsStore in the working directory.
		assertEquals(new File("commentsStore").getAbsolutePath(), Preferences.get(Activator.PLUGIN_ID, "saveDirectory"));
		String books = get("vs/service/tocfragment").body();
		assertTrue(books.contains("id=\"doc.guide\"") && books.contains("id=\"doc.reference\""), books);
		assertTrue(get("com.ibm.ut.commenter/scripts/commenter.js").body().contains("frameLoad"));
	}

	@Test
	void topicGetsTheCommentsFrameOnlyWhileCommentsAreOn() throws Exception {
		prefs.set("comments", "true");
		String page = get("topic/doc.guide/install.html").body();
		assertTrue(page.contains("src=\"../../com.ibm.ut.commenter/scripts/commenter.js\""), page);
		assertTrue(page.contains("src=\"../../com.ibm.ut.commenter/commenter.jsp?topic=/doc.guide/install.html\""), page);
		// The script goes before </head> and the frame before </body>.
		assertTrue(page.indexOf("commenter.js") < page.indexOf("</head>") && page.indexOf("commenterFrame") < page.indexOf("</body>"));

		prefs.set("comments", "false");
		// With comments off the topic is served byte for byte as the stub file.
		assertArrayEquals(Files.readAllBytes(new File("stubs/docs/doc.guide/install.html").toPath()), bytes("topic/doc.guide/install.html"));
	}

	@Test
	void adminListShowsTheCommenterOnlyWhileCommentsAreOn() throws Exception {
		prefs.set("comments", "true");
		assertTrue(get("admin").body().contains("ReportingService/PLUGINS"));
		prefs.set("comments", "false");
		// With comments off the admin list drops the ReportingService link.
		assertFalse(get("admin").body().contains("ReportingService"));
	}
}
