/*
 * Serializable holder of one calendar event: identity, text, timing, place, venue, media and
 * counts, all as strings or string arrays exactly as set. Only some fields have getters; the rest,
 * such as publishedAt, channel, keywords and likes, can be set but not read back through this
 * class.
 */
package com.welvonia.model;

import java.io.Serializable;

/**
 * A calendar event, as listed by the event browse and show calls.
 */
public class Event implements Serializable {

	/**
	 * Keeps serialized events readable after compatible class changes; a new value makes earlier
	 * serialized forms fail to load.
	 */
	private static final long serialVersionUID = 5520731462098710643L;

	private String id;
	private String name;
	private String description;
	private String publishedAt;
	private String channel;
	/**
	 * Kept as the server's text; nothing here parses it, so any format the caller passes is kept.
	 */
	private String startTime;
	/**
	 * Text rather than a boolean, uninterpreted here; fullAddress is a separate field and need not
	 * agree with it.
	 */
	private String hasAddress;
	private String fullAddress;
	private String type;
	private String category;
	private String permalink;
	private String missingImageIcon;
	private String buyIt;
	private String itemType;
	private String showInAllLocalAreas;
	private String url;
	/**
	 * Array fields are stored and returned by reference, so changing the array from getPhotos()
	 * changes this event's photos too.
	 */
	private String[] keywords;
	private String[] photos;
	private String[] likes;
	/**
	 * A count kept as text; callers must parse it before doing arithmetic, and it is null if never
	 * set.
	 */
	private String numberOfComments;
	/**
	 * The venue fields are separate from fullAddress; setting one does not fill or update the
	 * other.
	 */
	private String venueName;
	private String venueAddress;
	private String venueCity;
	private String venueState;
	private String venueZipcode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setHasAddress(String hasAddress) {
		this.hasAddress = hasAddress;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	public String getMissingImageIcon() {
		return missingImageIcon;
	}

	public void setMissingImageIcon(String missingImageIcon) {
		this.missingImageIcon = missingImageIcon;
	}

	public String getBuyIt() {
		return buyIt;
	}

	public void setBuyIt(String buyIt) {
		this.buyIt = buyIt;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setShowInAllLocalAreas(String showInAllLocalAreas) {
		this.showInAllLocalAreas = showInAllLocalAreas;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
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

	public void setNumberOfComments(String numberOfComments) {
		this.numberOfComments = numberOfComments;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public String getVenueAddress() {
		return venueAddress;
	}

	public void setVenueAddress(String venueAddress) {
		this.venueAddress = venueAddress;
	}

	public String getVenueCity() {
		return venueCity;
	}

	public void setVenueCity(String venueCity) {
		this.venueCity = venueCity;
	}

	public void setVenueState(String venueState) {
		this.venueState = venueState;
	}

	public void setVenueZipcode(String venueZipcode) {
		this.venueZipcode = venueZipcode;
	}

}
