/*
 * Full calendar row variant that builds the shared row, then customizes it with the border_local
 * background, the cat_button_04 tab image and the calendar_local fallback thumbnail.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

class CalendarWidgetFullLocal extends CalendarWidgetFull {
    CalendarWidgetFullLocal(String title, String descriptionTitle, String description, Drawable drawable, Event event) {
    	super(title, descriptionTitle, description, drawable, event);
   }

   @Override
   public View createView(LayoutInflater mInflater) {
       View v = super.createView(mInflater);
       customize(v, R.drawable.border_local, R.drawable.cat_button_04, R.drawable.calendar_local);
       return v;
   }
}
