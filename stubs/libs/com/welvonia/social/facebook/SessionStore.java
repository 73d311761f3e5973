/*
 * Stand-in (not the real library): the saved Facebook session of the app's Facebook client
 * (com.welvonia.social.facebook.SessionStore). With no sign-in there is never a saved session.
 * Written from the callers in this project (NewsDetails, PostDetails).
 */
package com.welvonia.social.facebook;

import android.content.Context;

/**
 * Restores no session.
 */
public class SessionStore {

	/** Returns false: no session is stored. */
	public static boolean restore(Facebook session, Context context) {
		// Ignores its arguments; the SDK's restore loads a saved token.
		return false;
	}
}
