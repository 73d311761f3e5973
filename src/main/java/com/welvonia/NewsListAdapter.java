/*
 * Adapts NewsWidget items to news_row views and adds one extra last row that holds a "more"
 * button. getView treats position mItems.size() as that footer, inflates news_row_more for it and
 * attaches the supplied listener. For other positions it reuses convertView unless that view is a
 * footer, then lets the item fill it.
 */
package com.welvonia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;

/**
 * News list adapter
 */
class NewsListAdapter extends ArrayAdapter<NewsWidget> {

	private final ArrayList<NewsWidget> mItems;
	protected Drawable drawable;
	protected String title;
	protected String descriptionTitle;
	protected String description;
	
	private final View.OnClickListener moreButton;
	
	
	public NewsListAdapter(Context context, int textViewResourceId,
			ArrayList<NewsWidget> items, View.OnClickListener onClickListener) {
		super(context, textViewResourceId, items);
		mItems = items;
		moreButton = onClickListener;
	}

	@Override
	public int getCount() {
		// One more than the item count: with 10 items this returns 11, and position 10 is the
		// footer.
		return super.getCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (position != mItems.size()) {
			
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.news_row, parent, false);
			}
			else {
				// A recycled footer, whose root id is news_row_more_ll, has none of the row's
				// fields, so a fresh news_row is inflated instead.
				if(v.getId() == R.id.news_row_more_ll) {
					LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.news_row, parent, false);
				}
			}

			NewsWidget item = mItems.get(position);
			// A null item leaves the view as inflated or recycled, without binding any data.
			if (item != null) {
				v = item.convertView(v);
			}
		}
		else {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.news_row_more, parent, false);
			
			Button btn = (Button) v.findViewById(R.id.news_btn_more);
			btn.setOnClickListener(moreButton);
		}

		return v;		
	}
}
