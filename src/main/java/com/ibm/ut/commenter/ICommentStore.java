package com.ibm.ut.commenter;

import java.util.List;
import java.util.Properties;

/**
 * An internal interface for managing comments
 */
public interface ICommentStore {
	
	/**
	 * Fetching of comments for a particular topic
	 * @return The comments for a topic
	 */
	public List<Comment> getComments(String topic);
	
	public Comment getComment(String id);
	
	public void deleteComment(String topic,int index);
	
	public void editComment(String topic,Comment newComment);
	
	public Properties getCommentCounts();

	public void saveComment(String topic,Comment comment);
	
	/**
	 * Save the new reply for a given DAO at given parent comment location
	 * 
	 * @param comment The new reply
	 * @param parent The parent comment location
	 */
	public void saveReplyComment(String topic,String parent,Comment comment);
	
	public int getCommentCount(String topic);
	
	/**
	 * Get all of the comments for the current DAO
	 */
	public List getComments();

}
