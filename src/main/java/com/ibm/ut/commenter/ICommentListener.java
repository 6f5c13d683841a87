/*
 * Callback that receives comment change events; Emailer implements it to send notifications.
 */
package com.ibm.ut.commenter;

public interface ICommentListener {
	
	public void changeEvent(ICommentEvent event);

}
