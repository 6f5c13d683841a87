package com.ibm.ut.commenter.service;

import com.ibm.ccl.ut.help.info.service.PluginService;
import com.ibm.ut.commenter.Emailer;
import com.ibm.ut.commenter.Help;
import com.ibm.ut.commenter.ISubscriberStore;
import com.ibm.ut.commenter.Subscriber;
import com.ibm.ut.commenter.store.FileStore;
import com.ibm.ut.help.common.MessageLibrary;
import com.ibm.ut.help.common.prefs.Preferences;
import com.ibm.ut.help.common.web.LocaleUtil;
import com.ibm.ut.help.parser.json.JSONElement;
import com.ibm.ut.help.parser.json.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Services that support management of the topic subscription list, used to control where notifications go when comments
 * are placed in specific locations.
 *
 */
public class SubscriptionService extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static ISubscriberStore store = new FileStore();

	public void init() throws ServletException {

	}

	@SuppressWarnings("unchecked")
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException, java.io.IOException {
		String service = "/"+this.getClass().getCanonicalName(); //$NON-NLS-1$
		String uri = req.getRequestURL().toString();
		String id = uri.substring(uri.indexOf(service)+service.length());
		if (id.startsWith("/")) id = id.substring(1); //$NON-NLS-1$
		resp.setContentType("application/json; charset=UTF-8"); //$NON-NLS-1$
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate"); //$NON-NLS-1$  //$NON-NLS-2$
		
		if (id.startsWith("@") || !id.contains("@")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (isTopicID(id)) {
				resp.getWriter().println(getSubscribersJSON(id).toString());
			} else if (id.equals("@PLUGINS")) { //$NON-NLS-1$
				
				JSONElement root = PluginService.pluginsAsJson();
				root.setProperty("identifier", "name"); //$NON-NLS-1$ //$NON-NLS-2$
				List<JSONElement> items = (List<JSONElement>) root.get("items"); //$NON-NLS-1$
				List<JSONElement> scopes = new ArrayList<JSONElement>();
				JSONElement global = new JSONElement();
				global.setProperty("id", "GLOBAL"); //$NON-NLS-1$ //$NON-NLS-2$
				global.setProperty("name", "GLOBAL"); //$NON-NLS-1$ //$NON-NLS-2$
				scopes.add(global);
				scopes.addAll(items);
				for (int i=0; i<scopes.size(); i++) {
					String str = ""; //$NON-NLS-1$
					List<Subscriber> subscribers = getSubscribersStrict(scopes.get(i).getProperty("name")); //$NON-NLS-1$
					for (int s=0; s<subscribers.size(); s++) {
						str += subscribers.get(s).getEmail()+", "; //$NON-NLS-1$
					}
					if (str.endsWith(", ")) { //$NON-NLS-1$
						str = str.substring(0,str.length()-2);
					}
					scopes.get(i).setProperty("subscribers", str); //$NON-NLS-1$
				}
				root.put("items", scopes); //$NON-NLS-1$
				resp.getWriter().println(root.toString());
			}
		} else {
			// Return list of scopes for the given subscriber
			resp.getWriter().println(getScopesJSON(id).toString());
		}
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
		
		// Set subscribers
		InputStream body = req.getInputStream();
		JSONParser parser = new JSONParser();
		JSONElement json = parser.parse(body);
		List<Subscriber> subscribers = getSubscribers(json);
		setSubscribers(subscribers);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException, java.io.IOException {
		String service = "/"+this.getClass().getCanonicalName(); //$NON-NLS-1$
		String uri = req.getRequestURL().toString();
		String id = uri.substring(uri.indexOf(service)+service.length());
		if (id.startsWith("/")) id = id.substring(1); //$NON-NLS-1$
		if (id.equals("")) { //$NON-NLS-1$
			doPut(req,resp);
			return;
		}
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate"); //$NON-NLS-1$  //$NON-NLS-2$
		resp.setCharacterEncoding("UTF-8"); //$NON-NLS-1$

		InputStream body = req.getInputStream();
		JSONParser parser = new JSONParser();
		JSONElement json = parser.parse(body);
		
		if (!CommentAuthService.isAdmin(req)) {
			resp.getWriter().print("CRRHS0102I\n"+MessageLibrary.getError("CRRHS0102I", LocaleUtil.getLocale(req))); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		// Set subscribers (but ignore dupes)
		List<Subscriber> existing = getSubscribersStrict(id);
		List<Subscriber> subscribers = getSubscribers(json);
		for (int s=0; s<subscribers.size(); s++) {
			if (!existing.contains(subscribers.get(s))) {
				addSubscriber(subscribers.get(s));
			}
		}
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
		
		InputStream body = req.getInputStream();
		JSONParser parser = new JSONParser();
		parser.parse(body);
		
		String uid = id.substring(id.lastIndexOf("/")+1); //$NON-NLS-1$
		List<Subscriber> subscribers = getSubscribers(id.substring(0, id.lastIndexOf("/"))); //$NON-NLS-1$
		for (int s=0; s<subscribers.size(); s++) {
			if (subscribers.get(s).getUid().equals(uid)) {
				deleteSubscriber(subscribers.get(s));
				break;
			}
		}
	}

	/**
	 * Get the topics a user is subscribed to
	 * @param email email address
	 * @return list of topic IDs
	 */
	public static List<String> getScopes(String email) {
		return store.getScopes(email);
	}

	/**
	 * Get the topics a user is subscribed to in JSON form
	 * @param email email address
	 * @return JSON object which list topic scopes
	 */
	public static JSONElement getScopesJSON(String email) {
		List<String> scopes = getScopes(email);
		List<JSONElement> items = new ArrayList<JSONElement>();
		for (int s=0; s<scopes.size(); s++) {
			JSONElement element = new JSONElement();
			element.setProperty("scope", scopes.get(s)); //$NON-NLS-1$
			items.add(element);
		}
		JSONElement root = new JSONElement();
		root.setProperty("identifier", "scope"); //$NON-NLS-1$ //$NON-NLS-2$
		root.setProperty("label", "scope"); //$NON-NLS-1$ //$NON-NLS-2$
		root.put("items", items); //$NON-NLS-1$
		return root;
	}

	/**
	 * Get the list of subscribers for a specific topic. Includes subscribers to the parent topic wildcard.
	 *
	 * @param scope
	 *            topic ID
	 * @return list of subscribers
	 */
	public static List<Subscriber> getSubscribers(String scope) {
		return store.getSubscribers(scope);
	}

	/**
	 * Get the list of subscribers for a specific topic. Does not incorporate subscribers to the parent topic wildcard.
	 *
	 * @param scope
	 *            topic ID
	 * @return list of subscribers
	 */
	public static List<Subscriber> getSubscribersStrict(String scope) {
		return store.getSubscribersStrict(scope);
	}

	/**
	 * Add a subscriber
	 *
	 * @param subscriber
	 *            subscriber
	 */
	public static void addSubscriber(Subscriber subscriber) {
		if (subscriber.getEmail().contains("@") && !store.getSubscribers(subscriber.getScope()).contains(subscriber)) { //$NON-NLS-1$
			store.addSubscriber(subscriber);
			// Send out email notice when topic comment emails are enabled
			if (Preferences.get("com.ibm.ut.commenter", "emailTopicComments").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Emailer.email(subscriber, "New subscription to the topic \"" + Help.getTitle(subscriber.getScope()) + "\"", "All new comments in the topic \"" + Help.getTitle(subscriber.getScope()) + "\" will be sent to you via email."); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
			}
		}
	}

	/**
	 * Set a list of subscribers.
	 *
	 * @param subscribers
	 *            list of subscribers.
	 */
	public static void setSubscribers(List<Subscriber> subscribers) {
		for (int s=0; s<subscribers.size(); s++) {
			addSubscriber(subscribers.get(s));
		}
	}

	/**
	 * Delete a list of subscribers
	 *
	 * @param subscribers
	 *            list of subscribers
	 */
	public static void deleteSubscribers(List<Subscriber> subscribers) {
		for (int s=0; s<subscribers.size(); s++) {
			store.deleteSubscriber(subscribers.get(s));
		}
	}

	/**
	 * Delete a subscriber
	 *
	 * @param subscriber
	 *            subscriber
	 */
	public static void deleteSubscriber(Subscriber subscriber) {
		store.deleteSubscriber(subscriber);
	}

	/**
	 * Extract subscribers from JSON form
	 *
	 * @param json
	 *            JSON representation of a set of subscribers
	 * @return list of subscribers
	 */
	@SuppressWarnings("unchecked")
	public static List<Subscriber> getSubscribers(JSONElement json) {
		List<JSONElement> items = (List<JSONElement>) json.get("items"); //$NON-NLS-1$
		List<Subscriber> subscribers = new ArrayList<Subscriber>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).containsKey("subscribers")) { //$NON-NLS-1$
				String[] list = items.get(i).getProperty("subscribers").split(","); //$NON-NLS-1$ //$NON-NLS-2$
				for (int l = 0; l < list.length; l++) {
					subscribers.add(new Subscriber(items.get(i).getProperty("name").trim(), list[l].trim(), UUID.randomUUID().toString())); //$NON-NLS-1$ 
				}
			} else {
				subscribers.add(new Subscriber(items.get(i).getProperty("scope").trim(), items.get(i).getProperty("email").trim(), UUID.randomUUID().toString())); //$NON-NLS-1$  //$NON-NLS-2$
			}
		}

		return subscribers;
	}

	/**
	 * Return the list of subscribers who are interested in a topic
	 *
	 * @param topic
	 *            topic ID
	 * @return JSON representation of subscribers and their scopes
	 */
	public static JSONElement getSubscribersJSON(String topic) {
		List<Subscriber> subscribers = getSubscribersStrict(topic);
		List<JSONElement> items = new ArrayList<JSONElement>();
		for (int s=0; s<subscribers.size(); s++) {
			JSONElement element = new JSONElement();
			element.setProperty("email", subscribers.get(s).getEmail()); //$NON-NLS-1$
			element.setProperty("scope", subscribers.get(s).getScope()); //$NON-NLS-1$
			element.setProperty("uid", subscribers.get(s).getUid()); //$NON-NLS-1$
			items.add(element);
		}
		JSONElement root = new JSONElement();
		root.setProperty("identifier", "email"); //$NON-NLS-1$ //$NON-NLS-2$
		root.setProperty("label", "email"); //$NON-NLS-1$ //$NON-NLS-2$
		root.put("items", items); //$NON-NLS-1$
		return root;
	}

	/**
	 * Check if id is a topic-level id
	 *
	 * @param id
	 *            ID to check
	 * @return true if the ID is a topic-level id
	 */
	public static boolean isTopicID(String id) {
		if (id.lastIndexOf(".") > id.lastIndexOf("/")) return true; //$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}
}
