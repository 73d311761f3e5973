/*
 * Loads calendar events for CalendarActivity on a background thread and puts them in its table.
 * onPreExecute shows the parent CalendarGroupActivity's progress bar. doInBackground polls
 * DataProcessor once a second until the calendar data is loaded, then stores the events and
 * images, caches them under AppStatus.date and builds widgets. onPostExecute runs on the UI
 * thread: it shows the widgets or a no-results row, warns when events fall outside the selected
 * date, stops the progress bar and resets AppStatus flags. Each callback casts ca.getParent() to
 * CalendarGroupActivity.
 */
package com.welvonia;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonia.api.DataProcessor;
import com.welvonia.model.Event;
import com.welvonia.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * 
 *         The LoadCalendarEvents class represents AsyncTask responsible for
 *         loading calendar data.
 * 
 */
class LoadCalendarEvents extends AsyncTask<Void, Void, Void>
{
	private static final String TAG = "LoadCalendarEvents";
	private final CalendarActivity ca;
	/**An ArrayList of widgets.**/
	ArrayList<CalendarWidget> cw = null;
	/**
	 * Set in onPostExecute when no widgets were built, and it adds the "no events" message row.
	 */
	private boolean noEvents = false;
	
	
	/**
	 * Constructor
	 * @param ca CalendarActivity ans is used to access CalendarActivity data.
	 */
	LoadCalendarEvents(final CalendarActivity ca)
	{
		this.ca = ca;
	}
	
	@Override
	protected void onPostExecute(final Void result)
	{
		if (LogManager.isLoggable) Log.d("CA", "onPostedExecuted");
		
		if (cw == null || cw.size() == 0)
        {
        	noEvents = true;
        }
        
        if (cw != null && cw.size() > 0) //Check if events are for selected date
        {
        	// Both sides are formatted with the same pattern, so the comparison is by calendar
        	// day. For example, with March 3 selected and events on March 3 and March 5, the loop
        	// reaches the March 5 event, shows one toast and stops.
        	final SimpleDateFormat format = new SimpleDateFormat("MMMMM d, yyyy");
        	final String selectedDate = format.format( AppStatus.date );
        	
        	for (Event event : ca.events)
        	{
        		final Date date = DateUtils.parseDate(event.getStartTime(), "MMMMM d, yyyy");
        		final String eventDay = format.format(date);
        		if (LogManager.isLoggable) Log.d( "future events", eventDay + " "+selectedDate );
        		
        		if (!eventDay.equals(selectedDate))
        		{
        			Toast.makeText( ca.getApplicationContext(), "There were no events for this date, so we are showing results from an expanded date range.", Toast.LENGTH_LONG ).show();
        			break;
        		}
        	}
        }
		
		// Called even when cw is null or empty; the no-results row is appended after it.
		ca.setWidgetsToTable(cw);
		if (noEvents)
		{
			final TextView tv = new TextView( ca );
			tv.setText( "Sorry, there are no events that match your search." );
			tv.setTextColor( Color.BLACK );
			tv.setGravity( Gravity.CENTER );
			ca.calendarTable.addView( tv );
		}
		((CalendarGroupActivity) ca.getParent()).stopProgressBar();
		if (CalendarActivity.filtered)
		{
			Toast.makeText( ca, "Listed events are being filtered.",
										Toast.LENGTH_SHORT ).show();
		}
		// These flags are reset after every finished load.
		AppStatus.inApp = true;
		AppStatus.calendarSearched = false;
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute()
	{
		((CalendarGroupActivity) ca.getParent()).showProgressBar();
		super.onPreExecute();
	}
	
	@Override
	protected void onCancelled()
	{
		// AsyncTask calls this instead of onPostExecute after cancellation, so only the progress
		// bar is stopped and no table update runs.
		if (LogManager.isLoggable) Log.d(TAG, "LoadCalendarEvents AsyncTask has been cancelled.");
		((CalendarGroupActivity) ca.getParent()).stopProgressBar();
	}
	
	@Override
	protected Void doInBackground(final Void... params)
	{	
		if (LogManager.isLoggable) Log.d("CA", "doInBackground");
		// Takes a snapshot of the pending events into ca.events; it is replaced at the assignment
		// after the wait loop.
		ca.events = new Event[ca.eventsToAdd.size()];
		ca.eventsToAdd.toArray( ca.events );
		// Checks the loaded flag every 1000 ms. An interrupt is only printed, and the loop goes on
		// until the flag is true.
		while(!DataProcessor.getInstance().isCalendarDataLoaded()) 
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

		ca.events = DataProcessor.getInstance().getCalendarData();
		CalendarActivity.calendarImage = DataProcessor.getInstance().getCalendarImages();

		// Appends the loaded events to eventsToAdd, so the list gains them on each run.
		ca.eventsToAdd.addAll(Arrays.asList(ca.events));
		CalendarActivity.eventMap.put( AppStatus.date, ca.events );
		
		// firstStart is read before it is cleared, so only the first load builds its widgets with
		// true.
		cw = ca.filterAndBuildWidgets(CalendarActivity.firstStart);
		if (LogManager.isLoggable) Log.d("CA", "Load");
		if (CalendarActivity.firstStart) CalendarActivity.firstStart = false;
		return null;
	}

}
