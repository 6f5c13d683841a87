/*
 * Servlet that logs users in through a FreeAuthenticator and offers static checks that other
 * servlets call. A POST creates a session through the authenticator, which puts the session cookie
 * on the response, then redirects to a page of this server. isAuthenticated and isAdmin let other
 * services gate their requests.
 */
package com.ibm.ut.commenter.service;

import com.ibm.ut.commenter.FreeAuthenticator;
import com.ibm.ut.help.common.security.AccessManager;
import com.ibm.ut.help.common.web.HTMLUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticationService extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	private static FreeAuthenticator authenticator = getAuthenticator();
	
	/**
	 * Returns a new instance on each call; callers still see one set of sessions because
	 * FreeAuthenticator keeps them in a static map.
	 */
	public static FreeAuthenticator getAuthenticator() {
		return new FreeAuthenticator();
	}

	public void init() throws ServletException {
	}
	
   protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	   resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
	   resp.setCharacterEncoding("UTF-8");
   }
   
   protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	   String redirect = req.getParameter("redirect");
	   // only a page of this server: a missing, outside or scheme-relative address leads to the help home
	   if (redirect == null || !redirect.startsWith("/") || redirect.startsWith("//") || redirect.startsWith("/\\"))
		   redirect = req.getContextPath() + "/";
	   
	   try {
		   // The cookie must be added before sendRedirect, which commits the response so that
		   // headers added after it are lost.
		   authenticator.authenticate(req, resp);
		   resp.sendRedirect(redirect);
	   } catch (IOException e) {
		   resp.getWriter().append("There was an error during login: "+e.getMessage());
		   e.printStackTrace(resp.getWriter());
	   }
   }
   
   public static boolean isAuthenticated(HttpServletRequest req) {
	   return authenticator.isAuthenticated(req);
   }
   
   public static boolean isAdmin(HttpServletRequest req) {
	   // With a FreeAuthenticator, admin rights depend only on whether the remote host is the
	   // local machine.
	   if (authenticator instanceof FreeAuthenticator)
		   return HTMLUtil.isLocalHost(req.getRemoteHost());
	   String user = authenticator.getUser(req);
	   if (user==null) return false;
	   return AccessManager.isMember(user, "commentadmins");
   }
}
