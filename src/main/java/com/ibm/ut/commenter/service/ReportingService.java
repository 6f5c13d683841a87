/*
 * Serves comment-count reports. doGet reads a report id from the URL, chooses a JSP by the Accept
 * header, stores the report data as a request attribute, and forwards to that JSP. PLUGINS gives
 * per-plugin comment counts as JSON. COUNTS and COUNTS_FILTERED read the tocfragment service's
 * tree through TocParser with the current comment counts, and the filtered form prunes it with
 * filter.
 */
package com.ibm.ut.commenter.service;

import com.ibm.ut.commenter.Commenter;
import com.ibm.ut.commenter.Reporter;
import com.ibm.ut.commenter.TocParser;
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
  
    public void init() throws ServletException {  
    	
    }  
   
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
    		throws ServletException, IOException {
    	//Parse request URL
		String service = "/" + this.getClass().getCanonicalName();
		String uri = req.getRequestURL().toString();
		// The id is the text after the servlet's class name, so ".../ReportingService/COUNTS"
		// yields "/COUNTS", and the next step trims it to "COUNTS".
		String id = uri.substring(uri.indexOf(service) + service.length());
		if(id.startsWith("/"))
			id = id.substring(1);
		
		//Parse accept header
		String accept = req.getHeader("Accept");
		// Only an exact, case-insensitive rdf+xml header selects the RDF page, so a list such as
		// "application/json, text/plain" still gets the JSON page.
		String dispatch = "../com.ibm.ut.commenter/report_json.jsp"; //Default
		if("application/rdf+xml".equalsIgnoreCase(accept))
			dispatch = "../com.ibm.ut.commenter/report_rdfxml.jsp";
		else if("application/json".equalsIgnoreCase(accept))
			dispatch = "../com.ibm.ut.commenter/report_json.jsp";
		
		if(dispatch != null){
			//Send data to page via attributes
			if(id.equals("PLUGINS")){
				//List of plugin IDs and count of comments on each's referenced topics
				JSONElement json = Reporter.serializeCountsByPluginJSON();
				req.setAttribute("json", json);
			} else if(id.equals("COUNTS")) {
				String url = req.getRequestURL().append("/../../vs/service/tocfragment").toString();
				Properties comments = Commenter.getCommentCounts();
				InputStream in = new URL(url).openStream();
				TocParser parser = new TocParser(comments, url);
				parser.parse(in);
				in.close();
				Properties root = parser.getRoot();
				req.setAttribute("tree", root);
			} else if(id.equals("COUNTS_FILTERED")){
				String url = req.getRequestURL().append("/../../vs/service/tocfragment").toString();
				Properties comments = Commenter.getCommentCounts();
				InputStream in = new URL(url).openStream();
				TocParser parser = new TocParser(comments, url);
				parser.parse(in);
				in.close();
				Properties root = parser.getRoot();
				filter(root);
				req.setAttribute("tree", root);
			}
			// An id that matches no branch sets no attribute but is still forwarded to the chosen
			// page.
			try {
				RequestDispatcher rd = req.getRequestDispatcher(dispatch);
				rd.forward(req, resp);
				resp.flushBuffer();
			} catch (Exception e){
				e.printStackTrace();
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
    }  
    
    public void filter(Properties props){
    	@SuppressWarnings("unchecked")
		ArrayList<Properties> kids = (ArrayList<Properties>) props.get("children");
    	if(kids == null)
    		return;
    	// Walking the children from the end lets removal by index leave the entries not yet
    	// visited in place.
    	for(int k=kids.size()-1; k>=0; k--){
			// A child missing either count property makes parseInt throw NumberFormatException.
			int comments = Integer.parseInt(kids.get(k).getProperty("numComments"));
			int descendants = Integer.parseInt(kids.get(k).getProperty("numDescendantComments"));
    		if(comments == 0 && descendants == 0)
    			kids.remove(k);
    		else filter(kids.get(k));
    	}
    }
}
