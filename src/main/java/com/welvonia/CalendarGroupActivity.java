/*
 * Tab group host whose creation starts CalendarActivity as its first child activity, under the id
 * "CalendarActivity".
 */
package com.welvonia;

import android.content.Intent;
import android.os.Bundle;

public class CalendarGroupActivity extends TabGroupActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        startChildActivity("CalendarActivity",new Intent(this, CalendarActivity.class));

    }
}
