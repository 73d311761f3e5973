/*
 * Opens each web-page screen on a Robolectric WebView and checks the URL it loads and how its
 * WebViewClient treats links and loading indicators. start builds a screen with its page in the
 * url extra. The blog screen keeps links in its own view by returning true and loading them
 * itself, while the web screens return false so the WebView follows them. Both show an indicator
 * between page start and page finish.
 */
package com.welvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WebPagesTest extends AppTestCase {

	/**
	 * The screen reads its page from the url extra, and setup takes it through resume so the page
	 * is already requested.
	 */
	private <T extends Activity> T start(Class<T> type, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", url);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void blogsPageLoadsAndKeepsLinksInside() {
		BlogsActivity blogs = Robolectric.buildActivity(BlogsActivity.class).setup().get();
		WebView web = blogs.findViewById(R.id.blog_new_webview);
		assertEquals("http://www.blogsite.example/blogs", shadowOf(web).getLastLoadedUrl());
		String link = "http://www.blogsite.example/blogs/reel-talk";
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the client handled the link, and the next check shows it did so by
		// loading it into the same view.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		client.onPageStarted(web, link, null);
		// Page start opens a wait dialog that page finish must dismiss.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		client.onPageFinished(web, link);
		assertFalse(wait.isShowing());
	}

	@Test
	public void webActivityShowsItsPageWithBackForwardAndClose() throws Exception {
		String page = server.getBaseUrl() + "tickets/jazz-on-the-porch.html";
		String link = server.getBaseUrl() + "events/jazz-on-the-porch.html";
		WebActivity screen = start(WebActivity.class, page);
		WebView web = screen.findViewById(R.id.web_view);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, link));
		View loading = screen.findViewById(R.id.web_view_loading);
		client.onPageStarted(web, link, null);
		assertEquals(View.VISIBLE, loading.getVisibility());
		client.onPageFinished(web, link);
		assertEquals(View.GONE, loading.getVisibility());

		// History entries are pushed straight onto the shadow WebView, so back and forward move
		// between the two pages without loading them.
		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).pushEntryToHistory(link);
		screen.findViewById(R.id.web_view_back_button).performClick();
		assertEquals(page, web.getUrl());
		screen.findViewById(R.id.web_view_forward_button).performClick();
		assertEquals(link, web.getUrl());
		screen.findViewById(R.id.web_view_close_button).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void twittWebActivityShowsItsPage() {
		String url = "http://twitter.com/intent/tweet?&text=Jazz&via=welvonia";
		TwittWebActivity screen = start(TwittWebActivity.class, url);
		WebView web = screen.findViewById(R.id.web_view);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Returning false lets the WebView itself follow the login link.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://twitter.com/login"));
	}
}
