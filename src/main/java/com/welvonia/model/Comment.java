/*
 * Setter-only holder of a comment's fields as strings, including the event flag and the
 * commenter's Facebook id.
 */
package com.welvonia.model;

/**
 * One of the user's own comments.
 */
public class Comment {

	private String id;
	private String body;
	private String commentTime;
	private String user;
	private String facebookUserId;
	private String item;
	private String permalink;
	private String itemUrl;
	private String itemType;
	/**
	 * Text rather than a boolean; nothing here interprets it.
	 */
	private String isEvent;

	public void setId(String id) {
		this.id = id;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * The setter keeps an underscored name while the field is camel case; callers use this exact
	 * name, so renaming it breaks them.
	 */
	public void setFacebook_user_id(String facebookUserId) {
		this.facebookUserId = facebookUserId;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setIsEvent(String isEvent) {
		this.isEvent = isEvent;
	}

}
