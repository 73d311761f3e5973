package com.welvonia;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.welvonia.api.DataProcessor;
import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.NewsSearchMethod;
import com.welvonia.model.News;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *         LoadNewsChannels class represents AsyncTask responsible for loading news data.
 * 
 */
class LoadNewsChannels extends AsyncTask<Void, Void, Void>
{
	private final NewsActivity na;
	private String counterString = "";
	private String keywords = "";
	String query = null;

	/**
	 * Constructor
	 * @param na NewsActivity ans is used to access NewsActivity data.
	 */
	LoadNewsChannels(final NewsActivity na)
	{
		this.na = na;
	}
	
	/**
	 * Constructor
	 * @param na NewsActivity ans is used to access NewsActivity data.
	 * @param query search query.
	 */
	LoadNewsChannels(NewsActivity na, String query) {
		this.query = query;
		this.na = na;
	}
	
	/**
	 * Constructor for loading news filtered by keywords.
	 */
	LoadNewsChannels(final NewsActivity na, final String keywords, final int i)
	{
		this.na = na;
		this.keywords = keywords;
	}

	@Override
	protected void onPostExecute(final Void result)
	{
		
		// News is shown in pages of 10: counter 3 allows 30 items. The loop also stops at the list
		// size and at 75, so counters above 7 (8 × 10 = 80) add nothing more.
		final int iItemsToBeCopied = na.counter * 10;
		
		final ArrayList<News> displayedNews = new ArrayList<News>();
		final HashMap<News, byte[]> displayedImageData = new HashMap<News, byte[]>();
		
		for (int iCount = 0; iCount < iItemsToBeCopied && iCount < na.getNews().size() && iCount < 75; iCount++)
		{
			final News news = na.getNews().get(iCount);
			displayedNews.add(news);
			// Thumbnails are looked up by the News object; a story without one maps to null.
			displayedImageData.put(news, na.getPrimaryThumbByte().get(news));
		}
		
		Log.d("news size", Integer.toString(na.getNews().size()));
		// The list is cleared first, so it is rebuilt with the enlarged page count rather than
		// appended to.
		na.al.clear();
		na.alNews.clear();
		na.addNewsToList(displayedNews, displayedImageData);
		
		final NewsListAdapter adapter = new NewsListAdapter(na,android.R.layout.simple_list_item_1,na.al, new View.OnClickListener()
		{
	
			public void onClick(View v)
			{
				// Each "More" tap raises the page count by one and reloads with the new count.
				na.counter+=1;
				counterString=Integer.toString(na.counter);
				if (LogManager.isLoggable) Log.d("More Clicked Load", counterString);
				new ReloadNewsCannels(na,counterString).execute(null,null,null);
			}
		});
		
		final ListView lv = (ListView)na.findViewById(R.id.news_lv_news);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				na.onClickPerformed(parent, lv, position, id);
				
			}
		});
		
		((NewsGroupActivity) na.getParent()).stopProgressBar();
		
		if (keywords.length() > 0)
		{
			Toast.makeText( na,
							"Listed headlines are being filtered.",
							Toast.LENGTH_LONG ).show();
		}
		NewsActivityStatus.inNewsActivity = true;
		
		// newsSearched is true only when this load ran a non-empty query.
		if (query != null && query.length() > 0) {
			AppStatus.newsSearched = true;
		}
		else {
			AppStatus.newsSearched = false;
		}
		na.query = query;
		NewsSearchMethod.searchEnabled= false;
		
		super.onPostExecute(result);
	}

	private TableLayout findViewById(int noNewsTable) {
		return null;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// a load lists the first page again, so More goes on from there
		na.counter = 1;
		// Show progress bar
		((NewsGroupActivity) na.getParent()).showProgressBar();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		
		// If another load has already started, an unfiltered load waits for it and reuses its
		// results instead of sending a second request; a search or keyword load sends its own.
		if (DataProcessor.getInstance().isNewsDataLoadStarted()
				&& (query == null || query.length() == 0) && keywords.length() == 0)
		{
			while(!DataProcessor.getInstance().isNewsDataLoaded()) 
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			na.setNews(DataProcessor.getInstance().getNewsData());
			na.setPrimaryThumbsByte(DataProcessor.getInstance().getNewsImages());
		}
		else
		{
			// Marked as started before the request so that an unfiltered load started meanwhile
			// waits for this one.
			DataProcessor.getInstance().setNewsDataLoadStarted(true);
			NewsSearchMethod newsSearchMethod;
			// A query takes precedence over keywords; keywords are sent as the "channel"
			// parameter.
			if (query != null && query.length() > 0) {
				newsSearchMethod = new NewsSearchMethod(query);
			}
			else if (keywords.length() > 0) {
				newsSearchMethod = new NewsSearchMethod(keywords, 0);
				newsSearchMethod.setParameterNames(new String[] { "channel" });
			}
			else {
				newsSearchMethod= new NewsSearchMethod();
			}
			
			// On any of the four exceptions the activity's news is left as it was.
			try
			{
				News[] news = newsSearchMethod.execute();
				DataProcessor.getInstance().setNews(news);
				na.setNews(DataProcessor.getInstance().getNewsData());
				na.setPrimaryThumbsByte(DataProcessor.getInstance().getNewsImages());
			}
			catch (ApiError e)
			{
				e.printStackTrace();
			}
			catch (ApiResponseParseException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ApiHttpException e)
			{
				e.printStackTrace();
			}
		}
		
		// Cleared after every run in both branches, including failures, so the next load sends a
		// fresh request.
		DataProcessor.getInstance().setNewsDataLoadStarted(false);
		
		return null;
	}
	
}
