/*
 * Full-width calendar widget for video games. It builds the view from CalendarWidgetFull, then
 * passes the games border, the cat_button_02 tab image and the calendar_dvd thumbnail to the
 * inherited customize step.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetFullVideoGames extends CalendarWidgetFull
{

	CalendarWidgetFullVideoGames(String title, String descriptionTitle, String description, Drawable drawable,Event event)
	{
		super(title, descriptionTitle, description, drawable,event);
	}
	
	public View createView(LayoutInflater mInflater)
	{
		View v=super.createView(mInflater);
		customize(v, R.drawable.border_games, R.drawable.cat_button_02, R.drawable.calendar_dvd);
		return v;
	}

}
