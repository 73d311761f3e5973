/*
 * Holds one user's profile as strings, plus the comment and photo item fields that some calls
 * return with it. Only uid can be read back directly; the rest show only through toString.
 */
package com.welvonia.model;

/**
 * A user as the login, register, profile, update and photo calls return it.
 */
public class UserEntity {

	/**
	 * The photo parsers set only this and itemUrl, so after a photo call every other field is
	 * null.
	 */
	private String uid;
	private String login;
	private String email;
	private String state;
	private String firstName;
	private String lastName;
	private String zipCode;
	private String gender;
	/**
	 * Kept as the server's text; nothing here parses it as a date.
	 */
	private String birthdate;
	/**
	 * comments and comment are separate fields with separate setters; neither one fills the other.
	 */
	private String comments;
	private String comment;
	private String body;
	private String itemName;
	private String itemUrl;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	/**
	 * For the logs: every field, unset ones as null.
	 */
	@Override
	public String toString() {
		// Email and name fields are printed too, so any log line built from this string carries
		// them.
		return "UserEntity [uid=" + uid + ", login=" + login + ", email=" + email
				+ ", state=" + state + ", firstName=" + firstName + ", lastName=" + lastName
				+ ", zipCode=" + zipCode + ", gender=" + gender + ", birthdate=" + birthdate
				+ ", comments=" + comments + ", comment=" + comment + ", body=" + body
				+ ", itemName=" + itemName + ", itemUrl=" + itemUrl + "]";
	}

}
