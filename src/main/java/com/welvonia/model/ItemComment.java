/*
 * Serializable holder of one comment carried inside a news story or blog post: its id, the
 * commenter's ids, login and email, and the comment body, all strings.
 */
package com.welvonia.model;

import java.io.Serializable;

/**
 * A comment that comes inside a news story or a blog post.
 */
public class ItemComment implements Serializable {

	/**
	 * Must stay fixed so that serialized News and Post objects, which hold lists of these, can
	 * still be read back.
	 */
	private static final long serialVersionUID = 7046915388230148822L;

	private String commentId;
	private String userId;
	private String login;
	private String facebookId;
	private String email;
	private String bodyComment;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBodyComment() {
		return bodyComment;
	}

	public void setBodyComment(String bodyComment) {
		this.bodyComment = bodyComment;
	}

}
