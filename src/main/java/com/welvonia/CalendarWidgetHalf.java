/*
 * Half-width calendar row. createView inflates the half-row layout and fills in the tab title and
 * bottom text with HTML tags stripped. It also shows the supplied drawable as the thumbnail when
 * one exists. Each subclass then calls customize on the same view to apply its category background
 * and tab image, and a fallback thumbnail when no drawable was given.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonia.model.Event;
import com.welvonia.util.StringUtils;

class CalendarWidgetHalf extends CalendarWidget
{
	protected String title;
	protected Drawable drawable;
	protected String bottomText;
	
	CalendarWidgetHalf(String title,Drawable drawable,String bottomText,Event event)
	{
		super(event);
		this.title=title;
		this.drawable=drawable;
		this.bottomText=bottomText;
	}

	public View createView(LayoutInflater mInflater)
	{
		View v = mInflater.inflate(R.layout.calendar_half_row, null);
		TextView tv=(TextView) v.findViewById(R.id.calendar_half_row_tab_txt);
		tv.setText(StringUtils.removeHtmlTag(title));

		// Without a drawable, the thumbnail is left empty here so that customize can fill it with
		// the category image.
		if(drawable!=null)
		{
			ImageView iv = (ImageView) v.findViewById(R.id.calendar_half_row_img_thumb);
			iv.setImageDrawable(drawable);
		}
		
		TextView tv1=(TextView) v.findViewById(R.id.calendar_half_row_bottomtxt);
		tv1.setText(StringUtils.removeHtmlTag(bottomText));
		return v;
	}

	/**
	 * Must run on a view returned by createView, because it looks up views that only the
	 * calendar_half_row layout contains.
	 */
	protected void customize(View v,int backgroudRes,int tabImage,int thumb)
	{
		RelativeLayout rl=(RelativeLayout) v.findViewById(R.id.calendar_half_row_top);
		rl.setBackgroundResource(backgroudRes);
		
		ImageView iv=(ImageView)v.findViewById(R.id.calendar_half_row_img_title);
		iv.setImageResource(tabImage);

		ImageView iv1=(ImageView)v.findViewById(R.id.calendar_half_row_img_thumb);
		// With no drawable, the thumbnail slot gets the category image. Otherwise the loaded
		// drawable stays, and the border resource is set behind it as the background.
		if(drawable == null)
		{
			iv1.setImageResource(thumb);
		}
		else
		{
			iv1.setBackgroundResource(backgroudRes);
		}
	}

}
