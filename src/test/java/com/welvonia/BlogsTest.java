/*
 * Robolectric tests of the Blogs tab: the blog list, one blog's latest posts, a post's details
 * with comments, replies and sharing, and reloading the list after the screen is recreated or
 * after a load fails. Every test reaches the tab by clicking tab widget child 3 and reads
 * whichever activity screen(main) reports as current. The list helper waits for an adapter before
 * rows are read, because the blogs arrive asynchronously. Comment posting and reading reuse
 * NewsTest's static helpers against the shared test server, so a comment sent in one screen must
 * show when the post is opened again.
 */
package com.welvonia;

import static com.welvonia.NewsTest.readAndHideComments;
import static com.welvonia.NewsTest.refused;
import static com.welvonia.NewsTest.replyTo;
import static com.welvonia.NewsTest.row;
import static com.welvonia.NewsTest.send;
import static com.welvonia.NewsTest.started;
import static com.welvonia.NewsTest.tapRow;
import static com.welvonia.NewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvonia.api.DataProcessor;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import robolectrichost.Host;

public class BlogsTest extends AppTestCase {

	/**
	 * Expected title of Reel Talk's latest post; openPost, the share subject and the tweet text
	 * are all checked against it.
	 */
	private static final String POST = "Why The Lantern Keeper works";
	/**
	 * Compared with assertEquals on whole lists, so both the order and the count of the blog rows
	 * must match.
	 */
	private static final List<String> BLOGS = List.of("Reel Talk", "Sound Check", "Game Night");

	@Test
	public void blogsTabListsTheActiveBlogsAndABlogItsLatestPosts() throws Exception {
		MainActivity main = launch();
		// Child 3 of the tab widget is the Blogs tab.
		main.getTabWidget().getChildAt(3).performClick();
		ListView blogs = list(screen(main));
		assertEquals(BLOGS, titles(blogs));
		// Row 1 is the second entry of BLOGS, Sound Check, whose details line is checked here.
		assertEquals("Local music, from porch jazz to packed ballrooms.", text(row(blogs, 1), R.id.blog_row_txt_details));
		// Tapping the row swaps the tab's current activity, so screen(main) now returns the post
		// list rather than the blog list.
		tapRow(blogs, 1);
		Activity posts = screen(main);
		assertTrue(posts instanceof PostActivity);
		assertEquals(List.of("A night at the Clarendon open mic", "June Alder's church recording, track by track",
				"How Jazz on the Porch picks its bands", "Ten records from Maryland bands this year"), titles(list(posts)));
		// A non-null drawable shows the blog's image was loaded into the header.
		assertNotNull(((ImageView) posts.findViewById(R.id.img_post_blog)).getDrawable());
	}

	@Test
	public void theBlogListLoadsAgainWhenTheScreenIsRecreatedAndAfterAFailedLoad() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Host.nextStarted waits up to 10000 ms for Splash to start its next activity; building
		// MainActivity from that intent means Splash's preload has already run.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				Host.nextStarted(splash, 10000)).setup();
		controller.get().getTabWidget().getChildAt(3).performClick();
		assertEquals(BLOGS, titles(list(screen(controller.get()))));
		controller.recreate(); // e.g. a rotation: the screens come back with their saved state
		assertEquals(BLOGS, titles(list(screen(controller.get()))));

		// A process in which the preload never ran: the blog screen loads the blogs itself.
		ReflectionHelpers.setStaticField(DataProcessor.class, "instance", null);
		// Saved so the finally block can restore the real server for the fresh launch below and
		// for later tests.
		String address = System.getProperty("welvonia.server");
		// Port 0 makes the OS choose a free port; closing the socket at once leaves nothing
		// listening there, so the blog load fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("welvonia.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
		}
		try {
			controller.recreate();
			Activity failed = screen(controller.get());
			// Waits for the latest dialog to close, so the assertion runs only after the failed
			// load has ended.
			idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			// A null adapter shows that the failed load left the list empty instead of filling it.
			assertNull(((ListView) failed.findViewById(R.id.blog_list)).getAdapter());
		} finally {
			// Restored in finally so a failed assertion cannot leave later loads pointed at the
			// closed port.
			System.setProperty("welvonia.server", address);
		}
		// A fresh MainActivity with the instance still cleared and the real server back, so the
		// blog screen must load the list on its own and succeed.
		MainActivity again = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		again.getTabWidget().getChildAt(3).performClick();
		assertEquals(BLOGS, titles(list(screen(again))));
	}

	@Test
	public void postDetailsShowThePostAndItsCommentsTakeCommentsAndRepliesAndShare() throws Exception {
		MainActivity main = launch();
		Activity details = openPost(main);
		assertEquals("A fantasy that trusts its audience", text(details, R.id.post_detail_txt_second_headline));
		// Only the time of day is asserted; the date part is not checked.
		assertTrue(text(details, R.id.post_detail_txt_publishe_date).endsWith(" 10:00 AM"));
		assertNotNull(((ImageView) details.findViewById(R.id.post_detail_img_eventphoto)).getDrawable());
		// The post body goes into the WebView through loadDataWithBaseURL, so the shadow's last
		// call holds the HTML that is searched.
		assertTrue(shadowOf((WebView) details.findViewById(R.id.post_details_webview_body)).getLastLoadDataWithBaseURL().data
				.contains("It never explains its light"));
		readAndHideComments(details, "THEO / Good read.");

		// The nanoTime suffix makes each comment and reply unique, so the later contains checks
		// cannot match text stored on the server by earlier runs.
		String comment = "Post comment " + System.nanoTime(), reply = "Post reply " + System.nanoTime();
		details.findViewById(R.id.post_comment_button).performClick();
		refused(server, details, comment, "Ann", "ann at mail.example", R.string.post_comment_invalid_email);
		Map<String, String> sent = send(server, details, comment);
		// The server receives the post as a Post with the slug form of POST as its id.
		assertEquals("Post", sent.get("commentable_type"));
		assertEquals("why-the-lantern-keeper-works", sent.get("commentable_id"));
		// The reply to comment row 0 must carry that comment's id as parent_comment_id.
		assertEquals("4", replyTo(server, details, 0, reply).get("parent_comment_id"));

		// Called once and the result discarded, to clear any intent queued earlier so the next
		// call returns the share intent.
		started();
		details.findViewById(R.id.post_detail_btn_share).performClick();
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(POST, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/posts/why-the-lantern-keeper-works.html"));
		details.findViewById(R.id.post_detail_btn_twitter).performClick();
		Intent tweet = started();
		assertEquals(TwittWebActivity.class.getName(), tweet.getComponent().getClassName());
		assertTrue(tweet.getStringExtra("url").startsWith("http://twitter.com/intent/tweet?&text=Why+The+Lantern+Keeper+works"));
		details.findViewById(R.id.post_detail_btn_facebook).performClick();
		// The Facebook button starts no activity.
		assertNull(started());

		// openPost reselects the tab and opens the post again, so the comments come freshly from
		// the server.
		String shown = readAndHideComments(openPost(main), "THEO / Good read.");
		// A positive index means the reply is shown somewhere after the start of the text, not in
		// first place.
		assertTrue(shown.indexOf("ANN / " + reply) > 0);
		assertTrue(shown.contains("ANN / " + comment));
	}

	/** From the Blogs tab (reselected, so back to the blog list): Reel Talk's latest post. */
	private static Activity openPost(MainActivity main) throws InterruptedException {
		main.getTabWidget().getChildAt(3).performClick();
		tapRow(list(screen(main)), 0);
		ListView posts = list(screen(main));
		assertEquals(POST, titles(posts).get(0));
		tapRow(posts, 0);
		Activity details = screen(main);
		assertTrue(details instanceof PostDetails);
		assertEquals(POST, text(details, R.id.post_detail_txt_headline));
		return details;
	}

	/**
	 * The adapter is set only once the asynchronous load finishes, so callers always get a filled
	 * list or the wait ends the test.
	 */
	private static ListView list(Activity screen) throws InterruptedException {
		ListView lv = screen.findViewById(R.id.blog_list);
		idleUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	/**
	 * Reads the title view of every adapter position through row(), so the adapter must already be
	 * set, as list() ensures.
	 */
	private static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			titles.add(text(row(lv, i), R.id.blog_row_txt_title));
		return titles;
	}
}
