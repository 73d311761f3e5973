/*
 * Music-category NewsWidget whose createView and convertView each let the base class build or
 * refill the view, then hand it to customize with the music resources.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.View;

class NewsWidgetMusic extends NewsWidget {
    /*package*/ NewsWidgetMusic(String title, String author, String descriptionTitle, String description, Drawable drawable)
    {
    	super(title, author, descriptionTitle, description, drawable);
    }

    @Override
    public View createView(View view)
    {
    	final View v = super.createView(view);
    	customize(v, R.color.tab_music, R.drawable.border_music, R.drawable.cat_button_03, R.drawable.news_music);
    	return v;
    }
    
	@Override
	public View convertView(View view) {
		final View v = super.convertView(view);
		// Repeated here so that a recycled row gets the same music resources as a newly created
		// one.
		customize(v, R.color.tab_music, R.drawable.border_music, R.drawable.cat_button_03, R.drawable.news_music);
		return v;
	}
}
