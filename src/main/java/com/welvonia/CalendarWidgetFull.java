/*
 * Builds a calendar_full_row view for one event from a tab title, a description title, a
 * description and an optional thumbnail, stripping HTML tags from each text. Subclasses call
 * createView and then customize, which gives the row its background, tab image and fallback
 * thumbnail.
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

class CalendarWidgetFull extends CalendarWidget {
    CalendarWidgetFull(String title, String descriptionTitle, String description, Drawable drawable, Event event) {
        super(event);
        this.title = title;
        this.drawable = drawable;
        this.descriptionTitle = descriptionTitle;
        this.description = description;
    }

    protected String title;
    protected Drawable drawable;
    protected String descriptionTitle;
    protected String description;

    @Override
    public View createView(LayoutInflater mInflater) {
        View v = mInflater.inflate(R.layout.calendar_full_row, null);
        TextView tv = (TextView) v.findViewById(R.id.calendar_full_row_tab_txt);
        tv.setText(StringUtils.removeHtmlTag(title));

        tv = (TextView) v.findViewById(R.id.calendar_full_row_txt_title);
        tv.setText(StringUtils.removeHtmlTag(descriptionTitle));

        tv = (TextView) v.findViewById(R.id.calendar_full_row_txt_details);
        tv.setText(StringUtils.removeHtmlTag(description));

        // With no drawable, the thumbnail keeps whatever the layout set until customize supplies
        // one.
        if (drawable != null) {
            ImageView iv = (ImageView) v.findViewById(R.id.calendar_full_row_img_thumb);
            iv.setImageDrawable(drawable);
        }
        return v;
    }
    /**
     * Expects a view built by createView. If a drawable was set, the thumbnail keeps it as its
     * image and gets backgroudRes behind it; otherwise thumb becomes the image.
     */
    protected void customize(View v, int backgroudRes, int tabImage, int thumb) {
   	 	RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.calendar_full_row_top);
         rl.setBackgroundResource(backgroudRes);
         ImageView iv = (ImageView) v.findViewById(R.id.calendar_full_row_img_title);
         iv.setImageResource(tabImage);
         iv = (ImageView) v.findViewById(R.id.calendar_full_row_img_thumb);
         if (drawable == null)
             iv.setImageResource(thumb);
         else
             iv.setBackgroundResource(backgroudRes);
    }
}
