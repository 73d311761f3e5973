/*
 * Full calendar row variant that builds the shared row, then customizes it with the border_movies
 * background, the cat_button_02 tab image (also used by the DVD row) and the calendar_movies
 * fallback thumbnail.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetFullMovies extends CalendarWidgetFull {
    CalendarWidgetFullMovies(String title, String descriptionTitle, String description, Drawable drawable, Event event) {
    	super(title, descriptionTitle, description, drawable, event);
   }

   @Override
   public View createView(LayoutInflater mInflater) {
       View v = super.createView(mInflater);
       customize(v, R.drawable.border_movies, R.drawable.cat_button_02, R.drawable.calendar_movies);
       return v;
   }
}
