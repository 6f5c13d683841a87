/*
 * Renders a comment and all its replies, recursively, as nested HTML with Dojo widgets for a topic
 * page. The caller passes a slash-separated path of indexes as id, and each reply extends that
 * path with its own zero-based index. The path drives the element ids, the indent and the
 * one-based number shown. The reply link appears only when authenticated, and the state selector
 * only for admins.
 */
package com.ibm.ut.commenter;

import com.ibm.ut.help.common.MessageLibrary;

import java.util.List;
import java.util.Locale;

public class CommentHTML {
	
	public static String toHTML(Comment comment,boolean authenticated,boolean admin,String id,Locale locale) {
		StringBuffer sb = new StringBuffer();
		
		// generate the nicely formatted comment id
		String[] ids = id.split("\\/");
		String niceId = "";
		String nextId = "";
		// Each path segment is parsed as an int and shown one-based with a trailing dot, so id
		// "0/2" becomes "1.3."; a non-numeric segment makes parseInt throw NumberFormatException.
		for (int i=0;i<ids.length;i++) niceId+=((Integer.parseInt(ids[i]) + 1) + ".");
		// The number a new reply would get: with niceId "1.3." and two replies, nextId is
		// "1.3.3.".
		nextId = niceId + Integer.toString(comment.getReplies().size() + 1) + ".";
		
		// Indent 20 pixels per nesting level: id "4" gives 0px and "4/1" gives 20px.
		sb.append("	<div class=\"commentDiv\" style=\"margin-left:" + (20 * (ids.length-1)) + "px\">\n");
		
		if (authenticated) {
			sb.append("		<a class=\"titlebar\" style=\"right:5px;margin-top: 4px;margin-right: 4px;\" href=\"javascript:reply('" + id + "','" + nextId + "');\">Reply</a>\n");
		}
		if (admin) {
			// state values: 1 = open, 2 = closed, 3 = deleted
			sb.append("		<select dojoType=dijit.form.Select style=\"right:80px;\"\n");
			sb.append("			id=stateSelect" + id + "\n");
			sb.append("			name=stateSelect\n");
			sb.append("			onChange=\"editState('" + id + "',this.value)\"\n");
			sb.append("			class=\"titlebar\">\n");
			sb.append("			<option value=\"1\" " + (comment.getState() == Comment.OPEN?"selected=\"true\"":"") + ">\n");
			sb.append("				" + MessageLibrary.getString("Open",locale) + "\n");
			sb.append("			</option>\n");
			sb.append("			<option value=\"2\" " + (comment.getState() == Comment.CLOSED?"selected=\"true\"":"") + ">\n");
			sb.append("				" + MessageLibrary.getString("Close",locale) + "\n");
			sb.append("			</option>\n");
			sb.append("			<option value=\"3\" " + (comment.getState() == Comment.DELETED?"selected=\"true\"":"") + ">\n");
			sb.append("				" + MessageLibrary.getString("Delete",locale) + "\n");
			sb.append("			</option>\n");
			sb.append("		</select>\n");
		}
		// The name is escaped because it goes into attribute values and the pane title; a null
		// name stays null and is appended as the text null.
		String name = escapeHTML(comment.getName());
		sb.append("		<div id=\"commentInfo"+ id + "\" name=\"" + name + "\" time=\"" + comment.getTime() + "\"/>\n");
		sb.append("			<div class=\"jazz_clear\"\n");
		sb.append("				dojoType=\"dijit.TitlePane\"\n");
		sb.append("				region=\"leading\"\n");
		sb.append("				id=\"comment" + id + "\"\n");
		sb.append("				title=\"" + niceId + "&nbsp;&nbsp;&nbsp;&nbsp;" + name + "&nbsp;&nbsp;&nbsp;&nbsp;" + comment.getTime() + "\">\n");
		sb.append("				<span class=\"commentDescription\" id=\"commentDesc" + id + "\">" + comment.getDescriptionDecoded()+ "</span><br/><br/>\n");
		
		List<Comment> replies = comment.getReplies();
		for (int r=0;r<replies.size();r++) {
			// Replies are rendered inside this comment's pane, so their divs nest within it and
			// their ids extend this id with the list index.
			sb.append(toHTML(replies.get(r),authenticated,admin,id + "/" + r,locale));
		}
		sb.append("			</div>\n");
		sb.append("		</div>\n");
		sb.append("		<div id=\"commentReply" + id + "\" style=\"margin-left:20px\"> </div>\n");
		sb.append("		<input type=\"submit\" onclick=\"addComment('"+id + "',dijit.byId('replyEditor').attr('value').trim())\" id=\"saveComment"+ id + "\" style=\"display:none;left:95%;margin:4px;\" value=\"Save\"/>\n");
		sb.append("		<input type=\"submit\" onclick=\"hideEditor('"+id + "')\" id=\"hideEditor"+ id + "\" style=\"display:none;left:95%;margin:4px;\" value=\"Cancel\"/>\n");
		sb.append("	</div>\n");
		
		return sb.toString();
	}
	
	/**
	 * Replaces the five characters that matter in markup and quoted attributes with entities, one
	 * char at a time, and copies all others unchanged.
	 */
	private static String escapeHTML(String text) {
		if (text == null) return null;
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
