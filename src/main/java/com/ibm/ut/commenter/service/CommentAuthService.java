package com.ibm.ut.commenter.service;

import com.ibm.ut.commenter.FreeAuthenticator;
import com.ibm.ut.commenter.JazzAuthenticator;
import com.ibm.ut.commenter.Messages;
import com.ibm.ut.help.common.MessageLibrary;
import com.ibm.ut.help.common.error.ErrorStatus;
import com.ibm.ut.help.common.error.IErrorAction;
import com.ibm.ut.help.common.prefs.Preferences;
import com.ibm.ut.help.common.security.AuthDetails;
import com.ibm.ut.help.common.security.AuthException;
import com.ibm.ut.help.common.security.AuthenticationService;
import com.ibm.ut.help.common.security.IAuthenticator;
import com.ibm.ut.help.common.security.IntranetAuthenticator;
import com.ibm.ut.help.common.web.HTMLUtil;
import com.ibm.ut.help.common.web.LocaleUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;

/**
 * Service which determines if a user has access to the comment administration
 */
public class CommentAuthService extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static IAuthenticator authenticator = createAuthenticator();
	private static String desc;

	private static IAuthenticator createAuthenticator() {
		String auth = Preferences.getProperty("help.comment.auth"); //$NON-NLS-1$
		if (auth == null) {
			return new FreeAuthenticator();
		} else if (auth.equals("Jazz.net") && Platform.getBundle("com.ibm.ut.oslc") != null) { //$NON-NLS-1$ //$NON-NLS-2$
			desc = "Please enter your <a target=\"new\" href=\"jazz.net\">Jazz.net</a> username and password"; //$NON-NLS-1$
			return new JazzAuthenticator(Preferences.getProperty("help.comment.jazzURL")); //$NON-NLS-1$
		} else if (auth.equals("ibm.com")) { //$NON-NLS-1$
			desc = "Please enter your IBM Intranet username and password"; //$NON-NLS-1$
			return new IntranetAuthenticator();
		} else {
			return new FreeAuthenticator();
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException, java.io.IOException {
		try {
			AuthenticationService.authenticate(getAuthenticator(), req, resp);
		} catch (AuthException e) {
			ErrorStatus error = new ErrorStatus("CRRHS0003I", Messages.getError("CRRHS0003I", LocaleUtil.getLocale(req)), "com.ibm.ut.commenter", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			resp.getWriter().append(error.toJSON().toString());
			error.logError();
		}
	}

	/**
	 * @return The comment authenticator
	 */
	public static IAuthenticator getAuthenticator() {
		return authenticator;
	}
	
	public static String getLoginDescription() {
		return desc;
	}

	/**
	 * Checks if the request represents a user that is allowed to administer comments
	 * @param req Request to check
	 * @return true if the request was made by an administrator
	 */
	public static boolean isAdmin(HttpServletRequest req) {
		AuthDetails details = AuthenticationService.getAuthenticationDetails(authenticator, req);
		if (details == null) {
			return false;
		}
		return authenticator.isMember(details, "commentadmins"); //$NON-NLS-1$ 
	}

	/**
	 * Check if a user is authenticated
	 *
	 * @param req
	 *            Request to check
	 * @return true if the request is from an authenticated user
	 */
	public static boolean isAuthenticated(HttpServletRequest req) {
		AuthDetails details = AuthenticationService.getAuthenticationDetails(authenticator, req);
		if (details == null) {
			return false;
		}
		return true;
	}

	/**
	 * Confirms that the user is authenticated and is in the comment admin group
	 * 
	 * @param req
	 *            client request
	 * @param resp
	 *            server response
	 * @throws IOException
	 *             error writing to a stream
	 */
	public static void adminAuthenticate(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {

		final IAuthenticator auth = getAuthenticator();

		if (auth instanceof FreeAuthenticator) {
			if (!HTMLUtil.isLocalHost(req.getRemoteHost())) {
				ErrorStatus status = new ErrorStatus("CRRHS0103I", MessageLibrary.getString("CRRHS0103I", LocaleUtil.getLocale(req)), "com.ibm.ut.commenter"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				AuthenticationService.error(req, resp, status, auth);
			}
		} else {
			AuthDetails details = AuthenticationService.login(auth, req, resp, getLoginDescription());
			if (details != null) {
				if (!authenticator.isMember(details, "commentadmins")) { //$NON-NLS-1$  
					ErrorStatus status = new ErrorStatus("CRRHS0102I", MessageLibrary.getError("CRRHS0102I", LocaleUtil.getLocale(req)), "com.ibm.ut.commenter"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (req.getParameter("dispatch") != null) { //$NON-NLS-1$ 
						IErrorAction action = new IErrorAction() {
							@Override
							public String getLabel() {
								return "Modify Permissions"; //$NON-NLS-1$
							}

							@Override
							public String getJSFunctionName() {
								return "modifyPermissions"; //$NON-NLS-1$
							}

							@Override
							public String getJSFunctionBody() {
								return "function modifyPermissions(){\t" + "window.location.href=\"../updater/password.jsp\";}"; //$NON-NLS-1$  //$NON-NLS-2$
							}

							@Override
							public void execute() {

							}
						};
						status.setAction(action);
						AuthenticationService.logout(details.getProperty("token")); //$NON-NLS-1$
						resp.getWriter().append(status.toJSON().toString());
						resp.flushBuffer();
						resp.getWriter().close();
					} else {
						// Offer to log in with a different account
						IErrorAction action = new IErrorAction() {

							@Override
							public String getLabel() {
								return "Login with a different account"; //$NON-NLS-1$
							}

							@Override
							public String getJSFunctionName() {
								return "logout"; //$NON-NLS-1$
							}

							@Override
							public String getJSFunctionBody() {
								return "function(){\t" + "dojo.cookie('"+auth.getClass().getName()+"','',{path:'/help'});" + "\twindow.location.reload();}"; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							}

							@Override
							public void execute() {

							}
						};
						status.setAction(action);
						AuthenticationService.error(req, resp, status);
					}
				}
			}
		}
	}
	
	/**
	 * Confirms that the user is authenticated 
	 * 
	 * @param req
	 *            client request
	 * @param resp
	 *            server response
	 * @throws IOException
	 *             error writing to a stream
	 */
	public static void userAuthenticate(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {

		final IAuthenticator auth = getAuthenticator();

		if (auth instanceof FreeAuthenticator) {
			if (!HTMLUtil.isLocalHost(req.getRemoteHost())) {
				ErrorStatus status = new ErrorStatus("CRRHS0103I", MessageLibrary.getString("CRRHS0103I", LocaleUtil.getLocale(req)), "com.ibm.ut.commenter"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				AuthenticationService.error(req, resp, status, auth);
			}
		} else {
			AuthenticationService.login(auth, req, resp, getLoginDescription());
		}
	}
}
