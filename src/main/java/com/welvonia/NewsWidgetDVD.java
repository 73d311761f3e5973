/*
 * NewsWidget variant for DVD entries: after the base binding in either createView or convertView,
 * it calls customize with the DVD tab colour, the border_dvd background, cat_button_02 as the
 * title image and news_dvd as the placeholder.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * News widget for DVD
 * 
 *
 */
class NewsWidgetDVD extends NewsWidget {

	NewsWidgetDVD(String title, String author, String descriptionTitle, String description, Drawable drawable) {
		super(title, author, descriptionTitle, description, drawable);
	}
	
	@Override
	public View createView(View view) {
		
		View v = super.createView(view);
		customize(v, R.color.tab_dvd, R.drawable.border_dvd, R.drawable.cat_button_02, R.drawable.news_dvd);
		
		return v;
	}
	
	@Override
	public View convertView(View view) {
		View v = super.convertView(view);
		customize(v, R.color.tab_dvd, R.drawable.border_dvd, R.drawable.cat_button_02, R.drawable.news_dvd);
		return v;
	}
}
