/*
 * Storage contract for email subscribers grouped by scope; Emailer creates subscribers whose scope
 * is the commented topic's id.
 */
package com.ibm.ut.commenter;

import java.util.List;

public interface ISubscriberStore {

	public List<Subscriber> getSubscribers(String scope);
	
	public List<Subscriber> getSubscribersStrict(String scope);
	
	public List<String> getScopes(String user);
	
	public void addSubscriber(Subscriber subscriber);
	
	public void editSubscriber(Subscriber oldSubscriber,Subscriber newSubscriber);
	
	public void deleteSubscriber(Subscriber subscriber);
}
