/*
 * Loads calendar events off the UI thread for a given date, for the current date or for a keyword
 * search, and rebuilds the calendar table as event images arrive. onPreExecute detaches the
 * gallery and fade views. doInBackground fetches the events and downloads one image per event,
 * publishing progress after each so that onProgressUpdate redraws the widgets. onPostExecute or
 * onCancelled then reattaches those views and resets the progress. Results go to the activity's
 * events, to the static DataProcessor fields under a shared lock, and to CalendarActivity.eventMap
 * keyed by day.
 */
package com.welvonia;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonia.api.DataProcessor;
import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.EventBrowseMethod;
import com.welvonia.model.Event;
import com.welvonia.util.DateUtils;
import com.welvonia.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

class ReloadCalendarEvents extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "ReloadCalendarEvents";
	/**
	 * Static so that overlapping tasks take turns replacing the DataProcessor data as one whole
	 * set.
	 */
	private static final Object MUTEX = new Object();

	private final CalendarActivity ca;
	private String keywords = "";
	private ProgressDialog m_ProgressDialog;
	private ProgressBar progressBar;
	private Date date = null;
	/**
	 * Holds the widgets last built by onProgressUpdate; onPostExecute reads this list before
	 * rebuilding it.
	 */
	ArrayList<CalendarWidget> cw = null;
	/**
	 * Static progress state shared by all instances: loops grows by 100 for each published image
	 * and is divided by totalPhotos, then set back to 100 when a run ends or is cancelled.
	 */
	private static int percentDone = 0;
	private static int loops = 100;
	private static int totalPhotos = 0;
	private boolean isSearch = false;
	/**
	 * Makes onProgressUpdate call setDate only on the first image of a run.
	 */
	private boolean isSet = false;

	ReloadCalendarEvents(final CalendarActivity ca){
		this.ca = ca;
		this.progressBar = (ProgressBar) this.ca.findViewById(R.id.pictures_progress_bar);
	}

	ReloadCalendarEvents(final CalendarActivity ca, final String keywords, final boolean isSearch){
		this.ca = ca;
		this.keywords = keywords;
		this.isSearch = isSearch;
		this.progressBar = (ProgressBar) this.ca.findViewById(R.id.pictures_progress_bar);
	}

	ReloadCalendarEvents(final CalendarActivity ca, final Date date){
		this.ca = ca;
		this.date = date;
		this.progressBar = (ProgressBar) this.ca.findViewById(R.id.pictures_progress_bar);
	}

	@Override
	protected void onPreExecute() {
		Toast.makeText(this.ca, "Loading new data.", Toast.LENGTH_LONG).show();
		final RelativeLayout rl = (RelativeLayout) this.ca.findViewById(R.id.calendar_rl_calendar);
		rl.setVisibility(View.VISIBLE);
		// These views are detached here because onPostExecute and onCancelled add them back, and
		// adding a view that still has a parent throws.
		rl.removeView(this.ca.gallery);
		rl.removeView(this.ca.leftFade);
		rl.removeView(this.ca.rightFade);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(final Void result) {

		// cw is still the list from the last progress update, so this check runs only when at
		// least one image was loaded; the first event whose start day differs from AppStatus.date
		// shows a single toast.
		if(cw != null && cw.size() > 0){
			final SimpleDateFormat format = new SimpleDateFormat("MMMMM d, yyyy");
			final String selectedDate = format.format(AppStatus.date);

			for(final Event event: ca.events){
				//format the date for comparison
				final Date date = DateUtils.parseDate(event.getStartTime(), "MMMMM d, yyyy");
				final String eventDay = format.format(date);
				if(LogManager.isLoggable){
					Log.d("future events", new StringBuilder(String.valueOf(eventDay)).append(" ").append(selectedDate).toString());
				}
				if(!eventDay.equals(selectedDate)){
					Toast.makeText(this.ca.getApplicationContext(), "There were no events for this date, so we are showing results from an expanded date range.", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}

		// Rebuilt once more so the table matches the final data even when no progress update came.
		this.cw = this.ca.filterAndBuildWidgets(false);
		this.ca.setWidgetsToTable(this.cw);
		if(this.date != null) this.ca.setDate(this.date); // also for a day without events, which has no progress update
		if(CalendarActivity.filtered){
			Toast.makeText(this.ca, "Listed events are being filtered.", Toast.LENGTH_SHORT).show();
		}

		final RelativeLayout rl = (RelativeLayout) this.ca.findViewById(R.id.calendar_rl_calendar);
		rl.addView(this.ca.gallery);
		rl.addView(this.ca.leftFade);
		rl.addView(this.ca.rightFade);
		this.progressBar.setProgress(0);
		loops = 100;
		// With no widgets the table is set empty and a centered message is added to it instead.
		if(this.cw == null || this.cw.size() == 0){
			this.ca.setWidgetsToTable(this.cw);
			final TextView tv = new TextView(this.ca);
			tv.setText("Sorry, there are no events that match your search.");
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			this.ca.calendarTable.addView(tv);
		}
		// Only the search outcome of this run is recorded, and the calendar is hidden for searches.
		AppStatus.calendarSearched = this.isSearch;
		if(this.isSearch){
			rl.setVisibility(View.GONE);
		}
		AppStatus.searchFromDetails = false;
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if(LogManager.isLoggable){
			Log.d(TAG, "ReloadCalendarEvents AsyncTask has been cancelled.");
		}
		// Puts back what onPreExecute removed and resets the progress, as onPostExecute does.
		final RelativeLayout rl = (RelativeLayout) this.ca.findViewById(R.id.calendar_rl_calendar);
		rl.addView(this.ca.gallery);
		rl.addView(this.ca.leftFade);
		rl.addView(this.ca.rightFade);
		this.progressBar.setProgress(0);
		loops = 100;
		((CalendarGroupActivity)this.ca.getParent()).stopProgressBar();
	}

	@Override
	protected Void doInBackground(final Void... params) {
		EventBrowseMethod eventBrowseMethod;
			// Without a date the request uses AppStatus.date and the keywords as categories; a
			// search replaces it with a request that has an empty date and the "true" flag.
			if(this.date == null){
				final String zipStr = this.ca.getSharedPreferences("Welvonia_prefs", Context.MODE_PRIVATE).getString("zip", "20901");
				final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
				eventBrowseMethod = new EventBrowseMethod(dateFormat.format(AppStatus.date), this.keywords, zipStr);
				eventBrowseMethod.setParameterNames(new String[] {"date", "categories", "zip_code"});
				if (isSearch){
					eventBrowseMethod = new EventBrowseMethod("", this.keywords, zipStr, "true");
				}

			} else {
				// With a date the request is for that day without keywords; a search adds the
				// keywords and the "true" flag.
				final String zipStr = this.ca.getSharedPreferences("Welvonia_prefs", Context.MODE_PRIVATE).getString("zip", "20901");

				final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
				final StringBuilder formattedDate = new StringBuilder(dateFormat.format(this.date));
				if(LogManager.isLoggable){
					Log.d("CA", new StringBuilder(String.valueOf(getClass().getName())).append(" ").append(formattedDate).toString());
				}
				eventBrowseMethod = new EventBrowseMethod(dateFormat.format(this.date), "", zipStr);
				if (isSearch){
					eventBrowseMethod = new EventBrowseMethod(dateFormat.format(date), this.keywords, zipStr, "true");
				}
			}

			// API failures are printed and swallowed. ca.events is then emptied, so no events are
			// shown, and nothing is cached below: the day is fetched again when it is picked.
			boolean loaded = false;
			try {
				this.ca.events = eventBrowseMethod.execute();
				setCalendarData(this.ca.events);
				loaded = true;
				if (LogManager.isLoggable)
					Log.d("test", "Re-Load");
			} catch (ApiError e) {
				e.printStackTrace();
			} catch (ApiResponseParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ApiHttpException e) {
				e.printStackTrace();
			}
			// Keeps ca.events from being left null or stale when the request fails.
			if(!loaded) this.ca.events = new Event[0];
			// The cache key is the passed date normalized by DateUtils.flattenTime.
			if(this.date != null && loaded){
				this.date = DateUtils.flattenTime(this.date);
				CalendarActivity.eventMap.put(this.date, this.ca.events);
			}
			// Without a date the key is AppStatus.date, and setting this.date also makes
			// onPostExecute call setDate with it.
			if(this.date == null && loaded){
				this.date = AppStatus.date;
				CalendarActivity.eventMap.put(this.date, this.ca.events);
			}

		return null;
	}

	/**
	 * Writes events, their images and the loaded flag as one step under MUTEX; the image downloads
	 * run inside the lock, so a second task waits until the first has fetched all its images.
	 */
	private void setCalendarData(final Event[] events) {
		synchronized (MUTEX) {
			DataProcessor.events = events;
			DataProcessor.calendarImages = this.loadCalendarImages(events);
			DataProcessor.setCalendarDataLoaded(true);
		}
	}

	@Override
	protected void onProgressUpdate(final Void... values) {
		this.cw = this.ca.filterAndBuildWidgets(false);

		this.ca.setWidgetsToTable(this.cw);
		if(this.date != null && !this.isSet){
			this.ca.setDate(this.date);
			this.isSet = true;
		}
		// Integer division: with 3 events, loops is 100, 200 and 300 on the three updates, giving
		// 33, 66 and 100. totalPhotos is at least 1 here because progress is only published inside
		// the image loop.
		ReloadCalendarEvents.percentDone = ReloadCalendarEvents.loops / ReloadCalendarEvents.totalPhotos;
		this.progressBar.setProgress(ReloadCalendarEvents.percentDone);
		ReloadCalendarEvents.loops += 100;

		super.onProgressUpdate(new Void[0]);
	}

	private HashMap<Event, byte[]> loadCalendarImages(final Event[] events) {
		final HashMap<Event, byte[]> calendarImages = new HashMap<Event, byte[]>();
		// Set before the loop, since onProgressUpdate divides by it.
		ReloadCalendarEvents.totalPhotos = events.length;
		for(final Event event: events){
			// An event with photos uses its first photo and any other event gets its missing-image
			// icon, so every event has an entry.
			if(event.getPhotos().length > 0){
				calendarImages.put(event, Utils.loadBitmapBytes(event.getPhotos()[0], "article_story_main"));
				CalendarActivity.calendarImage = calendarImages;
			}else{
				calendarImages.put(event, Utils.loadBitmapBytes(event.getMissingImageIcon(), ""));
			}
			// One progress update per event, which redraws the table with the images loaded so
			// far.
			this.publishProgress(new Void[0]);
		}
		return calendarImages;
	}
}
