/*
 * Sports-category NewsWidget whose createView and convertView each let the base class build or
 * refill the view, then hand it to customize with the sports resources.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.View;

class NewsWidgetSports extends NewsWidget {
    /*package*/ NewsWidgetSports(String title, String author, String descriptionTitle, String description, Drawable drawable)
    {
    	super(title, author, descriptionTitle, description, drawable);
    }

    @Override
    public View createView(View view)
    {
    	final View v = super.createView(view);
    	customize(v, R.color.tab_sports, R.drawable.border_sports, R.drawable.cat_button_07, R.drawable.news_sports);
    	return v;
    }
    
	@Override
	public View convertView(View view) {
		final View v = super.convertView(view);
		// Repeated here so that a recycled row gets the same sports resources as a newly created
		// one.
		customize(v, R.color.tab_sports, R.drawable.border_sports, R.drawable.cat_button_07, R.drawable.news_sports);
		return v;
	}
}
