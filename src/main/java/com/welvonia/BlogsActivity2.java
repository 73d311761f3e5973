/*
 * Shows the active blogs as a list and opens a blog's posts when one is tapped. Each creation runs
 * a LoadBlogs task. The task first shows the parent's progress bar. In the background it either
 * waits for a blog load already started through the DataProcessor singleton, or fetches the blogs
 * itself and stores them there. Afterwards it hands the blogs and their image bytes to
 * activeBlogsMethodCompleted and stops the progress bar. That callback builds one BlogWidget per
 * blog and binds them to the ListView. The started and loaded flags in DataProcessor let several
 * tasks share one load.
 */
package com.welvonia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Localytics.android.LocalyticsSession;
import com.welvonia.api.DataProcessor;
import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.ActiveBlogsMethod;
import com.welvonia.api.methods.ActiveBlogsMethodListener;
import com.welvonia.model.Blog;
import com.welvonia.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Blogs are loaded on every creation, also when the activity is recreated with saved state.
 */
public class BlogsActivity2 extends Activity implements ActiveBlogsMethodListener {

    private static final String TAG = "BlogsActivity2";
    /**
     * Kept in the same order the widgets were added, so a clicked list position indexes the
     * matching blog.
     */
    private Blog[] blogs;

    /**
     * Every BlogListAdapter is given this same list object. Clearing it therefore also empties the
     * data of an adapter set by an earlier callback.
     */
    final ArrayList<BlogWidget> blogList = new ArrayList<BlogWidget>();
    private LocalyticsSession localyticsSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blog);
        if (savedInstanceState != null & LogManager.isLoggable)
            Log.d(TAG, "Found saved instance state");
        // The saved state holds no blogs, so they load on every creation. The parent must be a
        // TabGroupActivity, because LoadBlogs casts its context to one. The Void arguments are
        // ignored.
        new LoadBlogs(getParent(), this).execute(new Void[]{null, null, null});
        localyticsSession = new LocalyticsSession(getApplicationContext(), getString(R.string.analytics_key));
        localyticsSession.open();
        localyticsSession.upload();

    }

    public void activeBlogsMethodCompleted(Blog[] blogs, HashMap<Blog, byte[]> blogImages) {


        blogList.clear();
        if (LogManager.isLoggable)
            Log.d(TAG, "activeBlogsMethodCompleted called");
        // LoadBlogs passes null when its own fetch failed. The method then returns with the list
        // cleared, while this.blogs and any earlier adapter stay as they were.
        if (blogs == null) {
            if (LogManager.isLoggable)
                Log.d(TAG, "There are no blogs");
            return;
        }

        for (Blog blog : blogs) {
            if (LogManager.isLoggable)
                Log.d(TAG, blog.getName() + " : " + blog.getDescription());

            BlogWidget widgy = new BlogWidget(
                    blog.getName(),
                    blog.getDescription(),
                    Utils.getImageFromByteArray(blogImages.get(blog)),
                    R.layout.blog_row);
            blogList.add(widgy);
        }

        this.blogs = blogs;

        // getView is overridden below and builds each row from its BlogWidget. So the
        // simple_list_item_1 resource given here is never inflated by this adapter.
        BlogListAdapter adapter = new BlogListAdapter(this, android.R.layout.simple_list_item_1, blogList);
        ListView lv = (ListView) findViewById(R.id.blog_list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                if (LogManager.isLoggable)
                    Log.d(TAG, "Blog clicked");
                Intent intent = new Intent(getParent(), PostActivity.class);
                // index is a list position. Because one widget is added per blog in array order,
                // it is also the index into blogs.
                intent.putExtra("blogObject", BlogsActivity2.this.blogs[index]);
                ((TabGroupActivity) getParent()).startChildActivity("PostActivity", intent);
            }

        });

    }

    class BlogListAdapter extends ArrayAdapter<BlogWidget> {
        private static final String TAG = "BlogListAdapter";
        private final ArrayList<BlogWidget> mItems;
        private final LayoutInflater mInflater;

        public BlogListAdapter(Context context, int textViewResourceId,
                               ArrayList<BlogWidget> objects) {
            super(context, textViewResourceId, objects);
            this.mItems = objects;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Every widget uses R.layout.blog_row, so a recycled view always has the ids that
            // convertView looks up.
            BlogWidget item = mItems.get(position);

            if (convertView == null) {
                convertView = item.createView(mInflater);
            } else {
                item.convertView(convertView);
            }
            return convertView;
        }

    }

    /**
     * Loads the list of blogs.
     */
    class LoadBlogs extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "LoadBlogs";
        private final Context context;
        /**
         * Written by doInBackground and read by onPostExecute. AsyncTask runs onPostExecute on the
         * UI thread after doInBackground returns, so the values are visible there.
         */
        private Blog[] blogs;
        private final ActiveBlogsMethodListener listener;
        private HashMap<Blog, byte[]> blogImages = null;

        LoadBlogs(Context context, ActiveBlogsMethodListener listener) {
            super();
            this.context = context;
            this.listener = listener;
        }

        /**
         * The list is rebuilt before the progress bar is stopped.
         */
        protected void onPostExecute(Void result) {
            listener.activeBlogsMethodCompleted(blogs, blogImages);
            //stop the progressbar
            ((TabGroupActivity) context).stopProgressBar();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            //show progressbar
            ((TabGroupActivity) context).showProgressBar();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            //if a load has already been started, wait for it instead of retrieving again
            if (DataProcessor.getInstance().isBlogsDataLoadStarted()) {
                // Polls once per second until the other task's data is marked loaded. An interrupt
                // is only printed, and the wait continues.
                while (!DataProcessor.getInstance().isBlogsDataLoaded()) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                this.blogs = DataProcessor.getInstance().getBlogsData();
                blogImages = DataProcessor.getInstance().getBlogsImages();
                return null;
            }
            // Set before the network call, so a task started meanwhile takes the waiting branch
            // instead of fetching again.
            DataProcessor.getInstance().setBlogsDataLoadStarted(true);

            ActiveBlogsMethod method = new ActiveBlogsMethod();
            // Each of the four exception types is only printed. Any failure therefore leaves blogs
            // null and reaches the check below.
            try {
                blogs = method.execute();

                DataProcessor.getInstance().setBlogs(blogs);
                blogImages = DataProcessor.getInstance().getBlogsImages();
                if (LogManager.isLoggable)
                    Log.d(TAG, "ActiveBlogsMethod finished");
            } catch (ApiError e) {
                e.printStackTrace();
            } catch (ApiResponseParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiHttpException e) {
                e.printStackTrace();
            }
            // A failed load ends loaded with no blogs, as the preload's does, so no task waits
            // forever, and no longer started, so the next load asks the server again.
            if (blogs == null) {
                DataProcessor.getInstance().setBlogs(new Blog[0]);
                DataProcessor.getInstance().setBlogsDataLoadStarted(false);
            }

            return null;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Returning false stops this activity from showing an options menu.
        return false;
    }

    @Override
    public void onPause() {
        // don't forget to close the Localytics session
        localyticsSession.close();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        localyticsSession.open();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (LogManager.isLoggable)
            Log.d(TAG, "Saving instance state");
        // onCreate only logs that saved state exists; the blogs load again either way.
        savedInstanceState.putString("Saved", "Yes");
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Overload for callers that have only the blogs. It loads each blog's photo bytes from its URL
     * on the calling thread, keyed by the Blog object, then continues through the two-argument
     * callback.
     */
    public void activeBlogsMethodCompleted(Blog[] blogs) {
        HashMap<Blog, byte[]> blogsImages = new HashMap<Blog, byte[]>();
        for (Blog blog : blogs) {
            blogsImages.put(blog, Utils.loadBitmapBytes(blog.getPhotoURL(), ""));
        }
        activeBlogsMethodCompleted(blogs, blogsImages);

    }
}
