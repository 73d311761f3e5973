/*
 * Robolectric tests of the event details screen, reached by tapping a row of today's calendar: the
 * shown fields and photo, the remind-me form, the like-and-login form, and the buttons that hand
 * the event to tickets, sharing, tweeting and maps. openEvent must run first, as it sets main,
 * details and event, which the text and click helpers and the assertions read. Forms inside
 * dialogs are found by walking the dialog's view tree with find, since they are custom views.
 * Reminders and likes the app posts are read back from the test server's stored records, counted
 * before and after each action so records from other tests do not matter.
 */
package com.welvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonia.model.Event;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventDetailsTest extends AppTestCase {

	/**
	 * Set by openEvent; the helpers below fail with a null pointer if a test skips it.
	 */
	private MainActivity main;
	private EventDetails details;
	/**
	 * The event carried in the details intent, used to derive expected texts.
	 */
	private Event event;

	/** Launches the app and taps the row of today's event of that name (the first row when null). */
	private void openEvent(String name) throws Exception {
		main = launch();
		CalendarActivity calendar = (CalendarActivity) screen(main);
		idleUntil(() -> calendar.calendarTable.getChildCount() > 0);
		// Searches filtredEvents by name from index 0, so the name must belong to one of today's
		// filtered events.
		int index = 0;
		while (name != null && !calendar.filtredEvents[index].getName().equals(name))
			index++;
		// Rows are tagged with their index into filtredEvents, so the view found by tag is the row
		// for that event.
		calendar.calendarTable.findViewWithTag(index).performClick();
		idle();
		details = (EventDetails) screen(main);
		event = (Event) details.getIntent().getSerializableExtra("event");
		// The extra must be the very object from the calendar's array.
		assertSame(calendar.filtredEvents[index], event);
	}

	private String text(int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		details.findViewById(id).performClick();
		// Runs the looper so work posted by the click has happened before the test checks.
		idle();
	}

	/**
	 * Each call takes the next started intent or returns null, so every button's intent is read
	 * just once.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text)))
			return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static View shownDialog() {
		// Fails unless the latest dialog is showing, then returns its decor view as the root to
		// search.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	@Test
	public void aTappedRowShowsItsEventWithPhoto() throws Exception {
		openEvent(null);
		// today's first event near 20901 is Jazz on the Porch at 18:00, on Veterans Plaza
		assertEquals("Jazz on the Porch", text(R.id.eventdetail_txt_title));
		assertEquals("Music", text(R.id.eventdetail_txt_category));
		assertEquals("Free evening jazz on the plaza; this week the Rowan Hill Quartet.", text(R.id.eventdetail_txt_SubTitle));
		// The month field shows the event's start time string, which must include 6:00.
		assertEquals(event.getStartTime(), text(R.id.eventdetail_txt_Month));
		assertTrue(text(R.id.eventdetail_txt_Month).contains("6:00"));
		// The venue name and its street address are on two lines.
		assertEquals("Veterans Plaza\n1 Veterans Pl, Silver Spring", text(R.id.eventdetail_txt_Place));
		ImageView photo = details.findViewById(R.id.eventdetail_img_eventphoto);
		idleUntil(() -> photo.getDrawable() != null);
	}

	@Test
	public void anEventWithoutVenueOrTicketsShowsItsFullAddressAndNoGetTickets() throws Exception {
		openEvent("Precinct Nine");
		assertEquals("TV", text(R.id.eventdetail_txt_category));
		// Without a venue the place field shows the event's full address.
		assertEquals(event.getFullAddress(), text(R.id.eventdetail_txt_Place));
		// An event without tickets hides the Get Tickets button.
		assertEquals(View.GONE, details.findViewById(R.id.eventdetail_btn_GetTickets).getVisibility());
		click(R.id.eventdetail_btn_share);
		assertEquals("Precinct Nine", started().getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void remindMeChecksTheEmailThenSendsTheChosenTime() throws Exception {
		openEvent(null);
		// Counted first so a new record can be detected.
		int before = server.stored("reminders").size();
		// Kept to prove the invalid email opens no new alert.
		AlertDialog lastAlert = ShadowAlertDialog.getLatestAlertDialog();
		click(R.id.eventdetail_btn_RemindMe);
		Dialog dialog = ShadowDialog.getLatestDialog();
		RemindView form = find(shownDialog(), RemindView.class, null);

		form.emailAddress.setText("not an email");
		find(form, Button.class, "Get Reminder").performClick();
		// An invalid email plays an animation on the form instead of moving on, and nothing is
		// sent.
		assertNotNull(form.getAnimation());
		idle();
		assertSame(lastAlert, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(before, server.stored("reminders").size());

		String email = "remind" + System.nanoTime() + "@example.com";
		form.emailAddress.setText(email);
		find(form, Button.class, "Get Reminder").performClick();
		idle();
		// A valid email opens the list of reminder times.
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		// The offered times must be exactly the reminder_options string array, in order.
		assertEquals(Arrays.asList(details.getResources().getStringArray(R.array.reminder_options)),
				Arrays.asList(shadowOf(times).getItems()).stream().map(CharSequence::toString).toList());
		shadowOf(times).clickOnItem(1); // 8 hours before
		idle();
		List<Map<String, String>> reminders = server.stored("reminders");
		Map<String, String> sent = reminders.get(reminders.size() - 1);
		assertEquals(email, sent.get("reminder[email]"));
		assertEquals(event.getId(), sent.get("event_id"));
		// Choosing item 1 sends reminder[eight] as 1 with the email and the event's id.
		assertEquals("1", sent.get("reminder[eight]"));
		assertEquals(details.getString(R.string.reminder_set_successful_message), ShadowToast.getTextOfLatestToast());
		// A sent reminder closes the form's dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void likeItLogsInThenLikesAndOffersSignUp() throws Exception {
		openEvent(null);
		int before = server.stored("likes").size();
		click(R.id.eventdetail_btn_likeit);
		LikeView form = find(shownDialog(), LikeView.class, null);
		Button login = find(form, Button.class, "Login");

		form.username.setText("demo");
		form.password.setText("wrong");
		login.performClick();
		idle();
		// A wrong password shows the failure toast and stores no like.
		assertEquals("Failed. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.stored("likes").size());

		form.password.setText("demo123");
		login.performClick();
		idle();
		// Logging in with the right password likes the event at once, with no second tap.
		assertEquals("You have liked this item.", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> likes = server.stored("likes");
		assertEquals(before + 1, likes.size());
		Map<String, String> like = likes.get(likes.size() - 1);
		assertEquals("Event", like.get("likeable_type"));
		assertEquals(event.getId(), like.get("likeable_id"));
		assertEquals("42", like.get("uid"));

		// The sign-up link is the TextView whose text starts with this prefix; it opens a
		// WebActivity.
		find(form, TextView.class, "Don't have").performClick();
		Intent signUp = started();
		assertEquals(WebActivity.class.getName(), signUp.getComponent().getClassName());
		assertEquals("http://m.welvonia.com/signup", signUp.getStringExtra("url"));
	}

	@Test
	public void theOtherButtonsHandTheEventOn() throws Exception {
		openEvent(null);
		assertEquals(View.VISIBLE, details.findViewById(R.id.eventdetail_btn_GetTickets).getVisibility());
		click(R.id.eventdetail_btn_GetTickets);
		Intent tickets = started();
		assertEquals(WebActivity.class.getName(), tickets.getComponent().getClassName());
		// The ticket link is built on the test server's base URL.
		assertEquals(server.getBaseUrl() + "tickets/jazz-on-the-porch.html", tickets.getStringExtra("url"));

		click(R.id.eventdetail_btn_share);
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Jazz on the Porch", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = share.getStringExtra(Intent.EXTRA_TEXT);
		// The share text must hold the shown subtitle followed on the next line by the event's
		// URL.
		assertTrue(body, body.contains(text(R.id.eventdetail_txt_SubTitle) + "\n" + event.getUrl()));

		click(R.id.eventdetail_btn_twitter);
		Intent tweet = started();
		assertEquals(TwittWebActivity.class.getName(), tweet.getComponent().getClassName());
		String url = tweet.getStringExtra("url");
		assertTrue(url, url.startsWith("http://twitter.com/intent/tweet?")
				&& url.contains("text=" + URLEncoder.encode("Jazz on the Porch " + event.getUrl(), StandardCharsets.UTF_8)));

		click(R.id.eventdetail_btn_facebook);
		// The Facebook button starts nothing and leaves the details screen in place.
		assertNull(started());
		assertSame(details, screen(main));

		click(R.id.eventdetail_btn_location);
		Intent map = started();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo", map.getData().getScheme());
		// A geo URI at 0,0 with the street, city, state and zip as its query; Uri.decode reverses
		// the percent-encoding.
		assertEquals("0,0?q=1 Veterans Pl, Silver Spring, MD 20901", Uri.decode(map.getData().getEncodedSchemeSpecificPart()));
	}
}
