/*
 * Stand-in for the help server's authenticator type: what the plug-in calls through it.
 */
package com.ibm.ut.help.common.security;

public interface IAuthenticator {

	public AuthDetails authenticate(String user, String password) throws AuthException;

	public boolean isMember(AuthDetails user, String group);
}
