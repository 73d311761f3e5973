/*
 * Adapts a list of videos to rows that show a title, a publish date and a thumbnail, plus one
 * extra last row whose button runs the listener given by the caller. Thumbnails are kept in a map
 * keyed by thumbnail URL. When a row's thumbnail is missing from the map, it is loaded with
 * Utils.loadBitmapBytes while the row is built and then stored, so later rows with that URL reuse
 * the bytes. One constructor loads every thumbnail up front; the other uses the caller's map, so
 * bytes added here end up in that map.
 */
package com.welvonia;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brightcove.mobile.mediaapi.model.Video;
import com.welvonia.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoAdapter extends ArrayAdapter {
	private static final String TAG = "VideoAdapter";
	private final List<Video> items;

	private HashMap<String,byte[]> images = new HashMap<String,byte[]>();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
	private View.OnClickListener moreButton;
	
	/**
	 * Loads each distinct thumbnail URL once during construction, before any row is drawn.
	 */
	public VideoAdapter(Context context, int textViewResourceId,
			List<Video> items, View.OnClickListener moreButton) {
		super(context, textViewResourceId, items);
		this.items = items;
		for(int x=0;x<this.items.size();x++){
			Video videoItem  = items.get(x);
			if (!images.containsKey(videoItem.getThumbnailUrl())) {
				if(LogManager.isLoggable) Log.d("pre-loading image for the URL",videoItem.getThumbnailUrl());
				images.put(videoItem.getThumbnailUrl(),Utils.loadBitmapBytes(videoItem.getThumbnailUrl(),""));
			}
		}
		this.moreButton = moreButton;
	}
	
	public VideoAdapter(Context context, int textViewResourceId,
			List<Video> items, HashMap<String,byte[]> videoImages, View.OnClickListener moreButton){
		super(context, textViewResourceId, items);
		this.items = items;
		// Keeps a reference to the caller's map itself, so rows built here add to it.
		images = videoImages;
		this.moreButton =moreButton;
	}
	
	@Override
	public int getCount(){
		// One more than the number of videos, for the more row at index items.size().
		return super.getCount()+1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(position != items.size()){
			// A recycled more row has the wrong layout for a video, so a new video row is inflated
			// in its place.
			if (v == null || v.getId() == R.id.video_row_more_ll) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.video_row, null);
			}
			Video videoItem = items.get(position);
			if (videoItem != null) {
				TextView txtTitle = (TextView) v
						.findViewById(R.id.video_row_txt_title);
				TextView publishedDate = (TextView) v
						.findViewById(R.id.video_row_txt_date);
				if (txtTitle != null)
					txtTitle.setText(videoItem.getName());
				if (publishedDate != null) {
					Date pubDate = videoItem.getPublishedDate();
					publishedDate.setText(dateFormat.format(pubDate));
				}
				if (videoItem.getThumbnailUrl() != null) {
					if (images.containsKey(videoItem.getThumbnailUrl())) {
						if(LogManager.isLoggable) Log.d("found the existing image for the URL",videoItem.getThumbnailUrl());
						ImageView iv = (ImageView) v
								.findViewById(R.id.video_row_img_thumb);
						iv.setImageDrawable(Utils.getImageFromByteArray(images.get(videoItem.getThumbnailUrl())));
					} else {
						if(LogManager.isLoggable) Log.d(TAG, "did not find an existing image so pulling from the web");
						byte[] videoImage= Utils.loadBitmapBytes(videoItem.getThumbnailUrl(), "");
						ImageView iv = (ImageView) v
								.findViewById(R.id.video_row_img_thumb);
						iv.setImageDrawable(Utils.getImageFromByteArray(videoImage));
						images.put(videoItem.getThumbnailUrl(),videoImage);
					}
				}
			}
		}else{
			// The more row is inflated anew each time, and its button gets moreButton.
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.video_row_more, null);
			Button btn = (Button) v.findViewById(R.id.video_btn_more);
			btn.setOnClickListener(moreButton);
		}
		return v;
	}
}
