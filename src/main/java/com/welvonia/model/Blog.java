/*
 * Serializable holder of a blog's name, permalink, description and photo address, all strings
 * stored exactly as set with no checks or conversion.
 */
package com.welvonia.model;

import java.io.Serializable;

/**
 * An active blog; its permalink is the blog id that its posts are listed by.
 */
public class Blog implements Serializable {

	/**
	 * Fixed so a serialized Blog still reads back after compatible class changes; changing it
	 * makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 3178209472650116432L;

	private String name;
	private String permalink;
	private String description;
	private String photoURL;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPermalink() {
		return permalink;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

}
