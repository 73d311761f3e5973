/*
 * Setter-only holder with the same fields as Event except publishedAt and channel, used both for
 * the daily forecast and for a user's saved forecast. It is not serializable. MyForecastParser
 * fills only id, name and keywords, so for a saved forecast every other field stays null.
 */
package com.welvonia.model;

/**
 * A forecast: the daily forecast's event fields, or a user's saved forecast.
 */
public class Forecast {

	/**
	 * Text as the server sends it; no numeric form is derived.
	 */
	private String id;
	private String name;
	private String description;
	/**
	 * Kept as given; no parsing or time zone handling happens here.
	 */
	private String startTime;
	/**
	 * Text flag, uninterpreted; the venue fields below are set on their own and are never derived
	 * from fullAddress.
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
	 * Arrays are kept by reference, not copied: the keywords array from the parser becomes this
	 * object's state as is.
	 */
	private String[] keywords;
	private String[] photos;
	private String[] likes;
	/**
	 * A count kept as text, null until set.
	 */
	private String numberOfComments;
	private String venueName;
	private String venueAddress;
	private String venueCity;
	private String venueState;
	private String venueZipcode;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setHasAddress(String hasAddress) {
		this.hasAddress = hasAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	public void setMissingImageIcon(String missingImageIcon) {
		this.missingImageIcon = missingImageIcon;
	}

	public void setBuyIt(String buyIt) {
		this.buyIt = buyIt;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setShowInAllLocalAreas(String showInAllLocalAreas) {
		this.showInAllLocalAreas = showInAllLocalAreas;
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

	public void setLikes(String[] likes) {
		this.likes = likes;
	}

	public void setNumberOfComments(String numberOfComments) {
		this.numberOfComments = numberOfComments;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setVenueAddress(String venueAddress) {
		this.venueAddress = venueAddress;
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
