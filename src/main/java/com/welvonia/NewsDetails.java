/*
 * Shows one News item passed in the launching Intent under "newsItem": headline, author, a header
 * styled by channel, the HTML body in a WebView, the lead photo, and share buttons for Facebook,
 * Twitter and email. Existing comments go into a collapsible list. One post-comment form view is
 * moved between the top-level slot and the row of whichever comment's Reply was tapped, and
 * configurePostCommentLayout must run after every move. postComment checks the form, saves the
 * name and email, and starts a PostCommentTask that reports back through commentPosted.
 */
package com.welvonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonia.api.methods.CommentCreateMethodListener;
import com.welvonia.model.ItemComment;
import com.welvonia.model.News;
import com.welvonia.social.facebook.DialogError;
import com.welvonia.social.facebook.Facebook;
import com.welvonia.social.facebook.FacebookError;
import com.welvonia.social.facebook.SessionStore;
import com.welvonia.social.tweet.TwittView;
import com.welvonia.social.tweet.TwitterApi;
import com.welvonia.util.StringUtils;
import com.welvonia.util.Utils;
import com.welvonia.util.ValidateEmailAddress;

import java.net.URLEncoder;
import java.util.List;

/**
 * News Activity
 */
public class NewsDetails extends Activity implements CommentCreateMethodListener {

	public static final String APP_API_ID ="YOUR_API_ID" ;
	public static final String APP_ID ="YOUR_APP_ID" ;
	public static final String APP_SECRET_ID ="YOUR_APP_SECRET" ;
	/**
	 * EMAIL and NAME are SharedPreferences keys: postComment writes them and
	 * configurePostCommentLayout reads them to prefill the form.
	 */
	public static final String EMAIL = "EMAIL";
	public static final String NAME = "NAME";
	/**
	 * A new instance is created on each Facebook button tap in postOnWall; onActivityResult
	 * forwards results to whichever instance is current.
	 */
	public Facebook mFacebook;
	
	public Dialog dialog=null;
	public TwittView twittView=null;
	public TwitterApi twittApi=null;
	
	private TextView publishedDate, headline;
	private TextView secondaryHeadline, author;
	private TextView category;
	private WebView webView = null;
	private Button btnFaceBook, btnLikeIt, btnTweet, btnShare;
	private News news = null;
	/**
	 * These three stay null until configurePostCommentLayout first runs, so postComment and
	 * commentPosted depend on the form having been shown through one of the post buttons.
	 */
	private EditText commentEditText = null;
	private EditText nameEditText = null;
	private EditText emailEditText = null;
	private LinearLayout postCommentParent = null;
	/**
	 * The single comment form; it is re-parented rather than inflated again, so only one target,
	 * top-level or reply, is active at a time.
	 */
	private View postCommentLayout = null;
	private TextView postCommentButton = null;
	private ImageView imageView = null;
	private LinearLayout divider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_details);
		
		TwitterApi.twitterSecretKey="YOUR_TWITTER_SECRET_KEY";
		TwitterApi.twitterConsumerKey="YOUR_TWITTER_CONSUMER_KEY";
		
		// The cast requires the "newsItem" extra to be a News; every later step reads from this
		// object.
		news = (News) (getIntent().getExtras()).get("newsItem");
		// The static TwitterApi.tweetMessage is set to the headline, so it holds the text of the
		// last article opened.
		TwitterApi.tweetMessage = news.getName();

		// add existing comments to the page
		final TextView readCommentButton = (TextView) findViewById(R.id.read_comments_button);
		final LinearLayout commentButtonsLayout = (LinearLayout) findViewById(R.id.comment_buttons_layout);
		final LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.comments_layout);
		final View scroller = findViewById(R.id.ScrollView01);
		// Created on the UI thread; the delayed scrolls posted to it let layout finish after a
		// visibility change or a view move, so that getTop returns the new positions.
		final Handler handler = new Handler();

		postCommentParent = (LinearLayout) findViewById(R.id.post_comment_parent);
		postCommentLayout = findViewById(R.id.post_comment_layout);
		postCommentButton = (TextView) findViewById(R.id.post_comment_button);

		final List<ItemComment> comments = news.getComment();
		// A null or empty comment list goes to the else branch, which hides the read button; no
		// rows and no reply listeners are created.
		if (comments != null && comments.size() > 0) {
			// The read_comment format receives the comment count (3 comments gives the string
			// formatted with 3), and the underline spans the whole text.
			SpannableString content = new SpannableString(String.format(getString(R.string.read_comment),
					comments.size()));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			readCommentButton.setText(content);
			readCommentButton.setVisibility(View.VISIBLE);

			readCommentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the list: showing it switches the label to hide_comment and scrolls
					// to the buttons, and hiding it rebuilds the underlined count label.
					if (commentsLayout.getVisibility() == View.GONE) {
						commentsLayout.setVisibility(View.VISIBLE);
						readCommentButton.setText(R.string.hide_comment);

						Runnable r = new Runnable() {
							@Override
							public void run() {
								scroller.scrollTo(0, commentButtonsLayout.getTop());
							}
						};

						// A delay of 250 ms gives the newly visible list time to lay out before
						// the scroll position is read.
						handler.postDelayed(r, 250);
					}
					else {
						commentsLayout.setVisibility(View.GONE);

						SpannableString content = new SpannableString(String.format(getString(R.string.read_comment),
								comments.size()));
						content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
						readCommentButton.setText(content);
					}
				}
			});

			// add comments to the page
			final LayoutInflater inflater = LayoutInflater.from(NewsDetails.this);
			// Each row's reply listener captures its own itemComment and commentView, so a reply
			// always targets the row that was tapped.
			for(final ItemComment itemComment : comments) {
				final LinearLayout commentView = (LinearLayout)inflater.inflate(R.layout.comment_row, null);
				TextView userNameTextView = (TextView)commentView.findViewById(R.id.username);
				userNameTextView.setText(itemComment.getLogin().toUpperCase());
				final TextView commentText = (TextView)commentView.findViewById(R.id.comment_text);
				commentText.setText(itemComment.getBodyComment());

				// The reply control is looked up before the row is added, and its listener is set
				// after.
				final TextView replyButton = (TextView)commentView.findViewById(R.id.reply);
				commentsLayout.addView(commentView);

				replyButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						postCommentButton.setTextColor(getResources().getColor(
								R.color.calendar_text_blue));
						ViewGroup parent = (ViewGroup) postCommentLayout
						.getParent();
						// A view can have only one parent, so the form is detached from its
						// current holder before it is inserted at index indexOfChild(commentText)
						// + 1, just below the comment text.
						parent.removeView(postCommentLayout);
						commentView.addView(postCommentLayout, commentView
								.indexOfChild(commentText) + 1);
						configurePostCommentLayout();

						Runnable r = new Runnable() {
							@Override
							public void run() {
								// The target is the sum of the three getTop offsets minus 50. For
								// example 400 + 120 + 60 - 50 = 530 leaves 50 px visible above the
								// form.
								scroller.scrollTo(0, commentsLayout.getTop()
										+ commentView.getTop()
										+ postCommentLayout.getTop() - 50);
							}
						};

						handler.postDelayed(r, 250);

						commentEditText.setHint(R.string.post_reply_hint);
						Button postNewCommentButton = (Button) postCommentLayout
						.findViewById(R.id.post_comment_button);
						postNewCommentButton
						.setText(getResources().getString(
								R.string.post_reply_button_text));
						// The submit listener is replaced on every open, so the last Reply tapped
						// decides the replyToId that is sent.
						postNewCommentButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								postComment(itemComment.getCommentId());
							}
						});
					}
				});
			}
		}
		else {
			readCommentButton.setVisibility(View.GONE);
		}

		// Moves the form back under postCommentParent for a new top-level comment. The submit
		// listener passes null as replyToId, which replaces any reply target set earlier.
		postCommentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewGroup parent = (ViewGroup) postCommentLayout.getParent();
				parent.removeView(postCommentLayout);
				postCommentParent.addView(postCommentLayout);
				postCommentButton.setTextColor(getResources().getColor(R.color.calendar_text_gray));
				configurePostCommentLayout();

				Runnable r = new Runnable() {
					@Override
					public void run() {
						scroller.scrollTo(0, commentButtonsLayout.getTop());
					}
				};

				handler.postDelayed(r, 250);

				commentEditText.setHint(R.string.post_comment_hint);
				Button postNewCommentButton = (Button) postCommentLayout.findViewById(R.id.post_comment_button);
				postNewCommentButton.setText(R.string.post_comment_button_text);
				postNewCommentButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						postComment(null);
					}
				});
			}
		});

		// headline text
		author = (TextView) findViewById(R.id.news_detail_txt_publishe_author);
		author.setText(news.getAuthor());

		headline = (TextView) findViewById(R.id.news_detail_txt_headline);
		headline.setText(news.getName());

		secondaryHeadline = (TextView) findViewById(R.id.news_detail_txt_second_headline);
		secondaryHeadline.setText(news.getSecondaryHeadline());

		webView = (WebView) findViewById(R.id.news_details_webview_body);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript is enabled for the article body, which is loaded as UTF-8 HTML with a null
		// base URL.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(null, news.getBody(), "text/html", "utf-8", null);
		
		category = (TextView) findViewById(R.id.news_detail_txt_category);
		category.setText(news.getChannel());

		imageView = (ImageView) findViewById(R.id.news_detail_img_eventphoto);
		
		divider = (LinearLayout) findViewById(R.id.Div);   
		
		// category text
		if ("movies".equals(news.getChannel()) || "movie".equals(news.getChannel())) {
			category.setBackgroundResource(R.drawable.cat_button_02);
			divider.setBackgroundResource(R.drawable.yellow_devider);
			imageView.setBackgroundResource(R.drawable.calendar_movies);
		} else if ("sports".equals(news.getChannel())) {
			category.setBackgroundResource(R.drawable.cat_button_07);
			divider.setBackgroundResource(R.drawable.green_devider);
			imageView.setBackgroundResource(R.drawable.calendar_sports);
		} else if ("tv".equals(news.getChannel())) {
			category.setBackgroundResource(R.drawable.cat_button_05);
			divider.setBackgroundResource(R.drawable.red_devider);
			imageView.setBackgroundResource(R.drawable.calendar_tv);
		} else if ("local".equals(news.getChannel())) {
			category.setBackgroundResource(R.drawable.cat_button_04);
			divider.setBackgroundResource(R.drawable.blue_devider);
			imageView.setBackgroundResource(R.drawable.calendar_local);
		} else if ("music".equals(news.getChannel()) || "concert".equals(news.getChannel())) {
			category.setBackgroundResource(R.drawable.cat_button_03);
			divider.setBackgroundResource(R.drawable.purple_devider);
			imageView.setBackgroundResource(R.drawable.calendar_music);
		} else if ("dvd".equals(news.getChannel())) {
			category.setBackgroundResource(R.drawable.cat_button_02);
			divider.setBackgroundResource(R.drawable.yellow_devider);
			imageView.setBackgroundResource(R.drawable.calendar_dvd);
		}else if ("game".equals(news.getChannel())) {
			category.setBackgroundResource(R.drawable.cat_button_02);
			divider.setBackgroundResource(R.drawable.yellow_devider);
			imageView.setBackgroundResource(R.drawable.calendar_movies);
		}

		// date text
		publishedDate = (TextView) findViewById(R.id.news_detail_txt_publishe_date);
		// The published date is shown after StringUtils.addSpaceToAMPM.
		publishedDate.setText(StringUtils.addSpaceToAMPM(news.getPublishedAt()));
				
		/**
		 * Facebook button
		 */
		btnFaceBook = (Button) findViewById(R.id.news_detail_btn_facebook);
		btnFaceBook.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				postOnWall(news);
			}
		});

		/**
		 * Twitter button
		 */
		btnTweet = (Button) findViewById(R.id.news_detail_btn_twitter);
		// Headline and article URL joined by a space; the click listener captures this value.
		String tmessage = news.getName() + " " + news.getUrl();
		btnTweet.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The message is URL-encoded into the tweet intent's text parameter.
				String url = "http://twitter.com/intent/tweet?&text="
						+ URLEncoder.encode(tmessage) + "&via=welvonia";
				
				Intent twitterIntent;
				// Below API level 8 (FROYO) the URL goes to an external ACTION_VIEW handler;
				// otherwise TwittWebActivity receives it under the "url" extra.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
					twitterIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
				}else{
					// open in the in-app web view
					twitterIntent = new Intent(getBaseContext(), TwittWebActivity.class);
					
					twitterIntent.putExtra("url", url);
				}

				startActivity(twitterIntent);
				
			}
		});

		/**
		 * Like it button
		 */
		btnLikeIt = (Button) findViewById(R.id.news_detail_btn_likeit);
		
		// the like it button is hidden
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout01_news_details);
		// Removing the button from its parent keeps it from ever being shown, even though the
		// field still holds it.
		ll.removeView(btnLikeIt);

		/**
		 * Share button
		 */
		btnShare = (Button) findViewById(R.id.news_detail_btn_share);

		btnShare.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Passes the secondary headline and the URL, each preceded by a newline, together
				// with the headline, to Utils.sendEmail.
				Utils.sendEmail(NewsDetails.this, "\n"+news.getSecondaryHeadline()+"\n"+news.getUrl(), news.getName());
			}
		});

		/**
		 * Image
		 */
		Drawable drawable = null;
		// Only the first photo is loaded. With no photos, drawable stays null and the image view's
		// foreground is cleared, leaving the channel background set above.
		if (news.getPhotos().length > 0){
			drawable = Utils.loadBitmap(news.getPhotos()[0], "article_story_main");
		}

		ImageView iv = (ImageView) findViewById(R.id.news_detail_img_eventphoto);
		iv.setImageDrawable(drawable);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		
				
	}

	/**
	 * Hides the keyboard for all three fields, then checks comment, name and email in that order.
	 * The first failure shows a toast and returns before anything is saved or sent.
	 */
	private void postComment(String replyToId) {
		InputMethodManager imm= (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

		String enteredComment = commentEditText.getEditableText().toString();
		if (enteredComment.length() == 0) {
			Toast.makeText(this, R.string.post_comment_empty_comment, Toast.LENGTH_SHORT).show();
			return;
		}

		String enteredName = nameEditText.getEditableText().toString();
		if (enteredName.length() == 0) {
			Toast.makeText(this, R.string.post_comment_empty_name, Toast.LENGTH_SHORT).show();
			return;
		}
		String enteredEmail = emailEditText.getEditableText().toString();
		ValidateEmailAddress vea = new ValidateEmailAddress();

		// An empty email is rejected before ValidateEmailAddress is asked.
		if (enteredEmail.length() == 0 ||
				!vea.isValidEmailAddress(enteredEmail)) {
			Toast.makeText(this, R.string.post_comment_invalid_email, Toast.LENGTH_SHORT).show();
			return;
		}

		// commit writes the name and email synchronously, so they are stored before the task
		// starts, and the next form opening prefills them.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(EMAIL, enteredEmail);
		editor.putString(NAME, enteredName);
		editor.commit();

		// replyToId is the parent comment id for a reply, or null for a top-level comment; the
		// activity is also passed as the listener that receives commentPosted.
		new PostCommentTask(this, this, news.getItemType(), news.getPermalink(),
				enteredComment, enteredName, enteredEmail, replyToId).execute((Void)null, (Void)null, (Void)null);
	}

	/**
	 * Looks the fields up again inside postCommentLayout so the fields always refer to the form
	 * wherever it now sits. It prefills name and email from preferences, with "" when none are
	 * saved, and focuses the comment field.
	 */
	private void configurePostCommentLayout() {
		postCommentLayout.setVisibility(View.VISIBLE);

		nameEditText = (EditText) postCommentLayout.findViewById(R.id.post_comment_name_edit_text);
		emailEditText = (EditText) postCommentLayout.findViewById(R.id.post_comment_email_edit_text);
		commentEditText = (EditText) postCommentLayout.findViewById(R.id.post_comment_comment_edit_text);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String enteredEmail = prefs.getString(EMAIL, "");
		if (enteredEmail != null) {
			emailEditText.setText(enteredEmail);
		}

		String enteredName = prefs.getString(NAME, "");
		if (enteredName != null) {
			nameEditText.setText(enteredName);
		}

		commentEditText.requestFocus();
	}
	
	/**
	 * Builds the feed dialog parameters name and link, plus picture taken from the first photo
	 * when one exists.
	 */
	private void postOnWall(News story) {
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		
		final Bundle parameters = new Bundle();
		parameters.putString("name", story.getName());
		parameters.putString("link", story.getUrl());
		if (story.getPhotos().length > 0)
			parameters.putString("picture", story.getPhotos()[0]);
		
		// A saved session opens the dialog at once; otherwise it opens once sign-in completes.
		if (SessionStore.restore(mFacebook, getParent())) {
			mFacebook.dialog(getParent(), "stream.publish",parameters,new FacebookDialog());
		} else {
			// The completion callback opens the publish dialog with a plain FacebookDialog, so
			// finishing that dialog does nothing further.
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
		// Passes activity results to Facebook.authorizeCallback so that a sign-in started by
		// authorize can complete.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * A listener that ignores every dialog outcome: completion, cancel and both error types.
	 */
	private class FacebookDialog  implements Facebook.DialogListener{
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
		
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void commentPosted() {
		commentEditText.setText("");
		postCommentLayout.setVisibility(View.GONE);
		postCommentButton.setTextColor(getResources().getColor(R.color.calendar_text_blue));
	}
}
