<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ibm.ut.commenter.Comment,com.ibm.ut.commenter.CommentHTML,com.ibm.ut.commenter.Commenter,com.ibm.ut.commenter.Messages,java.util.Locale,com.ibm.ut.commenter.service.AuthenticationService,com.ibm.ccl.ut.parser.util.HTML" %>
<%
	// The comments of a topic, in the frame that CommentTopicModifier puts into its page
	String topic = request.getParameter("topic");
	List<Comment> comments = Commenter.getComments(topic);
	boolean authenticated = AuthenticationService.isAuthenticated(request);
	boolean admin = AuthenticationService.isAdmin(request);
	Locale locale = request.getLocale();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= HTML.encode(Messages.getStringFormat("CommentsOn", topic, locale)) %></title>
<link rel="stylesheet" href="../dijit/themes/claro/claro.css">
<script src="../dojo/dojo.js" data-dojo-config="async: false"></script>
<script>
	var service = "../com.ibm.ut.commenter.service.CommentService";

	require(["dojo/parser", "dijit/TitlePane", "dijit/form/Select", "dijit/Editor", "dojo/domReady!"], function(parser) {
		parser.parse();
		resize();
	});

	function resize() {
		if (parent.frameLoad) setTimeout(parent.frameLoad, 100);
	}

	function encode(text) {
		return text.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
	}

	function commentXML(name, email, time, state, description) {
		return "<comment><name>" + encode(name) + "</name>" + (email ? "<email>" + encode(email) + "</email>" : "")
			+ "<time>" + time + "</time><state>" + state + "</state><description>" + encode(description) + "</description></comment>";
	}

	function send(method, url, body) {
		fetch(url, { method: method, body: body }).then(function(response) {
			return response.text().then(function(text) {
				if (response.ok) window.location.reload(); else alert(text);
			});
		});
	}

	// posts a new comment, or a reply to the comment whose id is parent
	function addComment(parent, text) {
		if (!text) return;
		var now = new Date().toISOString();
		var content = new URLSearchParams({ topic: document.body.getAttribute("data-topic"),
			comment: commentXML(document.getElementById("name").value || "Anonymous", document.getElementById("email").value,
				now.substring(0, 10) + " " + now.substring(11, 16), 1, text) });
		if (parent) content.append("parent", parent);
		send("POST", service, content);
	}

	function editState(id, state) {
		var info = document.getElementById("commentInfo" + id);
		send("PUT", service + document.body.getAttribute("data-topic") + "/" + id, commentXML(info.getAttribute("name"), "",
			info.getAttribute("time"), state, document.getElementById("commentDesc" + id).innerHTML));
	}

	function reply(id, nextId) {
		var open = dijit.byId("replyEditor");
		if (open) hideEditor(open.commentId);
		var node = document.createElement("div");
		document.getElementById("commentReply" + id).appendChild(node);
		var editor = new dijit.Editor({ id: "replyEditor", height: "100px", placeHolder: nextId }, node);
		editor.commentId = id;
		editor.startup();
		document.getElementById("saveComment" + id).style.display = "";
		document.getElementById("hideEditor" + id).style.display = "";
		resize();
	}

	function hideEditor(id) {
		var editor = dijit.byId("replyEditor");
		if (editor) editor.destroyRecursive();
		document.getElementById("saveComment" + id).style.display = "none";
		document.getElementById("hideEditor" + id).style.display = "none";
		resize();
	}
</script>
</head>
<body class="claro" data-topic="<%= HTML.encode(topic) %>">
<% for (int c = 0; c < comments.size(); c++) { %>
<%= CommentHTML.toHTML(comments.get(c), authenticated, admin, Integer.toString(c), locale) %>
<% } %>
<form id="newComment" onsubmit="addComment('', document.getElementById('text').value.trim()); return false;">
	<input id="name" placeholder="<%= Messages.getString("Name", locale) %>"> <input id="email" type="email" placeholder="<%= Messages.getString("Email", locale) %>"><br>
	<textarea id="text" rows="3" cols="60" placeholder="<%= Messages.getString("YourComment", locale) %>"></textarea><br>
	<input type="submit" value="<%= Messages.getString("AddComment", locale) %>">
</form>
</body>
</html>
