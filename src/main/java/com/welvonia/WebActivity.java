/*
 * Opens the "url" extra in a web view with back, forward and close buttons. showPage is shared
 * with TwittWebActivity: it enables JavaScript, keeps link navigation inside the view through a
 * WebViewClient, and toggles the given loading view when each page starts and finishes.
 */
package com.welvonia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra inside the app, with back, forward and close buttons.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		// Final so the back and forward listeners can use it; they move through this view's own
		// history.
		final WebView webView = (WebView) findViewById(R.id.web_view);
		showPage(webView, findViewById(R.id.web_view_loading), getIntent().getStringExtra("url"));

		findViewById(R.id.web_view_back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goBack();
			}
		});
		findViewById(R.id.web_view_forward_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goForward();
			}
		});
		findViewById(R.id.web_view_close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Loads url in webView. The links of the page open in the same view, and loading is shown while
	 * a page loads.
	 */
	static void showPage(WebView webView, final View loading, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs for every navigation, including back and forward, so the loading view
				// reappears each time.
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
	}
}
