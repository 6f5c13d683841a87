package com.ibm.ut.commenter.store;

import com.ibm.ut.commenter.Comment;
import com.ibm.ut.commenter.ICommentStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * An empty store is an ICommentStore that holds no comments.
 * 
 * @see ICommentStore
 */
public class EmptyStore implements ICommentStore {

	/**
	 * Create a new EmptyStore
	 */
	public EmptyStore() {
	}

	/**
	 * @param topic
	 * @see com.ibm.ut.commenter.ICommentStore#getComments(java.lang.String topic)
	 */
	@Override
	public List<Comment> getComments(String topic) {
		// A new list on each call, so a caller that adds to it changes nothing shared.
		return new ArrayList();
	}

	/**
	 * @param topic
	 * @param comment
	 * @see com.ibm.ut.commenter.ICommentStore#saveComment(java.lang.String topic,
	 *      com.ibm.ut.commenter.Comment comment)
	 */
	@Override
	public void saveComment(String topic, Comment comment) {
	}

	/**
	 * @param topic
	 * @param comment
	 * @see com.ibm.ut.commenter.ICommentStore#saveReplyComment(java.lang.String topic,
	 *      java.lang.String id, com.ibm.ut.commenter.Comment comment)
	 */
	@Override
	public void saveReplyComment(String topic, String id, Comment comment) {
	}

	/**
	 * @param topic
	 * @see com.ibm.ut.commenter.ICommentStore#getCommentCount(java.lang.String topic)
	 */
	@Override
	public int getCommentCount(String topic) {
		return 0;
	}

	/**
	 * @see com.ibm.ut.commenter.ICommentStore#getCommentCounts()
	 */
	@Override
	public Properties getCommentCounts() {
		// A fresh empty Properties, so counts a caller adds are not seen by other callers.
		return new Properties();
	}

	/**
	 * @param topic
	 * @param number
	 * @param newComment
	 */
	public void editComment(String topic, int number, Comment newComment) {
	}

	/**
	 * @param id
	 * @param newComment
	 * @see com.ibm.ut.commenter.ICommentStore#editComment(java.lang.String id,
	 *      com.ibm.ut.commenter.Comment newComment)
	 */
	@Override
	public void editComment(String id, Comment newComment) {
	}

	/**
	 * @param topic
	 * @param number
	 * @see com.ibm.ut.commenter.ICommentStore#deleteComment(java.lang.String topic,
	 *      int number)
	 */
	@Override
	public void deleteComment(String topic, int number) {
	}

	/**
	 * @return
	 * @see com.ibm.ut.commenter.ICommentStore#getComments()
	 */
	@Override
	public List getComments() {
		return new ArrayList();
	}

	/**
	 * @param id
	 * @see com.ibm.ut.commenter.ICommentStore#getComment(java.lang.String id)
	 */
	@Override
	public Comment getComment(String id) {
		// Null means there is no comment, and callers must check for it.
		return null;
	}

}
