/*
 * Stand-in for the help server's access manager: group membership from the local user list.
 */
package com.ibm.ut.help.common.security;

public class AccessManager {

	public static boolean isMember(String user, String group) {
		return UserAdminAuthenticator.isMember(user, group);
	}
}
