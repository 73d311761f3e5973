/*
 * Loads the page named by the "url" extra through WebActivity.showPage, so twitt_view_loading
 * shows while each page loads.
 */
package com.welvonia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the tweet page of the "url" extra inside the app.
 */
public class TwittWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twittweb);

		WebActivity.showPage((WebView) findViewById(R.id.web_view), findViewById(R.id.twitt_view_loading),
				getIntent().getStringExtra("url"));
	}
}
