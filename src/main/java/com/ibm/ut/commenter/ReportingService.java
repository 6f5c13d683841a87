/*
 * Servlet answering report requests. The path after this class's canonical name selects PLUGINS,
 * COUNTS or COUNTS_FILTERED, the Accept header picks an RDF/XML or JSON page, and the data is put
 * on a request attribute before forwarding to that page. PLUGINS stores per-plugin totals; the
 * COUNTS forms fetch the help table of contents, walk it with TocParser against the comment counts
 * and store the resulting tree, pruned by filter for COUNTS_FILTERED.
 */
package com.ibm.ut.commenter;

import com.ibm.ut.help.parser.json.JSONElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportingService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public ReportingService() {
	}

	public void init() throws ServletException {
		
	}

    protected void doGet(
    		HttpServletRequest  req, 
    		HttpServletResponse resp) throws ServletException, IOException {

    	String service = "/" + this.getClass().getCanonicalName();

    	String uri = req.getRequestURL().toString();
    	// For a URL ending in /com.ibm.ut.commenter.ReportingService/COUNTS the id is COUNTS once
    	// the leading slash is stripped.
    	String id = uri.substring(uri.indexOf(service)+service.length());
    	if (id.startsWith("/")) {
    		id = id.substring(1);
    	}
    	String accept = req.getHeader("Accept");
    	// JSON is the default for a missing or any other Accept header.
    	String dispatch = "../com.ibm.ut.commenter/report_json.jsp";
		if ("application/rdf+xml".equalsIgnoreCase(accept)) {
			dispatch = "../com.ibm.ut.commenter/report_rdfxml.jsp";
		}
		else if ("application/json".equalsIgnoreCase(accept)) {
			dispatch = "../com.ibm.ut.commenter/report_json.jsp";
		}
		if (dispatch != null) {
			if (id.equals("PLUGINS")) {
				JSONElement json = Reporter.serializeCountsByPluginJSON();
				req.setAttribute("json", json);
			}
			else if (id.equals("COUNTS")) {
				String url = req.getRequestURL().append("/../../vs/service/tocfragment").toString();
				Properties comments = Commenter.getCommentCounts();
				InputStream in = new URL(url).openStream();
				TocParser p = new TocParser(comments, url);
				p.parse(in);
				Properties root = p.getRoot();
				req.setAttribute("tree", root);
				
			}
			else if (id.equals("COUNTS_FILTERED")) {
				String url = req.getRequestURL().append("/../../vs/service/tocfragment").toString();
				Properties comments = Commenter.getCommentCounts();
				InputStream in = new URL(url).openStream();
				TocParser p = new TocParser(comments, url);
				p.parse(in);
				Properties root = p.getRoot();
				
				// drop entries without comments in themselves or below
				filter(root);
				
				req.setAttribute("tree", root);
				
			}

			try {  
				
				RequestDispatcher dispatcher = req.getRequestDispatcher(dispatch);
				dispatcher.forward(req, resp);  
				resp.flushBuffer();
				
				return;
			} catch (Exception e) {  
				e.printStackTrace();  
				// A failed forward becomes a 500 response; an unknown id still forwards, just with
				// no data attribute set.
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}

	}
    
    public void filter(Properties props) {
    	ArrayList<Properties> children = (ArrayList<Properties>) props.get("children");
    	if (children==null) {
    		return;
    	}
    	// Walks backwards so removing an entry does not shift those still to visit; a child with
    	// no comments of its own or below is dropped with its subtree, others are filtered
    	// recursively.
    	for (int c=children.size()-1; c>=0; c--) {
    		int nums = Integer.parseInt(children.get(c).getProperty("numComments"));
    		int desc = Integer.parseInt(children.get(c).getProperty("numDescendantComments"));
    		if (nums==0 && desc==0) {
    			children.remove(c);
    		}
    		else {
    			filter(children.get(c));
    		}
    	}
    }
	
}
