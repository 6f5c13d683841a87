/*
 * Defines the storage contract for comments grouped by a topic string, with operations to list,
 * count, save, edit and delete them, addressing individual comments by number.
 */
package com.ibm.ut.commenter.store;

import com.ibm.ut.commenter.Comment;

import java.util.List;
import java.util.Properties;

public interface ICommentStore {
	
	public List<Comment> getComments(String topic);
	public void deleteComment(String topic, int number);
	public void editComment(String topic, int number, Comment newComment );
	public Properties getCommentCounts();
	public void saveComment(String topic, Comment comment);
	public int getCommentCount(String topic);
	public List getComments();
}
