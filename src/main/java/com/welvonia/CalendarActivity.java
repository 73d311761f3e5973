/*
 * Shows a scrollable day strip above a table of event widgets for the chosen day, with a category
 * filter, a location setting and a search. Event arrays are cached per date in the static eventMap
 * and their images in imageMap. A cached day is drawn at once; any other day, search or category
 * change starts a ReloadCalendarEvents task. Drawing a day always follows the same order: set
 * events and calendarImage, call setDate, then filterAndBuildWidgets, then setWidgetsToTable. The
 * category choice is a seven-character string of '0'/'1' in private preferences, one character per
 * entry of items. Location comes from a device provider, a zip code or a geocoded place name, and
 * is passed to UpdateUserLocation.
 */
package com.welvonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import classes.DialogFactory;

import com.Localytics.android.LocalyticsSession;
import com.welvonia.api.DataProcessor;
import com.welvonia.model.Event;
import com.welvonia.util.DateUtils;
import com.welvonia.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as its own LocationListener in onCreate and from the location menu's checkbox, so
 * location updates arrive in onLocationChanged and onStatusChanged below.
 */
public class CalendarActivity extends Activity implements LocationListener {
	private static final String TAG = "CalendarActivity";
	public static final String SELECTED_DATE = "WelvoNiaSelectedDate";

	public static boolean firstStart = true;
	/**
	 * Static cache shared by every instance of this activity, keyed by day; onCreate and the day
	 * picker read it to skip a reload.
	 */
	public static Map<Date, Event[]> eventMap = new HashMap<Date, Event[]>();
	static HashMap<Event, byte[]> calendarImage = null; // images for the current date
	static HashMap<Event, byte[]> imageMap = new HashMap<Event, byte[]>(); // image for all events - cached

	private final String CALENDAR_PREFS = "Calendar_prefs";
	/**
	 * Its length (7) is also the length the stored category string must have before any filtering
	 * or counting is done.
	 */
	private final CharSequence[] items = { "All", "Local", "Movies",
			"TV", "Music", "Sports", "Video Games" };

	/**
	 * Parallel to items: row i lists the event types kept when character i of the category string
	 * is '1'; the "All" row is empty, so that character adds no type.
	 */
	String[][] itemsToEvents = { new String[] {}, new String[] { "local" },
			new String[] { "movies", "dvd", "movie" },
			new String[] { "tv" }, new String[] { "music", "concert" },
			new String[] { "sports" }, new String[] { "game" } };

	Event[] events;
	Event[] filtredEvents;
	/**
	 * Written by filter and read by buildWidgets, so filter must run before each build;
	 * filterAndBuildWidgets keeps that order.
	 */
	private boolean allWidgetsFull = false;

	private AlertDialog.Builder defaultDialogBuilder;
	private LocationManager mLocationManager;
	SharedPreferences settings;
	final List<Event> eventsToAdd = new ArrayList<Event>();
	
	TableLayout calendarTable;
	Gallery gallery;
	ImageView leftFade;
	ImageView rightFade;

	private int datewidth;
	/**
	 * The gallery position preselected, CalendarAdapter.DAYS_BACK (today's slot) by default.
	 * setSelectedDate saves it in "Welvonia_prefs" under SELECTED_DATE.
	 */
	int selectedDateIndex = CalendarAdapter.DAYS_BACK;

	private LocalyticsSession localyticsSession;

	/**
	 * Replaced each time a load, reload or search starts; it holds only the most recent task.
	 */
	public AsyncTask<Void, Void, Void> currentTask;
	
	/**
	 * Static, so it survives the activity being recreated; it only decides whether the "being
	 * filtered" toast is shown.
	 */
	static boolean filtered;
	private static final int filter1= 52;
	private static final int filter2= 47;

	/**
	 * Menu.FIRST plus consecutive offsets give the three options distinct ids for
	 * onOptionsItemSelected.
	 */
	static final int MENU_PREFS = Menu.FIRST;
	static final int MENU_LOCATION = MENU_PREFS + 1;
	static final int MENU_SEARCH = MENU_LOCATION + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		if (LogManager.isLoggable) {
			Log.d(TAG, "OnCreate Start");
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);

		SharedPreferences prefs = getSharedPreferences(CALENDAR_PREFS, Context.MODE_PRIVATE);
		// The fallback "0000000" stands for "nothing stored", so a missing key and a stored
		// all-zero string both get the default written below.
		String originalPrefString = prefs.getString(CALENDAR_PREFS, "0000000");
		if (originalPrefString.equalsIgnoreCase("0000000")) {
			// no preferences stored
			SharedPreferences.Editor editor = prefs.edit();
			if (LogManager.isLoggable) {
				Log.d(TAG, "Setting category preference");
			}
			// Default: every category on except the "All" slot at index 0.
			editor.putString(CALENDAR_PREFS, "0111111");
			editor.commit();
		}

		calendarTable = (TableLayout) findViewById(R.id.calendar_table);

		// On the first load the events are fetched. When returning within the app, the cached
		// events for AppStatus.date are shown without a fetch. A date not cached (a new location
		// drops the cache) is fetched at the end of onCreate, once the gallery is set.
		if (!AppStatus.inApp) {
			// The first load from the Main Tab, 
			//so load it as the WelvoNia CalendarActivity was started
			currentTask = new LoadCalendarEvents(CalendarActivity.this);
			// The three nulls fill the varargs; the task takes no input from them.
			currentTask.execute(new Void[] { null, null, null });
		}
		else if( eventMap.containsKey(AppStatus.date) ){

			events = eventMap.get(AppStatus.date);
			// calendarImage now refers to the cache map itself, so the imageMap.put calls in
			// buildWidgets write back into the same map.
			calendarImage = imageMap;
			DataProcessor.getInstance().setCalendarImages(calendarImage);

			setDate(AppStatus.date);				
			ArrayList<CalendarWidget> cw = filterAndBuildWidgets(false);
			setWidgetsToTable(cw);
			// setWidgetsToTable has already emptied the table, so this text is the only thing
			// shown when no event passed the filter.
			if (cw.size() == 0) {
				TextView tv = new TextView(this);
				tv.setText("Sorry, there are no events that match your search.");
				tv.setTextColor(Color.BLACK);

				tv.setGravity(Gravity.CENTER);

				calendarTable.addView(tv);
			}
			if (filtered) {
				Toast.makeText(this, "Listed events are being filtered.", Toast.LENGTH_SHORT)
						.show();
			}
		}

		settings = getSharedPreferences("Welvonia_prefs", Context.MODE_PRIVATE);
		// An empty or missing "city" setting means no location was chosen yet, so one is requested
		// from a provider.
		if (settings.getString("city", "").length() == 0) {
			if (LogManager.isLoggable) {
				Log.d(TAG, "mLocationManager start");
			}
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			String bestProvider = getBestProvider();

			// getBestProvider returns null when no provider is enabled; then the user only gets
			// the dialog and no updates are asked for.
			if (bestProvider != null) {
					// A minimum time and distance of 0 ask for every update. onLocationChanged
					// removes the listener after the first fix, onDestroy when none came.
					mLocationManager.requestLocationUpdates(bestProvider, 0, 0,
							this);
	
				if (LogManager.isLoggable) {
					Log.d(TAG, "mLocationManager Finish");
				}

			} else {
				// The dialog is built on the parent activity's context, as the other dialogs here
				// are.
				displayNoLocationMessage(getParent(),
						R.string.no_location_message);
				if (LogManager.isLoggable) {
					Log.d(TAG, "bestProvider is null");
				}
			}
		}

		gallery = (Gallery) findViewById(R.id.gallery);

		// shift the gallery so that the center of the selected image was in the
		// center of the screen
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
				.getLayoutParams();
		// 50 dp in pixels; for example on a density of 1.5 this rounds to 75 px.
		datewidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
						.getDisplayMetrics()));
		// Pulls the gallery left by half the screen width plus one date cell: on a 480 px wide
		// screen with datewidth 75, the left margin becomes -(240 + 75) = -315.
		mlp.setMargins(-(metrics.widthPixels / 2 + datewidth), mlp.topMargin,
				mlp.rightMargin, mlp.bottomMargin);

		leftFade = (ImageView) findViewById(R.id.left_fade_iv);
		rightFade = (ImageView) findViewById(R.id.right_fade_iv);

		gallery.setSpacing(0);
		gallery.setFocusable(true);
		gallery.setFocusableInTouchMode(true);
		// The saved index is only restored within the app; a fresh start always selects DAYS_BACK
		// (today's slot).
		if( AppStatus.inApp ){
			// Reads the index that setSelectedDate stored; DAYS_BACK if none was saved.
			selectedDateIndex = settings.getInt(SELECTED_DATE, CalendarAdapter.DAYS_BACK);			
		}

		CalendarAdapter adapter = new CalendarAdapter(this, selectedDateIndex,
				new CalendarDataChooserListener() {

					@Override
					public void onDataChoose(Date d) {

						// The time of day is removed before both the cache lookup and the reload,
						// so both use the same day value.
						Date date = DateUtils.flattenTime(d);

						if (LogManager.isLoggable) {
							Log.d("test", date.toString()
									+ " local date object");
						}
						if (eventMap.containsKey(date)) {
							events = eventMap.get(date);
							// Same ordering as the cached branch in onCreate: events and images
							// first, then the date label, then filtering and the table.
							calendarImage = imageMap;
							DataProcessor.getInstance().setCalendarImages(
									calendarImage);

							CalendarActivity.this.setDate(date);
							ArrayList<CalendarWidget> cw = CalendarActivity.this
									.filterAndBuildWidgets(false);
							CalendarActivity.this.setWidgetsToTable(cw);
							if (cw.size() == 0) {
								TextView tv = new TextView(CalendarActivity.this);
								tv.setText("Sorry, there are no events that match your search.");
								tv.setTextColor(Color.BLACK);

								tv.setGravity(Gravity.CENTER);
								
								calendarTable.addView(tv);
							}
							if (filtered) {
								Toast.makeText(CalendarActivity.this,
										"Listed events are being filtered.", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							// A day not in the cache is fetched; the task handles the drawing, so
							// nothing else happens here for this case.
							currentTask = new ReloadCalendarEvents(CalendarActivity.this, date);
							currentTask.execute(new Void[] { null, null, null });
						}
						if (LogManager.isLoggable){
							Log.d("test", "Clicked - Calendary Activity 131");
						}

					}

				});

		gallery.setAdapter(adapter);
		// The adapter is also the click listener, and calls onDataChoose above with the tapped
		// day.
		gallery.setOnItemClickListener(adapter);

		// Must match the index given to the adapter above so the highlighted day and the selected
		// item agree.
		if( AppStatus.inApp )
			gallery.setSelection(selectedDateIndex);
		else
			gallery.setSelection(CalendarAdapter.DAYS_BACK);            
		
		localyticsSession = new LocalyticsSession(getApplicationContext(),
				getString(R.string.analytics_key));
		// The session opened here is closed in onPause and opened again in onResume.
		localyticsSession.open();
		localyticsSession.upload();

		if (LogManager.isLoggable) {
			Log.d(TAG, "OnCreate Finish");
		}
		// Runs after the category default may have been written above, so it always sees a stored
		// category string.
		detectFilter();
		// Covers returning into the app on a day that is no longer cached: the cached branch above
		// drew nothing, so the day is fetched here.
		if (AppStatus.inApp && !eventMap.containsKey(AppStatus.date)) {
			currentTask = new ReloadCalendarEvents(this, AppStatus.date);
			currentTask.execute(new Void[] { null, null, null });
		}

		if (LogManager.isLoggable) {
			Log.d("test", "onCreated");
		}

	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the close in onPause so each visible period has an open session.
        localyticsSession.open();
        
// Set when a search was started from the details screen; onPause resets it, so the dialog
// reappears only while it is set again.
if(AppStatus.searchFromDetails) {
			
			LayoutInflater inflater = (LayoutInflater)
			getSystemService(LAYOUT_INFLATER_SERVICE);
			 
			final View layout = inflater.inflate(R.layout.calendar_search_dialog, 
					(ViewGroup) findViewById(R.id.calendar_search_dlg_layout_root));
			
			ImageButton btnFinish = (ImageButton) layout.findViewById(R.id.calendar_search_dlg_btn);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setView(layout);
			
			final AlertDialog alertDialog = builder.create();
			btnFinish.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					EditText editSearchQuery = (EditText) layout.findViewById(R.id.calendar_search_dlg_edittext);
					String query = editSearchQuery.getText().toString().trim();
					// An empty or blank query leaves the dialog open and starts nothing.
					if(query != null && query.length() > 0) {
				        // Marks the search and stores its text before the reload task starts.
				        AppStatus.searchFromDetails = true;
				        AppStatus.searchQuery = query;
						currentTask = new ReloadCalendarEvents(CalendarActivity.this,query,true );
						currentTask.execute(new Void[] { null, null, null });
						 alertDialog.cancel();
					}
				 
				}
			});
			alertDialog.show();
		
}
    }

	public void loadDefaultData() {
		SharedPreferences.Editor editor = getSharedPreferences(CALENDAR_PREFS,
				Context.MODE_PRIVATE).edit();
		// An empty string has a length other than items.length, so filter then returns every event
		// and checkFilter returns 0.
		editor.putString(CALENDAR_PREFS, "");
		editor.commit();
		// Cleared here because the category string was just emptied.
		filtered = false;

		// The empty query with false reloads the current data without a search.
		currentTask = new ReloadCalendarEvents(this, "", false);
		currentTask.execute(new Void[] { null, null, null });
	}

	private void detectFilter() {

		int filters = checkFilter();
		// At zero (no stored string, or only the "All" slot set) the static flag keeps its
		// previous value.
		if (filters > 0) {
			if (LogManager.isLoggable) {
				Log.d("CA", Integer.toString(filters) + " filters");

			}

			// filtered is false only when the count equals one of the two constants; every other
			// positive count means filtered.
			if (filters == filter1 || filters == filter2) {
				filtered = false;
			} else {
				filtered = true;
			}

		}

	}

	/**
	 * Returns the length of the chosen types joined with a trailing comma, for example "0000011"
	 * gives "sports,game," and so 12. A string of the wrong length gives 0.
	 */
	private int checkFilter() {

		String prefs=getSharedPreferences(CALENDAR_PREFS, Context.MODE_PRIVATE).getString(CALENDAR_PREFS, "");
		String categories="";
		if (prefs.length() == items.length) {
			HashSet<String> set = new HashSet<String>();
			for (int i = 0; i < items.length; i++) {
				if (prefs.charAt(i) == '1') {
						for (String type : itemsToEvents[i]) {
							set.add(type);
							categories=categories+type+",";
					}
				}
			}
		}

		return categories.length();

	}
	

	/**
	 * Persists a gallery index into "Welvonia_prefs"; onCreate restores it only when
	 * AppStatus.inApp is set.
	 */
	public void setSelectedDate(int iSelectedDateIndex){
	
        SharedPreferences settings = getSharedPreferences("Welvonia_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SELECTED_DATE, iSelectedDateIndex);
        editor.commit(); 
	}
	
	@Override
	public void onPause() {
		localyticsSession.close();
		// Clearing this here makes onResume skip the search dialog unless the flag is set again
		// before the next resume.
		AppStatus.searchFromDetails = false;
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Stops updates still pending when no fix arrived; mLocationManager stays null when a city
		// was already stored and the location menu was not used.
		if (mLocationManager != null)
			mLocationManager.removeUpdates(this);
		super.onDestroy();
	}

	public void displayNoLocationMessage(Context context, int resourceMessage) {

		// The OK button has an empty listener; the dialog only closes.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(resourceMessage);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertbox.show();
	}

	/**
	 * Passing true drops the choice filter made and forces the first-full, rest-half layout in
	 * buildWidgets.
	 */
	ArrayList<CalendarWidget> filterAndBuildWidgets(boolean buildUsingHalfWidgets) {
		filtredEvents = filter(events);
		if (buildUsingHalfWidgets) {
			allWidgetsFull = false;
		
		}
		return buildWidgets(filtredEvents);
	}

	void setWidgetsToTable(final ArrayList<CalendarWidget> content) {
		// opens the event details when a widget is clicked
		setCalendarContent(content, new WidgetOnClickListener() {
			@Override
			public void onWidgetClick(View v, int position) {
				
		    	Intent eventDetailIntent = new Intent(getParent(), EventDetails.class);
		    	// position indexes the same list that was placed, so each widget opens its own
		    	// event.
		    	eventDetailIntent.putExtra("event", content.get(position).getEvent());

		    	((TabGroupActivity)getParent()).startChildActivity("EventDetails", eventDetailIntent);
			
				if (LogManager.isLoggable) {
					Log.d("CA", "List Clicked");
				}
				
			}
		});
	}

	@SuppressWarnings("deprecation")
	private ArrayList<CalendarWidget> buildWidgets(Event[] events) {
		ArrayList<CalendarWidget> content = new ArrayList<CalendarWidget>();
		boolean bFirst = true;

		if (events != null) {
			for (Event event : events) {
				CalendarWidget calendarWidget = null;

				// bFirst is cleared only in the full branch below, so the very first event always
				// takes the full path, even when its type matches no widget.
				if (!bFirst && !allWidgetsFull) {
					// build half widgets : all but the first one 
					if (("movies".equals(event.getType())) || ("movie".equals(event.getType()))) {
						calendarWidget = new CalendarWidgetHalfMovies(event.getCategory(),
								Utils.getImageFromByteArray(calendarImage.get(event)),
								event.getName(), event); 
						// Caches the image under the event so later visits to this day can reuse
						// it.
						imageMap.put(event,calendarImage.get(event));

						} else if  ("sports".equals(event.getType())) {

							calendarWidget = new CalendarWidgetHalfSports(event.getCategory(),
								Utils.getImageFromByteArray(calendarImage.get(event)),
								event.getName(), event);
							imageMap.put(event,calendarImage.get(event));
						} else if  ("tv".equals(event.getType())) {

							calendarWidget = new CalendarWidgetHalfTV(event.getCategory(),
									Utils.getImageFromByteArray(calendarImage.get(event)),
									event.getName(), event);
							imageMap.put(event,calendarImage.get(event));
						} else if  ("local".equals(event.getType())) {

							calendarWidget = new CalendarWidgetHalfLocal(event.getCategory(),
								Utils.getImageFromByteArray(calendarImage.get(event)),
								event.getName(), event);
							imageMap.put(event,calendarImage.get(event));
						} else if  (("music".equals(event.getType()) ) || ("concert".equals(event.getType())) ) {

							calendarWidget = new CalendarWidgetHalfMusic(event.getCategory(),
									Utils.getImageFromByteArray(calendarImage.get(event)),
									event.getName(), event);
							imageMap.put(event,calendarImage.get(event));
							
						} else if  ("dvd".equals(event.getType())) {

							calendarWidget = new CalendarWidgetHalfDVD(event.getCategory(),
								Utils.getImageFromByteArray(calendarImage.get(event)),
								event.getName(), event);
							imageMap.put(event,calendarImage.get(event));
						} else if  ("game".equals(event.getType())) {

							calendarWidget = new CalendarWidgetHalfVideoGames(event.getCategory(),
									Utils.getImageFromByteArray(calendarImage.get(event)),
									event.getName(), event);
							imageMap.put(event,calendarImage.get(event));
						}

					} else { //build full widgets	
						// "movies" and "movie" share one widget type, as do "music" and "concert"
						// below.
						if (("movies".equals(event.getType())) || ("movie".equals(event.getType()))) {
							calendarWidget = new CalendarWidgetFullMovies(event.getCategory(),
									event.getName(),
									event.getDescription(),
									Utils.getImageFromByteArray(calendarImage.get(event)),event);
							imageMap.put(event,calendarImage.get(event));

						} else if  ("sports".equals(event.getType())) {

								calendarWidget = new CalendarWidgetFullSports(event.getCategory(),
									event.getName(),
									event.getDescription(),
									Utils.getImageFromByteArray(calendarImage.get(event)),event);
								imageMap.put(event,calendarImage.get(event));
						} else if  ("tv".equals(event.getType())) {

								calendarWidget = new CalendarWidgetFullTV(event.getCategory(),
										event.getName(),
										event.getDescription(),
										Utils.getImageFromByteArray(calendarImage.get(event)),event);
								imageMap.put(event,calendarImage.get(event));
						} else if  ("local".equals(event.getType())) {

								calendarWidget = new CalendarWidgetFullLocal(event.getCategory(),
									event.getName(),
									event.getDescription(),
									Utils.getImageFromByteArray(calendarImage.get(event)),event);
								imageMap.put(event,calendarImage.get(event));
						} else if  (("music".equals(event.getType())) || ("concert".equals(event.getType())) ) {

								calendarWidget = new CalendarWidgetFullMusic(event.getCategory(),
										event.getName(),
										event.getDescription(),
										Utils.getImageFromByteArray(calendarImage.get(event)),event);
								imageMap.put(event,calendarImage.get(event));
								
						} else if  ("dvd".equals(event.getType())) {

								calendarWidget = new CalendarWidgetFullDVD(event.getCategory(),
									event.getName(),
									event.getDescription(),
									Utils.getImageFromByteArray(calendarImage.get(event)),event);
								imageMap.put(event,calendarImage.get(event));
						} else if  ("game".equals(event.getType())) {

								calendarWidget = new CalendarWidgetFullVideoGames(event.getCategory(),
										event.getName(),
										event.getDescription(),
										Utils.getImageFromByteArray(calendarImage.get(event)),event);
								imageMap.put(event,calendarImage.get(event));
						}
						// Set even when no widget was built, so later events go to the half
						// branch.
						bFirst = false;

				}
				if (calendarWidget!=null){
					content.add(calendarWidget);
				}
				
			}
		}

		if (LogManager.isLoggable) {
			Log.d("test", "buildWidgets");
		}

		return content;
	}

	/**
	 * Returns null for null input, the input array itself when the category string has the wrong
	 * length or selects no type, and otherwise a new array of the events whose type is in the
	 * chosen set.
	 */
	private Event[] filter(Event[] events) {
		Event[] ret;
		if (events == null) {
			ret = null;
		} else {
			String prefs = getSharedPreferences(CALENDAR_PREFS, Context.MODE_PRIVATE).getString(
					CALENDAR_PREFS, "");
			if (prefs.length() != items.length) {
				allWidgetsFull = false;
				ret = events;
			} else {
				// A '0' anywhere after index 0 means some specific category is off. "0111111"
				// gives 0 and so false; "0101111" gives 2 and so true; "1111111" gives -1 and so
				// false.
				int last = prefs.lastIndexOf('0');

				if (last != -1 && last != 0) {
					allWidgetsFull = true;

				} else {
					allWidgetsFull = false;
				}

				HashSet<String> set = new HashSet<String>();
				for (int i = 0; i < items.length; i++) {
					if (prefs.charAt(i) == '1') {
						for (String type : itemsToEvents[i]) {
							set.add(type);
						}
					}
				}
				// "1000000" turns on only "All", whose row is empty, so the set stays empty and
				// every event is kept.
				if (set.size() > 0) {
					ArrayList<Event> levents = new ArrayList<Event>();

					for (Event event : events) {
						// Types are compared exactly, so only the lowercase strings in
						// itemsToEvents match.
						if (set.contains(event.getType())) {
							levents.add(event);
						}
					}
					ret = new Event[levents.size()];
					levents.toArray(ret);

				} else {
					ret = events;
					allWidgetsFull = false;
				}

			}
		}

		return ret;
	}
/** Returns the best provider */
	private String getBestProvider() {
		if (LogManager.isLoggable) {
			Log.d(TAG, "getBestProvider start");
		}

		Criteria criteria = new Criteria();

		// Empty Criteria take any provider; true restricts the choice to enabled providers, so
		// null means none is enabled.
		String ret = mLocationManager.getBestProvider(criteria, true);

		if (LogManager.isLoggable) {
			Log.d(TAG, "getBestProvider finish: " + ret);
		}

		return ret;
	}
	/** Sets the calendar content */
	private void setCalendarContent(ArrayList<CalendarWidget> content, WidgetOnClickListener widgetOnClickListener) {

		TableLayout table = (TableLayout) findViewById(R.id.calendar_table);
		// Cleared before the empty check, so an empty list leaves an empty table for the caller to
		// fill.
		table.removeAllViews();

		if (content == null || content.size() == 0) {
			return;
		}

		CalendarWidgetPlacer.place(this, table, content, widgetOnClickListener);

	}
/** listner for location change */
	@Override
	public void onLocationChanged(Location location) {
		if (LogManager.isLoggable) {
			Log.d(TAG, "onLocationChanged start");
		}

		final double lat = location.getLatitude();
		final double lon = location.getLongitude();

			// Removed after the first fix, since updates were requested with a minimum time and
			// distance of 0.
			mLocationManager.removeUpdates(this);
			// The coordinates are handed to the task, which does the work away from this callback.
			new UpdateUserLocation(this, lat, lon).execute(new Void[] { null,
					null, null });
			if (LogManager.isLoggable) {
				Log.d(TAG, "onLocationChanged finish");
			}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}
/** listener for the change of status for the location provider */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Any status except AVAILABLE shows the dialog, so each such change can show it again.
		if (status != LocationProvider.AVAILABLE) {
			displayNoLocationMessage(getParent(), R.string.no_location_message);
		}
	}
/** listener for the menu option creation */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	 
	     MenuItem menuItem = menu.add(Menu.NONE, MENU_PREFS, Menu.NONE, 
	                     getResources().getText(R.string.calendar_menu_event_preferences));
	     // Icons are looked up by resource name at run time.
	     menuItem.setIcon(getResources().getIdentifier("@android:drawable/ic_menu_add", null, null));
	     
	     menuItem = menu.add(Menu.NONE, MENU_LOCATION, Menu.NONE,     
                 getResources().getText(R.string.calendar_menu_location));
	     
	     menuItem.setIcon(getResources().getIdentifier("@android:drawable/ic_menu_info_details", null, null));
	     
	     menuItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE,     
                 getResources().getText(R.string.calendar_menu_search));
	     
	     menuItem.setIcon(getResources().getIdentifier("@android:drawable/ic_menu_search", null, null));	     
	     
	     return true;
	 }
/** listener for the menu options */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	         case MENU_PREFS: {
	    	 		// Opens the category dialog; the rest happens in its click listeners.
	    	 		showDialogForItems();
	                 return true;
	         }
	         
	         case MENU_LOCATION: {
	        	 
	        	 final CalendarActivity activity = this;

	        		LayoutInflater inflater = (LayoutInflater)
	        				getSystemService(LAYOUT_INFLATER_SERVICE);
	        				 
	        				final View layout = inflater.inflate(R.layout.calendar_location_dialog, 
	        				                               (ViewGroup) findViewById(R.id.calendar_loc_dlg_layout_root)); 
	        				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	        				builder.setView(layout);
	        				final AlertDialog alertDialog = builder.create();
	        			
                            //initilization for location recognition

		        				final Geocoder geoCoder = new Geocoder( this, Locale.getDefault());
	        				
	        				  ImageButton btnSet = (ImageButton) layout.findViewById(R.id.calendar_loc_dlg_btn_search);
	        				  btnSet.setOnClickListener(new View.OnClickListener()
	        				  {

	        			            @Override
	        			            public void onClick(View v)
	        			            {
	        			            	// Closes the dialog before the input is read; the views
	        			            	// stay readable through layout.
	        			            	alertDialog.cancel(); 
	        			            	EditText zip = (EditText)layout.findViewById(R.id.calendar_loc_dlg_edit_text);
	        			            	String loca = zip.getText().toString();
	        			            	
	        			            	//if input is zip code use UpdateUserLocation with zip
	        			            	//if input is region name use UpdateUserLocation with latitude and longitude

	        			            	try {
	        			            		
		        			            	//if input is zip code
	        			            	Integer.parseInt(loca);
		    								// Text that parses as an integer is sent as a zip
		    								// code; the original text, leading zeros included, is
		    								// passed on unchanged.
		    								new UpdateUserLocation(activity, zip.getText().toString()).execute(new Void[] { null,null, null });
	        			            	  
	        			            	  } catch(NumberFormatException e) {
		        			            	  //if input is not zip code

		        						System.out.println("Not an Integer");		
	        			            	  try	{
	        			            		  //list all possible location name map for user entered name of region, return the first one.

	        			            		  List<Address> addresses = geoCoder.getFromLocationName(loca, 1);
	        			            		  
	        			            		  if (addresses != null && addresses.size() > 0) {
	        			            		  	System.out.println(addresses.get(0));
	        			            		  	final double namelat = addresses.get(0).getLatitude();
	        			            		  	final double namelong = addresses.get(0).getLongitude();
	        			            		  	// Only a result with both coordinates present starts
	        			            		  	// the update; otherwise nothing happens and no
	        			            		  	// message is shown.
	        			            		  	if (!Double.isNaN(namelat) && !Double.isNaN(namelong)){
	        			            		  		new UpdateUserLocation(activity, namelat, namelong)
	        			            		  				.execute(new Void[] { null, null, null });
	        			            		  	}
	        			            		  } else {
	        			            			  // No match for the entered name shows its own
	        			            			  // message.
	        			            			  displayNoLocationMessage(getParent(), R.string.no_location_for_user_input);
	        			            		  }
		        			            	  } catch(IOException e3)	{
		        			            		  e3.printStackTrace();
		        			            		  // A geocoder failure shows the menu's location
		        			            		  // message instead.
		        			            		  displayNoLocationMessage(getParent(), R.string.no_location_from_menu_message);
		        			            	  }
	        			              }
	        			            }});
	        			   
	        				  		CheckBox useCurrentCheck=  (CheckBox)layout.findViewById(R.id.calendar_loc_dlg_chk);
	        	        		useCurrentCheck.setOnClickListener(new View.OnClickListener()
        				  {

        			            @Override
        			            public void onClick(View v)
        			            {
        			            	alertDialog.cancel();
        			           if (LogManager.isLoggable) {
                        				Log.d(TAG, "onClick.mLocationManager start");
                        			}

                        			// Reassigned here so onDestroy can remove these updates; the
                        			// flow matches the one in onCreate.
                        			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                        			String bestProvider = getBestProvider();

                        			if (bestProvider != null) {
                        					mLocationManager.requestLocationUpdates(bestProvider, 0, 0,
                        							CalendarActivity.this);

                        				if (LogManager.isLoggable) {
                        					Log.d(TAG, "onClick.mLocationManager finish");
                        				}

                        			} else {
                        				displayNoLocationMessage(getParent(),
                        						R.string.no_location_from_menu_message);
                        				if (LogManager.isLoggable) {
                        					Log.d(TAG, "bestProvider is null");
                        				}
                        			}
        	        		}
        	        		});
	        				 
	        		alertDialog.show();	
	                 return true;
	         }
	         case MENU_SEARCH: {
	        	 
		 		LayoutInflater inflater = (LayoutInflater)
					getSystemService(LAYOUT_INFLATER_SERVICE);

					// Same dialog as in onResume, but AppStatus.searchFromDetails and searchQuery
					// are left as they are.
					final View layout = inflater.inflate(R.layout.calendar_search_dialog,
							(ViewGroup) findViewById(R.id.calendar_search_dlg_layout_root));

					ImageButton btnFinish = (ImageButton) layout.findViewById(R.id.calendar_search_dlg_btn);
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setView(layout);
				 
					final AlertDialog alertDialog = builder.create();
				 
					final CalendarActivity activity = this;
					btnFinish.setOnClickListener(new View.OnClickListener() {
					 
						@Override
						public void onClick(View v) {
							EditText editSearchQuery = (EditText) layout.findViewById(R.id.calendar_search_dlg_edittext);
							String query = editSearchQuery.getText().toString().trim();
							// Blank input leaves the dialog open and starts no search.
							if(query != null && query.length() > 0) {
								if (LogManager.isLoggable) {
									Log.d("Searching query is ", query);
								}
								activity.currentTask = new ReloadCalendarEvents(activity,query, true);
								activity.currentTask.execute(new Void[] { null, null, null });
								alertDialog.cancel();
							}
						 
						}
					});
					alertDialog.show();	 
					return true;
	        	 
	        }
	     }
	     return false;
	 }
	 /** Method to display the dialog to collect information */
	 private void showDialogForItems() {
		 // The builder is kept between openings and cleared after a confirm, so the next opening
		 // builds it again.
		 if (defaultDialogBuilder == null) {
				defaultDialogBuilder = DialogFactory.getBuilderForItems(items,
						getParent(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String prefs = getSharedPreferences(CALENDAR_PREFS,
										Context.MODE_PRIVATE).getString(CALENDAR_PREFS, "");
								if (LogManager.isLoggable)
									Log.d("pref", prefs);

								String categories="";
								// Repeats checkFilter's walk, keeping the joined string: "0000011"
								// gives "sports,game," before the comma is trimmed.
								if (prefs.length() == items.length) {
									HashSet<String> set = new HashSet<String>();
									for (int i = 0; i < items.length; i++) {
										if (prefs.charAt(i) == '1') {

													for (String type : itemsToEvents[i]) {
														set.add(type);
														categories=categories+type+",";
												}
										}
									}
								}
								// A length of 0 means no type was chosen, either from a
								// wrong-length string or only "All" being set.
								if (categories.length()>1){
									categories=categories.substring(0, categories.length() - 1);
									// same lengths as filter1 and filter2, without the trailing comma
									if(categories.length()==51 ||categories.length()==46 ){
										filtered=false;																			 
									} else{
										filtered=true;
									}
									if (LogManager.isLoggable){
												Log.d("CA", Integer.toString(categories.length())+" categories " +filtered+""); 
									}
								}else{ 
									//if user deselects the last category, set default to "all" and filter  is false
									SharedPreferences.Editor editor = getSharedPreferences(CALENDAR_PREFS, Context.MODE_PRIVATE).edit();
									// Resets the string to the same default onCreate writes and
									// clears the filtered flag.
									editor.putString(CALENDAR_PREFS, "0111111");
									editor.commit();	
									filtered=false;
									if (LogManager.isLoggable){
										Log.d("CA", Integer.toString(categories.length())+" categories " +filtered+""); 
									}
								}
								defaultDialogBuilder = null;
								// The reload runs only after some day's events have been loaded;
								// it receives the joined categories, or "" after the reset.
								if(events!=null){
								currentTask = new ReloadCalendarEvents(CalendarActivity.this, categories,false);
								currentTask.execute(new Void[] { null, null, null });
								}
							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancel closes the dialog without reloading, and the cached
								// builder is kept.
								dialog.cancel();
							}
						}, CALENDAR_PREFS);
			}
			AlertDialog alert = defaultDialogBuilder.create();
			alert.show();
		}

	 /**  sets the date of the month to the view */
	void setDate(Date d) {
		// Four or more E letters give the full weekday name; MMM gives the short month name in the
		// default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEEE, MMM dd, yyyy");

		TextView tv = (TextView) findViewById(R.id.calendar_tv_date);
		tv.setText(dateFormat.format(d));
	}
}
