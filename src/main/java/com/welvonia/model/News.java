/*
 * Serializable holder of one news story: headline, body, author, channel, category, dates and
 * counts as strings, photos and likes as string arrays, and the list of comments that came with
 * it. Several fields, such as type, numberOfComments and likes, can be set but have no getter
 * here.
 */
package com.welvonia.model;

import java.io.Serializable;
import java.util.List;

/**
 * A news story from the news search, with the comments that came with it.
 */
public class News implements Serializable {

	/**
	 * Fixed so serialized stories still read back after compatible class changes.
	 */
	private static final long serialVersionUID = -2417329065838411871L;

	private String permalink;
	private String name;
	private String url;
	private String secondaryHeadline;
	private String type;
	private String body;
	private String channel;
	private String author;
	private String category;
	/**
	 * A count kept as text, not checked against the size of the comment list.
	 */
	private String numberOfComments;
	private String publishedAt;
	private String itemType;
	/**
	 * Arrays are kept and handed out by reference, so editing the array from getPhotos() edits the
	 * story.
	 */
	private String[] photos;
	private String[] likes;
	/**
	 * For a News to serialize, the list's actual class must be serializable as well as each
	 * ItemComment. The list is stored by reference, so adding to it later changes this story.
	 */
	private List<ItemComment> comment;

	public String getPermalink() {
		return permalink;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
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

	public String getSecondaryHeadline() {
		return secondaryHeadline;
	}

	public void setSecondaryHeadline(String secondaryHeadline) {
		this.secondaryHeadline = secondaryHeadline;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setNumberOfComments(String numberOfComments) {
		this.numberOfComments = numberOfComments;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String[] getPhotos() {
		return photos;
	}

	public void setPhotos(String[] photos) {
		this.photos = photos;
	}

	public void setLikes(String[] likes) {
		this.likes = likes;
	}

	public List<ItemComment> getComment() {
		return comment;
	}

	public void setComment(List<ItemComment> comment) {
		this.comment = comment;
	}

}
