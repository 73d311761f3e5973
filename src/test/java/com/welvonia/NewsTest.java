/*
 * Exercises the News tab end to end against the test content server: the first page and its
 * category colours, paging up to a cap of 75, refresh, search, the category filter, and the
 * details screen with its sharing buttons and comments. The list helpers treat the adapter's last
 * row as the "more" row and detect each reload by waiting for a new adapter object. The details
 * helpers are also used by BlogsTest. Comment tests compare the server's stored "comments" entries
 * before and after each post, so refused posts can be told apart from stored ones. started()
 * drains the queue of started activities, which lets each share check see only its own intent.
 */
package com.welvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTestCase {

	/**
	 * The first story's headline, which the list, search and details checks use as the sign that
	 * the latest news is shown.
	 */
	static final String LANTERN = "The Lantern Keeper lights up the weekend box office";

	@Test
	public void newsTabListsStoriesByCategoryMorePagesUpTo75AndRefreshReloads() throws Exception {
		MainActivity main = launch();
		ListView lv = newsList(main);
		assertEquals(10, stories(lv));
		View first = row(lv, 0);
		// The first row lists its category, headline, author and summary in that order.
		assertEquals("In Theaters / " + LANTERN + " / Maya Chen / The fantasy drama beat every forecast.", texts(first));
		// Each row's line colour follows its category, so in-theater stories use the movies colour
		// and TV stories the TV colour.
		assertEquals(color(R.color.tab_movies), lineColor(first));
		assertEquals("TV", text(row(lv, 1), R.id.news_row_tab_txt));
		assertEquals(color(R.color.tab_tv), lineColor(row(lv, 1)));
		assertEquals(color(R.color.tab_local), lineColor(row(lv, 3)));

		// Each more adds ten stories until the cap, so page 7 gives 70 and page 8 gives min(80,
		// 75) = 75.
		for (int page = 2; page <= 8; page++) {
			more(lv);
			assertEquals(Math.min(page * 10, 75), stories(lv));
		}
		List<String> all = titles(lv);
		// All 75 titles are distinct, so no page repeated an earlier one.
		assertEquals(75, new HashSet<>(all).size());
		// Index 10 is the first story of the second page, which later checks compare against after
		// a refresh or a reset.
		assertEquals("Library book sale returns to Wayne Avenue", all.get(10));
		ListAdapter capped = lv.getAdapter();
		// At the cap the more row sits at position 75, and clicking it leaves the same adapter
		// object, so no further page loads.
		row(lv, 75).findViewById(R.id.news_btn_more).performClick();
		idle();
		assertSame(capped, lv.getAdapter());

		ListAdapter before = lv.getAdapter();
		screen(main).findViewById(R.id.news_btn_refresh).performClick();
		// Refresh is detected by the adapter being replaced, then only the first page should be
		// back, and one more gives the first 20 again.
		idleUntil(() -> lv.getAdapter() != before);
		assertEquals(all.subList(0, 10), titles(lv));
		more(lv);
		assertEquals(all.subList(0, 20), titles(lv));
	}

	@Test
	public void searchAndCategoriesFilterTheNewsAndReselectingTheTabRestoresTheLatest() throws Exception {
		MainActivity main = launch();
		ListView lv = newsList(main);
		search(main, lv, "zzyzx");
		assertEquals(0, stories(lv));
		// With no results the list shows the no-news table and its message.
		assertEquals("Sorry, there is no news to show.", texts(screen(main).findViewById(R.id.no_news_table)));
		// The padding spaces must not stop the search from finding the four festival stories.
		search(main, lv, " festival ");
		assertEquals(View.GONE, screen(main).findViewById(R.id.no_news_table).getVisibility());
		Set<String> festival = Set.of("Harbor Jazz Festival announces its lineup", "Annapolis Boat Show expects record crowds",
				"Festival favorite Quiet Hours finds a distributor", "Takoma Park street festival dates announced");
		assertEquals(festival, new HashSet<>(titles(lv)));
		more(lv); // the search's next page, which is empty
		assertEquals(festival, new HashSet<>(titles(lv)));
		// Reselecting the tab replaces the search results with the latest list.
		reselectNews(main, lv);
		assertEquals(LANTERN, titles(lv).get(0));
		assertEquals(10, stories(lv));

		menu(main, "Categories");
		AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = categories.getListView();
		// Box i should end checked only for i 1 or 3, so it is clicked only when its state differs
		// from that target.
		for (int i = 0; i < 5; i++) { // "All" clears every box when checked; then TV and Music alone
			CheckBox box = items.getAdapter().getView(i, null, items).findViewById(R.id.dialog_list_item_chkbx);
			if (box.isChecked() != (i == 1 || i == 3))
				box.performClick();
		}
		ListAdapter unfiltered = lv.getAdapter();
		// The positive button applies the filter, which replaces the adapter and shows the
		// filtering toast.
		categories.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> lv.getAdapter() != unfiltered);
		assertEquals("Listed headlines are being filtered.", ShadowToast.getTextOfLatestToast());
		more(lv);
		assertEquals(20, stories(lv));
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < 20; i++)
			shown.add(text(row(lv, i), R.id.news_row_tab_txt));
		// The rows shown under the TV and Music filter carry only these four labels.
		assertEquals(Set.of("TV", "Music", "Concert", "New Music"), shown);

		// Reselecting clears the filter too, so the second page again starts with the story at
		// index 10.
		reselectNews(main, lv);
		more(lv);
		List<String> latest = titles(lv);
		assertEquals(LANTERN, latest.get(0));
		assertEquals("Library book sale returns to Wayne Avenue", latest.get(10));
	}

	@Test
	public void storyDetailsShowTheStoryWithCommentsAndShareTweetAndFacebook() throws Exception {
		MainActivity main = launch();
		tapRow(newsList(main), 0);
		Activity details = screen(main);
		assertTrue(details instanceof NewsDetails);
		// mIdList holds the group's screen stack, here the list with the details screen on top.
		assertEquals(List.of("NewsActivity", "NewsDetails"), ((TabGroupActivity) main.getCurrentActivity()).mIdList);
		assertEquals(LANTERN, text(details, R.id.news_detail_txt_headline));
		assertEquals("Maya Chen", text(details, R.id.news_detail_txt_publishe_author));
		// Only the time part of the publish date is checked.
		assertTrue(text(details, R.id.news_detail_txt_publishe_date).endsWith(" 9:10 AM"));
		assertNotNull(((ImageView) details.findViewById(R.id.news_detail_img_eventphoto)).getDrawable());
		assertTrue(shadowOf((WebView) details.findViewById(R.id.news_details_webview_body)).getLastLoadDataWithBaseURL().data
				.contains("Audiences gave the film an A grade"));
		readAndHideComments(details, "JLEE / Saw it Friday. The bridge scene alone is worth the ticket. / Reply / MPARK");

		// The first call drains intents started earlier, so the next call sees only the share.
		started();
		details.findViewById(R.id.news_detail_btn_share).performClick();
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(LANTERN, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.contains("/news/the-lantern-keeper-lights-up-the-weekend-box-office.html"));
		details.findViewById(R.id.news_detail_btn_twitter).performClick();
		Intent tweet = started();
		assertEquals(TwittWebActivity.class.getName(), tweet.getComponent().getClassName());
		assertTrue(tweet.getStringExtra("url").startsWith("http://twitter.com/intent/tweet?&text=The+Lantern+Keeper"));
		details.findViewById(R.id.news_detail_btn_facebook).performClick();
		// Even after idling, the Facebook button starts no activity.
		idle();
		assertNull(started());
	}

	@Test
	public void aRowOpensItsOwnStoryWhenAStoryBeforeItHasNoRowAndAStoryWithoutAPhotoCanBeShared() throws Exception {
		MainActivity main = launch();
		ListView lv = newsList(main);
		search(main, lv, "kiln"); // an Arts story, a category without a row of its own, then one without a photo
		assertEquals(List.of("Library starts a clay class for teens"), titles(lv));
		tapRow(lv, 0);
		Activity details = screen(main);
		assertEquals("Library starts a clay class for teens", text(details, R.id.news_detail_txt_headline));
		started();
		details.findViewById(R.id.news_detail_btn_facebook).performClick();
		// The Facebook button again starts no activity, here for the story without a photo.
		assertNull(started());
	}

	@Test
	public void storyCommentsAndRepliesArePostedIncompleteOnesRefusedAndTheyShowAfterARefresh() throws Exception {
		MainActivity main = launch();
		tapRow(newsList(main), 0);
		Activity details = screen(main);
		// nanoTime makes both texts unique, so send can find its own entry among comments stored
		// earlier on the same server.
		String comment = "News comment " + System.nanoTime(), reply = "News reply " + System.nanoTime();
		details.findViewById(R.id.post_comment_button).performClick();
		// Each refused case must show its message, keep the form open and store nothing.
		refused(server, details, "", "Ann", "ann@mail.example", R.string.post_comment_empty_comment);
		refused(server, details, comment, "", "ann@mail.example", R.string.post_comment_empty_name);
		refused(server, details, comment, "Ann", "ann@mail", R.string.post_comment_invalid_email);
		View form = details.findViewById(R.id.post_comment_layout);
		fill(details, "   ", "Ann", "ann@mail.example"); // the server refuses a blank comment
		idleUntil(() -> form.getVisibility() == View.GONE);
		// The form closes even for this failure, and only the toast tells that the post failed.
		assertEquals("Failed to post comment.", ShadowToast.getTextOfLatestToast());
		// The form must be reopened because the failed post closed it.
		details.findViewById(R.id.post_comment_button).performClick();
		Map<String, String> sent = send(server, details, comment);
		assertEquals("Article", sent.get("commentable_type"));
		assertEquals("the-lantern-keeper-lights-up-the-weekend-box-office", sent.get("commentable_id"));
		assertEquals("ann@mail.example", sent.get("comment[email]"));
		// A top-level comment is sent without a parent id, while the reply to the first row is
		// sent with parent id "1".
		assertNull(sent.get("parent_comment_id"));
		assertEquals("1", replyTo(server, details, 0, reply).get("parent_comment_id"));

		main.getTabWidget().getChildAt(1).performClick(); // back to the list
		ListView lv = screen(main).findViewById(R.id.news_lv_news);
		ListAdapter before = lv.getAdapter();
		screen(main).findViewById(R.id.news_btn_refresh).performClick();
		idleUntil(() -> lv.getAdapter() != before);
		tapRow(lv, 0);
		// New comments show only once the story is reloaded through a refresh of the list.
		String shown = readAndHideComments(screen(main), "JLEE / Saw it Friday.");
		// indexOf > 0 means the reply appears after the start of the text, which begins with the
		// existing comment.
		assertTrue(shown.indexOf("ANN / " + reply) > 0);
		assertTrue(shown.contains("ANN / " + comment));
	}

	// ---- the news list ----

	static ListView newsList(MainActivity main) throws InterruptedException {
		main.getTabWidget().getChildAt(1).performClick();
		ListView lv = screen(main).findViewById(R.id.news_lv_news);
		// Only a non-null adapter is awaited, so callers that page or search wait for their own
		// reloads.
		idleUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	static void tapRow(ListView lv, int position) {
		// The row view, its position and its id are passed so the click matches one the list would
		// deliver.
		lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
	}

	/** Rows above the trailing "more" row. */
	private static int stories(ListView lv) {
		return lv.getAdapter().getCount() - 1;
	}

	private static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<>();
		// The loop stops before the trailing more row, which has no title.
		for (int i = 0; i < stories(lv); i++)
			titles.add(text(row(lv, i), R.id.news_row_txt_title));
		return titles;
	}

	private static void more(ListView lv) throws InterruptedException {
		ListAdapter before = lv.getAdapter();
		// The more row sits at index stories(lv), and the new adapter marks that the page arrived.
		row(lv, stories(lv)).findViewById(R.id.news_btn_more).performClick();
		idleUntil(() -> lv.getAdapter() != before);
	}

	private static void search(MainActivity main, ListView lv, String words) throws InterruptedException {
		menu(main, "Search");
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.news_search_dlg_edittext)).setText(words);
		ListAdapter before = lv.getAdapter();
		search.findViewById(R.id.news_search_dlg_btn).performClick();
		idleUntil(() -> lv.getAdapter() != before);
		// A finished search must also have closed its dialog.
		assertFalse(search.isShowing());
	}

	private static void reselectNews(MainActivity main, ListView lv) throws InterruptedException {
		ListAdapter before = lv.getAdapter();
		main.getTabWidget().getChildAt(1).performClick();
		idleUntil(() -> lv.getAdapter() != before);
	}

	private static int lineColor(View row) {
		// The category line's colour is read from its ColorDrawable background.
		return ((ColorDrawable) row.findViewById(R.id.news_row_img_line).getBackground()).getColor();
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getColor(id);
	}

	private static void menu(MainActivity main, String title) {
		Activity group = main.getCurrentActivity();
		// The group fills a fresh RoboMenu, every item whose title matches is selected, and a
		// title with no match selects nothing.
		Menu menu = new RoboMenu(group);
		group.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle().toString()))
				group.onOptionsItemSelected(menu.getItem(i));
		idle();
	}

	// ---- details screens (shared with BlogsTest) ----

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The next activity the app started, or null. */
	static Intent started() {
		idle();
		Intent next = null;
		// The loop empties the queue of started activities and keeps the last one, returning null
		// if none was started.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			next = i;
		return next;
	}

	/** Read comments shows the comments (their count in its text), Hide hides them; returns their texts. */
	static String readAndHideComments(Activity details, String startsWith) {
		TextView read = details.findViewById(R.id.read_comments_button);
		View comments = details.findViewById(R.id.comments_layout);
		// The expected label counts the children of the comments layout, so it must equal the
		// number of comment rows.
		String count = "Read comments (" + ((android.view.ViewGroup) comments).getChildCount() + ")";
		assertEquals(count, read.getText().toString());
		read.performClick();
		assertEquals("Hide comments", read.getText().toString());
		String shown = texts(comments);
		assertTrue(shown, shown.startsWith(startsWith));
		// A second click hides the comments and brings back the count label.
		read.performClick();
		assertEquals(View.GONE, comments.getVisibility());
		assertEquals(count, read.getText().toString());
		return shown;
	}

	private static void fill(Activity details, String comment, String name, String email) {
		View form = details.findViewById(R.id.post_comment_layout);
		((EditText) form.findViewById(R.id.post_comment_comment_edit_text)).setText(comment);
		((EditText) form.findViewById(R.id.post_comment_name_edit_text)).setText(name);
		((EditText) form.findViewById(R.id.post_comment_email_edit_text)).setText(email);
		form.findViewById(R.id.post_comment_button).performClick();
		idle();
	}

	static void refused(ContentServer server, Activity details, String comment, String name, String email, int message) {
		// The stored count is taken before the form is filled, so any comment stored by this
		// attempt would fail the final check.
		int before = server.stored("comments").size();
		fill(details, comment, name, email);
		assertEquals(details.getString(message), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, details.findViewById(R.id.post_comment_layout).getVisibility());
		assertEquals(before, server.stored("comments").size());
	}

	/** Posts the comment from the open form; returns what the server stored. */
	static Map<String, String> send(ContentServer server, Activity details, String comment) throws InterruptedException {
		View form = details.findViewById(R.id.post_comment_layout);
		fill(details, comment, "Ann", "ann@mail.example");
		// The form closing marks that the post finished, and the toast then confirms it was
		// stored.
		idleUntil(() -> form.getVisibility() == View.GONE);
		assertEquals("Your comment has been posted.", ShadowToast.getTextOfLatestToast());
		// get() throws if no stored comment has this body, which fails the test.
		return server.stored("comments").stream().filter(c -> comment.equals(c.get("comment[body]"))).findFirst().get();
	}

	/** Taps Reply on a comment row and posts the reply from the form that opens there. */
	static Map<String, String> replyTo(ContentServer server, Activity details, int row, String reply) throws InterruptedException {
		// The comments are shown before a row is picked, so the row's Reply button can be clicked.
		details.findViewById(R.id.read_comments_button).performClick();
		View comment = ((android.view.ViewGroup) details.findViewById(R.id.comments_layout)).getChildAt(row);
		comment.findViewById(R.id.reply).performClick();
		// Reply moves the post form into the chosen comment row, and send then fills it there.
		assertSame(comment, details.findViewById(R.id.post_comment_layout).getParent());
		return send(server, details, reply);
	}
}
