/*
 * Full calendar row variant that builds the shared row, then customizes it with the border_dvd
 * background, the cat_button_02 tab image and the calendar_dvd fallback thumbnail.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetFullDVD extends CalendarWidgetFull {
    CalendarWidgetFullDVD(String title, String descriptionTitle, String description, Drawable drawable, Event event) {
    	super(title, descriptionTitle, description, drawable, event);
   }

   @Override
   public View createView(LayoutInflater mInflater) {
       View v = super.createView(mInflater);
       customize(v, R.drawable.border_dvd, R.drawable.cat_button_02, R.drawable.calendar_dvd);
       return v;
   }
}
