package com.ibm.ut.commenter;

/**
 * A change of a comment, as CommentService hands it to the comment listeners
 */
public class CommentEvent implements ICommentEvent {

	private int event;
	private String commentId;
	private Comment comment;

	/**
	 * @param commentId the topic of the comment, without its leading /
	 */
	public CommentEvent(int event, String commentId, Comment comment) {
		this.event = event;
		this.commentId = commentId;
		this.comment = comment;
	}

	public int getEvent() {
		return event;
	}

	public String getCommentId() {
		return commentId;
	}

	public Comment getComment() {
		return comment;
	}
}
