/*
 * Half-width calendar row for video games. After the parent builds the view, it applies the games
 * border, the cat_button_02 tab image and the calendar_dvd fallback thumbnail through customize.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetHalfVideoGames extends CalendarWidgetHalf
{

	CalendarWidgetHalfVideoGames(String title, Drawable drawable, String bottomText,Event event)
	{
		super(title, drawable, bottomText,event);
	}
	public View createView(LayoutInflater mInflater)
	{
		View v=super.createView(mInflater);
		customize(v, R.drawable.border_games, R.drawable.cat_button_02, R.drawable.calendar_dvd);
		return v;
	}
}
