package com.ibm.ut.commenter;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.util.HTML;

import java.util.ArrayList;
import java.util.List;

public class CommentParser extends TagAdapter {

	public List comments;
	public Comment current;
	
	public CommentParser() {
		super();
		comments = new ArrayList();
		current = null;
	}

	public void startElement(TagElement element) {
		if (element.getTag().equalsIgnoreCase("comment")) {
			current = new Comment();
		}
	}
	public void endElement(TagElement element) {
		if (element.getTag().equalsIgnoreCase("comment")) {
			comments.add(current);
			current = null;
		}
	}
	public void characters(TagElement element, String chars) {
		if (element.getTag()==null) {
			// whitespace
			return;
		}
		if (element.getTag().equalsIgnoreCase("name")) {
			current.setName(chars);
		}
		else if (element.getTag().equalsIgnoreCase("time")) {
			current.setTime(chars);
		}
		else if (element.getTag().equalsIgnoreCase("state")) {
			current.setState(Integer.parseInt(chars.trim()));
		}
		else if (element.getTag().equalsIgnoreCase("description")) {
			current.setDescription(HTML.decode(chars));
		}
	}
	
	public List getComments() {
		return comments;
	}

}
