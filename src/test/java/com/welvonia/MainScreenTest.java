/*
 * Checks the tabbed main screen with Bethesda saved as the city before each test: tab labels and
 * icons, the city label, the welcome overlay and banner, how ad links with no app to open them are
 * handled, how often the regular interstitial shows, and how reselecting News clears a search. Ads
 * are served by the test's ad server. One test clears the answer for tag x26 and puts the answer
 * fetched by adOf back in a finally block. The news helpers click the second tab and wait until
 * the list has loaded more than its single extra row.
 */
package com.welvonia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestCase {

	@Before
	public void savedCity() {
		// commit() writes before it returns, so the city is already stored when launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Welvonia_prefs", Context.MODE_PRIVATE).edit()
				.putString("city", "Bethesda").putString("zip", "20814").commit();
	}

	@Test
	public void mainScreenShowsTabsCityWelcomeAdAndBanner() throws Exception {
		MainActivity main = launch();

		TabWidget tabs = main.getTabWidget();
		// names, icons and the loop index line up, so tab i is checked against names[i] and
		// icons[i].
		String[] names = { "Calendar", "News", "Videos", "Blogs" };
		int[] icons = { R.drawable.ic_tab_calendar, R.drawable.ic_tab_news, R.drawable.ic_tab_video, R.drawable.ic_tab_blogs };
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			View tab = tabs.getChildTabViewAt(i);
			assertEquals(names[i], texts(tab));
			ImageView icon = tab.findViewById(android.R.id.icon);
			assertEquals(View.VISIBLE, icon.getVisibility());
			// getCreatedFromResId ties the drawable shown to the resource it was built from.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals("Bethesda", texts(main.findViewById(R.id.tv_city_location)));

		View overlay = main.findViewById(R.id.interstitial_ad_layout);
		WebView welcome = main.findViewById(R.id.interstitial_ad_banner);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Ad HTML is loaded as data with a base URL, so the check looks in the last loaded data.
		assertTrue(shadowOf(welcome).getLastLoadDataWithBaseURL().data.contains("Paper Moons"));
		WebView banner = main.findViewById(R.id.ad_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("The Lantern Keeper"));

		main.findViewById(R.id.close_ad_button).performClick();
		// Closing the overlay hides it and loads about:blank into the welcome WebView.
		assertNotEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("about:blank", shadowOf(welcome).getLastLoadedUrl());
	}

	@Test
	public void noWelcomeAdLeavesTheOverlayHidden() throws Exception {
		String ad = adOf("x26");
		// A null answer for x26 must leave the overlay GONE, not just invisible.
		server.setAd("x26", null);
		try {
			MainActivity main = launch();
			assertEquals(View.GONE, main.findViewById(R.id.interstitial_ad_layout).getVisibility());
		} finally {
			server.setAd("x26", ad);
		}
	}

	@Test
	public void adLinksThatNoAppOpensCloseTheWelcomeAdAndKeepTheBanner() throws Exception {
		MainActivity main = launch();
		// checkActivities(true) makes Robolectric throw when no activity resolves an intent, which
		// is what a market link meets here.
		shadowOf(main.getApplication()).checkActivities(true);
		WebView welcome = main.findViewById(R.id.interstitial_ad_banner);
		// true means the WebView client handled the link itself, and the checks below show it also
		// closed and blanked the welcome ad.
		assertTrue(shadowOf(welcome).getWebViewClient().shouldOverrideUrlLoading(welcome, "market://details?id=com.papermoons"));
		assertEquals(View.GONE, main.findViewById(R.id.interstitial_ad_layout).getVisibility());
		assertEquals("about:blank", shadowOf(welcome).getLastLoadedUrl());
		WebView banner = main.findViewById(R.id.ad_banner);
		// The banner's client also reports the link as handled.
		assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "market://details?id=com.papermoons"));
	}

	@Test
	public void regularInterstitialShowsOnceEnoughScreensWereOpened() throws Exception {
		MainActivity main = launch();
		View overlay = main.findViewById(R.id.interstitial_ad_layout);
		WebView ad = main.findViewById(R.id.interstitial_ad_banner);
		// The welcome ad is closed first, so overlay visibility in the loop reflects only the
		// interstitial.
		main.findViewById(R.id.close_ad_button).performClick();
		WelvoNiaApplication app = (WelvoNiaApplication) main.getApplication();

		ListView list = newsList(main);
		int shown = 0, hidden = 0;
		for (int story = 0; story < 5; story++) {
			shadowOf(list).performItemClick(story);
			assertTrue(screen(main) instanceof NewsDetails);
			// Whether the overlay is up after opening a story must match what the application
			// reports at that moment.
			assertEquals(app.shouldShowInterstitialAd(), overlay.getVisibility() == View.VISIBLE);
			if (overlay.getVisibility() == View.VISIBLE) {
				assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("Starfall Racing"));
				main.findViewById(R.id.close_ad_button).performClick();
				shown++;
			} else {
				hidden++;
			}
			// The News tab is clicked to go back to the list before the next story is opened.
			newsTab(main).performClick();
			assertTrue(screen(main) instanceof NewsActivity);
		}
		// Over five stories both outcomes must occur, which rules out an interstitial shown every
		// time or never.
		assertTrue("shown " + shown + ", hidden " + hidden, shown > 0 && hidden > 0);
	}

	@Test
	public void reselectingNewsAfterASearchReturnsToTheDefaultList() throws Exception {
		MainActivity main = launch();
		ListView list = newsList(main);
		String first = row(list, 0);
		int rows = list.getAdapter().getCount();

		// Menu item id Menu.FIRST + 1 is clicked on the tab group that owns the News screen, which
		// opens the search dialog.
		shadowOf(screen(main).getParent()).clickMenuItem(Menu.FIRST + 1);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.news_search_dlg_edittext)).setText("festival");
		search.findViewById(R.id.news_search_dlg_btn).performClick();
		// AppStatus.newsSearched is a static flag that turns true once search results replace the
		// list.
		idleUntil(() -> AppStatus.newsSearched);
		// Four matching stories plus the list's extra trailing row.
		assertEquals(4 + 1, list.getAdapter().getCount());
		assertNotEquals(first, row(list, 0));

		shadowOf(list).performItemClick(0);
		assertTrue(screen(main) instanceof NewsDetails);
		newsTab(main).performClick();
		TabGroupActivity group = (TabGroupActivity) screen(main).getParent();
		assertTrue(screen(main) instanceof NewsActivity);
		// Reselecting the tab leaves a single entry in mIdList, so the details screen has left the
		// group's stack.
		assertEquals(1, group.mIdList.size());
		// Waiting for the flag to clear ensures the default list is back before the count and the
		// first row are compared.
		idleUntil(() -> !AppStatus.newsSearched);
		assertEquals(rows, list.getAdapter().getCount());
		assertEquals(first, row(list, 0));
	}

	private static View newsTab(MainActivity main) {
		return main.getTabWidget().getChildTabViewAt(1);
	}

	/** Opens the News tab and waits for its list of stories. */
	private static ListView newsList(MainActivity main) throws InterruptedException {
		newsTab(main).performClick();
		idleUntil(() -> screen(main) instanceof NewsActivity);
		ListView list = screen(main).findViewById(R.id.news_lv_news);
		// More than one row is required because the trailing row is present even when there are no
		// stories.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The ad server's answer for a tag, as the app fetches it. */
	private static String adOf(String tag) throws Exception {
		// The raw answer for the tag is read exactly as the app would fetch it, so it can be put
		// back unchanged later.
		try (InputStream in = new URL("http://oascentral.showbuzz.example/RealMedia/ads/adstream_sx.ads/showbuzz/1@" + tag)
				.openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}
}
