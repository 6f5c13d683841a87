/*
 * Stand-in for the help server that loads the plug-in. It reads the settings, starts the plug-in's
 * Activator and serves under /help, on the port of the setting help.port: the plug-in's servlets
 * at /help/<class name>/*, topic pages of the sample documentation passed through
 * CommentTopicModifier, the table of contents service, the administration list, the plug-in's web
 * files with JSP, and Dojo and Dijit.
 */
package host;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ccl.ut.parser.util.HTML;
import com.ibm.ut.commenter.Activator;
import com.ibm.ut.commenter.AdminPageHandler;
import com.ibm.ut.commenter.CommentTopicModifier;
import com.ibm.ut.commenter.service.AuthenticationService;
import com.ibm.ut.commenter.service.BanlistService;
import com.ibm.ut.commenter.service.CommentAuthService;
import com.ibm.ut.commenter.service.CommentService;
import com.ibm.ut.commenter.service.ReportingService;
import com.ibm.ut.commenter.service.SubscriptionService;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.help.common.IAdminPage;
import com.ibm.ut.help.common.prefs.Preferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.help.HelpSystem;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HelpServer {

	private static final List<Class<? extends Servlet>> SERVICES = List.of(CommentService.class, SubscriptionService.class,
			BanlistService.class, CommentAuthService.class, AuthenticationService.class, ReportingService.class);

	public static void main(String[] args) throws Exception {
		String port = Preferences.getProperty("help.port");
		Server server = start(port == null ? 8080 : Integer.parseInt(port));
		System.out.println("Help server at " + server.getURI() + "/topic/doc.guide/index.html");
		server.join();
	}

	/**
	 * Starts the plug-in and the server; port 0 takes a free port.
	 */
	public static Server start(int port) throws Exception {
		new Activator().start(null);
		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/help");
		context.setResourceBase("src/main/webapp");
		context.setClassLoader(new URLClassLoader(new URL[0], HelpServer.class.getClassLoader()));
		File scratch = new File("target/jsp");
		scratch.mkdirs();
		context.setAttribute("javax.servlet.context.tempdir", scratch);
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContextHandler.Initializer(context, new JettyJasperInitializer()));
		for (Class<? extends Servlet> service : SERVICES) {
			context.addServlet(service, "/" + service.getCanonicalName() + "/*");
		}
		context.addServlet(new ServletHolder(new TopicServlet()), "/topic/*");
		context.addServlet(new ServletHolder(new TocServlet()), "/vs/service/tocfragment");
		context.addServlet(new ServletHolder(new AdminServlet()), "/admin");
		for (String webjar : new String[] { "dojo", "dijit" }) {
			ServletHolder holder = new ServletHolder(webjar, DefaultServlet.class);
			holder.setInitParameter("resourceBase", HelpServer.class.getResource("/META-INF/resources/webjars/" + webjar + "/1.17.3").toExternalForm());
			holder.setInitParameter("pathInfoOnly", "true");
			context.addServlet(holder, "/" + webjar + "/*");
		}
		context.addServlet(JettyJspServlet.class, "*.jsp").setInitOrder(0);
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
		server.start();
		return server;
	}

	/**
	 * A topic page, changed by the topic modifier when it is enabled and wants to; PLUGINS_ROOT
	 * in the changed page is the path from the page to /help/topic.
	 */
	static class TopicServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String href = (req.getPathInfo() == null) ? "" : req.getPathInfo().substring(1);
			InputStream in = HelpSystem.getHelpContent(href);
			if (in == null) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			byte[] page = in.readAllBytes();
			in.close();
			resp.setContentType(getServletContext().getMimeType(href));
			ITopicModifier modifier = new CommentTopicModifier();
			if (href.matches(".*\\.html?") && modifier.isEnabled() && modifier.shouldModify(req)) {
				String text = new String(page, StandardCharsets.UTF_8);
				Map<Integer, String> inserts = new TreeMap<Integer, String>();
				TagParser parser = new TagParser(new TagAdapter() {
					public void startElement(TagElement element) {
						modifier.startElement(element);
					}

					public void endElement(TagElement element) {
						modifier.endElement(element);
						if (!element.getChildren().isEmpty()) {
							inserts.put(element.getEnd(), String.join("", element.getChildren()));
						}
					}

					public void characters(TagElement element, String chars) {
						modifier.characters(element, chars);
					}

					public void comment(String chunk) {
						modifier.comment(chunk);
					}
				});
				modifier.setParser(parser);
				parser.parse(text);
				if (modifier.didModify()) {
					StringBuilder changed = new StringBuilder(text);
					List<Integer> offsets = new ArrayList<Integer>(inserts.keySet());
					for (int i = offsets.size() - 1; i >= 0; i--) {
						changed.insert(offsets.get(i), inserts.get(offsets.get(i)));
					}
					String root = ".." + "/..".repeat(href.split("/").length - 2);
					page = changed.toString().replace("PLUGINS_ROOT", root).getBytes(StandardCharsets.UTF_8);
				}
			}
			resp.getOutputStream().write(page);
		}
	}

	/**
	 * The table of contents from each plug-in's toc.xml: with no toc, the books; with toc (and
	 * path, the indexes of its topics joined by _), the ancestors down to that node, then its
	 * children.
	 */
	static class TocServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tree_data>\n");
			String toc = req.getParameter("toc");
			if (toc == null) {
				File[] folders = HelpSystem.getDocumentation().listFiles(File::isDirectory);
				Arrays.sort(folders);
				for (File folder : folders) {
					Element book = readToc(folder.getName());
					if (book != null) {
						node(xml, book.getAttribute("label"), folder.getName(), folder.getName(), book.getAttribute("topic"), false, true);
					}
				}
			} else {
				Element node = readToc(toc);
				if (node == null) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				node(xml, node.getAttribute("label"), toc, toc, node.getAttribute("topic"), false, false);
				String path = req.getParameter("path");
				int open = 1;
				if (path != null) {
					for (String index : path.split("_")) {
						node = topics(node).get(Integer.parseInt(index));
						node(xml, node.getAttribute("label"), path, toc, node.getAttribute("href"), false, false);
						open++;
					}
				}
				List<Element> children = topics(node);
				for (int c = 0; c < children.size(); c++) {
					Element child = children.get(c);
					node(xml, child.getAttribute("label"), (path == null ? "" : path + "_") + c, toc, child.getAttribute("href"), topics(child).isEmpty(), true);
				}
				xml.append("</node>\n".repeat(open));
			}
			xml.append("</tree_data>\n");
			resp.setContentType("application/xml; charset=UTF-8");
			resp.getWriter().append(xml);
		}

		private static void node(StringBuilder xml, String title, String id, String plugin, String href, boolean leaf, boolean close) {
			xml.append("<node title=\"" + HTML.encode(title) + "\" id=\"" + HTML.encode(id) + "\" href=\"../topic/" + plugin + "/"
					+ HTML.encode(href) + "\" is_leaf=\"" + leaf + "\"" + (close ? "/>\n" : ">\n"));
		}

		private static Element readToc(String plugin) {
			File file = new File(HelpSystem.getDocumentation(), plugin + "/toc.xml");
			try {
				return file.isFile() ? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement() : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		private static List<Element> topics(Element parent) {
			List<Element> topics = new ArrayList<Element>();
			for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element && ((Element) child).getTagName().equals("topic")) {
					topics.add((Element) child);
				}
			}
			return topics;
		}
	}

	/**
	 * The administration list: each plug-in's entry while its admin page is visible.
	 */
	static class AdminServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			IAdminPage commenter = new AdminPageHandler();
			resp.setContentType("text/html; charset=UTF-8");
			resp.getWriter().append("<html><head><title>Administration</title></head><body><h1>Administration</h1><ul>\n");
			if (commenter.isVisible()) {
				resp.getWriter().append("<li><a href=\"com.ibm.ut.commenter.service.ReportingService/PLUGINS\">Comments</a></li>\n");
			}
			resp.getWriter().append("</ul></body></html>\n");
		}
	}
}
