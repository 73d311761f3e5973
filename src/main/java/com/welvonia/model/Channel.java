/*
 * Setter-only holder for one channel item. Every value, including the featured flag and the
 * comment count, is kept as the string given, and the keyword and photo lists are kept as string
 * arrays.
 */
package com.welvonia.model;

/**
 * A headline of a channel: a feature, a headline or a secondary story.
 */
public class Channel {

	private String id;
	private String name;
	private String secondaryHeadline;
	private String body;
	private String publishedAt;
	private String type;
	private String permalink;
	private String channel;
	private String category;
	/**
	 * Text rather than a boolean; nothing here interprets it, so any value the caller passes is
	 * kept.
	 */
	private String isFeatured;
	private String url;
	/**
	 * Both arrays are stored by reference, not copied, so later changes to the caller's array show
	 * here.
	 */
	private String[] keywords;
	private String[] photos;
	private String numberOfcomments;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSecondaryHeadline(String secondaryHeadline) {
		this.secondaryHeadline = secondaryHeadline;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setIsFeatured(String isFeatured) {
		this.isFeatured = isFeatured;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	public void setPhotos(String[] photos) {
		this.photos = photos;
	}

	public void setNumberOfcomments(String numberOfcomments) {
		this.numberOfcomments = numberOfcomments;
	}

}
