/*
 * Stand-in for the help server's tag parser: reads HTML or XML text and hands its start tags, end
 * tags, text runs and comments to a TagAdapter in document order. The element stack holds the
 * document (tag null) and every open element, the current one included. An end tag closes the
 * nearest open element of its name and those opened after it; the text of script and style is
 * not parsed. No text (null) gives no events.
 */
package com.ibm.ccl.ut.parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagParser {

	private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/>]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+))?");

	private final TagAdapter handler;
	private final Stack<TagElement> stack = new Stack<TagElement>();

	public TagParser(TagAdapter handler) {
		this.handler = handler;
	}

	public Stack<TagElement> getElementStack() {
		return stack;
	}

	public void parse(InputStream in) throws IOException {
		try {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	public void parse(String text) {
		stack.clear();
		stack.push(new TagElement(null, new Properties()));
		int pos = 0;
		while (text != null && pos < text.length()) {
			int lt = text.indexOf('<', pos);
			if (lt < 0) {
				lt = text.length();
			}
			if (lt > pos) {
				handler.characters(stack.peek(), text.substring(pos, lt));
			}
			if (lt == text.length()) {
				break;
			}
			if (text.startsWith("<!--", lt)) {
				pos = end(text, "-->", lt);
				handler.comment(text.substring(lt, pos));
			} else if (text.startsWith("<!", lt) || text.startsWith("<?", lt)) {
				pos = end(text, ">", lt);
			} else if (text.startsWith("</", lt)) {
				pos = end(text, ">", lt);
				close(text.substring(lt + 2, pos - 1).trim(), lt);
			} else {
				pos = open(text, lt);
			}
		}
	}

	/**
	 * @return the offset just past the first mark at or after from, or the text's length
	 */
	private static int end(String text, String mark, int from) {
		int at = text.indexOf(mark, from);
		return (at < 0) ? text.length() : at + mark.length();
	}

	private int open(String text, int lt) {
		int gt = lt + 1;
		char quote = 0;
		while (gt < text.length() && (quote != 0 || text.charAt(gt) != '>')) {
			char c = text.charAt(gt);
			if (quote == 0 && (c == '"' || c == '\'')) {
				quote = c;
			} else if (c == quote) {
				quote = 0;
			}
			gt++;
		}
		String inside = text.substring(lt + 1, Math.min(gt, text.length()));
		boolean empty = inside.endsWith("/");
		if (empty) {
			inside = inside.substring(0, inside.length() - 1);
		}
		int nameEnd = 0;
		while (nameEnd < inside.length() && !Character.isWhitespace(inside.charAt(nameEnd))) {
			nameEnd++;
		}
		Properties attributes = new Properties();
		Matcher m = ATTRIBUTE.matcher(inside.substring(nameEnd));
		while (m.find()) {
			String value = (m.group(2) == null) ? "" : m.group(2);
			if (value.startsWith("\"") || value.startsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			attributes.setProperty(m.group(1), value);
		}
		TagElement element = new TagElement(inside.substring(0, nameEnd), attributes);
		stack.push(element);
		handler.startElement(element);
		int pos = Math.min(gt + 1, text.length());
		if (empty) {
			close(element.getTag(), pos);
		} else if (element.getTag().equalsIgnoreCase("script") || element.getTag().equalsIgnoreCase("style")) {
			int endTag = text.toLowerCase().indexOf("</" + element.getTag().toLowerCase(), pos);
			if (endTag < 0) {
				endTag = text.length();
			}
			if (endTag > pos) {
				handler.characters(element, text.substring(pos, endTag));
			}
			pos = endTag;
		}
		return pos;
	}

	private void close(String tag, int at) {
		for (int i = stack.size() - 1; i > 0; i--) {
			if (stack.get(i).getTag().equalsIgnoreCase(tag)) {
				while (stack.size() > i) {
					stack.peek().end = at;
					handler.endElement(stack.peek());
					stack.pop();
				}
				return;
			}
		}
	}
}
