/*
 * A tab group activity that, on creation, starts NewsActivity as its first child under the id
 * "NewsActivity".
 */
package com.welvonia;

import android.content.Intent;
import android.os.Bundle;

public class NewsGroupActivity extends TabGroupActivity
{
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        startChildActivity("NewsActivity", new Intent(this, NewsActivity.class));
    }
    
}
