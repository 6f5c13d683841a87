/*
 * Reads the reports of ReportingService, as JSON parsed into JSONElement trees or as RDF when the
 * Accept header asks for it. @BeforeAll saves four comments and two subscribers into a temporary
 * store. PLUGINS counts comments per plug-in. COUNTS walks the table of contents, giving each node
 * its own count and its descendant count, and COUNTS_FILTERED drops the branches with no comments.
 * An unknown report name gives 404.
 */
package com.ibm.ut.commenter.service;

import static host.TestServer.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ut.commenter.Activator;
import com.ibm.ut.commenter.Comment;
import com.ibm.ut.commenter.Commenter;
import com.ibm.ut.commenter.Subscriber;
import com.ibm.ut.help.common.prefs.Preferences;
import com.ibm.ut.help.parser.json.JSONElement;
import com.ibm.ut.help.parser.json.JSONParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportingServiceTest {

	private static final String SERVICE = "com.ibm.ut.commenter.service.ReportingService/";

	@TempDir
	static Path store;

	@BeforeAll
	static void commentsAndSubscribers() {
		new Preferences(Activator.PLUGIN_ID).set("saveDirectory", store.toString());
		// The duplicate path gives configure.html two comments: doc.guide gets 3 in all,
		// doc.reference gets 1.
		for (String topic : new String[] { "/doc.guide/configure.html", "/doc.guide/configure.html", "/doc.guide/install.html", "/doc.reference/commands.html" }) {
			Comment comment = new Comment();
			comment.setName("ann");
			comment.setDescription("Unclear");
			Commenter.saveComment(topic, comment);
		}
		// Subscribers are saved too, so that the PLUGINS check can show they add no plug-in entry.
		SubscriptionService.addSubscriber(new Subscriber("GLOBAL", "all@example.com", "1"));
		SubscriptionService.addSubscriber(new Subscriber("doc.reference", "ref@example.com", "2"));
	}

	private static JSONElement json(String report) throws Exception {
		// The body is parsed from its UTF-8 bytes.
		return new JSONParser().parse(new ByteArrayInputStream(get(SERVICE + report).body().getBytes(StandardCharsets.UTF_8)));
	}

	// each node as title own/descendants, depth first
	@SuppressWarnings("unchecked")
	private static List<String> nodes(JSONElement node, List<String> out) {
		// The root has no title, so it prints as "null".
		out.add(node.getProperty("title") + " " + node.getProperty("numComments") + "/" + node.getProperty("numDescendantComments"));
		// Leaves have no children property.
		if (node.get("children") != null) {
			for (JSONElement child : (List<JSONElement>) node.get("children")) {
				nodes(child, out);
			}
		}
		return out;
	}

	@Test
	void pluginsReportCountsEachPluginInJsonAndRdf() throws Exception {
		String plugins = json("PLUGINS").get("items").toString();
		// 3 for doc.guide is 2 on configure.html plus 1 on install.html.
		assertTrue(plugins.contains("{\"numComments\":\"3\",\"plugin\":\"doc.guide\"}"), plugins);
		assertTrue(plugins.contains("{\"numComments\":\"1\",\"plugin\":\"doc.reference\"}"), plugins);
		assertEquals(2, ((List<?>) json("PLUGINS").get("items")).size(), "files of subscribers alone count for no plug-in");

		String rdf = get(SERVICE + "PLUGINS", "Accept", "application/rdf+xml").body();
		assertTrue(rdf.contains("<rdf:Description rdf:about=\"doc.guide\">\n\t<c:plugin>doc.guide</c:plugin>\n\t<c:numComments>3</c:numComments>"), rdf);
	}

	@Test
	void countsReportWalksTheWholeTocAndTheFilteredOneDropsUncommentedBranches() throws Exception {
		// Each descendant count includes the node's own: Installing is 1 own plus Configuring's 2,
		// which gives 3, and the root is 3 plus Commands' 1, which gives 4. Uninstalling, at 0/0,
		// appears only in the unfiltered report.
		assertEquals(List.of("null 0/4", "User guide 0/3", "Installing 1/3", "Configuring 2/2", "Uninstalling 0/0", "Reference 0/1", "Commands 1/1"),
				nodes(json("COUNTS"), new ArrayList<String>()));
		assertEquals(List.of("null 0/4", "User guide 0/3", "Installing 1/3", "Configuring 2/2", "Reference 0/1", "Commands 1/1"),
				nodes(json("COUNTS_FILTERED"), new ArrayList<String>()));

		String rdf = get(SERVICE + "COUNTS_FILTERED", "Accept", "application/rdf+xml").body();
		// In RDF each topic's href is its rdf:about, and a child is linked by rdf:resource.
		assertTrue(rdf.contains("<rdf:Description rdf:about=\"/doc.guide/install.html\">\n\t<c:title>Installing</c:title>"), rdf);
		assertTrue(rdf.contains("<c:child rdf:resource=\"/doc.guide/configure.html\"/>"), rdf);
	}

	@Test
	void unknownReportIsNotFound() throws Exception {
		assertEquals(404, get(SERVICE + "NOPE").statusCode());
	}
}
