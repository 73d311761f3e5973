/*
 * Plays one video full-screen. onCreate sets up a window with no title and no status bar and finds
 * the player view. playVideo then looks the video up by the "videoId" extra through the media read
 * API, loads and starts it, and starts CheckVideoStatus. onConfigurationChanged calls playVideo
 * again only when nothing is playing. Lookup or playback failures are logged and shown as a toast.
 */
package com.welvonia;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brightcove.mobile.android.BCPlayerView;
import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Video;

import java.util.logging.Logger;

public class VideoPlayerActivity extends Activity {

	BCPlayerView player;
	private static final String TAG = "Player";
	/**
	 * Intent extra key under which callers put the long video id.
	 */
	public static final String VIDEO_ID = "videoId";

	  /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     	
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	  	// Hides the status bar; like the no-title request, this must come before setContentView.
	  	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  
	    setContentView(R.layout.player);
	    
	    //The BCPlayerView object is used to show the video to the user.
	    player = (BCPlayerView) findViewById(R.id.player2);
	    
	    playVideo();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.v(TAG, "onConfigurationChanged()");
		
		if (LogManager.isLoggable)
			Log.d(TAG, "Player isPlaying? " + player.isPlaying());

		// The manifest keeps this screen and its player through a rotation, so a playing video
		// plays on; the video is looked up and loaded again only when none is playing.
		if (!player.isPlaying()) playVideo();
    }

	private void playVideo()
	{
	    // findViewById returns null when the layout has no player2 view.
	    if (player == null) {
	    	Log.e("BCPlaybackTester.playVideo", "No player found.  Giving up.");
	    	return;
	    }

 		// When the intent has no videoId, Long.MAX_VALUE is used as the id for the lookup.
 		Long videoId = getIntent().getLongExtra(VIDEO_ID, Long.MAX_VALUE);
 		
		Logger log = Logger.getLogger ("BCAndroidAPILogger");
		
		// the ReadAPI class is used to make media api calls
		ReadAPI readAPI = new ReadAPI(getString(R.string.brightcove_api_token));
		
		readAPI.setLogger (log);
		
		try {
			// Called from onCreate or onConfigurationChanged, so the lookup runs on the UI thread.
			Video video = readAPI.findVideoById (videoId, null, null);
			
			if (video != null) {			
				player.load (video);

				player.start();
				// closes this screen when playback reaches the end
				new CheckVideoStatus(this).execute();
			} else {
				// A null result leaves the player idle and is only logged.
				Log.e("BCPlaybackTester.playVideo", "No video found for id: " + videoId);
			}
			
		} catch (Exception e) {
			// Any failure in the lookup or playback is logged and the user is told.
			Log.e (TAG, "error in temp code", e);
			Toast.makeText(this, "Failed. Please try again.", Toast.LENGTH_LONG).show();
		}
	}
}
