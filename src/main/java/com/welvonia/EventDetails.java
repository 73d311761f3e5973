/*
 * Shows one event passed in the "event" extra. onCreate fills the text views and picks category
 * colours and a placeholder image by the event's type. It then chooses the photo URL and starts
 * EventDetailImageTask, which calls downloadEventImage on a worker thread and then setImage on the
 * UI thread, so photoUrl and photoType must be set before execute. The buttons share the event
 * through Facebook, Twitter or e-mail, open a like or reminder dialog, show the ticket page or a
 * map. Dialogs are built on getParent(), the activity hosting this screen, and the Search menu
 * item ends the screen with AppStatus.searchFromDetails set.
 */
package com.welvonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonia.model.Event;
import com.welvonia.social.facebook.DialogError;
import com.welvonia.social.facebook.Facebook;
import com.welvonia.social.facebook.FacebookError;
import com.welvonia.social.facebook.SessionStore;
import com.welvonia.social.tweet.TwitterApi;
import com.welvonia.util.StringUtils;
import com.welvonia.util.Utils;

import java.net.URLEncoder;

/**
 * Event details, a child of the calendar's tab group, started with the tapped event in the "event"
 * extra. Its options menu offers Search, which returns to the calendar's search dialog.
 */
public class EventDetails extends Activity {

	/**
	 * Created anew on each Facebook tap in postOnWall; onActivityResult hands every activity
	 * result to it.
	 */
	public Facebook mFacebook;

	private Event event = null;
	private ImageView imageView = null;
	/** The photo to show: the first photo, or the missing-image icon; downloaded by EventDetailImageTask. */
	private String photoUrl, photoType;
	/**
	 * Image bytes written by downloadEventImage on the task's worker thread and read by setImage
	 * afterwards on the UI thread.
	 */
	private byte[] photo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_details);

		TwitterApi.twitterSecretKey="YOUR_TWITTER_SECRET_KEY";
		TwitterApi.twitterConsumerKey="YOUR_TWITTER_CONSUMER_KEY";

		// Every later step reads this field, so the screen expects to be started with the "event"
		// extra holding an Event.
		event = (Event) (getIntent().getExtras()).get("event");
		// The event's name is put in TwitterApi's static tweet message.
		TwitterApi.tweetMessage = event.getName();

		TextView category = (TextView) findViewById(R.id.eventdetail_txt_category);
		category.setText(event.getCategory());
		((TextView) findViewById(R.id.eventdetail_txt_title)).setText(event.getName());
		// the description, or the venue when there is none
		String description = StringUtils.removeHtmlTag(event.getDescription());
		// Final because the Share listener below reuses the same text in its e-mail body.
		final String subtitle = TextUtils.isEmpty(description) ? event.getVenueName() : description;
		((TextView) findViewById(R.id.eventdetail_txt_SubTitle)).setText(subtitle);
		((TextView) findViewById(R.id.eventdetail_txt_Month)).setText(event.getStartTime());
		// the venue's name, address and city, or the full address for an event without a venue
		((TextView) findViewById(R.id.eventdetail_txt_Place)).setText(TextUtils.isEmpty(event.getVenueName()) ? event.getFullAddress()
				: event.getVenueName() + "\n" + event.getVenueAddress() + ", " + event.getVenueCity());

		imageView = (ImageView) findViewById(R.id.eventdetail_img_eventphoto);
		LinearLayout divider = (LinearLayout) findViewById(R.id.ll_event_details_divider);

		// category styling, by the event's type as the calendar rows are styled
		String type = event.getType();
		// Types matching none of these branches keep the layout's default styling. Movies, dvd and
		// game share the yellow button and divider, and game also reuses the movies placeholder.
		if ("movies".equals(type) || "movie".equals(type)) {
			category.setBackgroundResource(R.drawable.cat_button_02);
			divider.setBackgroundResource(R.drawable.yellow_devider);
			imageView.setBackgroundResource(R.drawable.calendar_movies);
		} else if ("sports".equals(type)) {
			category.setBackgroundResource(R.drawable.cat_button_07);
			divider.setBackgroundResource(R.drawable.green_devider);
			imageView.setBackgroundResource(R.drawable.calendar_sports);
		} else if ("tv".equals(type)) {
			category.setBackgroundResource(R.drawable.cat_button_05);
			divider.setBackgroundResource(R.drawable.red_devider);
			imageView.setBackgroundResource(R.drawable.calendar_tv);
		} else if ("local".equals(type)) {
			category.setBackgroundResource(R.drawable.cat_button_04);
			divider.setBackgroundResource(R.drawable.blue_devider);
			imageView.setBackgroundResource(R.drawable.calendar_local);
		} else if ("music".equals(type) || "concert".equals(type)) {
			category.setBackgroundResource(R.drawable.cat_button_03);
			divider.setBackgroundResource(R.drawable.purple_devider);
			imageView.setBackgroundResource(R.drawable.calendar_music);
		} else if ("dvd".equals(type)) {
			category.setBackgroundResource(R.drawable.cat_button_02);
			divider.setBackgroundResource(R.drawable.yellow_devider);
			imageView.setBackgroundResource(R.drawable.calendar_dvd);
		} else if ("game".equals(type)) {
			category.setBackgroundResource(R.drawable.cat_button_02);
			divider.setBackgroundResource(R.drawable.yellow_devider);
			imageView.setBackgroundResource(R.drawable.calendar_movies);
		}

		/**
		 * Image, as the calendar loads it
		 */
		if (event.getPhotos().length > 0) {
			// With photos, the first one is fetched in the article_story_main size; otherwise the
			// event's missing-image icon is fetched with an empty type, as DataProcessor does for
			// the calendar rows.
			photoUrl = event.getPhotos()[0];
			photoType = "article_story_main";
		} else {
			photoUrl = event.getMissingImageIcon();
			photoType = "";
		}
		// Started only after photoUrl and photoType are set, because the worker thread reads them
		// in downloadEventImage. postOnWall also sends the same photoUrl as the post's picture.
		new EventDetailImageTask(this).execute();

		/**
		 * Facebook button
		 */
		findViewById(R.id.eventdetail_btn_facebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postOnWall(event);
			}
		});

		/**
		 * Twitter button
		 */
		final String tmessage = event.getName() + " " + event.getUrl();
		findViewById(R.id.eventdetail_btn_twitter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is the event name and URL joined by a space and URL-encoded. The
				// one-argument encode uses the platform's default charset.
				String url = "http://twitter.com/intent/tweet?&text="
						+ URLEncoder.encode(tmessage) + "&via=welvonia";

				Intent twitterIntent;
				// Below Froyo (API 8) the page opens in an outside browser through ACTION_VIEW.
				// From Froyo on it opens in TwittWebActivity, which loads the "url" extra.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
					twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}else{
					// open in the in-app web view
					twitterIntent = new Intent(getBaseContext(), TwittWebActivity.class);
					twitterIntent.putExtra("url", url);
				}
				startActivity(twitterIntent);
			}
		});

		/**
		 * Like it button: log in, then like the event
		 */
		findViewById(R.id.eventdetail_btn_likeit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The like target is passed through LikeView's static fields, set before the view
				// is built.
				LikeView.likeable_type = event.getItemType();
				LikeView.likeable_id = event.getId();
				// Built on getParent(), the activity hosting this screen, rather than on this
				// activity.
				Dialog dialog = new Dialog(getParent());
				dialog.setContentView(new LikeView(getParent()));
				dialog.show();
			}
		});

		/**
		 * Share button
		 */
		findViewById(R.id.eventdetail_btn_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The body is a blank line, the subtitle and the event URL; the event name is
				// passed as the last argument.
				Utils.sendEmail(EventDetails.this, "\n" + subtitle + "\n" + event.getUrl(), event.getName());
			}
		});

		/**
		 * Get Tickets button: the event's ticket page, offered only for an event that has one
		 */
		View getTickets = findViewById(R.id.eventdetail_btn_GetTickets);
		// TextUtils.isEmpty is true for both null and "", so a missing ticket link hides the
		// button either way.
		if (TextUtils.isEmpty(event.getBuyIt()))
			getTickets.setVisibility(View.GONE);
		getTickets.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the ticket link in WebActivity, which loads the "url" extra with its own
				// back, forward and close buttons.
				Intent intent = new Intent(getBaseContext(), WebActivity.class);
				intent.putExtra("url", event.getBuyIt());
				startActivity(intent);
			}
		});

		/**
		 * Remind Me button: RemindView sends the reminder and dismisses the dialog
		 */
		findViewById(R.id.eventdetail_btn_RemindMe).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new Dialog(getParent());
				dialog.setContentView(new RemindView(getParent(), event.getId(), dialog));
				dialog.show();
			}
		});

		/**
		 * Location button: the event's full address on a map
		 */
		findViewById(R.id.eventdetail_btn_location).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A geo URI with 0,0 and a q parameter asks a map app to search for the encoded
				// address instead of showing a coordinate.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(event.getFullAddress()))));
			}
		});
	}

	/** Runs on EventDetailImageTask's worker thread. */
	void downloadEventImage() {
		// A network load, so it runs off the UI thread; the bytes wait in photo until setImage.
		photo = Utils.loadBitmapBytes(photoUrl, photoType);
	}

	/** Runs on the UI thread after downloadEventImage. */
	void setImage() {
		// FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
		imageView.setImageDrawable(Utils.getImageFromByteArray(photo));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	private void postOnWall(Event event) {
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

		// The post carries the event's name, its URL as the link, and the same photoUrl this
		// screen shows as the picture.
		final Bundle parameters = new Bundle();
		parameters.putString("name", event.getName());
		parameters.putString("link", event.getUrl());
		parameters.putString("picture", photoUrl);

		// A saved session opens the dialog at once; otherwise it opens once sign-in completes.
		if (SessionStore.restore(mFacebook, getParent())) {
			mFacebook.dialog(getParent(), "stream.publish",parameters,new FacebookDialog());
		} else {
			// If sign-in is cancelled or fails, nothing happens, since the overriding listener
			// acts only in onComplete.
			mFacebook.authorize(getParent(),
					new String[]{"publish_stream","read_stream","offline_access"},new FacebookDialog() {
				@Override
				public void onComplete(Bundle values) {
					mFacebook.dialog(getParent(), "stream.publish",parameters,new FacebookDialog());
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is handed to the Facebook object that postOnWall created.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Listener that ignores every dialog outcome; postOnWall overrides onComplete where it needs
	 * to act.
	 */
	private class FacebookDialog implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
		}
		@Override
		public void onCancel() {
		}
		@Override
		public void onError(DialogError e) {
		}
		@Override
		public void onFacebookError(FacebookError e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu has a single item, so onOptionsItemSelected needs no id check.
		menu.add("Search").setIcon(android.R.drawable.ic_menu_search);
		return true;
	}

	/**
	 * Search, the only item, returns to the calendar, whose onResume opens its search dialog while
	 * AppStatus.searchFromDetails is set.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set before finish so the calendar sees the flag when it resumes.
		AppStatus.searchFromDetails = true;
		finish();
		return true;
	}
}
