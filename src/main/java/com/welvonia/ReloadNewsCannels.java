/*
 * Loads the next page of news in the background and rebuilds the news list, showing ten items per
 * page up to a cap of 75. doInBackground fetches a page into the activity's secondary news and
 * thumbnails only when the primary list holds fewer items than the current page count needs.
 * onPostExecute appends those to the primary data, copies the visible slice and installs a new
 * adapter. That adapter's click action raises counter and starts another task for the next page.
 * The parent group activity's progress bar is shown before the load and stopped after it.
 */
package com.welvonia;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.NewsSearchMethod;
import com.welvonia.model.News;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class ReloadNewsCannels extends AsyncTask<Void, Void, Void> {
	private final NewsActivity na;
	private String counterString = "";
	private final String page;

	ReloadNewsCannels(final NewsActivity na, final String page){
		this.na = na;
		this.page = page;
	}

	@Override
	protected void onPostExecute(final Void result) {
		final ArrayList<News> news = this.na.getNews();
		final HashMap<News, byte[]> imageData = this.na.getPrimaryThumbByte();
		news.addAll(this.na.getSecondaryNews());
		imageData.putAll(this.na.getSecondaryThumbByte());
		this.na.displayedNewsWidget = new ArrayList<NewsWidget>();
		// Example: counter 3 with 42 merged items shows the first 30; the loop also stops at 75
		// however large counter grows.
		final int iItemsToBeCopied = this.na.counter * 10;
		final ArrayList<News> displayedNews = new ArrayList<News>();
		final HashMap<News, byte[]> displayedImageData = new HashMap<News, byte[]>();
		for(int iCount = 0; iCount < iItemsToBeCopied && iCount < news.size() && iCount < 75; iCount++ ){
			News newsItem = news.get(iCount);
			displayedNews.add(newsItem);
			displayedImageData.put(newsItem, imageData.get(newsItem));
		}
		this.na.al.clear();
		this.na.alNews.clear();
		this.na.addNewsToList(displayedNews, displayedImageData);

		final NewsListAdapter adapter = new NewsListAdapter(this.na, android.R.layout.simple_list_item_1, this.na.al, new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				// Once 75 items are listed, no further page is requested.
				if (ReloadNewsCannels.this.na.al.size() >= 75) {
					return;
				}
				ReloadNewsCannels.this.na.counter++;
				ReloadNewsCannels.this.counterString = Integer.toString(ReloadNewsCannels.this.na.counter);
				if (LogManager.isLoggable) {
					Log.d("More Clicked Reload", ReloadNewsCannels.this.counterString);
				}
				// The new counter value is passed as the page parameter of the next request.
				new ReloadNewsCannels(ReloadNewsCannels.this.na, ReloadNewsCannels.this.counterString).execute(new Void[] {null, null, null});
			}
		});
		final ListView lv = (ListView) this.na.findViewById(R.id.news_lv_news);
		lv.setAdapter(adapter);
		// Each run moves the selection 10 rows further, toward the newly added rows.
		lv.setSelection(this.na.startingPoint += 10);


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(final AdapterView<?> list, final View view, final int position, final long id) {
				ReloadNewsCannels.this.na.onClickPerformed(list, lv, position, id);
			}
		});
		super.onPostExecute(result);

		((NewsGroupActivity)this.na.getParent()).stopProgressBar();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((NewsGroupActivity)this.na.getParent()).showProgressBar();
	}

	@Override
	protected Void doInBackground(final Void... params) {

		final int currentNews = this.na.getNews().size();

		if (currentNews < 75) {
			//only request second page if for some reason the listsize is smaller than the next 10
			if (this.na.counter * 10 > currentNews) {

				NewsSearchMethod newsSearchMethod = null;

				// A search's query is sent with the page. Otherwise, with an empty category the
				// request sends only the page; else it sends the channel and the page.
				if (this.na.query != null && this.na.query.length() > 0) {
					newsSearchMethod = new NewsSearchMethod(this.na.query, this.page);
					newsSearchMethod.setParameterNames(new String[] {"q", "page"});
				} else if(this.na.categories.equals("")){
					newsSearchMethod = new NewsSearchMethod(this.page);
					newsSearchMethod.setParameterNames(new String[] {"page"});
				} else if (this.na.categories.length() > 0) {
					newsSearchMethod = new NewsSearchMethod(this.na.categories, this.page);
					newsSearchMethod.setParameterNames(new String[] {"channel", "page"});
				}

				// Emptied first, so on failure onPostExecute appends nothing rather than the
				// previous page again.
				this.na.setSecondaryNews(new News[] {});
				this.na.setSecondaryThumbsByte(new News[] {});
				try {
					final News[] news = newsSearchMethod.execute();
					this.na.setSecondaryNews(news);
					this.na.setSecondaryThumbsByte(news);
				} catch (ApiError e) {

					e.printStackTrace();
				} catch (ApiResponseParseException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				} catch (ApiHttpException e) {

					e.printStackTrace();
				}

			} else {
				// The secondary data is emptied on every path that skips the request, so
				// onPostExecute appends nothing stale.
				this.na.setSecondaryNews(new News[] {});
				this.na.setSecondaryThumbsByte(new News[] {});
			}
		} else {
			this.na.setSecondaryNews(new News[] {});
			this.na.setSecondaryThumbsByte(new News[] {});
		}

		return null;
	}
}
