/*
 * Shows a list of videos read through the Brightcove read API, ten per page and newest first. The
 * list has a last row whose button loads the next page, and the activity also offers a category
 * filter and a text search. Loads run on background threads through the viewVideos runnable, which
 * calls getVideos or getFilteredVideos. These append to the shared videos collection and then post
 * updateResults, which builds a new VideoAdapter on the UI thread, or post loadFailed. The
 * category choice is kept in shared preferences as a seven-character string of '0' and '1', one
 * character per entry of items.
 */
package com.welvonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import classes.DialogFactory;

import com.Localytics.android.LocalyticsSession;
import com.brightcove.mobile.mediaapi.BCException;
import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.ItemCollection;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.SortByTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.SortOrderTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;
import com.welvonia.api.DataProcessor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONException;

public class VideoActivity extends Activity {
	private static final String TAG = null;
	public static final String API_TOKEN = "YOUR_BRIGHTCOVE_READ_API_TOKEN";
	/**
	 * Built with API_TOKEN when the activity is constructed; onCreate attaches APILogger to it
	 * before any request.
	 */
	private final ReadAPI readAPI = new ReadAPI(API_TOKEN);
	/**
	 * The fields every request asks for, filled in onCreate before the first load thread starts.
	 */
	final EnumSet<VideoFieldEnum> videoFields = VideoFieldEnum.createEmptyEnumSet();
	/**
	 * The loaded list. Null means the next load fetches a first page instead of appending;
	 * loadDefaultData and a category choice set it back to null.
	 */
	private ItemCollection<Video> videos = null;
	/**
	 * Thumbnail bytes keyed by thumbnail URL, handed to each new VideoAdapter, which reads this
	 * same map and adds to it.
	 */
	private HashMap<String,byte[]> images = new HashMap<String,byte[]>();
	Logger APILogger = Logger.getLogger("WelvoNia Video Logger");
	private VideoAdapter m_videoAdapter = null;
	private TextView todayDate = null;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEEE, MMM dd, yyyy");
	private LocalyticsSession localyticsSession;
	/**
	 * Created while the activity is constructed, so what it runs lands on the UI thread;
	 * background loads post updateResults or loadFailed through it.
	 */
	final Handler handler = new Handler();
	/**
	 * The current load step, chosen by onCreate, loadDefaultData or a category choice; the more
	 * button runs it again for the next page.
	 */
	private Runnable viewVideos;
	public boolean filtered;
	private final String VIDEO_PREFS = "Video_prefs";
	/**
	 * Page number passed to the API: reset to 0 whenever the list starts over, and raised by one
	 * per more-button click.
	 */
	int curPage = 0;
	/**
	 * Row the list scrolls to after an update, which is the first row of a newly appended page.
	 */
	int selectionToSet = 0;
	ListView list = null;
	/**
	 * With all six tag categories, the comma-joined string built by checkFilter is
	 * 15+11+12+13+9+18 = 78 characters long.
	 */
	private static final int filter = 78; // the length of the full tag list, as 52 is in CalendarActivity
	/**
	 * Tags of the selected categories, rebuilt by checkFilter and by the category dialog, and read
	 * by the filtered load.
	 */
	private static HashSet<String> selectedTags;
	
	/**
	 * Cleared after each category choice, so the dialog is built again the next time it opens.
	 */
	private AlertDialog.Builder defaultDialogBuilder;											// holds the category dialog builder
	/**
	 * Posted by the loaders once videos holds the new list.
	 */
	final Runnable updateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};
	// After a fetch that failed: the shown list stays as it was, the progress bar stops and the
	// user is told.
	final Runnable loadFailed = new Runnable() {
		public void run() {
			((VideoGroupActivity) getParent()).stopProgressBar();
			Toast.makeText(VideoActivity.this, "Failed. Please try again.", Toast.LENGTH_LONG).show();
		}
	};
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);		
		readAPI.setLogger(APILogger);
		videoFields.add(VideoFieldEnum.ID);
		videoFields.add(VideoFieldEnum.NAME);
		videoFields.add(VideoFieldEnum.PUBLISHEDDATE);
		videoFields.add(VideoFieldEnum.THUMBNAILURL);				
		videoFields.add(VideoFieldEnum.RENDITIONS);
		videoFields.add(VideoFieldEnum.FLVURL);
		list = (ListView) findViewById(R.id.videos_lv_videos);		
		todayDate = (TextView) findViewById(R.id.videos_txt_today_date);
		todayDate.setText(dateFormat.format(new Date()));
		SharedPreferences prefs = getSharedPreferences(VIDEO_PREFS, Context.MODE_PRIVATE);
		// An absent preference, or one saved as all zeros, is replaced with "0111111", which
		// selects every category but "All".
		String filterPrefs = prefs.getString(VIDEO_PREFS, 	"0000000");		
		if(filterPrefs.equalsIgnoreCase("0000000")){
		    SharedPreferences.Editor editor = prefs.edit();
		    if(LogManager.isLoggable) Log.d(TAG, "Setting category preference");
		    editor.putString(VIDEO_PREFS, "0111111");
		    editor.commit();
		}
		// Chooses the loader from filtered, which is set below from checkFilter before the thread
		// starts.
		viewVideos = new Runnable(){
    	    public void run() {
    	    	if(!filtered){
    	    		getVideos();
    	    		if(LogManager.isLoggable) Log.d("test", "getVideos()");
    	    	}else{
    	    		getFilteredVideos(selectedTags);
    	    		if(LogManager.isLoggable) Log.d("test", "getFilteredVideos()");
    	    	}
    	    }
    	};
    	((VideoGroupActivity)getParent()).showProgressBar();
    	
    	//Start session for analytics 
		localyticsSession = new LocalyticsSession(this, getString(R.string.analytics_key));
    	localyticsSession.open();		// open the session
    	localyticsSession.upload();		// upload any data
    	
		if(LogManager.isLoggable) Log.d("test", "onCreated");
		// checkFilter also fills selectedTags, which the filtered loader reads. Example: "0100100"
		// selects Movie Trailers and TV Clips, giving "movie trailers,tv clips," of length 24, so
		// filtered becomes true.
		int curFilter = checkFilter();
		if(curFilter >0){
			if(LogManager.isLoggable) Log.d("test", Integer.toString(curFilter) + " filters");
			filtered = true;
		}else filtered = false;
		// The toast shows for any filter except the 78-character one of all six categories; an
		// unfiltered list shows no toast.
		if(curFilter != filter && curFilter !=0){
			Toast.makeText(this, "Video list is filtered.", Toast.LENGTH_SHORT).show();
		}
		// The first page loads off the UI thread, and the progress bar started above stops in
		// updateResults or loadFailed.
		Thread thread =  new Thread(null, viewVideos, "MagentoBackground");
	    thread.start();
	}
	
	/**
	 * Clears the saved categories and reloads the unfiltered list from page 0. The empty string
	 * fails checkFilter's length test, so a later onCreate also treats the list as unfiltered.
	 */
	public void loadDefaultData(){
		SharedPreferences prefs = getSharedPreferences(VIDEO_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(VIDEO_PREFS, "");
		editor.commit();
		filtered = false;
		viewVideos = new Runnable(){
    	    public void run() {
    	    	getVideos();
    	    }
    	};
		((VideoGroupActivity)getParent()).showProgressBar();
		curPage = 0;
		selectionToSet = 0;
		// Null makes getVideos fetch a first page instead of appending to the old list.
		videos = null;
		Thread thread =  new Thread(null, viewVideos, "MagentoBackground");
	    thread.start();
	}
	
	/**
	 * Returns the length of the selected categories' tags joined with trailing commas, where 0
	 * means unfiltered, and rebuilds selectedTags along the way. A string whose length differs
	 * from items.length, such as an empty one, gives 0 and no tags.
	 */
	private int checkFilter(){
		SharedPreferences prefs = getSharedPreferences(VIDEO_PREFS, Context.MODE_PRIVATE);
		String filterPrefs = prefs.getString(VIDEO_PREFS, "");
		String newFilter = "";
		selectedTags = new HashSet<String>();
		if(filterPrefs.length() != items.length)return 0;
		// "0111111" and "1111111" both select every category, so they count as unfiltered and
		// leave selectedTags empty.
		if(filterPrefs.equalsIgnoreCase("0111111") || filterPrefs.equalsIgnoreCase("1111111")){
			newFilter = "";
		}else{
			for(int x=0;x<items.length;x++){
				if(filterPrefs.charAt(x) == '1'){					
					for(String c:itemsToTags[x]){
						selectedTags.add(c);
						newFilter = newFilter + c + ",";
					}
				}
			}
		}
		
		return newFilter.length();
	}
	
	
	/**
	 * Runs on the UI thread through updateResults. Each update builds a new adapter over the
	 * current items and the shared images map.
	 */
	private void updateResultsInUi() {  
		// Back in the UI again, update the UI to reflect the videos
		m_videoAdapter = new VideoAdapter(this, R.layout.video_row, videos.getItems(), images, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The more row asks for the next page. viewVideos is whichever loader was chosen
				// last, so a filtered list stays filtered.
				curPage+=1;
				((VideoGroupActivity) getParent()).showProgressBar();
				Thread thread =  new Thread(null, viewVideos, "MagentoBackground");
	    	    thread.start();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getBaseContext(), VideoPlayerActivity.class);
				// The tapped row's video, from the list the adapter shows: videos is null while a
				// new list loads and after such a load failed. The extra "more" row sits at index
				// items.size(), after the last video.
				i.putExtra("videoId", ((Video) parent.getItemAtPosition(position)).getId());
				startActivity(i);
			}
		});
		list.setAdapter(m_videoAdapter);
		// After an append this is the old item count, which is the first row of the new page;
		// after a fresh load it is 0.
		list.setSelection(selectionToSet);
		((VideoGroupActivity) getParent()).stopProgressBar();
		m_videoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Loads the next page of all videos into videos, or the first page when videos is null.
	 * Because the method is synchronized, two background loads on this activity run one after the
	 * other, so an append always sees the list the previous load left.
	 */
	private synchronized void getVideos(){
		boolean loaded = false;
		try {
			AppStatus.videosSearched = false;
			if (videos != null) {
				// The page is appended to a copy: the shown adapter holds the old list until
				// updateResults hands it the new one on the UI thread.
				List<Video> lv = new ArrayList<Video>(videos.getItems());
				// The old count becomes the scroll target. Example: with 10 shown, page 1 returns
				// 10 more, and the list scrolls to row 10 of 20.
				selectionToSet = lv.size();
				lv.addAll(readAPI.findAllVideos(10,curPage, false, SortByTypeEnum.PUBLISH_DATE, SortOrderTypeEnum.DESC, videoFields, new HashSet<>()).getItems());
				videos.setItems(lv);
				// An empty page would leave the target past the end: 10 shown and none added gives
				// 10, which is clamped to the last row, 9.
				if(selectionToSet >= lv.size()) selectionToSet =lv.size()-1;
			}else{
				// When another load of the shared data is already running, this waits, checking
				// once a second, and then takes that load's videos and thumbnails instead of
				// fetching again.
				if(DataProcessor.getInstance().isVideoDataLoadStarted()){
					while(!DataProcessor.getInstance().isVideoDataLoaded()) {
					    try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					videos = DataProcessor.getInstance().getVideoData();
					images = DataProcessor.getInstance().getVideoImages();
				}else{
					// Marks the shared load as in progress so a concurrent caller waits instead of
					// fetching. The flag is cleared once the data is stored, or in finally when the
					// fetch failed.
					DataProcessor.getInstance().setVideoDataLoadStarted(true);
					videos = readAPI.findAllVideos(10, curPage,
							false, SortByTypeEnum.PUBLISH_DATE,
							SortOrderTypeEnum.DESC, videoFields,
							new HashSet<>());	
					// Stores the first page in DataProcessor so later waiters can take it; images
					// is then taken from DataProcessor as well.
					DataProcessor.getInstance().setVideos(videos);
					images = DataProcessor.getInstance().getVideoImages();	
					DataProcessor.getInstance().setVideoDataLoadStarted(false);
				}
			}
			// Reached only when no exception was thrown, so updateResults always sees a complete
			// list.
			handler.post(updateResults);
			loaded = true;
		} catch (UnsupportedEncodingException e) {e.printStackTrace();
		} catch (MalformedURLException e) {	e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();
		} catch (JSONException e) {e.printStackTrace();
		} catch (BCException e) {e.printStackTrace();
		} catch (URISyntaxException e) {e.printStackTrace();
		} catch (InterruptedException e) {e.printStackTrace();
		} finally {
			// Only a first page that failed leaves videos null: it no longer counts as started,
			// so a later load fetches it again instead of waiting for it.
			if (videos == null) DataProcessor.getInstance().setVideoDataLoadStarted(false);
		}
		// Any caught exception skips the two steps above the catches, which leaves loaded false.
		if (!loaded) handler.post(loadFailed);
	}
	
	/**
	 * Uses the same paging and append rule as getVideos, but asks findVideosByTags for the given
	 * tags, passing an empty set first. It skips the DataProcessor shared load, so each first page
	 * is fetched directly.
	 */
	private synchronized void getFilteredVideos(Set<String> tags){
		boolean loaded = false;
		try {
			AppStatus.videosSearched = false;
			if (videos != null) {
				List<Video> lv = new ArrayList<Video>(videos.getItems());
				selectionToSet = lv.size();
				lv.addAll(readAPI.findVideosByTags(new HashSet<String>(), tags, 10,curPage, SortByTypeEnum.PUBLISH_DATE, SortOrderTypeEnum.DESC, videoFields, new HashSet<>()).getItems());
				videos.setItems(lv);
				if(selectionToSet >= lv.size()) selectionToSet =lv.size()-1;
			}else{
				videos = readAPI.findVideosByTags(new HashSet<String>(), tags, 10,curPage, SortByTypeEnum.PUBLISH_DATE, SortOrderTypeEnum.DESC, videoFields, new HashSet<>());
			}
			handler.post(updateResults);
			loaded = true;
		} catch (UnsupportedEncodingException e) {e.printStackTrace();
		} catch (MalformedURLException e) {	e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();
		} catch (JSONException e) {e.printStackTrace();
		} catch (BCException e) {e.printStackTrace();
		} catch (URISyntaxException e) {e.printStackTrace();
		} catch (InterruptedException e) {e.printStackTrace();
		}
		if (!loaded) handler.post(loadFailed);
	}
	
	/**
	 * Replaces the list with the results for the search text and sets AppStatus.videosSearched,
	 * which both paging loaders clear.
	 */
	private void getVideosByText(String searchCriteria) {
		boolean loaded = false;
		try {
			AppStatus.videosSearched = true;
			if (videos != null) {
				List<Video> lv = new ArrayList<Video>(videos.getItems());
				// A text search replaces the current list rather than appending, and takes up to
				// 100 results from page 0. The copy keeps the shown list when the search fails.
				lv.clear();
				selectionToSet = lv.size();
				lv.addAll(readAPI.findVideosByText(searchCriteria,
						100, 0, videoFields, new HashSet<>())
						.getItems());
				videos.setItems(lv);
				if (selectionToSet >= lv.size()) selectionToSet = lv.size() - 1;
			} else {
				videos = readAPI.findVideosByText(searchCriteria, 0, null,
						videoFields, new HashSet<>());
			}
			handler.post(updateResults);
			loaded = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (BCException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!loaded) handler.post(loadFailed);
	}
	/**
	 * Item ids that onOptionsItemSelected switches on.
	 */
	final int MENU_CATEGORIES = Menu.FIRST;
	final int MENU_SEARCH = Menu.FIRST+1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(Menu.NONE, MENU_CATEGORIES, Menu.NONE, "Categories")
		.setIcon(android.R.drawable.ic_menu_camera);
		menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, "Search")
		.setIcon(android.R.drawable.ic_menu_search);
		return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(final MenuItem item){
		int id = item.getItemId();
		switch(id){
			case MENU_CATEGORIES:
				showCategoryDialog();
				break;
			case MENU_SEARCH:
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			 	 // The search dialog layout; the image button inside it starts the search.
			 	 final View layout = inflater.inflate(R.layout.video_search_dialog, (ViewGroup) findViewById(R.id.video_search_dlg_layout_root));
			 	 ImageButton finishButton = (ImageButton) layout.findViewById(R.id.video_search_dlg_btn);
			 	// The dialog is built on the parent activity, the group that hosts this one.
			 	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			 	builder.setView(layout);
			 	final AlertDialog alertDialog = builder.create();
			 	finishButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						EditText editSearchQuery = (EditText) layout.findViewById(R.id.video_search_dlg_edittext);
						String query = editSearchQuery.getText().toString().trim();
						// An empty or all-space query does nothing and leaves the dialog open.
						if (query != null && query.length()>0) {
							if(LogManager.isLoggable) Log.d("Searching query is ", query);
							alertDialog.cancel();
							// The search runs in this click handler, then posts updateResults or
							// loadFailed like the other loaders.
							getVideosByText(query);
							Log.d("dialog", "clicked");
						}
					}});
			 	alertDialog.show();
				break;
		}
		return true;
	}

	/**
	 * Parallel to itemsToTags and to the characters of the saved preference string: character x
	 * is '1' when items[x] is selected. "All" maps to no tags.
	 */
	private final CharSequence[] items =  {"All", "Movie Trailers", "Interviews", "Movie Clips","Music Videos", "TV Clips", "Behind The Scenes"};
	/**
	 * Tags to search for each entry of items, at the same index; "All" has none.
	 */
	String[][] itemsToTags = {{},{"movie trailers"},{"interviews"},{"movie clips"},{"music videos"},{"tv clips"},{"behind the scenes"}};
	/**
	 * Shows the category choices from DialogFactory, building the builder only when none is
	 * cached. A click rereads the saved string, rebuilds selectedTags and restarts the list from
	 * page 0 with either the filtered or the unfiltered loader.
	 */
	private final void showCategoryDialog(){
		// check if default dialog builder is already built.
		if (this.defaultDialogBuilder == null) {
			if (this.defaultDialogBuilder == null) {
				//Item click listener to save prefs and reload data.
				DialogInterface.OnClickListener itemClickListner = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newFilter = "";
						SharedPreferences prefs = getSharedPreferences(VIDEO_PREFS, Context.MODE_PRIVATE);
						String filterPrefs = prefs.getString(VIDEO_PREFS, "");
						selectedTags = new HashSet<String>();
						// A saved string of the wrong length adds no tags, so the list reloads
						// unfiltered.
						if(filterPrefs.length() != items.length);
						else
						for(int x=0;x<items.length;x++){
							if(filterPrefs.charAt(x) == '1'){					
								for(String c:itemsToTags[x]){
									selectedTags.add(c);
									newFilter = newFilter + c + ",";
								}
							}
						}
						// Drops the trailing comma, so "tv clips," becomes "tv clips".
						if(newFilter.length()>1)newFilter = newFilter.substring(0, newFilter.length()-1);
						defaultDialogBuilder = null;
						// The loader started below fetches a first page instead of appending to
						// the old list.
						videos = null;
						// Every category selected counts as no filter.
						if(filterPrefs.equalsIgnoreCase("0111111") || filterPrefs.equalsIgnoreCase("1111111")){
							newFilter = "";
						}
						if(newFilter.length()>0){
							viewVideos = new Runnable(){
								public void run() {
									getFilteredVideos(selectedTags);
									if(LogManager.isLoggable) Log.d("test", "runnable 270");
									filtered = true;
								}
							};
						}
						else{
							// After loading, the unfiltered choice saves "0111111", the same value
							// onCreate seeds, so the next checkFilter returns 0.
							viewVideos = new Runnable(){
								public void run() {
									getVideos();
									if(LogManager.isLoggable) Log.d("test", "runnable 278");
									SharedPreferences prefs = getSharedPreferences(VIDEO_PREFS, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = prefs.edit();
								    editor.putString(VIDEO_PREFS, "0111111");
								    editor.commit();
								    filtered = false;
								}
							};
						}
						((VideoGroupActivity)getParent()).showProgressBar();						
						curPage = 0;
						selectionToSet = 0;
					    // The new loader also becomes the one the more button runs again.
					    Thread thread =  new Thread(null, viewVideos, "MagentoBackground");
					    thread.start();
					}};
				//build the dialog
				this.defaultDialogBuilder = DialogFactory.getBuilderForItems(items, getParent(), itemClickListner, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						
					}}, VIDEO_PREFS);		
			}
		}		
		// create the dialog.
		AlertDialog dialog = this.defaultDialogBuilder.create();		
		// show the dialog.
		dialog.show();
	}
}
