package robolectrichost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvonia.MainActivity;
import com.welvonia.Splash;

import contentserver.ContentServer;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Host set-up for Robolectric (not app code): starts the content-server stand-in once, points the
 * app at it (the API setting, and the ad host through the JVM's HTTP proxy setting), and launches
 * the app from Splash to its main screen as a device would.
 */
public final class Host {

	private static ContentServer server;

	private Host() {
	}

	/** The running content server; the first call starts it and points the app at it. */
	public static synchronized ContentServer server() throws Exception {
		if (server == null) {
			// As on a device, URL.getContent() hands back the body's stream whatever its type; the
			// JVM's own handlers would turn an image into an AWT image source.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
			server = ContentServer.start(0);
			System.setProperty("welvonia.server", server.getBaseUrl());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting on the app");
			Thread.sleep(20);
		}
	}

	/** The intent the activity starts next, waiting for it while the main looper runs. */
	public static Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	/** The screen that the main screen's current tab shows: the top child of its tab group. */
	public static Activity currentScreen(MainActivity main) {
		ActivityGroup group = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Splash with a network, followed to the main screen that it opens. */
	public static MainActivity launch() throws Exception {
		server();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent main = nextStarted(splash, 10000);
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** The visible texts inside a view, in layout order, joined by " / ". */
	public static String texts(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (text.length() > 0)
					out.append(out.length() > 0 ? " / " : "").append(text);
			}
		return out.toString();
	}
}
