/*
 * NewsWidget variant for Local entries: after the base binding in either createView or
 * convertView, it calls customize with the local tab colour, the border_local background,
 * cat_button_04 as the title image and news_local as the placeholder.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * News widget for zanr Local
 * 
 *
 */
class NewsWidgetLocal extends NewsWidget {
	
	NewsWidgetLocal(String title, String author, String descriptionTitle, String description, Drawable drawable) {
		super(title, author, descriptionTitle, description, drawable);
	}
	
	@Override
	public View createView(View view) {
		
		View v = super.createView(view);
		customize(v, R.color.tab_local, R.drawable.border_local, R.drawable.cat_button_04, R.drawable.news_local);
		
		return v;
	}
	
	@Override
	public View convertView(View view) {
		View v = super.convertView(view);
		customize(v, R.color.tab_local, R.drawable.border_local, R.drawable.cat_button_04, R.drawable.news_local);
		return v;
	}
}
