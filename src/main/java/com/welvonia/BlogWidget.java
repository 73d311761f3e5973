/*
 * Holds one blog row's title, description, thumbnail and layout resource, and fills a row view
 * from them. createView inflates a new view from the layout, while convertView refills a recycled
 * one. Both strip HTML tags from the texts and fall back to the news_tv image when there is no
 * drawable.
 */
package com.welvonia;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonia.util.StringUtils;

class BlogWidget {
    protected final String title;
    protected final Drawable drawable;
    protected final String description;
    /**
     * The layout must contain the title and thumbnail views; only the details view may be left
     * out.
     */
    protected final int layoutResource;

    BlogWidget(String title, String description, Drawable drawable, int layoutResource) {
        super();
        this.title = title;
        this.drawable = drawable;
        this.description = description;
        this.layoutResource = layoutResource;
    }

    public View createView(LayoutInflater mInflater) {
        View v = mInflater.inflate(layoutResource, null);
        TextView tv = (TextView) v.findViewById(R.id.blog_row_txt_title);
        tv.setText(StringUtils.removeHtmlTag(title));

        tv = (TextView) v.findViewById(R.id.blog_row_txt_details);

        //the details view is optional in the layout
        if (tv != null) {
            tv.setText(StringUtils.removeHtmlTag(description));
        }

        ImageView iv = (ImageView) v.findViewById(R.id.blog_row_img_thumb);
        if (drawable != null) {
            iv.setImageDrawable(drawable);
        } else {
            iv.setImageResource(R.drawable.news_tv);
        }

        return v;
    }

    /**
     * Sets the same fields that createView sets, so a view recycled from another row of the same
     * layout shows only this widget's data.
     */
    public void convertView(View view) {
        TextView tv = (TextView) view.findViewById(R.id.blog_row_txt_title);
        tv.setText(StringUtils.removeHtmlTag(title));

        tv = (TextView) view.findViewById(R.id.blog_row_txt_details);

        //the details view is optional in the layout
        if (tv != null) {
            tv.setText(StringUtils.removeHtmlTag(description));
        }

        ImageView iv = (ImageView) view.findViewById(R.id.blog_row_img_thumb);
        if (drawable != null) {
            iv.setImageDrawable(drawable);
        } else {
            iv.setImageResource(R.drawable.news_tv);
        }
    }

}
