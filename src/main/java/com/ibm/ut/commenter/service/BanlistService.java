package com.ibm.ut.commenter.service;

import com.ibm.ut.help.common.MessageLibrary;
import com.ibm.ut.help.common.prefs.Preferences;
import com.ibm.ut.help.common.web.HTMLUtil;
import com.ibm.ut.help.common.web.LocaleUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Service which allows editing of banlist
 */
public class BanlistService extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Preferences prefs = new Preferences("com.ibm.ut.commenter"); //$NON-NLS-1$
	private static volatile List<String> filter = null;

	public void init() throws ServletException {

	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException, java.io.IOException {
		resp.setContentType("text; charset=UTF-8"); //$NON-NLS-1$
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate"); //$NON-NLS-1$  //$NON-NLS-2$
		resp.getWriter().println(Preferences.get("com.ibm.ut.commenter", "banlist")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException, java.io.IOException {

	}

	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException, java.io.IOException {
		String service = "/"+this.getClass().getCanonicalName(); //$NON-NLS-1$
		String uri = req.getRequestURL().toString();
		String id = uri.substring(uri.indexOf(service)+service.length());
		if (id.startsWith("/")) id = id.substring(1); //$NON-NLS-1$
		if (!CommentAuthService.isAdmin(req)) {
			resp.getWriter().print("CRRHS0102I\n"+MessageLibrary.getError("CRRHS0102I", LocaleUtil.getLocale(req))); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		addBannedIP(id);
	}

	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException, java.io.IOException {
		String service = "/"+this.getClass().getCanonicalName(); //$NON-NLS-1$
		String uri = req.getRequestURL().toString();
		String id = uri.substring(uri.indexOf(service)+service.length());
		if (id.startsWith("/")) id = id.substring(1); //$NON-NLS-1$
		if (!CommentAuthService.isAdmin(req)) {
			resp.getWriter().print("CRRHS0102I\n"+MessageLibrary.getError("CRRHS0102I", LocaleUtil.getLocale(req))); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		removeBannedIP(id);
	}

	/**
	 * Ban an IP address
	 * @param ip IP address to ban
	 */
	public static void addBannedIP(String ip) {

		String[] bans = Preferences.get("com.ibm.ut.commenter", "banlist").split(","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int b=0; b<bans.length; b++) {
			if (bans[b].equals(ip)) {
				return;
			}
		}
		prefs.set("banlist", prefs.get("banlist")+","+ip); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Lift the ban of an IP address
	 * @param ip IP address to allow again
	 */
	public static void removeBannedIP(String ip) {
		String[] bans = prefs.get("banlist").split(","); //$NON-NLS-1$ //$NON-NLS-2$
		String banlist = ""; //$NON-NLS-1$
		for (int b=0; b<bans.length; b++) {
			if (!bans[b].equals("") && !bans[b].equals(ip)) { //$NON-NLS-1$
				banlist += ","+bans[b]; //$NON-NLS-1$
			}
		}
		prefs.set("banlist", banlist); //$NON-NLS-1$
	}

	/**
	 * Check if IP address has been banned
	 * @param ip IP address to check
	 * @return true if that IP address is banned.
	 */
	public static boolean isBanned(String ip) {
		String[] bans = prefs.get("banlist").split(","); //$NON-NLS-1$ //$NON-NLS-2$
		for (int b=0; b<bans.length; b++) {
			if (bans[b].equals(ip)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine if a comment is "clean"
	 * @param value Comment to test
	 * @return null if the comment is clean, otherwise the first bad word found
	 */
	public static String isClean(String value) {
		value = HTMLUtil.replaceAll(value, "\\.", ""); //$NON-NLS-1$ //$NON-NLS-2$
		value = HTMLUtil.replaceAll(value, "\\!", ""); //$NON-NLS-1$ //$NON-NLS-2$
		value = HTMLUtil.replaceAll(value, "\\?", ""); //$NON-NLS-1$ //$NON-NLS-2$
		value = HTMLUtil.replaceAll(value, "\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
		value = value.toLowerCase();
		if (filter == null) {
			loadFilter();
		}
		StringTokenizer st = new StringTokenizer(value);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (filter.contains(token)) {
				return token;
			}
		}
		return null;
	}

	/**
	 * Loads the banned words
	 */
	private static void loadFilter() {
		List<String> words = new ArrayList<String>();
		try {
			Bundle bundle = Platform.getBundle("com.ibm.ut.commenter"); //$NON-NLS-1$
			URL url = bundle.getEntry("images/filter.gif"); //$NON-NLS-1$
			BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = null;
			while ((line=br.readLine()) != null) {
				words.add(line);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// published whole, so that no other request reads a half-filled list
		filter = words;
	}
}
