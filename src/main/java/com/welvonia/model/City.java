/*
 * Holds a city name and zip code as strings; CityParser sets both to empty strings when a response
 * has no city, so they are not null then.
 */
package com.welvonia.model;

/**
 * A city and its zip code, as the city and nearest market calls return them.
 */
public class City {

	private String name;
	private String zipCode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	@Override
	public String toString() {
		return "City [name=" + name + ", zipCode=" + zipCode + "]";
	}

}
