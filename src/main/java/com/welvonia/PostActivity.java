/*
 * Shows the latest posts of one blog passed in the launching intent. onCreate starts the LoadPosts
 * background task, which fetches posts with LatestPostsMethod and then, back on the UI thread,
 * calls latestPostsMethodCompleted on this activity. That method wraps each post in a BlogWidget
 * row and binds the rows to the list through PostListAdapter. Tapping a row opens PostDetails as a
 * child activity of the hosting TabGroupActivity, which also shows and hides the progress bar
 * around the load. A LocalyticsSession is opened in onCreate and onResume and closed in onPause.
 */
package com.welvonia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.Localytics.android.LocalyticsSession;
import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.LatestPostsMethod;
import com.welvonia.api.methods.LatestPostsMethodListener;
import com.welvonia.model.Blog;
import com.welvonia.model.Post;
import com.welvonia.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class PostActivity extends Activity implements LatestPostsMethodListener {
	private static final String TAG = "PostActivity";
	/**
	 * Raw result of the last load, read by the click listener; it is null before the load finishes
	 * or after it failed.
	 */
	private Post[] posts;
	private LocalyticsSession localyticsSession;
	/**
	 * Rows shown by the list, cleared and refilled on each completed load and handed to the
	 * adapter.
	 */
	final ArrayList<BlogWidget> postList = new ArrayList<BlogWidget>();
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps this activity from showing an options menu.
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        if (LogManager.isLoggable)
        	Log.d(TAG, "onCreate");
        setContentView(R.layout.post);
        
        // Requires the intent extras to hold a Blog under "blogObject"; without them this line
        // fails before anything loads.
        final Blog blog = (Blog) getIntent().getExtras().get("blogObject");

		// The parent is passed as context rather than this activity because LoadPosts casts it to
		// TabGroupActivity for the progress bar, so this activity must run inside one.
		new LoadPosts(this.getParent(), this, blog.getPermalink()).execute(null, null, null);
		
		// first set the blog image
		final ImageView blogImage = (ImageView) findViewById(R.id.img_post_blog);
		blogImage.setImageDrawable(Utils.loadBitmap(blog.getPhotoURL(), ""));
		
		StaticImage.blogUrl = blog.getPhotoURL();
		
		localyticsSession = new LocalyticsSession(this.getApplicationContext(), this.getString(R.string.analytics_key));
		localyticsSession.open();
		localyticsSession.upload();
    }
	
    @Override
    public void onResume()
    {
        if (LogManager.isLoggable)
            Log.d(TAG, "onResume");
        
        super.onResume();
        // Reopens the session that onPause closed.
        localyticsSession.open();
    }
    
	/**
	 * Called on the UI thread from LoadPosts.onPostExecute; a null result, as after any caught API
	 * or network error, leaves the list empty.
	 */
	public void latestPostsMethodCompleted(Post[] result) {
		postList.clear();

        if (LogManager.isLoggable)
        	Log.d(TAG, "LatesPostsMethods called");
		
		if (result == null) {
	        if (LogManager.isLoggable)
	        	Log.d(TAG, "There are no posts");
		} else {
			for (Post post : result) {
				// Null entries are skipped and get no row.
				if (post == null)
					continue;
				Drawable thumb = Utils.loadBitmap(post.getPhotoURL(), "headline_listing");
				if (LogManager.isLoggable)
					Log.d(TAG, post.getName() + " : " + post.getDescription());
				BlogWidget widgy = new BlogWidget(post.getName(), post.getDescription(), thumb, R.layout.post_row);
				postList.add(widgy);
			}
		}

		posts = result; 
		
		final PostListAdapter postListAdapter = new PostListAdapter(this, 
				android.R.layout.simple_list_item_1, postList);
		final ListView postListView = (ListView) findViewById(R.id.blog_list);
		postListView.setAdapter(postListAdapter);
		postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				if (LogManager.isLoggable)
					Log.d(TAG, "Post clicked");

				final Intent postDetailIntent = new Intent(getParent(), PostDetails.class);
				postDetailIntent.putExtra("post", posts[pos]);
				((TabGroupActivity)getParent()).startChildActivity("PostDetails", postDetailIntent);
			}});
	}

	public void onPause() {
		localyticsSession.close();
		super.onPause();
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, which makes the
	 * network call.
	 */
	class LoadPosts extends AsyncTask<Void, Void, Void> {
		private static final String TAG = "LoadPosts";
		/**
		 * Separate from the activity's posts field; it stays null if the call throws.
		 */
		private Post[] posts;

		final private Context context;
		final private LatestPostsMethodListener listener;
		private final String blogID;
		
		LoadPosts(Context context, LatestPostsMethodListener listener, String blogID) {
			this.context = context;
			this.listener = listener;
			this.blogID = blogID;
		}

		@Override
		protected void onPostExecute(Void v) {
			// The listener is told before the progress bar stops, and it receives null on failure.
			listener.latestPostsMethodCompleted(posts);
			((TabGroupActivity)context).stopProgressBar();
			super.onPostExecute(v);
		}

		@Override
		protected void onPreExecute() {
			((TabGroupActivity)context).showProgressBar();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			final LatestPostsMethod latestPostsMethod = new LatestPostsMethod(blogID);
			// Each API failure is only printed, so the task still completes and reports null
			// posts.
			try {
				posts = latestPostsMethod.execute();
				if (LogManager.isLoggable)
					Log.d(TAG, "LatestPostsMethod finished");
			} catch (ApiError e) {
				e.printStackTrace();
			} catch (ApiResponseParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ApiHttpException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}

	class PostListAdapter extends ArrayAdapter<BlogWidget> {
		private static final String TAG = "PostListAdapter";
		private final ArrayList<BlogWidget> mItems;
		private final LayoutInflater mInflater;

		public PostListAdapter(Context context, int textViewResourceId,
				ArrayList<BlogWidget> items) {
			super(context, textViewResourceId, items);
			mItems = items;
			mInflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * When no recycled view is given, the widget inflates a new row; otherwise the widget
		 * refills the recycled view, and that same view is returned.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
	    	BlogWidget item = mItems.get(position);
	    	if (convertView == null) {
	    		convertView = item.createView(mInflater);
	    	} else {
	    		item.convertView(convertView);
	    	}
	    	
	    	return convertView;
		}
		
	}
}
