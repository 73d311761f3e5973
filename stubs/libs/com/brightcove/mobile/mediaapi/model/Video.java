/*
 * Stand-in (not the real library): a video of the Brightcove Media API read library
 * (com.brightcove.mobile.mediaapi.model.Video). The ReadAPI stand-in fills it from the content
 * server's videos.json. Written from the callers in this project.
 */
package com.brightcove.mobile.mediaapi.model;

import java.util.Date;

/**
 * A catalogue video with the fields the app reads.
 */
public class Video {
	private final long id;
	private final String name;
	private final Date publishedDate;
	private final String thumbnailUrl;
	private final long length;

	/**
	 * @param length the running time in milliseconds
	 */
	public Video(long id, String name, Date publishedDate, String thumbnailUrl, long length) {
		this.id = id;
		this.name = name;
		this.publishedDate = publishedDate;
		this.thumbnailUrl = thumbnailUrl;
		this.length = length;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getPublishedDate() {
		return publishedDate;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/** The running time in milliseconds. */
	public long getLength() {
		return length;
	}
}
