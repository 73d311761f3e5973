/*
 * Serializable holder of one blog post: headline, body, description, publication date and photo
 * address as strings, plus the comments that came with it. Unlike News, it has a single photo
 * address, not an array.
 */
package com.welvonia.model;

import java.io.Serializable;
import java.util.List;

/**
 * A blog post with the comments that came with it.
 */
public class Post implements Serializable {

	/**
	 * Fixed so serialized posts keep reading back after compatible class changes.
	 */
	private static final long serialVersionUID = -8316574208345591217L;

	/**
	 * Spelled permaLink, so its accessors are getPermaLink and setPermaLink, unlike the permalink
	 * accessors of the other models.
	 */
	private String permaLink;
	private String name;
	private String url;
	private String description;
	private String body;
	private String secondaryHeadline;
	private String publishedDate;
	private String type;
	private String itemType;
	private String photoURL;
	/**
	 * Stored by reference. Serializing a Post needs the list's actual class to be serializable,
	 * and later additions to the caller's list show here.
	 */
	private List<ItemComment> comments;

	public String getPermaLink() {
		return permaLink;
	}

	public void setPermaLink(String permaLink) {
		this.permaLink = permaLink;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSecondaryHeadline() {
		return secondaryHeadline;
	}

	public void setSecondaryHeadline(String secondaryHeadline) {
		this.secondaryHeadline = secondaryHeadline;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public List<ItemComment> getComments() {
		return comments;
	}

	public void setComments(List<ItemComment> comments) {
		this.comments = comments;
	}

}
