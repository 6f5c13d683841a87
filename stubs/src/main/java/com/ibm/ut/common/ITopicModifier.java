/*
 * Stand-in for the help server's hook that lets a plug-in change a topic page: the server asks
 * isEnabled and shouldModify, feeds the page's parse events, and writes what the modifier adds.
 */
package com.ibm.ut.common;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;

import javax.servlet.http.HttpServletRequest;

public interface ITopicModifier {

	public void startElement(TagElement element);

	public void endElement(TagElement element);

	public void characters(TagElement element, String chars);

	public void comment(String chunk);

	public boolean isEnabled();

	public boolean shouldModify(HttpServletRequest request);

	public boolean didModify();

	public void setParser(TagParser parser);
}
