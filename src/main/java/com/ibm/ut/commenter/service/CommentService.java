/*
 * Servlet that changes and adds comments. PUT edits an existing comment addressed by topic and
 * number in the URL, and POST adds a new comment or reply; both first ask
 * AuthenticationService.isAuthenticated. POST parses the comment XML, rejects banned addresses and
 * words, registers the commenter as a session user, saves through Commenter and reports the
 * addition to Emailer.
 */
package com.ibm.ut.commenter.service;

import com.ibm.ut.commenter.Comment;
import com.ibm.ut.commenter.CommentEvent;
import com.ibm.ut.commenter.CommentParser;
import com.ibm.ut.commenter.Commenter;
import com.ibm.ut.commenter.Emailer;
import com.ibm.ut.commenter.FreeAuthenticator;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommentService extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
	}

	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (!AuthenticationService.isAuthenticated(req)) {
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		
		String service = "/"+getClass().getCanonicalName();
		
		String uri = req.getRequestURL().toString();
		// For a URL ending ".../com.ibm.ut.commenter.service.CommentService/help/a.html/3", id
		// becomes "/help/a.html/3", then "help/a.html/3" once the slash is stripped below.
		String id = uri.substring(uri.indexOf(service)+service.length());
		
		if (id.startsWith("/"))
		   id = id.substring(1);
		
		if (!id.contains("/")) {
			// Without a slash there is no number part, so it returns without setting an error
			// status.
			return;
		}
		
		// The topic is everything before the last slash ("help/a.html") and the number is what
		// follows it (3); a non-numeric tail or any parse or edit error gives 400.
		String topic = id.substring(0, id.lastIndexOf("/"));
		
		try {
			int number = Integer.parseInt(id.substring(id.lastIndexOf("/")+1));
			
			InputStream body = req.getInputStream();
			CommentParser parser = new CommentParser();
			parser.parse(body);
			List<Comment> comments = parser.getComments();
			// Only the first parsed comment is used; a body with none changes nothing.
			if (comments.size()>0)
			   Commenter.editComment(topic, number, comments.get(0));
	        
		} catch (Exception e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (!AuthenticationService.isAuthenticated(req)) {
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		resp.setCharacterEncoding("UTF-8");
		
		String commentXML = req.getParameter("comment");
		CommentParser parser = new CommentParser();
		parser.parse(commentXML);
		List<Comment> comments = parser.getComments();
		if (comments.size()==0 || comments.get(0).getDescription()==null)
			return;
		Comment comment = comments.get(0);
		
		if (BanlistService.isBanned(req.getRemoteAddr())) {
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.getWriter().print("Your address may not post comments.");
			return;
		}
		// Tags become spaces so that words joined only by markup, as in "<b>x</b>y", are checked
		// separately; isClean returns the offending word or null.
		String word = BanlistService.isClean(comment.getDescription().replaceAll("<[^>]*>", " "));
		if (word != null) {
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.getWriter().print("Please do not use the word \"" + word + "\".");
			return;
		}
		
		// Register the commenter as a session user
		if (AuthenticationService.getAuthenticator() instanceof FreeAuthenticator) {
			String token = AuthenticationService.getAuthenticator().authenticate(comment.getName(), "", resp);
			
			// Setting the email changes the stored session itself, since the lookup returns the
			// same Properties object that authenticate put in the map.
			if (comment.getEmail() != null)
				AuthenticationService.getAuthenticator().getAuthenticationDetails(token).setProperty("email", comment.getEmail());
		}
		
		if (req.getParameter("parent") == null)
			Commenter.saveComment(req.getParameter("topic"), comment);
		else
			Commenter.saveReplyComment(req.getParameter("topic"), req.getParameter("parent"), comment);
		
		// The leading slash is removed from the topic, so "/help/a.html" is reported as
		// "help/a.html".
		new Emailer().changeEvent(new CommentEvent(CommentEvent.ADDED, req.getParameter("topic").replaceFirst("^/", ""), comment));
	}
	
}
