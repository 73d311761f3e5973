/*
 * Application-wide click counter. addClick increments it, and shouldShowInterstitialAd is true
 * whenever the count is a multiple of five, for example after the 5th and the 10th screen.
 */
package com.welvonia;

import android.app.Application;

/**
 * The application. It counts the screens opened inside the tabs, so that the regular interstitial
 * ad is shown after every few of them.
 */
public class WelvoNiaApplication extends Application {
	/** The regular interstitial is due on every fifth screen opened. */
	private static final int CLICKS_PER_INTERSTITIAL = 5;
	private int clicks = 0;

	/** Counts one more screen opened. */
	public void addClick() {
		clicks++;
	}

	public boolean shouldShowInterstitialAd() {
		return clicks % CLICKS_PER_INTERSTITIAL == 0;
	}
}
