/*
 * Holds one news entry's text and optional thumbnail and binds them onto a news_row view.
 * createView expects every row field to exist. convertView skips any field the given view lacks,
 * so the adapter can pass it recycled or newly inflated rows. Subclasses call either method and
 * then customize to apply their category colour, title image and thumbnail placeholder.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonia.util.StringUtils;

/**
 * News widget, shows news
 *
 */
class NewsWidget {
	
	protected Drawable drawable;
	protected String title;
	protected String author;
	protected String descriptionTitle;
	protected String description;
	
	/**
	 * News widget constructor
	 * 
	 * @param title news title
	 * @param author author of the news 
	 * @param descriptionTitle news description title
	 * @param description news description
	 * @param drawable image in news
	 */
	NewsWidget(String title, String author, String descriptionTitle, String description, Drawable drawable) {
		this.title = title;
		this.author = author;
		this.drawable=drawable;
		this.descriptionTitle = descriptionTitle;
		this.description = description;
	}
	
	/**
	 * Create news item view
	 * 
	 * @param v {@link View}
	 * @return {@link View}
	 */
	public View createView(View v) {
		
		// Each lookup is used without a null check, so v must contain every news_row field.
		TextView tabText = (TextView) v.findViewById(R.id.news_row_tab_txt);
		tabText.setText(title);
		
		TextView authorText = (TextView) v.findViewById(R.id.news_row_txt_author);
		authorText.setText(author);
		
		TextView titleText = (TextView) v.findViewById(R.id.news_row_txt_title);
		// descriptionTitle goes through StringUtils.removeHtmlTag; description is shown as given.
		titleText.setText(StringUtils.removeHtmlTag(descriptionTitle));
		
		TextView detailsText = (TextView) v.findViewById(R.id.news_row_txt_details);
		detailsText.setText(description);
		
		// With no drawable, the thumbnail is left untouched here; in the subclasses, customize
		// then sets the category placeholder.
		if (drawable != null) {
			ImageView thumbView = (ImageView) v.findViewById(R.id.news_row_img_thumb);
			thumbView.setImageDrawable(drawable);
		}
		
		return v;
	}
	
	/**
	 * Convert news item view
	 * 
	 * @param view {@link View}
	 * @return {@link View}
	 */
	public View convertView(View view) {
		
		TextView tabText = (TextView) view.findViewById(R.id.news_row_tab_txt);
		if (tabText != null) {
			tabText.setText(title);
		}
		
		TextView authorText = (TextView) view.findViewById(R.id.news_row_txt_author);
		if (authorText != null) {
			authorText.setText(author);
		}
		
		TextView titleText = (TextView) view.findViewById(R.id.news_row_txt_title);
		if (titleText != null) {
			titleText.setText(StringUtils.removeHtmlTag(descriptionTitle));
		}
		
		TextView detailsText = (TextView) view.findViewById(R.id.news_row_txt_details);
		if (detailsText != null) {
			detailsText.setText(description);
		}
		
		if (drawable != null) {
			ImageView thumbView = (ImageView) view.findViewById(R.id.news_row_img_thumb);
			if (thumbView != null) {
				thumbView.setImageDrawable(drawable);
			}
		}
		
		return view;
	}
	
	
	/**
	 * tabLineColor becomes the line image's background and tabImage the title image. The thumbnail
	 * gets the thumb placeholder when no drawable exists, or backgroudRes as its background behind
	 * a loaded drawable.
	 */
	protected void customize(View v, int tabLineColor, int backgroudRes, int tabImage, int thumb) {
			
		ImageView lineView = (ImageView) v.findViewById(R.id.news_row_img_line);
		if(lineView!=null)
			lineView.setBackgroundResource(tabLineColor);
		
		ImageView titleView = (ImageView) v.findViewById(R.id.news_row_img_title);
		if(titleView!=null)
			titleView.setImageResource(tabImage);
		
		ImageView thumbView = (ImageView) v.findViewById(R.id.news_row_img_thumb);
		if(thumbView!=null)
			if (drawable == null) {
				thumbView.setImageResource(thumb);
			} else {
				thumbView.setBackgroundResource(backgroudRes);
			}	
	}
}
