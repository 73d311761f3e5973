/*
 * TV-category NewsWidget whose createView and convertView each let the base class build or refill
 * the view, then hand it to customize with the TV resources.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.View;

class NewsWidgetTV extends NewsWidget {
    /*package*/ NewsWidgetTV(String title, String author, String descriptionTitle, String description, Drawable drawable)
    {
    	super(title, author, descriptionTitle, description, drawable);
    }
    
    @Override
    public View createView(View view)
    {
    	final View v = super.createView(view);
    	customize(v, R.color.tab_tv, R.drawable.border_tv, R.drawable.cat_button_05, R.drawable.news_tv);
    	return v;
    }
    
    @Override
    public View convertView(View view)
    {
    	final View v = super.convertView(view);
    	// Repeated here so that a recycled row gets the same TV resources as a newly created one.
    	customize(v, R.color.tab_tv, R.drawable.border_tv, R.drawable.cat_button_05, R.drawable.news_tv);
    	return v;
    }
}
