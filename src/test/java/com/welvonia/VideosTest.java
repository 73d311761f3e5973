/*
 * Drives the launched app's video tab and checks what its list shows: the latest ten videos,
 * paging through the More row, search, a category filter that lasts until the next start,
 * playback, and failed fetches. Each test opens the tab through openVideos, which clicks the third
 * tab and returns the screen once its list has an adapter. The tests expect the screen to set a
 * new adapter for each result, so their waits compare adapter objects by identity. shown and row
 * read the list through that adapter, whose last item is the More row. Failures come from pointing
 * the welvonia.server property at a port nobody listens on, and a finally block restores the
 * setting.
 */
package com.welvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brightcove.mobile.mediaapi.model.Video;
import com.welvonia.api.DataProcessor;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VideosTest extends AppTestCase {

	/**
	 * These are the ids the first page must list, in list order, and paging must keep them as the
	 * first ten.
	 */
	private static final List<Long> LATEST = ids(101, 111, 108, 102, 115, 112, 105, 118, 103, 106);

	@Test
	public void videosTabListsTheLatestVideosAndMoreAppendsTheNextPage() throws Exception {
		VideoActivity videos = openVideos(launch());
		assertEquals(LATEST, shown(videos));
		// EEEEE prints the full weekday name, followed by the abbreviated month, two-digit day and
		// year from the test's own clock, so the check assumes the day does not change during the
		// test.
		assertEquals(new SimpleDateFormat("EEEEE, MMM dd, yyyy").format(new Date()),
				((TextView) videos.findViewById(R.id.videos_txt_today_date)).getText().toString());
		View first = row(videos, 0);
		// texts joins a row's visible TextViews with " / ", so a row reads title then date, where
		// day(0) is today and day(-1) yesterday.
		assertEquals("The Lantern Keeper - Official Trailer / " + day(0), texts(first));
		assertEquals("The Low Tide Band - Driftwood / " + day(-1), texts(row(videos, 2)));
		ImageView thumb = first.findViewById(R.id.video_row_img_thumb);
		// A decoded bitmap 320 pixels wide shows that the thumbnail image was actually loaded into
		// the row.
		assertEquals(320, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		Adapter before = list(videos).getAdapter();
		// Position 10 is the row after the ten videos: the More row, which requests the next page.
		row(videos, 10).findViewById(R.id.video_btn_more).performClick();
		idleUntil(() -> list(videos).getAdapter() != before);
		List<Long> expected = new ArrayList<>(LATEST);
		expected.addAll(ids(116, 121, 109, 119, 104, 113, 110, 107, 124, 114));
		assertEquals(expected, shown(videos));
		assertEquals(LATEST, shown(before)); // the shown list was not changed off the UI thread
		assertEquals("Copper Canyon - River Crossing / " + day(-4), texts(row(videos, 10)));
		// After the second page the More row has moved to position 20.
		assertNotNull(row(videos, 20).findViewById(R.id.video_btn_more));
	}

	@Test
	public void searchListsTheMatchingVideosAndReselectingTheTabBringsBackTheLatest() throws Exception {
		MainActivity main = launch();
		VideoActivity videos = openVideos(main);
		// clickMenuItem runs the activity's menu handling without a real menu, so the search
		// dialog is then the latest AlertDialog.
		shadowOf(videos).clickMenuItem(videos.MENU_SEARCH);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText query = dialog.findViewById(R.id.video_search_dlg_edittext);
		// A blank query must be rejected: the dialog stays open and AppStatus.videosSearched stays
		// false.
		query.setText("   ");
		dialog.findViewById(R.id.video_search_dlg_btn).performClick();
		idle();
		assertTrue(dialog.isShowing());
		assertFalse(AppStatus.videosSearched);

		Adapter before = list(videos).getAdapter();
		// The padded query must still find the lantern matches, so the screen is expected to trim
		// it.
		query.setText(" lantern ");
		dialog.findViewById(R.id.video_search_dlg_btn).performClick();
		idleUntil(() -> list(videos).getAdapter() != before);
		assertFalse(dialog.isShowing());
		assertEquals(ids(101, 115, 104, 120), shown(videos));
		assertEquals("The Snow Lantern - Teaser / " + day(-6), texts(row(videos, 2)));

		Adapter found = list(videos).getAdapter();
		// Reselecting the video tab (child 2) must reload the latest list and clear
		// AppStatus.videosSearched.
		main.getTabHost().getTabWidget().getChildAt(2).performClick();
		idleUntil(() -> list(videos).getAdapter() != found);
		assertEquals(LATEST, shown(videos));
		assertFalse(AppStatus.videosSearched);
	}

	@Test
	public void categoriesFilterTheListAlsoAtTheNextStartUntilTheTabIsReselected() throws Exception {
		VideoActivity videos = openVideos(launch());
		shadowOf(videos).clickMenuItem(videos.MENU_CATEGORIES);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		for (int i : new int[] { 1, 2 }) // Movie Trailers, Interviews off
			choices.getAdapter().getView(i, null, choices).findViewById(R.id.dialog_list_item_chkbx).performClick();
		Adapter before = list(videos).getAdapter();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait also needs videos.filtered, so the assertions run only once the screen records
		// that a filter is applied.
		idleUntil(() -> list(videos).getAdapter() != before && videos.filtered);
		List<Long> filtered = ids(111, 108, 115, 112, 118, 116, 121, 109, 119, 113);
		assertEquals(filtered, shown(videos));

		// A second launch reads the saved category choice: the new screen starts filtered and says
		// so in a toast.
		MainActivity main = launch();
		VideoActivity again = openVideos(main);
		assertEquals(filtered, shown(again));
		assertTrue(ShadowToast.showedToast("Video list is filtered."));

		Adapter shownAtStart = list(again).getAdapter();
		// Reselecting the tab drops the filter, so the list goes back to the latest page and the
		// filtered flag to false.
		main.getTabHost().getTabWidget().getChildAt(2).performClick();
		idleUntil(() -> list(again).getAdapter() != shownAtStart);
		assertEquals(LATEST, shown(again));
		assertFalse(again.filtered);
	}

	@Test
	public void tappingAVideoPlaysItAndThePlayerClosesAtItsEnd() throws Exception {
		VideoActivity videos = openVideos(launch());
		// The row at position 1 is video 111, so the started intent must carry 111 as videoId.
		list(videos).performItemClick(row(videos, 1), 1, 1);
		Intent started = shadowOf(videos).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(111L, started.getLongExtra("videoId", 0));

		long start = System.currentTimeMillis();
		// setup takes the player through create, start and resume, and playback is expected to be
		// running right after it.
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
		VideoPlayerActivity player = controller.get();
		assertEquals(3000, player.player.getDuration()); // Harbor Lights - The Storm Arrives, 3 s
		assertTrue(player.player.isPlaying());
		assertFalse(player.isFinishing());

		// After a second of playback a landscape configuration change is delivered, and the same
		// activity instance must remain, so the screen is not recreated.
		Thread.sleep(1000);
		Configuration rotated = new Configuration(player.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(rotated);
		assertEquals(player, controller.get());
		assertTrue(player.player.getCurrentPosition() >= 1000); // rotating keeps the position
		idleUntil(player::isFinishing);
		// More than 2000 ms must pass before finishing, which shows the player ran near its 3000
		// ms length instead of closing early.
		assertTrue(System.currentTimeMillis() - start > 2000);
		assertTrue(player.player.getCurrentPosition() > 2000); // in the last second, as it polls each second
	}

	@Test
	public void aFailedFetchStopsTheProgressBarAndKeepsTheShownList() throws Exception {
		VideoActivity videos = openVideos(launch());
		// The value is saved so that finally restores this shared setting for later tests even
		// when an assertion fails.
		String server = System.getProperty("welvonia.server");
		System.setProperty("welvonia.server", closedServer());
		try {
			// With the server closed, the More click's fetch fails: the progress dialog must
			// close, a failure toast must show, and the list must keep the first ten.
			row(videos, 10).findViewById(R.id.video_btn_more).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			idleUntil(() -> !progress.isShowing());
			assertEquals("Failed. Please try again.", ShadowToast.getTextOfLatestToast());
			assertEquals(LATEST, shown(videos));

			shadowOf(videos).clickMenuItem(videos.MENU_SEARCH);
			AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) search.findViewById(R.id.video_search_dlg_edittext)).setText("lantern");
			// Resetting the toasts makes sure the failure toast checked next comes from the search
			// and not from the earlier paging failure.
			ShadowToast.reset();
			search.findViewById(R.id.video_search_dlg_btn).performClick();
			idle();
			assertEquals("Failed. Please try again.", ShadowToast.getTextOfLatestToast());
			assertEquals(LATEST, shown(videos));

			shadowOf(videos).clickMenuItem(videos.MENU_CATEGORIES);
			AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
			ListView choices = categories.getListView();
			// Unchecks the second category and confirms. After that fetch fails, tapping row 1
			// must still start video 111, so the old list stays usable.
			choices.getAdapter().getView(1, null, choices).findViewById(R.id.dialog_list_item_chkbx).performClick();
			categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Dialog loading = ShadowDialog.getLatestDialog();
			idleUntil(() -> !loading.isShowing());
			list(videos).performItemClick(row(videos, 1), 1, 1);
			assertEquals(111L, shadowOf(videos).getNextStartedActivity().getLongExtra("videoId", 0));
		} finally {
			System.setProperty("welvonia.server", server);
		}
	}

	@Test
	public void aFirstPageThatFailedIsFetchedByTheNextLoad() throws Exception {
		// The main screen restored in a new process, where Splash's preload never ran (the
		// calendar counts as loaded: it is not under test here).
		DataProcessor.setCalendarDataLoaded(true);
		String server = System.getProperty("welvonia.server");
		// The first page fails while the tab opens, and the wait lasts until the video screen is
		// current and its loading dialog is gone.
		System.setProperty("welvonia.server", closedServer());
		MainActivity main;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.getTabHost().getTabWidget().getChildAt(2).performClick();
			idleUntil(() -> screen(main) instanceof VideoActivity && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("welvonia.server", server);
		}
		VideoActivity videos = (VideoActivity) screen(main);
		// No adapter means the failed first page left the list empty.
		assertNull(list(videos).getAdapter());

		shadowOf(videos).clickMenuItem(videos.MENU_CATEGORIES);
		// Confirming the category dialog unchanged triggers a new load, and with the setting
		// restored it must now fetch the first page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> list(videos).getAdapter() != null);
		assertEquals(LATEST, shown(videos));
	}

	/**
	 * Binds a free port and closes it at once, which gives a URL whose connections are refused as
	 * long as nothing else takes the port.
	 */
	private static String closedServer() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	private static List<Long> ids(long... ids) {
		List<Long> list = new ArrayList<>();
		for (long id : ids)
			list.add(id);
		return list;
	}

	private static VideoActivity openVideos(MainActivity main) throws InterruptedException {
		main.getTabHost().getTabWidget().getChildAt(2).performClick();
		idleUntil(() -> screen(main) instanceof VideoActivity && list((VideoActivity) screen(main)).getAdapter() != null);
		return (VideoActivity) screen(main);
	}

	private static ListView list(VideoActivity videos) {
		return videos.findViewById(R.id.videos_lv_videos);
	}

	private static View row(VideoActivity videos, int position) {
		// Rows come from the adapter's getView rather than the ListView's children, so any
		// position can be read whether or not it is laid out.
		return list(videos).getAdapter().getView(position, null, list(videos));
	}

	/** The ids of the listed videos, in list order (the trailing More row left out). */
	private static List<Long> shown(VideoActivity videos) {
		return shown(list(videos).getAdapter());
	}

	private static List<Long> shown(Adapter adapter) {
		List<Long> ids = new ArrayList<>();
		// Stops one short of getCount because the last item is the More row; every other item must
		// be a Video or the cast fails.
		for (int i = 0; i < adapter.getCount() - 1; i++)
			ids.add(((Video) adapter.getItem(i)).getId());
		return ids;
	}

	/**
	 * Gives a date relative to today in the form the rows show; for example, offset -1 gives
	 * yesterday.
	 */
	private static String day(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("MMM dd, yyyy").format(day.getTime());
	}
}
