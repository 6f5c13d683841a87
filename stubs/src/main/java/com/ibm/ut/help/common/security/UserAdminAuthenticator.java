/*
 * Stand-in for the help server's user and group administration: one small local user list, the
 * resource users.properties, a line a user: name=password,e-mail[,group...].
 */
package com.ibm.ut.help.common.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public class UserAdminAuthenticator implements IAuthenticator {

	private static final Properties users = new Properties();

	static {
		try (InputStream in = UserAdminAuthenticator.class.getResourceAsStream("/users.properties")) {
			users.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String[] entry(String user) {
		String line = (user == null) ? null : users.getProperty(user);
		return (line == null) ? new String[0] : line.split("\\s*,\\s*");
	}

	@Override
	public AuthDetails authenticate(String user, String password) throws AuthException {
		String[] entry = entry(user);
		if (entry.length < 2 || !entry[0].equals(password)) {
			throw new AuthException("Wrong user name or password");
		}
		AuthDetails details = new AuthDetails(user);
		details.setEmail(entry[1]);
		return details;
	}

	@Override
	public boolean isMember(AuthDetails user, String group) {
		return isMember(user.getUser(), group);
	}

	public static boolean isMember(String user, String group) {
		String[] entry = entry(user);
		return entry.length > 2 && Arrays.asList(entry).subList(2, entry.length).contains(group);
	}
}
