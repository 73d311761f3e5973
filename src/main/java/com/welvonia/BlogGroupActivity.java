/*
 * Tab group host whose creation starts BlogsActivity2 as its first child activity, under the id
 * "BlogActivity".
 */
package com.welvonia;

import android.content.Intent;
import android.os.Bundle;

public class BlogGroupActivity extends TabGroupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity("BlogActivity", new Intent(this, BlogsActivity2.class));

    }
}
