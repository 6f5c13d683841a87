<%@ page contentType="application/rdf+xml; charset=UTF-8" trimDirectiveWhitespaces="true" import="java.util.List,java.util.Properties,org.apache.commons.text.StringEscapeUtils" %>
<%!
	static final String[] KEYS = { "plugin", "title", "href", "numComments", "numDescendantComments" };

	// a plug-in is named by its id, a node of the table of contents by its href
	static String name(Properties node) {
		return (node.getProperty("href") != null) ? node.getProperty("href") : node.getProperty("plugin");
	}

	// one description for the node, then one for each of its children (tree) or items (plug-ins)
	@SuppressWarnings("unchecked")
	static void describe(StringBuilder rdf, Properties node, String about) {
		List<Properties> children = (List<Properties>) (node.get("children") != null ? node.get("children") : node.get("items"));
		rdf.append("<rdf:Description rdf:about=\"").append(StringEscapeUtils.escapeXml10(about)).append("\">\n");
		for (String key : KEYS) {
			if (node.getProperty(key) != null) {
				rdf.append("\t<c:" + key + ">").append(StringEscapeUtils.escapeXml10(node.getProperty(key))).append("</c:" + key + ">\n");
			}
		}
		if (children != null) {
			for (Properties child : children) rdf.append("\t<c:child rdf:resource=\"").append(StringEscapeUtils.escapeXml10(name(child))).append("\"/>\n");
		}
		rdf.append("</rdf:Description>\n");
		if (children != null) {
			for (Properties child : children) describe(rdf, child, name(child));
		}
	}
%>
<%
	// the report that ReportingService hands on: its json, or its tree
	Properties report = (Properties) ((request.getAttribute("json") != null) ? request.getAttribute("json") : request.getAttribute("tree"));
	if (report == null) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	StringBuilder rdf = new StringBuilder();
	describe(rdf, report, "");
%>
<?xml version="1.0" encoding="UTF-8"?>
<rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" xmlns:c="urn:com.ibm.ut.commenter:report#">
<%= rdf %></rdf:RDF>
