/*
 * Builds HttpServletRequest and HttpServletResponse as dynamic proxies so that service methods can
 * be called directly, without HTTP. The request answers only the remote host and address,
 * parameters from the map, the given cookies and an English locale. Every other request method,
 * and every response method except getWriter, returns null.
 */
package com.ibm.ut.commenter.service;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Requests and responses made by hand, for the checks that no URL of the plug-in reaches.
 */
class Fake {

	static HttpServletRequest request(String remoteHost, Map<String, String> params, Cookie... cookies) {
		return (HttpServletRequest) Proxy.newProxyInstance(Fake.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> switch (method.getName()) {
				case "getRemoteHost", "getRemoteAddr" -> remoteHost;
				case "getParameter" -> params.get(args[0]);
				case "getCookies" -> cookies;
				case "getLocale" -> Locale.ENGLISH;
				default -> null;
				});
	}

	/**
	 * @return the session cookie that a login over HTTP set
	 */
	static Cookie cookie(HttpResponse<String> login) {
		// Takes the first Set-Cookie header, drops the attributes after the first ';' and splits
		// at the first '=' only, so "commonSession=ab=; Path=/" gives the name commonSession and
		// the value "ab=". It throws if no cookie was set.
		String[] cookie = login.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0].split("=", 2);
		return new Cookie(cookie[0], cookie[1]);
	}

	static class Response {
		/**
		 * Starts at 200 and is changed only by setStatus.
		 */
		int status = 200;
		StringWriter body = new StringWriter();
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(Fake.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					if (method.getName().equals("setStatus")) {
						status = (Integer) args[0];
					}
					// Each getWriter call returns a new auto-flushing writer on the same
					// StringWriter, so everything written collects in body.
					return method.getName().equals("getWriter") ? new PrintWriter(body, true) : null;
				});
	}
}
