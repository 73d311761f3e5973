/*
 * Stand-in (not the real library): the Facebook error of the app's Facebook client
 * (com.welvonia.social.facebook.FacebookError). Written from the callers in this project.
 */
package com.welvonia.social.facebook;

/**
 * Why a Facebook request failed; passed to DialogListener.onFacebookError.
 */
public class FacebookError extends Exception {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
