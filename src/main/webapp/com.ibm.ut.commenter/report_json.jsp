<%@ page contentType="application/json; charset=UTF-8" trimDirectiveWhitespaces="true" import="java.util.ArrayList,java.util.List,java.util.Map,java.util.Properties,com.ibm.ut.help.parser.json.JSONElement" %>
<%!
	// a report tree of TocParser (properties with a list of children) as JSON
	static Object toJSON(Object value) {
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) list.add(toJSON(item));
			return list;
		}
		if (value instanceof Properties) {
			JSONElement json = new JSONElement();
			for (Map.Entry<Object, Object> entry : ((Properties) value).entrySet()) json.put(entry.getKey(), toJSON(entry.getValue()));
			return json;
		}
		return value;
	}
%>
<%
	// the report that ReportingService hands on: its json, or its tree
	Object report = (request.getAttribute("json") != null) ? request.getAttribute("json") : toJSON(request.getAttribute("tree"));
	if (report == null) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
%>
<%= report %>
