/*
 * Robolectric tests of the Splash launch screen and of the data preload it starts. Without a
 * network, Splash shows a dialog offering settings or cancel; with one, it preloads calendar,
 * news, video and blog data through the DataProcessor singleton and starts MainActivity after a
 * delay. Host.nextStarted waits, with a timeout in milliseconds, for the next activity Splash
 * starts, and idleUntil runs the looper until every loaded flag of DataProcessor is set. The
 * failed-preload test points welvonia.server at a closed local port and restores it in finally.
 */
package com.welvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.welvonia.api.DataProcessor;
import com.welvonia.util.DateUtils;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import robolectrichost.Host;

public class LaunchTest extends AppTestCase {

	@Test
	public void withoutNetworkSplashOffersSettingsAndCancelFinishesIt() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes Splash treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		Splash splash = controller.get();
		idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No Network Connection", shadowOf(dialog).getTitle().toString());
		assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// AppStatus.date is set only by the preload, so null shows no preload started.
		assertNull("no preload without a network", AppStatus.date);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		// Pausing and resuming, as on return from settings, shows the dialog again because the
		// network is still absent.
		controller.pause().resume();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(splash.isFinishing());
		// Cancel finishes Splash without starting MainActivity.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void withNetworkSplashPreloadsAndOpensMainAfterTheDelay() throws Exception {
		long start = System.currentTimeMillis();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent main = Host.nextStarted(splash, 10000);
		// MainActivity must not start until at least 2000 ms after Splash was built.
		assertTrue("opened after " + (System.currentTimeMillis() - start) + " ms",
				System.currentTimeMillis() - start >= 2000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		idleUntil(splash::isFinishing);
		// The preload sets the app date to today without its time of day.
		assertEquals(DateUtils.flattenTime(new Date()), AppStatus.date);

		DataProcessor data = DataProcessor.getInstance();
		idleUntil(() -> data.isCalendarDataLoaded() && data.isNewsDataLoaded() && data.isVideoDataLoaded()
				&& data.isBlogsDataLoaded());
		assertTrue(data.getCalendarData().length > 0);
		// The preload keeps one image entry per calendar event.
		assertEquals(data.getCalendarData().length, data.getCalendarImages().size());
		assertTrue(data.getNewsData().length > 0);
		assertEquals(10, data.getVideoData().getItems().size());
		assertEquals(3, data.getBlogsData().length);
	}

	@Test
	public void splashResumedAgainDuringTheDelayOpensMainOnce() throws Exception {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		// A second resume during the delay must not schedule a second start of MainActivity.
		controller.pause().resume();
		Splash splash = controller.get();
		Intent main = Host.nextStarted(splash, 10000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Waits another second past the first start and checks no further activity was started.
		Thread.sleep(1000);
		idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void failedPreloadStillEndsLoaded() throws Exception {
		String server = System.getProperty("welvonia.server");
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			// The socket is closed on leaving the block, so nothing listens on the port the loads
			// use.
			closedPort = socket.getLocalPort();
		}
		System.setProperty("welvonia.server", "http://127.0.0.1:" + closedPort + "/");
		try {
			DataProcessor data = DataProcessor.getInstance();
			// The load is started directly on the singleton, without Splash.
			data.startDataLoadProcess(RuntimeEnvironment.getApplication());
			idleUntil(() -> data.isCalendarDataLoaded() && data.isNewsDataLoaded() && data.isVideoDataLoaded()
					&& data.isBlogsDataLoaded());
			// Failed loads still set every loaded flag and leave empty arrays and an empty video
			// list rather than null, so callers can read them without null checks.
			assertEquals(0, data.getCalendarData().length);
			assertEquals(0, data.getNewsData().length);
			assertTrue(data.getVideoData().getItems().isEmpty());
			assertEquals(0, data.getBlogsData().length);
			assertFalse(data.getCalendarImages().size() > 0);
		} finally {
			System.setProperty("welvonia.server", server);
		}
	}
}
