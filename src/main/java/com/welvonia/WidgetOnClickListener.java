/*
 * Turns a view click into onWidgetClick with the position stored as the view's tag; subclasses
 * decide what a widget click does.
 */
package com.welvonia;

import android.view.View;

/**
 * Click listener of the calendar widgets. CalendarWidgetPlacer tags each widget's view with its
 * index in the widget list, and a click hands that index to onWidgetClick.
 */
public abstract class WidgetOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// The tag must be an Integer; it is unboxed to the int position.
		onWidgetClick(v, (Integer) v.getTag());
	}

	public abstract void onWidgetClick(View v, int position);
}
