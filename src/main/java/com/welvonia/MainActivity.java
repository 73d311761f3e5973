/*
 * Builds the app's main screen as a four-tab host whose Calendar, News, Videos and Blogs tabs each
 * embed a group activity, and on a normal launch shows a full-screen web interstitial ad over it.
 * onCreate wires the tabs, shows the saved city and registers a preference listener that restarts
 * the activity with a restart extra whenever the city changes, so that relaunch skips the ad.
 * Tapping the already selected tab goes through tabClick, which pops that tab's child stack back
 * to its root and reloads default data when the shared AppStatus search or filter flags are set.
 * The analytics session is opened, closed and uploaded in step with the activity lifecycle.
 */
package com.welvonia;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.Localytics.android.LocalyticsSession;
import com.welvonia.util.AdUtils;

public class MainActivity extends TabActivity {

	/**
	 * Preference key for the chosen city; a change to this key, and no other, triggers the restart
	 * set up in onCreate.
	 */
	static final String CITY_KEY = "city";
	public static final String PREFS = "Welvonia_prefs";
	public static final String ZIP_KEY = "zip";
	private static final String TAG = "MainActivity";

	/**
	 * Kept in a field so the same instance can be unregistered in onDestroy; preferences hold
	 * their change listeners only weakly, so a local variable could also let it be collected.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	private LocalyticsSession localyticsSession;
	
	/**
	 * Status bar heights in pixels for each screen density, subtracted from the display height in
	 * getScale.
	 */
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// Callers may pass initialTab to open a given tab, from 0 for Calendar to 3 for Blogs; it
		// defaults to the first tab and is applied only after every tab exists.
		int initialTab = getIntent().getIntExtra("initialTab", 0);
		boolean restart = getIntent().getBooleanExtra("restart", false);
		// The city-change restart sets restart to true, so the interstitial appears only on a
		// normal launch.
		if (!restart) {
			// show ad interstitial
			showInterstitialAd(true);
			// Posted rather than run inline so it runs after the current message, once the window
			// has been laid out and its frame and content offsets can be measured.
			Handler handler = new Handler();
			handler.post(new Runnable() {
		        public void run() {
		                  Rect rect = new Rect();
		                  Window window = MainActivity.this.getWindow();
		                  window.getDecorView().getWindowVisibleDisplayFrame(rect);
		                  int statusBarHeight = rect.top;

		                  int contentViewTop = 
		                            window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

		                  // Content top minus visible frame top gives the title bar height, which
		                  // is expected to be zero because the title feature was removed; the
		                  // values are only printed.
		                  int titleBarHeight= contentViewTop - statusBarHeight;

		                  System.out.println("TitleBarHeight"+titleBarHeight+"StatusBarHeight"+statusBarHeight);
		        }
		});
		}
		
		Resources res = getResources();
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
		
		// Calendar
		intent = new Intent().setClass(this, CalendarGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec = tabHost.newTabSpec("Calendar").setIndicator("Calendar", res.getDrawable(R.drawable.ic_tab_calendar)).setContent(intent);
		tabHost.addTab(spec);
		// Replacing the indicator's click listener routes every tap, including a tap on the
		// already selected tab, through tabClick; the index and tag passed must match the tab's
		// position and its newTabSpec id.
		tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabClick(0, "Calendar");
			}
		});
		
		// News
		intent = new Intent().setClass(this, NewsGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec = tabHost.newTabSpec("News").setIndicator("News", res.getDrawable(R.drawable.ic_tab_news)).setContent(intent);
		tabHost.addTab(spec);
		tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabClick(1, "News");
			}
		});
		
		// Video
		intent = new Intent().setClass(this, VideoGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec = tabHost.newTabSpec("Videos").setIndicator("Videos", res.getDrawable(R.drawable.ic_tab_video)).setContent(intent);
		tabHost.addTab(spec);
		tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabClick(2, "Videos");				
			}
		});

		// Blogs
		intent = new Intent().setClass(this, BlogGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec = tabHost.newTabSpec("Blogs").setIndicator("Blogs", res.getDrawable(R.drawable.ic_tab_blogs)).setContent(intent);
		tabHost.addTab(spec);
		tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabClick(3, "Blogs");
			}
		});
		
		// handle tab selection
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		    public void onTabChanged(String tabId) {
		    	View location_view = findViewById(R.id.main_ll_location_bar);
		    }
		});
		
		// show city
		SharedPreferences settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String city = settings.getString(CITY_KEY, "");
		// An empty stored city leaves the layout's default text in place.
		if (city.length() > 0) {
			TextView location = (TextView) findViewById(R.id.tv_city_location);
			location.setText(city);
		}
		
		// set up listener for changed prefs
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
				if (key.equals(CITY_KEY)) {
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
							Intent i = new Intent(MainActivity.this, MainActivity.class);
							i.putExtra("restart", true);
							startActivity(i);
						}	
					});
				}
			}
		};
		settings.registerOnSharedPreferenceChangeListener(prefsListener);
		
		// Must come after all four tabs are added so the index refers to an existing tab.
		tabHost.setCurrentTab(initialTab);

		// initialize Localytics
		localyticsSession = new LocalyticsSession(getApplicationContext(), getString(R.string.analytics_key));
		// The session is opened here and again in onResume, closed in onPause, and uploaded both
		// now and in onDestroy.
		localyticsSession.open();
		localyticsSession.upload();
	}
	
	/**
	 * index is the tab position and tag the id of the embedded group activity in the local
	 * activity manager, so the two must agree with the specs built in onCreate.
	 */
	private void tabClick(int index, String tag) {
		TabHost tabHost = this.getTabHost();
		
		// A tap on another tab only switches to it; a second tap on the current tab resets it.
		if (tabHost.getCurrentTab() != index) {
			tabHost.setCurrentTab(index);
		} else {
			
			//go back to top view
			
			TabGroupActivity top = ((TabGroupActivity) getLocalActivityManager().getActivity(tag));
			if (top.mIdList.size() > 1) {
				// Each pass finishes the newest child, found by the last id in mIdList; the loop
				// ends only once finishing children brings mIdList down to its single root entry.
				while (top.mIdList.size() > 1) {
					Activity current = top.getLocalActivityManager().getActivity(top.mIdList.get(top.mIdList.size() - 1));
	        		top.finishFromChild(current);
	        	}
			}
						
			// With the stack at its root, that remaining child is cast to the tab's root activity
			// type and reloaded only when a search or filter is active; Blogs has no branch and
			// keeps its state.
			if (index == 0) {
				CalendarActivity current = (CalendarActivity) top.getLocalActivityManager().getActivity(top.mIdList.get(top.mIdList.size() - 1));
	        	// Example: after a calendar search sets calendarSearched, tapping Calendar twice
	        	// pops back to the root and calls loadDefaultData.
	        	if (AppStatus.calendarSearched || CalendarActivity.filtered) {
	        		if (LogManager.isLoggable)
	        			Log.d(TAG, "Checking for " + top.mIdList.get(top.mIdList.size() - 1));
	        		
	        		current.loadDefaultData();
	        	}
			} else if (index == 1) {
				NewsActivity current = (NewsActivity) top.getLocalActivityManager().getActivity(top.mIdList.get(top.mIdList.size() - 1));
				if (AppStatus.newsSearched || AppStatus.newsFiltered) {
					current.loadDefaultData();
				}
			} else if (index == 2) {
				VideoActivity current = (VideoActivity) top.getLocalActivityManager().getActivity(top.mIdList.get(top.mIdList.size() - 1));
				if (current.filtered || AppStatus.videosSearched) {
					current.loadDefaultData();
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		// Closed before the superclass pause, mirroring the open in onResume.
		localyticsSession.close();
		
		super.onPause(); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		localyticsSession.open();
	}
	
	@Override
	public void onDestroy() {
		// Uploads pending data and unregisters the listener, so a later city change cannot restart
		// an activity that is already destroyed.
		localyticsSession.upload();
		getSharedPreferences(PREFS, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(prefsListener);
		
		super.onDestroy();
	}
	
	/**
	 * isWelcome chooses the welcome ad URL over the regular one; the ad layout becomes visible
	 * only if the fetched HTML passes the checks below.
	 */
	public void showInterstitialAd(boolean isWelcome) {
		final View contentLayout = this.findViewById(R.id.content_layout);
		FrameLayout layout = (FrameLayout) this.findViewById(android.R.id.tabcontent);
		final View adLayout = this.findViewById(R.id.interstitial_ad_layout);
		final WebView adView = (WebView) this.findViewById(R.id.interstitial_ad_banner);
		
		ImageButton closeAdButton = (ImageButton) this.findViewById(R.id.close_ad_button);
		// Closing hides the ad and replaces its page with a blank one.
		closeAdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adLayout.setVisibility(View.INVISIBLE);
				adView.loadUrl("about:blank");
			}
		});
		
		adView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		adView.setHorizontalScrollBarEnabled(false);
		adView.setVerticalScrollBarEnabled(false);
		Log.d(TAG, "Scale: " + getScale(adView, 480, 800));
		// Sets the zoom so a 480 by 800 design fits the screen; see getScale.
		adView.setInitialScale(getScale(adView, 480, 800));
		adView.getSettings().setJavaScriptEnabled(true);
        adView.getSettings().setSupportZoom(true);
        adView.getSettings().setBuiltInZoomControls(false);
        adView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adView.setWebViewClient(new WebViewClient() {
			// don't load links inside application
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation from the ad goes to an external viewer, and the WebView itself
				// never follows it.
				Log.d(TAG, "AdView attempting to direct to " + url);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(url));
				// When no app can open the URL the exception is swallowed and the ad still closes.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				
				adLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				adView.loadUrl("about:blank");
				return true;
			}
		});
		
		String adUrl;
		if (isWelcome) {
			adUrl = AdUtils.getWelcomeInterstitialAdUrl(adView);
		} else {
			adUrl = AdUtils.getInterstitialAdUrl(adView);
		}
		
		Log.d(TAG, "Ad URL: " + adUrl);
		
		String html = AdUtils.getAdHtml(adUrl);
		
		Log.d(TAG, "Ad HTML: " + html);
		
		// A null result, a page referencing empty.gif or an empty body counts as no ad, and the
		// layout stays hidden.
		if (html != null && !html.contains("empty.gif") && !html.contains("<body></body>")) {
			Log.d(TAG, "We have a valid ad");
			// The ad URL is both base and history URL, so relative links in the fetched HTML
			// resolve against it.
			adView.loadDataWithBaseURL(adUrl, html, "text/html", "UTF-8", adUrl);
			adLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the initial WebView scale as a whole percentage, the smaller of the width and height
	 * ratios so the picture fits both ways. Example: a 480 by 800 medium-density display gives
	 * width 100 and height (800 - 25) / 800 * 100 = 96.875, so 96 is returned.
	 */
	private int getScale(WebView webView, int picWidth, int picHeight) {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);

		// Starts from the medium value, so any density other than low or high falls back to it.
		int titleHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
        switch (displaymetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
            	titleHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                break;
            case DisplayMetrics.DENSITY_LOW:
            	titleHeight = LOW_DPI_STATUS_BAR_HEIGHT;
                break;
        }
		
		Log.d(TAG, "web: " + webView.getWidth() + " " + webView.getHeight());
		Log.d(TAG, "display: " + display.getWidth() + " " + display.getHeight());
		
		// Uses the full display size; the WebView's own size is only logged.
		Double widthScale = new Double(display.getWidth()) / new Double(picWidth);
		widthScale *= 100.0D;
		Log.d(TAG, "Width scale: " + widthScale);
		
		Double heightScale = new Double(display.getHeight() - titleHeight) / new Double(picHeight);
		heightScale *= 100.0D;
		Log.d(TAG, "Height scale: " + heightScale);
		
		// intValue truncates rather than rounds.
		if (heightScale.doubleValue() < widthScale.doubleValue()) 
			return heightScale.intValue();
		else
			return widthScale.intValue();
	}
}
