/*
 * Stand-in for the help server's parsed tag: its name, its attributes, the offset in the text
 * where it ends, and the markup that a handler adds as its last children.
 */
package com.ibm.ccl.ut.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TagElement {

	private final String tag;
	private final Properties attributes;
	private final List<String> children = new ArrayList<String>();
	int end;

	TagElement(String tag, Properties attributes) {
		this.tag = tag;
		this.attributes = attributes;
	}

	/**
	 * @return the tag's name, or null for the document itself
	 */
	public String getTag() {
		return tag;
	}

	public String getProperty(String name) {
		return attributes.getProperty(name);
	}

	public void addChild(String markup) {
		children.add(markup);
	}

	public List<String> getChildren() {
		return children;
	}

	/**
	 * @return the offset of the element's end tag, where added children go
	 */
	public int getEnd() {
		return end;
	}
}
