/*
 * Robolectric tests of the Calendar tab: the day table of events, the date strip, the Event
 * Preferences category filter and the search dialog, all driven through the real widgets and
 * menus. Each action that loads events starts an AsyncTask held in ca.currentTask, and waitFor
 * runs the main looper until that task reports FINISHED, so every check follows the load it
 * depends on. Rows of the table are flattened into strings and compared with the constants below,
 * and toasts are checked through ShadowToast, which tests reset before the action whose toasts
 * they inspect. The helpers are not private so other tests in the package can call them. Tests
 * that point welvonia.server at a closed port restore it in finally, and Locale changes are undone
 * the same way.
 */
package com.welvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvonia.util.DateUtils;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Calendar tab: day view, date strip, event preferences and search. */
public class CalendarTest extends AppTestCase {

	/**
	 * Toast and row texts the tests expect; the row constants are whole full-width rows, with
	 * category, title and subtitle.
	 */
	static final String SORRY = "Sorry, there are no events that match your search.";
	static final String FILTERED = "Listed events are being filtered.";
	static final String EXPANDED = "There were no events for this date, so we are showing results from an expanded date range.";
	static final String JAZZ = "Music / Jazz on the Porch / Free evening jazz on the plaza; this week the Rowan Hill Quartet.";
	static final String LANTERN_KEEPER = "In Theaters / The Lantern Keeper / A lighthouse keeper's daughter follows a light that should not be there.";
	static final String COPPER_CANYON = "In Theaters / Copper Canyon / A slow-burning western about a marshal with nothing left to say.";
	/**
	 * Positions of checkboxes in the Event Preferences list; position 0 is the All box that
	 * toggleCategories clears.
	 */
	static final int MOVIES = 2, VIDEO_GAMES = 6;

	@Test
	public void dayViewShowsFirstEventFullThenHalfRowsStyledByCategory() throws Exception {
		CalendarActivity ca = calendar(launch());
		List<String> rows = rows(ca);
		// The message shows the whole row list when an assertion fails.
		assertEquals(rows.toString(), JAZZ, rows.get(0));
		// A half-row pair reads as both halves' category and title in turn, without subtitles.
		assertEquals(rows.toString(), "In Theaters / The Lantern Keeper / TV / Precinct Nine", rows.get(1));
		assertEquals(rows.toString(), "In Theaters / Copper Canyon", rows.get(2));
		assertEquals(3, rows.size());

		TableRow full = (TableRow) ca.calendarTable.getChildAt(0);
		// The first table row holds a single child, the full-width event view.
		assertEquals(1, full.getChildCount());
		assertEquals(R.drawable.border_music, background(full, R.id.calendar_full_row_top));
		// Backgrounds and icons are compared by the resource each drawable was created from, via
		// the shadow's getCreatedFromResId.
		assertEquals(R.drawable.cat_button_03, image(full, R.id.calendar_full_row_img_title));
		TableRow halves = (TableRow) ca.calendarTable.getChildAt(1);
		assertEquals(R.drawable.border_movies, background(halves.getChildAt(0), R.id.calendar_half_row_top));
		assertEquals(R.drawable.cat_button_02, image(halves.getChildAt(0), R.id.calendar_half_row_img_title));
		assertEquals(R.drawable.border_tv, background(halves.getChildAt(1), R.id.calendar_half_row_top));
		assertEquals(R.drawable.cat_button_05, image(halves.getChildAt(1), R.id.calendar_half_row_img_title));
		TableRow last = (TableRow) ca.calendarTable.getChildAt(2);
		// The last row has one event, so its second half stays INVISIBLE and keeps the layout
		// rather than being removed.
		assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());
	}

	@Test
	public void dayWithoutEventsSaysSorryWhetherLoadedFetchedOrCached() throws Exception {
		// Saved before launch so the first load uses this place, for which the server returns no
		// events today.
		savePlace("Oakland", "21550");
		CalendarActivity ca = calendar(launch());
		assertEquals(List.of(SORRY), rows(ca));
		// An empty day shows the sorry row without falling back to other dates.
		assertFalse(ShadowToast.showedToast(EXPANDED));

		// flattenTime strips the time of day, so the dates compare equal to the flattened tags of
		// the strip cells.
		Date today = DateUtils.flattenTime(new Date()), later = daysFrom(today, 2);
		tapDay(ca, later);
		waitFor(ca);
		assertEquals(List.of(SORRY), rows(ca));
		assertEquals(heading(later), text(ca, R.id.calendar_tv_date));
		// Today is now cached, so the sorry row must come back from the cache too.
		tapDay(ca, today);
		assertEquals(List.of(SORRY), rows(ca));
		assertEquals(heading(today), text(ca, R.id.calendar_tv_date));
	}

	@Test
	public void answerFromOtherDaysShowsExpandedRangeToast() throws Exception {
		// A place whose answer holds events from other days, which the app reports with the
		// expanded-range toast.
		savePlace("Annapolis", "21401");
		CalendarActivity ca = calendar(launch());
		assertTrue(rows(ca).get(0), rows(ca).get(0).contains("Harbor Jazz Festival"));
		assertTrue(ShadowToast.showedToast(EXPANDED));
	}

	@Test
	public void dateStripFetchesOtherDaysAndServesCachedDaysFromTheCache() throws Exception {
		CalendarActivity ca = calendar(launch());
		Date today = DateUtils.flattenTime(new Date());
		Date later = daysFrom(today, 2);

		// Reset so showedToast only sees toasts caused by this tap.
		ShadowToast.reset();
		tapDay(ca, later);
		assertTrue(ShadowToast.showedToast("Loading new data."));
		waitFor(ca);
		assertEquals(heading(later), text(ca, R.id.calendar_tv_date));
		// The picked day is also stored in AppStatus.date, which other screens read.
		assertEquals(later, AppStatus.date);
		List<String> rows = rows(ca);
		assertTrue(rows.toString(), rows.get(0).startsWith("Local / Library Book Sale"));
		assertTrue(rows.toString(), rows.toString().contains("Outdoor Movie Night: The Flying Tailor"));
		// The later day's rows must replace today's rather than being added to them.
		assertFalse(rows.toString(), rows.toString().contains("Jazz on the Porch"));

		ShadowToast.reset();
		tapDay(ca, today);
		// from the cache: shown at once, without a fetch
		assertEquals(JAZZ, rows(ca).get(0));
		assertEquals(heading(today), text(ca, R.id.calendar_tv_date));
		// A cached day must not show the loading toast.
		assertFalse(ShadowToast.showedToast("Loading new data."));
	}

	@Test
	public void aDayThatFailsToLoadShowsNoEventsAndIsFetchedWhenPickedAgain() throws Exception {
		CalendarActivity ca = calendar(launch());
		Date today = DateUtils.flattenTime(new Date()), later = daysFrom(today, 2);
		String server = System.getProperty("welvonia.server");
		// Binding port 0 and closing the socket yields a local port with nothing listening, so the
		// fetch for the later day fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("welvonia.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
		}
		try {
			tapDay(ca, later); // no server answers
			waitFor(ca);
		} finally {
			System.setProperty("welvonia.server", server);
		}
		assertEquals(heading(later), text(ca, R.id.calendar_tv_date));
		assertEquals(List.of(SORRY), rows(ca)); // not today's events under the later day

		// Today comes from the cache; the failed day was not cached, so tapping it again starts a
		// new fetch.
		tapDay(ca, today);
		assertEquals(JAZZ, rows(ca).get(0));
		ShadowToast.reset();
		tapDay(ca, later);
		assertTrue(ShadowToast.showedToast("Loading new data."));
		waitFor(ca);
		assertTrue(rows(ca).toString(), rows(ca).get(0).startsWith("Local / Library Book Sale"));
	}

	@Test
	public void monthLabelsOfTheDateStripTakeMonthNamesShorterThanThreeLetters() throws Exception {
		CalendarActivity ca = calendar(launch());
		Locale locale = Locale.getDefault();
		// The default locale is JVM-wide, so it is set only around building the cells and restored
		// in finally.
		Locale.setDefault(Locale.JAPAN); // abbreviated months of two or three characters
		List<String> labels = new ArrayList<>();
		try {
			// Cells are built through the adapter for every position, not only the ones the
			// Gallery has laid out.
			for (int i = 0; i < ca.gallery.getAdapter().getCount(); i++) {
				View cell = ca.gallery.getAdapter().getView(i, null, ca.gallery);
				// Day cells carry their Date as a tag, so untagged cells are the month labels.
				if (cell.getTag() == null)
					labels.add(texts(cell));
			}
		} finally {
			Locale.setDefault(locale);
		}
		// At least two labels guard against the loop finding none and the loop below passing
		// vacuously.
		assertTrue(labels.toString(), labels.size() >= 2);
		for (String label : labels)
			assertTrue(label, label.matches("\\d( / \\d)? / \u6708"));
	}

	@Test
	public void eventPreferencesFilterByCategoryAndDeselectingAllRestoresEvery() throws Exception {
		MainActivity main = launch();
		CalendarActivity ca = calendar(main);
		toggleCategories(main, ca, MOVIES);
		// After All is cleared and only box 2 is ticked, the stored preference must be exactly
		// this string.
		assertEquals("0010000", categoryPrefs().getString("Calendar_prefs", ""));
		// A filtered day shows each event as a full row, so the two movies come out as two rows.
		assertEquals(List.of(LANTERN_KEEPER, COPPER_CANYON), rows(ca)); // filtered: full rows only
		assertTrue(ShadowToast.showedToast(FILTERED));

		// Toggling the same box again leaves no category chosen, which the app treats as every
		// category but the All box.
		toggleCategories(main, ca, MOVIES); // nothing left chosen
		assertEquals("0111111", categoryPrefs().getString("Calendar_prefs", ""));
		assertEquals(3, rows(ca).size());
		assertTrue(rows(ca).toString(), rows(ca).get(2).contains("Copper Canyon"));
		assertFalse(ShadowToast.showedToast(FILTERED));
	}

	@Test
	public void reselectingTheTabAfterAFilterShowsEveryEventUnfiltered() throws Exception {
		MainActivity main = launch();
		CalendarActivity ca = calendar(main);
		toggleCategories(main, ca, MOVIES);
		ShadowToast.reset();
		// Reselecting tab 0, the Calendar tab, reloads the day and drops the filter.
		main.getTabWidget().getChildAt(0).performClick();
		waitFor(ca);
		assertEquals(JAZZ, rows(ca).get(0));
		assertEquals(3, rows(ca).size());
		assertFalse(ShadowToast.showedToast(FILTERED));
	}

	@Test
	public void categoryWithNothingTodayShowsItsNextDaysWithExpandedRangeToast() throws Exception {
		MainActivity main = launch();
		CalendarActivity ca = calendar(main);
		toggleCategories(main, ca, VIDEO_GAMES);
		assertEquals(List.of("Video Game / Starfall Racing / The night-track racer arrives on every console."), rows(ca));
		assertTrue(ShadowToast.showedToast(EXPANDED));
	}

	@Test
	public void searchListsMatchingEventsAndIgnoresAnEmptyQuery() throws Exception {
		MainActivity main = launch();
		CalendarActivity ca = calendar(main);
		menu(main, "Search");
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		// Remembered so the blank query can be shown not to start a new task.
		AsyncTask<?, ?, ?> before = ca.currentTask;

		// A whitespace-only query must leave the dialog open and start no search.
		search(search, "   ");
		assertTrue(search.isShowing());
		assertSame(before, ca.currentTask);

		search(search, "jazz");
		assertFalse(search.isShowing());
		waitFor(ca);
		assertJazzFound(ca);
	}

	@Test
	public void searchFromEventDetailsOpensTheCalendarSearch() throws Exception {
		MainActivity main = launch();
		CalendarActivity ca = calendar(main);
		((TableRow) ca.calendarTable.getChildAt(1)).getChildAt(1).performClick();
		idle();
		Activity details = screen(main);
		assertTrue(details instanceof EventDetails);
		assertEquals("Precinct Nine", text(details, R.id.eventdetail_txt_title));

		menu(main, "Search");
		idle();
		// Search from the details screen first returns the tab to the calendar screen and opens
		// the dialog there.
		assertSame(ca, screen(main));
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(search.isShowing());
		search(search, "jazz");
		waitFor(ca);
		assertJazzFound(ca);
		// The flag is cleared once the search has run.
		assertFalse(AppStatus.searchFromDetails);
	}

	private static void assertJazzFound(CalendarActivity ca) {
		List<String> rows = rows(ca);
		assertEquals(rows.toString(), JAZZ, rows.get(0));
		assertEquals(rows.toString(), "Music / Jazz on the Porch / Music / Jazz on the Porch", rows.get(1));
		assertEquals(2, rows.size());
		// Search results hide the date strip area.
		assertEquals(View.GONE, ca.findViewById(R.id.calendar_rl_calendar).getVisibility());
		assertTrue(AppStatus.calendarSearched);
	}

	// ---- helpers ----

	/** The calendar screen of a launched app, once its first day is shown. */
	static CalendarActivity calendar(MainActivity main) throws InterruptedException {
		CalendarActivity ca = (CalendarActivity) screen(main);
		waitFor(ca);
		return ca;
	}

	/** Runs the main looper until the calendar's current load has finished. */
	static void waitFor(CalendarActivity ca) throws InterruptedException {
		// currentTask is null until the first load starts, so the null check keeps the wait going
		// instead of failing.
		idleUntil(() -> ca.currentTask != null && ca.currentTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	static void savePlace(String city, String zip) {
		// commit writes synchronously, so the values are in place before the app is launched.
		RuntimeEnvironment.getApplication().getSharedPreferences("Welvonia_prefs", Context.MODE_PRIVATE).edit().putString("city", city)
				.putString("zip", zip).commit();
	}

	private static SharedPreferences categoryPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Calendar_prefs", Context.MODE_PRIVATE);
	}

	/** Chooses the titled item of the options menu that the calendar tab's group offers. */
	static void menu(MainActivity main, String title) {
		// The tab host's current activity is the group that owns the options menu, not the visible
		// calendar screen.
		Activity group = main.getLocalActivityManager().getCurrentActivity();
		RoboMenu menu = new RoboMenu(group);
		// The menu is built and the item selected by calling the group's callbacks directly; with
		// no matching title the test fails.
		group.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				group.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		fail("no menu item " + title);
	}

	private static AlertDialog openPreferences(MainActivity main) {
		menu(main, "Event Preferences");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Running the looper lets the dialog's list lay out its rows, which box() needs.
		idle();
		return dialog;
	}

	/** Event Preferences: "All" off (clearing every box), the given boxes toggled, then OK. */
	private static void toggleCategories(MainActivity main, CalendarActivity ca, int... positions) throws Exception {
		AlertDialog prefs = openPreferences(main);
		// Only clicked when checked, since clicking an unchecked All box would tick every category
		// instead of clearing them.
		if (box(prefs, 0).isChecked())
			box(prefs, 0).performClick();
		for (int position : positions)
			box(prefs, position).performClick();
		// Reset just before OK so the caller's toast checks see only the toasts from applying the
		// choice.
		ShadowToast.reset();
		prefs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(ca);
	}

	private static CheckBox box(AlertDialog dialog, int position) {
		ListView list = dialog.getListView();
		// getChildAt takes an index among laid-out rows, so the list position is shifted by the
		// first visible position; a row that is not laid out fails the assertion.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not shown", row);
		return row.findViewById(R.id.dialog_list_item_chkbx);
	}

	private static void search(AlertDialog dialog, String query) {
		((EditText) dialog.findViewById(R.id.calendar_search_dlg_edittext)).setText(query);
		dialog.findViewById(R.id.calendar_search_dlg_btn).performClick();
	}

	/** Taps the strip's cell of the day, as the Gallery hands an item click to the app. */
	static void tapDay(CalendarActivity ca, Date day) {
		// Runs the looper so the Gallery has laid out its current cells.
		idle();
		Gallery gallery = ca.gallery;
		for (int i = 0; i < gallery.getChildCount(); i++) {
			View cell = gallery.getChildAt(i);
			// Tags are flattened too, so a time of day stored in a cell's tag does not break the
			// match.
			if (cell.getTag() != null && day.equals(DateUtils.flattenTime((Date) cell.getTag()))) {
				int position = gallery.getFirstVisiblePosition() + i;
				// performItemClick delivers the click to the Gallery's listener as a tap would;
				// the position also serves as the item id.
				gallery.performItemClick(cell, position, position);
				return;
			}
		}
		fail("no strip cell for " + day);
	}

	static List<String> rows(CalendarActivity ca) {
		List<String> rows = new ArrayList<>();
		// Each table row, full or a pair of halves, becomes one string.
		for (int i = 0; i < ca.calendarTable.getChildCount(); i++)
			rows.add(texts(ca.calendarTable.getChildAt(i)));
		return rows;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(View row, int id) {
		// getCreatedFromResId gives the drawable resource the background was inflated from, 0 if
		// none.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static int image(View row, int id) {
		return shadowOf(((android.widget.ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Date daysFrom(Date day, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		// Calendar.add rolls over months and years, so January 31 plus 2 days gives February 2.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	private static String heading(Date day) {
		// Uses the default locale and the full day name, so it must match the heading the calendar
		// screen writes.
		return new SimpleDateFormat("EEEEE, MMM dd, yyyy").format(day);
	}
}
