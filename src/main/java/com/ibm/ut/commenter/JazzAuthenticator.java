/*
 * Logs users in against a remote server through a connection class loaded by name via reflection.
 * It returns their details with email, and group checks go to the user admin authenticator.
 */
package com.ibm.ut.commenter;

import com.ibm.ut.help.common.reflect.Reflect;
import com.ibm.ut.help.common.security.AuthDetails;
import com.ibm.ut.help.common.security.AuthException;
import com.ibm.ut.help.common.security.IAuthenticator;
import com.ibm.ut.help.common.security.UserAdminAuthenticator;

import java.util.Properties;

public class JazzAuthenticator implements IAuthenticator {
	
	private String url;
	
	public JazzAuthenticator(String authURL) {
		url = authURL;
	}

	@Override
	public AuthDetails authenticate(String user,String password) throws AuthException {
		try {
			// The class is looked up at runtime, so a missing class, a rejected login or a null
			// result all surface as AuthException with the cause's message.
			Object token = Reflect.staticCall(Class.forName("com.ibm.ut.oslc.rtc.RTCConnection"),"authenticate",new Object[]{url,user,password});
			Properties props = (Properties) Reflect.staticCall(Class.forName("com.ibm.ut.oslc.rtc.RTCConnection"),"getUserInfo",new Object[]{token,url,user});
			AuthDetails details = new AuthDetails(user);
			details.setUser(user);
			details.setEmail(props.getProperty("email"));
			return details;
		} catch (Exception e) {
			throw new AuthException(e.getLocalizedMessage());
		}
	}
	
	public boolean isMember(AuthDetails user,String group) {
		return UserAdminAuthenticator.isMember(user.getUser(),group);
	}

}
