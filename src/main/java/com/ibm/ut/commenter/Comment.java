/*
 * Holds one comment (author name, optional email, time text, state code and description) plus a
 * list of reply comments, so a thread forms a tree. toXML writes the comment and, recursively,
 * each reply as nested comment elements with HTML-encoded text, the shape CommentParser reads
 * back.
 */
package com.ibm.ut.commenter;

import com.ibm.ccl.ut.parser.util.HTML;

import java.util.ArrayList;
import java.util.List;

public class Comment {
	
	/**
	 * State codes kept in the state field and written as a plain number by toXML; both
	 * constructors start a comment as OPEN.
	 */
	public static final int OPEN = 1;  
	public static final int CLOSED = 2;  
	public static final int DELETED = 3;  
	
	private String name;
	private String time;
	private String description;
	private int state;
	private String email;
	private String id;
	private List<Comment> replies = new ArrayList<Comment>();
	
	public Comment() {
		super();
		state = OPEN;
	}
	public Comment(String id) {
		this();
		this.id = id;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public List<Comment> getReplies() {
		return replies;
	}
	public void addReply(Comment reply) {
		replies.add(reply);
	}
	public String getDescriptionDecoded() {
		return HTML.decode(description);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDescription() {
		return description;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return this.state;
	}
	/**
	 * Encodes on the way out; getDescription returns the stored text as is and
	 * getDescriptionDecoded decodes it.
	 */
	public String getEncodedDescription() {
		return HTML.encode(description);
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String toString() {
		return description;
	}
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("\t<comment>\n");
		xml.append("\t\t<name>"+HTML.encode(name)+"</name>\n");
		// Email is optional and its element is left out when null, while name, time, state and
		// description are always written.
		if (email != null) xml.append("\t\t<email>"+HTML.encode(email)+"</email>\n");
		xml.append("\t\t<time>"+HTML.encode(time)+"</time>\n");
		xml.append("\t\t<state>"+state+"</state>\n");
		xml.append("\t\t<description>"+HTML.encode(description)+"</description>\n");
		// Replies go inside this comment's element, before its closing tag, which is how the
		// parser tells replies from top-level comments.
		for (Comment reply : replies) xml.append(reply.toXML());
		xml.append("\t</comment>\n");
		return xml.toString();
	}
	/**
	 * Maps a state code to its display label; any code other than the three constants gives an
	 * empty string.
	 */
	public static String getState(int state) {
		switch (state) {
		case OPEN:
			return "Open";
		case CLOSED:
			return "Closed";
		case DELETED:
			return "Deleted";
		default:
			return "";
		}
	}
	
}
