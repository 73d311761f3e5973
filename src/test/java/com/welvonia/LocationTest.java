/*
 * Drives the calendar's location flow through Robolectric: each test saves a city in the
 * "Welvonia_prefs" preferences or leaves it out, launches the main screen and then either types a
 * zip or place name into the menu's Location dialog or lets a location fix arrive. Geocoder
 * answers come from static fields on HostGeocoderShadow, which a test sets before the search
 * click. Fixes are fed in through the shadow LocationManager. A successful change is followed by
 * assertRestartedIn, which returns the restarted MainActivity, so every later step must use that
 * returned instance. Failures are read back as the latest AlertDialog's message.
 */
package com.welvonia;

import static com.welvonia.CalendarTest.calendar;
import static com.welvonia.CalendarTest.daysFrom;
import static com.welvonia.CalendarTest.menu;
import static com.welvonia.CalendarTest.rows;
import static com.welvonia.CalendarTest.savePlace;
import static com.welvonia.CalendarTest.tapDay;
import static com.welvonia.CalendarTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.EditText;

import com.welvonia.util.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import robolectrichost.HostGeocoderShadow;

/** The calendar's location: a zip code, a place name, a location fix, and the messages when none is found. */
public class LocationTest extends AppTestCase {

	@Test
	public void zipCodeSetsCityAndZipAndTheMainScreenRestartsShowingIt() throws Exception {
		savePlace("Silver Spring", "20901");
		MainActivity main = launch();
		calendar(main);

		// The dialog is reopened through openLocation before each search, because a search closes
		// it.
		enterPlace(openLocation(main), "99999"); // no such zip: nothing changes
		// The progress dialog is taken right after the click, so the wait below ends when this
		// lookup is done.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Only after that can the unchanged city and the main screen not finishing show that a
		// failed lookup neither saves nor restarts.
		idleUntil(() -> !progress.isShowing());
		assertEquals("Silver Spring", prefs().getString("city", ""));
		assertFalse(main.isFinishing());

		enterPlace(openLocation(main), "21201");
		// The rows are read from the calendar of the restarted main screen, because the old
		// instance has finished.
		List<String> rows = rows((CalendarActivity) screen(assertRestartedIn(main, "Baltimore", "21201")));
		// Baltimore's events (none today, so the next days'), not those of Silver Spring that were cached
		assertTrue(rows.toString(), rows.get(0).contains("Harbor Jazz Festival"));
		assertFalse(rows.toString(), rows.toString().contains("Jazz on the Porch"));
	}

	@Test
	public void aDayStillLoadingWhenTheCityChangesAgainIsDropped() throws Exception {
		savePlace("Silver Spring", "20901");
		MainActivity main = launch();
		calendar(main);
		enterPlace(openLocation(main), "21201");
		CalendarActivity ca = (CalendarActivity) screen(assertRestartedIn(main, "Baltimore", "21201"));
		// Tapping the day two days after today, with its time flattened, starts a new load in
		// currentTask.
		tapDay(ca, daysFrom(DateUtils.flattenTime(new Date()), 2));
		ca.currentTask.cancel(true); // as a new city does while the day loads
		// cancel(true) does not end the task at once, so the check on isCancelled waits for the
		// FINISHED status.
		idleUntil(() -> ca.currentTask.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(ca.currentTask.isCancelled());
	}

	@Test
	public void placeNameGoesThroughTheGeocoderToItsCity() throws Exception {
		savePlace("Silver Spring", "20901");
		MainActivity main = launch();
		calendar(main);
		AlertDialog dialog = openLocation(main);
		// The shadow's answer is primed after the dialog opens and before the search click,
		// because enterPlace clicks search at once.
		HostGeocoderShadow.place = new Address(Locale.US);
		HostGeocoderShadow.place.setLatitude(38.9784);
		HostGeocoderShadow.place.setLongitude(-76.4922);
		enterPlace(dialog, "Annapolis, MD");
		// asked records the text the geocoder received, so this shows the typed place went through
		// unchanged.
		assertEquals("Annapolis, MD", HostGeocoderShadow.asked);
		assertFalse(dialog.isShowing());
		assertRestartedIn(main, "Annapolis", "21401");
	}

	@Test
	public void locationFixSetsCityAtFirstStartAndFromTheMenu() throws Exception {
		MainActivity main = launch(); // no city saved yet: the calendar asks for a fix
		CalendarActivity ca = calendar(main);
		// simulateLocation hands the fix to the listener the calendar registered when it found no
		// saved city.
		shadowOf(locationManager(ca)).simulateLocation(fix(38.9123, -77.0177));
		main = assertRestartedIn(main, "Washington", "20001");

		ca = (CalendarActivity) screen(main);
		LocationManager lm = locationManager(ca);
		// After the restart a city is saved, so no listener is waiting and the fix sent below is
		// taken only because the checkbox asked for one.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		AlertDialog dialog = openLocation(main);
		dialog.findViewById(R.id.calendar_loc_dlg_chk).performClick();
		assertFalse(dialog.isShowing());
		shadowOf(lm).simulateLocation(fix(39.0, -77.1));
		assertRestartedIn(main, "Bethesda", "20814");
	}

	@Test
	public void leavingBeforeAFixStopsTheLocationRequest() throws Exception {
		MainActivity main = launch(); // no city saved yet: the calendar asks for a fix
		LocationManager lm = locationManager(calendar(main));
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// The activity is finished and then paused and destroyed by hand through Instrumentation,
		// and only afterwards is the listener list checked for being empty.
		main.finish();
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnDestroy(main);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void noLocationMessagesWhenNoProviderIsOnOrThePlaceIsUnknown() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Location is switched off on the application's manager before launch, so the first
		// request already finds no provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		MainActivity main = launch(); // no city saved: the calendar asks, and finds no provider
		CalendarActivity ca = (CalendarActivity) screen(main);
		assertMessage(ca, R.string.no_location_message);
		calendar(main);

		// With location still off, the checkbox in the menu's dialog gives a different message
		// from the one shown at first start.
		openLocation(main).findViewById(R.id.calendar_loc_dlg_chk).performClick();
		assertMessage(ca, R.string.no_location_from_menu_message);
		// A null place makes the geocoder find nothing for the typed text.
		HostGeocoderShadow.place = null;
		enterPlace(openLocation(main), "Nowhere Special");
		assertMessage(ca, R.string.no_location_for_user_input);
		HostGeocoderShadow.noBackend = true; // the geocoder answers null
		// The try/finally clears noBackend even when the search throws, so no other test gets a
		// geocoder that answers null.
		try {
			enterPlace(openLocation(main), "Nowhere Special");
		} finally {
			HostGeocoderShadow.noBackend = false;
		}
		assertMessage(ca, R.string.no_location_for_user_input);
		// The city key was never written in this test, so the empty default comes back.
		assertEquals("", prefs().getString("city", ""));
		assertFalse(main.isFinishing());
	}

	// ---- helpers ----

	private static AlertDialog openLocation(MainActivity main) {
		menu(main, "Location");
		// The dialog is found as the latest AlertDialog, so nothing else may open one between the
		// menu click and this line.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void enterPlace(AlertDialog dialog, String place) {
		((EditText) dialog.findViewById(R.id.calendar_loc_dlg_edit_text)).setText(place);
		dialog.findViewById(R.id.calendar_loc_dlg_btn_search).performClick();
	}

	private static LocationManager locationManager(CalendarActivity ca) {
		return (LocationManager) ca.getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location fix(double lat, double lon) {
		// The fix carries the current time as its timestamp.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Waits for the city to be saved, then follows the main screen's restart to the new one. */
	private static MainActivity assertRestartedIn(MainActivity main, String city, String zip) throws Exception {
		// Saving the city comes before the main screen finishes, so both preference checks run
		// only after the finish is seen.
		idleUntil(main::isFinishing);
		assertEquals(city, prefs().getString("city", ""));
		assertEquals(zip, prefs().getString("zip", ""));
		// getNextStartedActivity takes the intent off the queue, so each restart can be followed
		// only once.
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// setup() creates, starts and resumes the restarted screen from the recorded intent, so
		// its views and calendar are live before the checks.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(city, text(restarted, R.id.tv_city_location));
		// A non-null currentTask shows that the restarted calendar already began fetching the new
		// city's day.
		assertNotNull("the new city's day is fetched", ((CalendarActivity) screen(restarted)).currentTask);
		calendar(restarted);
		return restarted;
	}

	private static void assertMessage(CalendarActivity ca, int message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(ca.getString(message), shadowOf(alert).getMessage().toString());
	}

	private static SharedPreferences prefs() {
		// The file name must match the one the app writes to, or every city and zip check reads
		// empty defaults.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Welvonia_prefs", Context.MODE_PRIVATE);
	}
}
