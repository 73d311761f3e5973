/*
 * Shows a list of news stories inside a tab group, built from the static lists and thumbnail maps
 * in NewsActivityStatus. onCreate seeds the category preference, then either starts a
 * LoadNewsChannels task or, when NewsActivityStatus.inNewsActivity is set, rebuilds rows from the
 * shared primary list. The array and list forms of addNewsToList append stories and their
 * thumbnails to the shared store. addWidgetToList then turns each story with a known category into
 * a row widget in al, keeping alNews aligned with it. The options menu opens category and search
 * dialogs, and each starts a LoadNewsChannels task with the chosen filter or query.
 */
package com.welvonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.TableLayout;

import classes.DialogFactory;

import com.Localytics.android.LocalyticsSession;
import com.welvonia.api.methods.NewsSearchMethod;
import com.welvonia.model.News;
import com.welvonia.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Rows live in two parallel lists: al holds the widgets and alNews holds the story behind each. A
 * clicked row index therefore maps straight to its story.
 */
public class NewsActivity extends Activity {

	/**
	 * Shown by setNoNewsVisibility when the shared primary list is empty and hidden otherwise;
	 * onResume reloads whenever it is visible.
	 */
	public TableLayout 	NoNews;
	/**
	 * Decimal text of counter, handed to ReloadNewsCannels by the More click.
	 */
	private String counterString = "";
	private final String TAG = "NewsActivity";
	/**
	 * Row widgets in display order; the same list object is given to NewsListAdapter, so it must
	 * stay the same length as alNews.
	 */
	ArrayList<NewsWidget> al = new ArrayList<NewsWidget>();
	/** The story of each row in al, in the same order. */
	ArrayList<News> alNews = new ArrayList<News>();
	ArrayList<NewsWidget> displayedNewsWidget = new ArrayList<NewsWidget>();
	/**
	 * Comma-separated, lowercased category names built by the category dialog; empty means no
	 * filter.
	 */
	String categories = "";
	/** The query of the search that the list shows, or null; More pages the same search. */
	String query = null;
	private final String NEWS_CATEGORY_PREFS = "news-category-prefs";
	int startingPoint = 0;
	private LocalyticsSession localyticsSession;
	AlertDialog.Builder defaultDialogBuilder;

	/**
	 * Number of ten-row pages to show; it starts at 1 and each More click adds one, so onCreate
	 * copies counter * 10 stories, e.g. 20 after one click.
	 */
	public int counter = 1;

	/**
	 * Positions match the characters of the stored preference string: a '1' at index i selects
	 * items[i].
	 */
	final CharSequence[] items = {"All",
			"TV",
			"Movies",
			"Music",
			"Top Stories"};

	final int MENU_CATEGORIES = Menu.FIRST;
	final int MENU_SEARCH = Menu.FIRST + 1;

	public void onClickPerformed(final AdapterView<?> parent, final View v, final int index, final long id) {
		// A row's index is its story's index in alNews; the shared primary list also holds the
		// stories that got no row.
		final Intent newsDetailIntent = new Intent(getParent(), NewsDetails.class);
		newsDetailIntent.putExtra("newsItem", alNews.get(index));
		((TabGroupActivity) getParent()).startChildActivity("NewsDetails", newsDetailIntent);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (LogManager.isLoggable) {
			Log.d(TAG, "onStop");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (LogManager.isLoggable) {
			Log.d(TAG, "onDestroy");
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news);

		final SharedPreferences prefs = getSharedPreferences(NEWS_CATEGORY_PREFS,Context.MODE_PRIVATE);
		final String originalPrefString = prefs.getString(NEWS_CATEGORY_PREFS,"00000");

		// A missing preference reads as "00000" and is replaced by "01111", which the category
		// dialog decodes as TV, Movies, Music and Top Stories, with All unselected.
		if(originalPrefString.equalsIgnoreCase("00000")){
			final SharedPreferences.Editor editor = prefs.edit();
			if (LogManager.isLoggable) {
				Log.d(TAG,"Setting category preference");
			}
			editor.putString(NEWS_CATEGORY_PREFS, "01111");
			// commit writes synchronously, so the value is stored before anything below reads it.
			editor.commit();
		}

		NoNews = (TableLayout) findViewById(R.id.no_news_table);
		NoNews.setVisibility(View.GONE);

		// When the flag is unset, no rows are built here; the task started below is the only
		// source of data.
		if (NewsActivityStatus.inNewsActivity == false) {

			if (LogManager.isLoggable) {
				Log.d(TAG,"inNewsActivity = false");
			}

			new LoadNewsChannels(this).execute(null, null, null);	
		} else {
			if (LogManager.isLoggable) {
				Log.d(TAG,"inNewsActivity = true");
			}

			// On a fresh instance counter is 1, so this is 10.
			final int iItemsToBeCopied = counter * 10;

			final ArrayList<News> displayedNews = new ArrayList<News>();

			final HashMap<News, byte[]> displayedImageData = new HashMap<News, byte[]>();

			// Copies min(counter * 10, shared list size, 75) stories; e.g. with 40 stored and
			// counter 1, the first 10 are copied.
			for (int iCount = 0; (iCount < iItemsToBeCopied) && (iCount < getNews().size()) && (iCount < 75); iCount++ ) {
				News news = getNews().get(iCount);
				displayedNews.add(news);

				// The thumbnail may be null if the shared map has no entry for this story.
				displayedImageData.put(news, getPrimaryThumbByte().get(news));
			}

			// Both lists are cleared together so rows and stories restart aligned at index 0.
			al.clear();
			alNews.clear();

			// The form that takes thumbnails leaves the shared store untouched, so the copied
			// stories are not appended to it a second time.
			addNewsToList(displayedNews, displayedImageData);	

			final NewsListAdapter adapter = new NewsListAdapter(this,
					android.R.layout.simple_list_item_1, al,
					new View.OnClickListener() {

						@Override
						public void onClick (final View v) {
							// counter is raised before the task starts, so the first click passes
							// "2".
							counter++;

							counterString = Integer.toString(counter);

							if (LogManager.isLoggable) {
								Log.d("More Clicked Load", counterString);
							}

							new ReloadNewsCannels(NewsActivity.this,counterString).execute(null, null, null);
						}

					});

			final ListView lv = (ListView) this.findViewById(R.id.news_lv_news);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int index, long id) {

					// Passes the ListView rather than the row view; onClickPerformed only uses the
					// index.
					onClickPerformed(parent, lv, index, id);
				}
			});

		}

		final ImageButton ib = (ImageButton) this
				.findViewById(R.id.news_btn_refresh);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Starts the same unfiltered load as a first visit.
				new LoadNewsChannels(NewsActivity.this).execute(null, null, null);
			}
		});

		// Opened and uploaded on each create; onPause closes it and onResume opens it again.
		this.localyticsSession = new LocalyticsSession(this.getApplicationContext(), this.getString(R.string.analytics_key));
		this.localyticsSession.open();
		this.localyticsSession.upload();

		Log.d(TAG,"onCreated");
	}

	@Override
	public void onPause(){
		if (LogManager.isLoggable) {
			Log.d(TAG,"onPause");
		}
		this.localyticsSession.close();
		super.onPause();
	}

	@Override
	public void onResume(){		

		// Returning to an empty screen hides the empty-state table and retries the load.
		if(NoNews.getVisibility() == View.VISIBLE){

			NoNews.setVisibility(View.GONE);
			new LoadNewsChannels(this).execute(null, null, null);
		}

		if (LogManager.isLoggable) {
			Log.d(TAG,"onResume");
		}

		super.onResume();
		this.localyticsSession.open();
	}

	/**
	 * Clears the stored categories and the filtered flag, then starts an unfiltered load.
	 */
	public void loadDefaultData(){

		final SharedPreferences prefs = getSharedPreferences(NEWS_CATEGORY_PREFS,Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		// An empty string is not "00000", so onCreate leaves it in place; the category dialog
		// reads it as no categories, since its length is not five.
		editor.putString(NEWS_CATEGORY_PREFS, "");
		editor.commit();

		AppStatus.newsFiltered = false;
		categories = "";
		new LoadNewsChannels(this).execute(null, null, null);
	}

	/**
	 * A widget is added only for the category names matched below, and matching ignores case. An
	 * item with any other category, or a null category, adds no row, and so no entry in alNews.
	 * "Blu-Ray", "New DVD" and the later categories all share the movies widget.
	 */
	private void addWidgetToList (List<News> list, HashMap<News, byte[]> listThumbByteData) {
		// A null list adds nothing to either list.
		if (list != null) {
			for (News newsItem : list) {

				// The checks are separate ifs, but every name is distinct, so each story adds at
				// most one widget.
				if ("DVD".equalsIgnoreCase(newsItem.getCategory())) {
										
					al.add(new NewsWidgetDVD(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}
				
				if ("TV".equalsIgnoreCase(newsItem.getCategory())) {
					
					al.add(new NewsWidgetTV(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
						
				}
				
				if ("Sports".equalsIgnoreCase(newsItem.getCategory())) {
					
					al.add(new NewsWidgetSports(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}				
				
				if ("Local".equalsIgnoreCase(newsItem.getCategory())) {
					
					al.add(new NewsWidgetLocal(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
					
				}
				
				if ("Music".equalsIgnoreCase(newsItem.getCategory()) || "Concert".equalsIgnoreCase(newsItem.getCategory())) {
					
					al.add(new NewsWidgetMusic(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));					
				}
				
				if ("Movies".equalsIgnoreCase(newsItem.getCategory())) {					
					
					al.add(new NewsWidgetMovies(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}
				
				if ("Blu-Ray".equalsIgnoreCase(newsItem.getCategory())) {					
					
					al.add(new NewsWidgetMovies(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}
				
				if ("New DVD".equalsIgnoreCase(newsItem.getCategory())) {					
					
					al.add(new NewsWidgetMovies(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}			
				
				if ("New Music".equalsIgnoreCase(newsItem.getCategory())) {					
					
					al.add(new NewsWidgetMovies(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}
				
				if ("In Theaters".equalsIgnoreCase(newsItem.getCategory())) {					
					
					al.add(new NewsWidgetMovies(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}
				
				if ("MLB Games".equalsIgnoreCase(newsItem.getCategory())) {					
					
					al.add(new NewsWidgetMovies(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}	

				if ("Video Game".equalsIgnoreCase(newsItem.getCategory())) {					
					
					al.add(new NewsWidgetMovies(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}	

				if ("toronto".equalsIgnoreCase(newsItem.getCategory())) {					
					
					al.add(new NewsWidgetMovies(newsItem.getCategory(), newsItem
							.getAuthor(), newsItem.getName(), newsItem
							.getSecondaryHeadline(),Utils.getImageFromByteArray(listThumbByteData.get(newsItem))));
				}	

				// al grew only if a check above matched, so the story is recorded exactly when it
				// got a row. This holds only if al and alNews were the same size on entry.
				if (al.size() > alNews.size()) {
					alNews.add(newsItem);
				}
			}
		}
	}

	/**
	 * Wraps the array as a list and fetches its thumbnails before building rows.
	 */
	void addWidgetToList(final News[] news) {
		addWidgetToList(Arrays.<News>asList(news));
	}

	void addWidgetToList(final List<News> news) {
		addWidgetToList(news, loadThumbByteData(news));
	}

	void addNewsToList(final News[] news) {
		// Runs before the stories are appended, so it reflects the shared list as it stood before
		// this call.
		setNoNewsVisibility();
		// Appends to the shared list rather than replacing it.
		NewsActivityStatus.primaryNews.addAll( Arrays.<News>asList(news) );
		NewsActivityStatus.primaryThumbnailByte.putAll( loadThumbByteData( Arrays.<News>asList(news) ) );
		addWidgetToList(news);
	}

	void addNewsToList(final ArrayList<News> news) {
		setNoNewsVisibility();
		NewsActivityStatus.primaryNews.addAll(news);
		NewsActivityStatus.primaryThumbnailByte.putAll( loadThumbByteData(news) );
		addWidgetToList(news);
	}

	/**
	 * Used by onCreate for stories already held in the shared store, so nothing is appended here.
	 */
	void addNewsToList(final ArrayList<News> news, final HashMap<News, byte[]> thumbs) {
		setNoNewsVisibility();
		addWidgetToList(news, thumbs);
	}

	void setNoNewsVisibility() {
		if (getNews().size() == 0) {
			NoNews.setVisibility(View.VISIBLE);
		} else {
			NoNews.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(Menu.NONE, MENU_CATEGORIES, Menu.NONE, "Categories").setIcon(android.R.drawable.ic_menu_camera);
		menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, "Search").setIcon(android.R.drawable.ic_menu_search);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item id, including unmatched ones.
		switch (item.getItemId()) {
		case MENU_CATEGORIES:
			showCategoryDialog();
			break;
		case MENU_SEARCH:

			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.news_search_dialog, (ViewGroup)findViewById(R.id.news_search_dlg_layout_root));
			ImageButton finishButton = (ImageButton) layout.findViewById(R.id.news_search_dlg_btn);
			// Built on getParent(), the same parent that onClickPerformed casts to
			// TabGroupActivity.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setView(layout);
			final AlertDialog alertDialog = builder.create();


			finishButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){

					// Set on every click, even when the query turns out to be empty.
					NewsSearchMethod.searchEnabled = true;

					EditText editSearchQuery = (EditText) layout.findViewById(R.id.news_search_dlg_edittext);
					// getText().toString() is not null, so only the length check matters: blank or
					// whitespace-only input leaves the dialog open and starts nothing.
					String searchQuery = editSearchQuery.getText().toString().trim();

					if(searchQuery != null && searchQuery.length() > 0){

						if (LogManager.isLoggable) {
							Log.d("Searching query is ", searchQuery);
						}

						alertDialog.cancel();
						new LoadNewsChannels(NewsActivity.this,searchQuery).execute(null, null, null);

						Log.d("dialog", "clicked");
					}
				}	
			});

			alertDialog.show();

			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * The builder is made lazily and set to null after a category choice, so the next opening
	 * builds a fresh one. Cancelling keeps the cached builder.
	 */
	private final void showCategoryDialog() {
        if (null == defaultDialogBuilder) {
            defaultDialogBuilder = DialogFactory.getBuilderForItems(items, getParent(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    final SharedPreferences prefs = getSharedPreferences(NEWS_CATEGORY_PREFS,Context.MODE_PRIVATE);
                    final String prefString = prefs.getString(NEWS_CATEGORY_PREFS,"");
                    categories = "";

                    // Only a five-character string is decoded; "01111" gives "TV,Movies,Music,Top
                    // Stories,", and any other length gives an empty string.
                    if(prefString.length() == items.length){
                    	for (int i = 0; i < items.length; i++) {
                            if (prefString.charAt(i) == '1') {
                                final CharSequence item = items[i];
                                categories = categories + item + ",";
                            }
                        }
                    }

                    if (LogManager.isLoggable) {
                    	Log.d(TAG,"categories: " + categories);
                    }

                    // Drops the trailing comma, e.g. "TV,Music," becomes "TV,Music".
                    if (categories.length() > 1) {
                        categories = categories.substring(0, categories.length() - 1);
                    }

                    defaultDialogBuilder = null;
                    // primaryNews is a static final list created once, so this branch runs on
                    // every choice.
                    if (null != NewsActivityStatus.primaryNews) {
                        categories = categories.toLowerCase();
                        // The comparison runs after lowercasing. A selection of everything,
                        // everything but All, or nothing counts as unfiltered: it reloads, stores
                        // "01111" again and clears the filtered flag. Any other selection loads
                        // with the category list and 0.
                        if (categories.equalsIgnoreCase("all,tv,movies,music,top stories") ||
                                categories.equalsIgnoreCase("tv,movies,music,top stories") ||
                                categories.length() == 0) {
                        	new LoadNewsChannels(NewsActivity.this).execute(null, null, null);
                            AppStatus.newsFiltered = false;
                            final SharedPreferences prefs_global = getSharedPreferences(NEWS_CATEGORY_PREFS,Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = prefs_global.edit();
                            editor.putString(NEWS_CATEGORY_PREFS, "01111");
                            editor.commit();
                        } else {
                            new LoadNewsChannels(NewsActivity.this, categories, 0).execute(null, null, null);

                            AppStatus.newsFiltered = true;
                        }

                    }
                    Log.d("test", categories);
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            }, NEWS_CATEGORY_PREFS);
        }

        AlertDialog alertDialog = defaultDialogBuilder.create();
        alertDialog.show();

    }

	/**
	 * Returns null for a null list. Otherwise it maps each story to the bytes of its first photo,
	 * or to null when it has none.
	 */
	HashMap<News, byte[]> loadThumbByteData(final List<News> news) {
		HashMap<News, byte[]> ret = null;
		if(news != null){
			ret = new HashMap<News, byte[]>();
			for (News n : news) {
				if (n.getPhotos().length > 0) {
					ret.put(n, Utils.loadBitmapBytes(n.getPhotos()[0], "video_module"));
				} else {
					ret.put(n,null);
				}
			}

			return ret;
		}
		return ret;
	}

	/**
	 * These setters replace the contents of the shared static collections rather than the
	 * references, so every NewsActivity instance sees the change.
	 */
	public void setNews(ArrayList<News> news){
		NewsActivityStatus.primaryNews.clear();
		NewsActivityStatus.primaryNews.addAll(news);
	}

	public void setNews(News[] news){
		NewsActivityStatus.primaryNews.clear();
		NewsActivityStatus.primaryNews.addAll(Arrays.asList(news));
	}

	/**
	 * Returns the shared list itself, not a copy; changes through it reach every caller.
	 */
	public ArrayList<News> getNews(){
		return NewsActivityStatus.primaryNews;
	}

	public void setPrimaryThumbsByte(HashMap<News, byte[]> primaryThumbsByte){
		NewsActivityStatus.primaryThumbnailByte.clear();
		NewsActivityStatus.primaryThumbnailByte.putAll(primaryThumbsByte);
	}

	public void setPrimaryThumbsByte(News[] news){
		NewsActivityStatus.primaryThumbnailByte.clear();
		NewsActivityStatus.primaryThumbnailByte.putAll(loadThumbByteData(Arrays.asList(news)));
	}

	public void setPrimaryThumbsByte(List<News> news){
		NewsActivityStatus.primaryThumbnailByte.clear();
		NewsActivityStatus.primaryThumbnailByte.putAll(loadThumbByteData(news));
	}

	/**
	 * Like getNews, this returns the live shared map.
	 */
	public HashMap<News, byte[]> getPrimaryThumbByte(){
		return NewsActivityStatus.primaryThumbnailByte;
	}

	/**
	 * The secondary store follows the same replace-contents pattern as the primary one.
	 */
	public void setSecondaryNews(ArrayList<News> news){
		NewsActivityStatus.secondaryNews.clear();
		NewsActivityStatus.secondaryNews.addAll(news);
	}

	public void setSecondaryNews(News[] news){
		NewsActivityStatus.secondaryNews.clear();
		NewsActivityStatus.secondaryNews.addAll(Arrays.asList(news));
	}

	public ArrayList<News> getSecondaryNews(){
		return NewsActivityStatus.secondaryNews;
	}

	public void setSecondaryThumbsByte(HashMap<News, byte[]> secondaryThumbsByte){
		NewsActivityStatus.secondaryThumbnailByte.clear();
		NewsActivityStatus.secondaryThumbnailByte.putAll(secondaryThumbsByte);
	}

	public void setSecondaryThumbsByte(News[] news){
		NewsActivityStatus.secondaryThumbnailByte.clear();
		NewsActivityStatus.secondaryThumbnailByte.putAll(loadThumbByteData(Arrays.asList(news)));
	}

	public void setSecondaryThumbsByte(List<News> news){
		NewsActivityStatus.secondaryThumbnailByte.clear();
		NewsActivityStatus.secondaryThumbnailByte.putAll(loadThumbByteData(news));
	}

	public HashMap<News, byte[]> getSecondaryThumbByte(){
		return NewsActivityStatus.secondaryThumbnailByte;
	}

}
