/*
 * Stand-in (not the real library): the analytics session of the Localytics Android library
 * (com.Localytics.android.LocalyticsSession). It records and sends nothing. Written from the
 * callers in this project.
 */
package com.Localytics.android;

import android.content.Context;

/**
 * An analytics session that does nothing: open, close and upload return at once.
 */
public class LocalyticsSession {

	/**
	 * @param appKey the analytics application key; unused
	 */
	public LocalyticsSession(Context context, String appKey) {
	}

	public void open() {
	}

	public void close() {
	}

	/** Sends nothing. */
	public void upload() {
	}
}
