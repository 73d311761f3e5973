/*
 * Half-width calendar row for movies. After the parent builds the view, it applies the movies
 * border, the cat_button_02 tab image and the calendar_movies fallback thumbnail through
 * customize.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetHalfMovies extends CalendarWidgetHalf
{

	CalendarWidgetHalfMovies(String title, Drawable drawable, String bottomText,Event event)
	{
		super(title, drawable, bottomText,event);
	}

	public View createView(LayoutInflater mInflater)
	{
		View v=super.createView(mInflater);
		customize(v, R.drawable.border_movies, R.drawable.cat_button_02, R.drawable.calendar_movies);
		return v;
	}

}
