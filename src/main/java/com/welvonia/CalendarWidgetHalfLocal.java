/*
 * Half-width calendar row for local events. After the parent builds the view, it applies the local
 * border, the cat_button_04 tab image and the calendar_local fallback thumbnail through customize.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetHalfLocal extends CalendarWidgetHalf
{

	CalendarWidgetHalfLocal(String title, Drawable drawable, String bottomText,Event event)
	{
		super(title, drawable, bottomText,event);
	}
	
	public View createView(LayoutInflater mInflater)
	{
		View v=super.createView(mInflater);
		customize(v, R.drawable.border_local, R.drawable.cat_button_04, R.drawable.calendar_local);
		return v;
	}

}
