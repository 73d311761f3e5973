package com.welvonia.util;

public class StringUtils {

	/**
	 * Strips markup tags from server text. Null stays null.
	 */
	public static String removeHtmlTag(String text) {
		if (text == null) {
			return null;
		}
		// Removes each run from "<" to the next ">": "<b>Hi</b>" gives "Hi", and a lone "<" with
		// no ">" stays.
		return text.replaceAll("<[^>]*>", "");
	}

	/**
	 * Puts a space between a time and its AM/PM: "7:30PM" becomes "7:30 PM". Null stays null.
	 */
	public static String addSpaceToAMPM(String text) {
		if (text == null) {
			return null;
		}
		// Needs a digit just before and a word boundary after: "Doors 7pm" gives "Doors 7 pm",
		// while "7 PM" and "7pmx" stay as they are.
		return text.replaceAll("(\\d)([AaPp][Mm])\\b", "$1 $2");
	}
}
