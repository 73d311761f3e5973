/*
 * Full-width calendar widget for TV events. It builds the view from CalendarWidgetFull, then
 * passes the TV border, the cat_button_05 tab image and the calendar_tv thumbnail to the inherited
 * customize step.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetFullTV extends CalendarWidgetFull
{

	CalendarWidgetFullTV(String title, String descriptionTitle, String description, Drawable drawable,Event event)
	{
		super(title, descriptionTitle, description, drawable,event);
	}
	
	public View createView(LayoutInflater mInflater)
	{
		View v=super.createView(mInflater);
		customize(v, R.drawable.border_tv, R.drawable.cat_button_05, R.drawable.calendar_tv);
		return v;
	}
}
