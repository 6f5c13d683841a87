/*
 * Describes a comment change: its kind as one of three int codes, plus the comment id and the
 * comment.
 */
package com.ibm.ut.commenter;

public interface ICommentEvent {
	
	public static final int ADDED = 1;
	public static final int REMOVED = -1;
	public static final int EDITED = 0;
	
	public int getEvent();
	public String getCommentId();
	public Comment getComment();
}
