/*
 * Rebuilds comment trees from the XML that Comment.toXML writes, through parse callbacks. Each
 * comment start tag opens a new current Comment, pushing the enclosing one on a stack, and each
 * end tag attaches it as a reply to the popped parent or, at top level, adds it to comments. Text
 * inside name, time, state, description and email fills the current comment; subscriber text
 * becomes a Subscriber for the topic given to the constructor.
 */
package com.ibm.ut.commenter;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.util.HTML;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CommentParser extends TagAdapter {

	public List comments;
	public Comment current;
	private Stack<Comment> parents = new Stack<Comment>();
	private List<Subscriber> subscribers = new ArrayList<Subscriber>();
	private String topic;
	
	public CommentParser() {
		super();
		comments = new ArrayList();
		current = null;
	}

	public CommentParser(String topic) {
		this();
		this.topic = topic;
	}

	public void startElement(TagElement element) {
		if (element.getTag().equalsIgnoreCase("comment")) {
			if (current != null) parents.push(current);
			current = new Comment();
		}
	}
	public void endElement(TagElement element) {
		if (element.getTag().equalsIgnoreCase("comment")) {
			Comment reply = current;
			// Popping before attaching makes the finished comment a reply of the enclosing one; an
			// empty stack means it was top level.
			current = parents.isEmpty() ? null : parents.pop();
			if (current == null) comments.add(reply);
			else current.addReply(reply);
		}
	}
	public void characters(TagElement element, String chars) {
		if (element.getTag()==null) {
			// whitespace
			return;
		}
		if (element.getTag().equalsIgnoreCase("name")) {
			current.setName(HTML.decode(chars));
		}
		else if (element.getTag().equalsIgnoreCase("time")) {
			current.setTime(HTML.decode(chars));
		}
		else if (element.getTag().equalsIgnoreCase("state")) {
			// State text must be a plain integer after trimming, as toXML writes it, or parseInt
			// throws.
			current.setState(Integer.parseInt(chars.trim()));
		}
		else if (element.getTag().equalsIgnoreCase("description")) {
			current.setDescription(HTML.decode(chars));
		}
		else if (element.getTag().equalsIgnoreCase("email")) {
			current.setEmail(HTML.decode(chars));
		}
		else if (element.getTag().equalsIgnoreCase("subscriber")) {
			subscribers.add(new Subscriber(topic,chars,element.getProperty("uid")));
		}
	}
	
	public List getComments() {
		return comments;
	}

	public List<Subscriber> getSubscribers() {
		return subscribers;
	}

}
