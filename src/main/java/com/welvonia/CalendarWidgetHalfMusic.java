/*
 * Half-width calendar row for music events. After the parent builds the view, it applies the music
 * border, the cat_button_03 tab image and the calendar_music fallback thumbnail through customize.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetHalfMusic extends CalendarWidgetHalf
{

	CalendarWidgetHalfMusic(String title, Drawable drawable, String bottomText,Event event)
	{
		super(title, drawable, bottomText,event);
	}
	
	public View createView(LayoutInflater mInflater)
	{
		View v=super.createView(mInflater);
		customize(v, R.drawable.border_music, R.drawable.cat_button_03, R.drawable.calendar_music);
		return v;
	}
	
}
