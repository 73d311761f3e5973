/*
 * Hosts a stack of child activities inside one tab, using the LocalActivityManager from
 * ActivityGroup, and keeps their ids in mIdList with the newest last. startChildActivity starts a
 * child, pushes its id, shows the child's window and refreshes the parent's ad banner. Back is
 * handled on key up by onBackPressed, which finishes the top child. That finish reaches
 * finishFromChild, which destroys the child, pops its id and shows the previous child again.
 */
package com.welvonia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvonia.util.AdUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Stacks activities started by the main application
 * 
 */
public class TabGroupActivity extends ActivityGroup {
	private static final String TAG = "TabGroupActivity";
	
	/**
	 * Ids of started children in start order; the last entry is on screen, and the first is never
	 * popped, since finishing it finishes the whole group.
	 */
	public ArrayList<String> mIdList;
	
	private ProgressDialog m_ProgressDialog = null;

	public TabGroupActivity() {
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (mIdList == null)
			mIdList = new ArrayList<String>();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return getCurrentActivity().onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return getCurrentActivity().onOptionsItemSelected(item);
	}
	
	public void showProgressBar()
	{
		// The field holds only the latest dialog, which is the one stopProgressBar dismisses; back
		// or a touch outside also cancels it.
		m_ProgressDialog = ProgressDialog.show(this, "Please wait...",
				"Retrieving data...", true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setCanceledOnTouchOutside(true);
	}
		
	/**
	 * Does nothing before showProgressBar, since the dialog field starts null.
	 */
	public void stopProgressBar()
	{
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finishFromChild(android.app.Activity)
	 */
	@Override
	public void finishFromChild(Activity child)
	{
		LocalActivityManager manager = getLocalActivityManager();
		// Below 1 only the root child (or none) is left, so the group finishes; e.g. ids [A, B, C]
		// give index 2, C is destroyed, and B is shown again.
		int index = mIdList.size()-1;
		if (index < 1) {
			finish();
		} else {
			String id = mIdList.get(index);
			if (manager != null) {
				manager.destroyActivity(id, false);
				// remove the destroyed activity's record from the manager's private bookkeeping
				try {
					Field field = LocalActivityManager.class.getDeclaredField("mActivities");
					if (field != null) {
						field.setAccessible(true);
						@SuppressWarnings("unchecked")
						Map<String,Object> mActivities = (Map<String, Object>) field.get(manager);
						if (mActivities != null) {
							mActivities.remove(id);
						}
					}
					field = LocalActivityManager.class.getDeclaredField("mActivityArray");
					if (field != null) {
						field.setAccessible(true);
						@SuppressWarnings("unchecked")
						ArrayList<Object> mActivityArray = (ArrayList<Object>) field.get(manager);
						if (mActivityArray != null) {
							// Records are matched by their private id field; breaking right after
							// the removal stops the for-each before its iterator advances, which
							// on an ArrayList would throw ConcurrentModificationException.
							for (Object record : mActivityArray) {
								Field idField = record.getClass().getDeclaredField("id");
								if (idField != null) {
									idField.setAccessible(true);
									String _id = (String) idField.get(record);
									if (id.equals(_id)) {
										mActivityArray.remove(record);
										break;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			mIdList.remove(index);
			index--;
			String lastId = mIdList.get(index);
			// The previous child is restarted with its own intent, and its window becomes this
			// group's content again.
			Intent lastIntent = manager.getActivity(lastId).getIntent();
			Window newWindow = manager.startActivity(lastId, lastIntent);
			setContentView(newWindow.getDecorView());
		}
	}

	public void startChildActivity(String Id, Intent intent) {
		WelvoNiaApplication app = (WelvoNiaApplication)  getApplication();
		// Every child start counts as a click; when the application says so, the hosting
		// MainActivity shows an interstitial first.
		app.addClick();
		if(app.shouldShowInterstitialAd()){
			 MainActivity main = (MainActivity) getParent();
			 main.showInterstitialAd(false);
		}
		
		Window window = getLocalActivityManager().startActivity(Id, intent);
		if(window != null) {
			// don't keep adding duplicates of the first activity
			if((mIdList.size() != 1 || !mIdList.get(0).equals(Id)))
				mIdList.add(Id);
			
			setContentView(window.getDecorView());
			
			WebView adView = (WebView)getParent().findViewById(R.id.ad_banner);
			if(adView != null){
				adView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				adView.setHorizontalScrollBarEnabled(false);
				adView.setVerticalScrollBarEnabled(false);
				adView.getSettings().setJavaScriptEnabled(true); 
				adView.getSettings().setSupportZoom(true);
				adView.getSettings().setBuiltInZoomControls(false);
				adView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				
				adView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						Log.d(TAG, "AdView attempting to direct to " + url);
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							// Links open in whatever app handles the URL; returning true stops the
							// banner navigating itself, and a URL no app handles is dropped.
							startActivity(i);
						} catch (ActivityNotFoundException e) {
						}
						return true;
					}
				});
				
				String url = AdUtils.getBannerAdUrl(adView);
				Log.d(TAG, "Ad URL: " + url);
				String html = AdUtils.getAdHtml(url);
				Log.d(TAG, "Ad HTML: " + html);
				
				if(html != null){
					// Either marker counts as no ad, so the banner is hidden; a null html leaves
					// its visibility unchanged.
					if(html.contains("empty.gif") || html.contains("<body></body>")) {
						Log.d(TAG, "We do not have a valid ad");
						adView.setVisibility(View.GONE);
					} else {
						Log.d(TAG, "We have a valid ad");
						adView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", url);
						adView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
        // Back is consumed on key down so that onKeyUp alone acts on it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(LogManager.isLoggable){
        		Log.d(TAG, " onKeyUp KEYCODE_BACK ");
        	}
            onBackPressed();           
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);            
        }       
        return handled;
    }
	
	@Override
	public void onBackPressed() {	   
	   if(LogManager.isLoggable){
   		Log.d(TAG, " child back pressed ");
	   }
		int length = mIdList.size();
	    // With several children only the top one is finished and finishFromChild does the popping;
	    // with one left, default back handling runs.
	    if ( length > 1) {
	      Activity current = getLocalActivityManager().getActivity(mIdList.get(length-1));
	         current.finish();
	    } else {
	   	 super.onBackPressed();
	    }
	}
}
