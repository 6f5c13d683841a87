/*
 * Injects the commenting UI into a rendered help topic page. shouldModify, called for the request,
 * takes the part of the URI after "/topic" as the topic; endElement then adds the commenter script
 * to head and an iframe loading commenter.jsp for that topic to body. Active only while the
 * comments preference is "true".
 */
package com.ibm.ut.commenter;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.help.common.prefs.Preferences;

import javax.servlet.http.HttpServletRequest;

public class CommentTopicModifier implements ITopicModifier {

	private boolean modified = false;
	private String topic;
	
	public void startElement(TagElement element) {}
	
	public void endElement(TagElement element) {
		if (element.getTag().equals("head")) {
			element.addChild("<script language=\"JavaScript\" " + 
						"src=\"../../com.ibm.ut.commenter/scripts/commenter.js\" " +
						"xml:space=\"preserve\"><!-- --></script>");
			modified = true;
		}
		if (element.getTag().equals("body")) {
			element.addChild("<br/>"	+
					"<div class=\"helpCommenter\">\t" +  
				    "<iframe src=\"PLUGINS_ROOT/../com.ibm.ut.commenter/commenter.jsp?topic="+topic+"\" id=\"commenterFrame\" name=\"commenterFrame\" style=\"overflow:visible; width:100%;height:100px;\" " +
				    "frameborder=\"0\" onload=\"frameLoad();\">x</iframe>"	+
				    "</div>");
		}
	}
	public void characters(TagElement element, String chars) {}
	
	public void comment(String chunk) {}
	
	public boolean isEnabled() {
		return Preferences.get(Activator.PLUGIN_ID,"comments").equals("true");
	}

	public boolean shouldModify(HttpServletRequest request) {
		topic = request.getRequestURI();
		// For /help/topic/plug/a.html this gives /plug/a.html; without "/topic", indexOf gives -1
		// and the substring starts at index 5.
		topic = topic.substring(topic.indexOf("/topic")+"/topic".length());
		return true;
	}

	public boolean didModify() {
		return modified;
	}

	public void setParser(TagParser parser) {}
	
}
