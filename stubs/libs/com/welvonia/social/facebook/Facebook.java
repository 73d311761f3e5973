/*
 * Stand-in (not the real library): the Facebook sign-in and dialog client the app kept in
 * com.welvonia.social.facebook (a copy of a Facebook Android SDK). It signs nobody in and
 * posts nothing: each request tells the listener that sign-in is not available. Written from
 * the callers in this project (NewsDetails, PostDetails).
 */
package com.welvonia.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A Facebook client with no sign-in. authorize and dialog answer their listener at once, on
 * the calling thread, with an error; no activity is started, so authorizeCallback has nothing
 * to finish.
 */
public class Facebook {
	static final String NOT_AVAILABLE = "sign-in is not available";

	/**
	 * @param appId the Facebook application id; unused
	 */
	public Facebook(String appId) {
	}

	/** Calls listener.onFacebookError: nobody can sign in. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onFacebookError(new FacebookError(NOT_AVAILABLE));
	}

	/** Calls listener.onError: with no sign-in the dialog (e.g. "stream.publish") cannot open. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onError(new DialogError(NOT_AVAILABLE));
	}

	/** Does nothing: authorize starts no activity whose result would arrive here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Told how a sign-in or a dialog ended.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();

		void onError(DialogError e);

		void onFacebookError(FacebookError e);
	}
}
