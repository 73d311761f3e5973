/*
 * Full-width calendar widget for sports events. It builds the view from CalendarWidgetFull, then
 * passes the sports border, the cat_button_07 tab image and the calendar_sports thumbnail to the
 * inherited customize step.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetFullSports extends CalendarWidgetFull
{
	CalendarWidgetFullSports(String title, String descriptionTitle, String description, Drawable drawable,Event event)
	{
		super(title, descriptionTitle, description, drawable,event);
	}
	
	public View createView(LayoutInflater mInflater)
	{
		View v=super.createView(mInflater);
		customize(v, R.drawable.border_sports, R.drawable.cat_button_07, R.drawable.calendar_sports);
		return v;
	}

}
