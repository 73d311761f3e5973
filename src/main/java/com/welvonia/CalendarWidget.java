/*
 * Base for calendar list rows. It holds the Event that a row shows and leaves building the row's
 * view to subclasses through createView.
 */
package com.welvonia;

import android.view.LayoutInflater;
import android.view.View;

import com.welvonia.model.Event;

abstract class CalendarWidget {
    private Event event = null;

    public CalendarWidget(Event event) {
        super();
        this.event = event;
    }

    abstract View createView(LayoutInflater mInflater);

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }


}
