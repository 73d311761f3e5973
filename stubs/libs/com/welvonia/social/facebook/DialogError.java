/*
 * Stand-in (not the real library): the dialog error of the app's Facebook client
 * (com.welvonia.social.facebook.DialogError). Written from the callers in this project.
 */
package com.welvonia.social.facebook;

/**
 * Why a Facebook dialog could not be shown; passed to DialogListener.onError.
 */
public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
