/*
 * Holds one email subscription: a scope, the address and a unique id.
 */
package com.ibm.ut.commenter;

public class Subscriber {
	
	public String scope="";
	public String email="";
	public String uid="";
	
	public Subscriber(String newScope,String newEMail,String newUID){
		scope = newScope;
		email = newEMail;
		uid = newUID;
	}
	
	public String getScope() {return scope;}
	public String getEmail() {return email;}
	public String getUid() {return uid;}
	
	public String toString() {
		return email + " (" + scope + ")";
	}
	
	public String toXML() {
		return "  <subscriber uid=\"" + uid + "\">" + email + "</subscriber>\n";
	}
	
	/**
	 * Equality and hashing use only the email, so one address under different scopes or uids
	 * counts as equal.
	 */
	public boolean equals(Object subscriber) {
		return subscriber instanceof Subscriber && getEmail().equals(((Subscriber)subscriber).getEmail());
	}
	
	public int hashCode() {
		return getEmail().hashCode();
	}
}
