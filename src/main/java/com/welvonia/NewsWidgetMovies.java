/*
 * NewsWidget variant for Movies entries: after the base binding in either createView or
 * convertView, it calls customize with the movies tab colour and border, cat_button_02 as the
 * title image (also used for DVD) and news_movies as the placeholder.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * News widget for zanr Movies
 * 
 *
 */
class NewsWidgetMovies extends NewsWidget {
	
	NewsWidgetMovies(String title, String author, String descriptionTitle, String description, Drawable drawable) {
		super(title, author, descriptionTitle, description, drawable);
	}
	
	@Override
	public View createView(View view) {
		
		View v = super.createView(view);
		customize(v, R.color.tab_movies, R.drawable.border_movies, R.drawable.cat_button_02, R.drawable.news_movies);
		
		return v;
	}
	
	@Override
	public View convertView(View view) {
		View v = super.convertView(view);
		customize(v, R.color.tab_movies, R.drawable.border_movies, R.drawable.cat_button_02, R.drawable.news_movies);
		return v;
	}
}
