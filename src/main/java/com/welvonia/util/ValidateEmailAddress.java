package com.welvonia.util;

import java.util.regex.Pattern;

public class ValidateEmailAddress {

	/**
	 * user@domain.tld: no spaces, one @, and a dot in the domain.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public ValidateEmailAddress() {
	}

	public boolean isValidEmailAddress(String email) {
		return EMAIL.matcher(email).matches();
	}
}
