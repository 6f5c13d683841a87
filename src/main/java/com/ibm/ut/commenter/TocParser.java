/*
 * Builds a tree of table-of-contents entries annotated with comment counts. Each instance parses
 * one TOC fragment; each node deeper than nodeCount becomes a Properties entry with href, title,
 * own count and descendant total, and a non-leaf node is expanded by a nested parser that fetches
 * its sub-fragment and adds children to that entry. getRoot returns the top entry or the entry
 * passed in.
 */
package com.ibm.ut.commenter;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TocParser extends TagAdapter {

	private Properties commentCounts;
	private String url; 
	private Properties parent;
	private int nodeCount;
	
	public TocParser(Properties comments, String thisURL) {
		this.nodeCount = 1;
		this.url = thisURL;
		this.parent = new Properties();
		parent.setProperty("numComments","0");
		parent.setProperty("numDescendantComments","0");
		commentCounts = comments;
	}
	
	/**
	 * Nested form: children are added to the given entry, and count is the element depth that this
	 * fragment's nodes must exceed.
	 */
	public TocParser(Properties comments, String thisURL, Properties parent, int count) {
		this.url = thisURL;
		this.parent = parent;
		this.nodeCount = count;
		commentCounts = comments;
	}
	
	public void addToParent(Properties child) {
		List children = (List)parent.get("children");
		if (children == null) {
			children = new ArrayList();
			parent.put("children",children);
		}
		// Adds the child's finished descendant total to this parent, so comments flow up one level
		// as each child completes.
		parent = incrementDescendants(parent,Integer.parseInt(child.getProperty("numDescendantComments")));
		children.add(child);
	}
	
	private String getSubURL(String toc) {
		// has the url a query already?
		if (url.indexOf("?")==-1) {
			return url + "?toc=" + toc;
		}
		if (url.indexOf("&path")==-1) {
			return url + "&path=" + toc;
		}
		return url.substring(0,url.indexOf("&path"))+"&path="+toc;
	}

	
	public void startElement(TagElement element) {
		if (element.getTag().equals("node") && this.getParser().getElementStack().size()-1 > this.nodeCount) {
			// TOC hrefs like ../topic/p/a.html become /p/a.html, the key form of the comment
			// counts.
			String href = element.getProperty("href").replaceAll("\\.\\./topic/","/");
			Properties prop = new Properties();

			String c = commentCounts.getProperty(href);
			int comments = (c!=null) ? Integer.parseInt(c) : 0;
			prop.setProperty("numComments",comments+"");

			// A node's descendant total starts at its own count, so one with 2 comments whose
			// children hold 3 ends at 5.
			prop = incrementDescendants(prop,comments);
			prop.setProperty("href",href);
			prop.setProperty("title",element.getProperty("title"));
			
			if (!element.getProperty("is_leaf").equals("true")) {
				// recurse
				TocParser tp = new TocParser(commentCounts,getSubURL(element.getProperty("id")),prop,nodeCount+1);
				try {
					tp.parse(new URL(getSubURL(element.getProperty("id"))).openStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// added once its descendants are counted, so that they count for every ancestor
			addToParent(prop);
		}
	}
	
	public Properties incrementDescendants(Properties prop, int comments) {
		// Missing counts read as zero. The chart is a red span with one non-breaking space per own
		// comment, a blue span with one per descendant comment, then the total in parentheses.
		int descendants = (prop.getProperty("numDescendantComments")==null) ? 0 : Integer.parseInt(prop.getProperty("numDescendantComments"));
		descendants += comments;
		prop.setProperty("numDescendantComments",descendants+"");

		int actual = (prop.getProperty("numComments")==null) ? 0 : Integer.parseInt(prop.getProperty("numComments"));
		
		String chart = "<span style=\"background-color:red;\">";
		for (int i=0; i<actual; i++) {
			chart += "&nbsp;";
		}
		chart += "</span>";
		chart += "<span style=\"background-color:blue;\">";
		for (int i=0; i<descendants; i++) {
			chart += "&nbsp;";
		}
		chart += "</span>";
		chart += " ("+descendants+")";
		prop.setProperty("chart",chart);

		return prop;
	}
	
	public Properties getRoot() {
		return parent;
	}
	
}
