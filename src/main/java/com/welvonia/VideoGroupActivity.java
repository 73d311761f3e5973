package com.welvonia;

import android.content.Intent;
import android.os.Bundle;

/**
 * The group hosts VideoActivity as its root child, and VideoActivity casts getParent() to this
 * class.
 */
public class VideoGroupActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Start the root activity within the group
	    startChildActivity("VideoActivity", new Intent(this, VideoActivity.class));
	}

}
