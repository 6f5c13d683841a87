/*
 * Stand-in for the help server's parse handler: every event does nothing until a subclass says
 * otherwise; parse runs a new TagParser over the text with this handler.
 */
package com.ibm.ccl.ut.parser;

import java.io.IOException;
import java.io.InputStream;

public class TagAdapter {

	private TagParser parser;

	public void startElement(TagElement element) {
	}

	public void endElement(TagElement element) {
	}

	public void characters(TagElement element, String chars) {
	}

	public void comment(String chunk) {
	}

	public TagParser getParser() {
		return parser;
	}

	public void parse(InputStream in) throws IOException {
		parser = new TagParser(this);
		parser.parse(in);
	}

	public void parse(String text) {
		parser = new TagParser(this);
		parser.parse(text);
	}
}
