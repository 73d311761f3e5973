/*
 * Shows one post handed over in the launching intent: its headline, date, images, HTML body and
 * comments, with sharing through Facebook, a tweet page and email. A single comment form view is
 * moved between the top-level slot and individual comment rows. Each time it is moved,
 * configurePostCommentLayout rebinds the three edit-text fields and pre-fills name and email from
 * default shared preferences. postComment validates those fields and starts PostCommentTask. When
 * the post succeeds, commentPosted clears and hides the form again.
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
import com.welvonia.model.Post;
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
 * Implements CommentCreateMethodListener so it can receive the commentPosted callback, and passes
 * itself twice into each PostCommentTask it starts.
 */
public class PostDetails extends Activity implements CommentCreateMethodListener {

	private Button btnFaceBook;
	private Button btnLikeIt;
	private Button btnShare;
	private Button btnTweet;
	private TextView headline;
	private TextView secondaryHeadline;
	private TextView publishedDate;
	public Dialog dialog = null;
	public TwittView twittView = null;
	public TwitterApi twittApi = null;
	private WebView webView = null;
	private Post post = null;
	/**
	 * These three fields stay null until configurePostCommentLayout binds them, so postComment and
	 * the hint setters can only run after that call.
	 */
	private EditText commentEditText = null;
	private EditText nameEditText = null;
	private EditText emailEditText = null;
	private LinearLayout postCommentParent = null;
	/**
	 * One inflated form is shared by the top-level "post comment" slot and every reply; it always
	 * lives in exactly one parent at a time.
	 */
	private View postCommentLayout = null;
	/**
	 * Its text colour tracks where the form is: gray while it sits in the top-level slot, blue
	 * after a reply opens it or a comment is posted.
	 */
	private TextView postCommentButton = null;
	public Facebook mFacebook;

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_API_ID = "YOUR_APP_API_ID";
	public static final String APP_SECRET_ID = "YOUR_APP_SECRET_ID";
	/**
	 * Keys under which the last accepted email and name are kept in default shared preferences, so
	 * later forms open pre-filled.
	 */
	public static final String EMAIL = "EMAIL";
	public static final String NAME = "NAME";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false keeps Android from showing any options menu for this screen.
		return false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call has to come
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.post_details);
		// These are static fields on TwitterApi, so they are shared with every other user of that
		// class in the process.
		TwitterApi.twitterSecretKey = "YOUR_TWITTER_SECRET_KEY";
		TwitterApi.twitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
		// The launching intent must carry a Post under the "post" extra; every view below reads
		// from it.
		post = (Post) getIntent().getExtras().get("post");
		postCommentParent = (LinearLayout) findViewById(R.id.post_comment_parent);
		postCommentLayout = findViewById(R.id.post_comment_layout);
		postCommentButton = (TextView) findViewById(R.id.post_comment_button);
		final TextView readCommentButton = (TextView) findViewById(R.id.read_comments_button);
		final LinearLayout commentButtonsLayout = (LinearLayout) findViewById(R.id.comment_buttons_layout);
		final LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.comments_layout);
		final LinearLayout socialMediaButtons = (LinearLayout) findViewById(R.id.ll_social_media);
		final View scroller = findViewById(R.id.ScrollView01);
		final Handler handler = new Handler();
		final List<ItemComment> comments = post.getComments();
		// With no comments (null or empty list), the read button is hidden and no rows are built.
		if (comments != null && comments.size() > 0) {
			// The label is formatted with the comment count (for example 3 fills the read_comment
			// pattern with 3) and underlined over its full length.
			SpannableString content = new SpannableString(String.format(getString(R.string.read_comment), comments.size()));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			readCommentButton.setText(content);
			readCommentButton.setVisibility(View.VISIBLE);
			readCommentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the list: showing it also switches the label to hide_comment, and
					// hiding it rebuilds the underlined count label.
					if (commentsLayout.getVisibility() == View.GONE) {
						commentsLayout.setVisibility(View.VISIBLE);
						readCommentButton.setText(R.string.hide_comment);
						Runnable r = new Runnable() {
							@Override
							public void run() {
								scroller.scrollTo(0, commentButtonsLayout.getTop());
							}
						};
						// The 250 ms delay gives the layout pass time to place the newly visible
						// views, so getTop returns current positions instead of stale ones.
						handler.postDelayed(r, 250);
					} else {
						commentsLayout.setVisibility(View.GONE);
						SpannableString content = new SpannableString(String.format(getString(R.string.read_comment), comments.size()));
						content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
						readCommentButton.setText(content);
					}
				}
			});
			LayoutInflater inflater = LayoutInflater.from(this);
			// Each row's listeners capture that row's view, text view and comment, so a reply
			// always targets the comment it was tapped on.
			for (final ItemComment itemComment : comments) {
				final LinearLayout commentView = (LinearLayout) inflater.inflate(R.layout.comment_row, null);
				TextView userNameTextView = (TextView) commentView.findViewById(R.id.username);
				userNameTextView.setText(itemComment.getLogin().toUpperCase());
				final TextView commentText = (TextView) commentView.findViewById(R.id.comment_text);
				commentText.setText(itemComment.getBodyComment());
				TextView replyButton = (TextView) commentView.findViewById(R.id.reply);
				commentsLayout.addView(commentView);
				replyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postCommentButton.setTextColor(getResources().getColor(R.color.calendar_text_blue));
						// A View may have only one parent, so the form is detached before being
						// re-added; addView would throw otherwise.
						ViewGroup parent = (ViewGroup) postCommentLayout.getParent();
						parent.removeView(postCommentLayout);
						// Inserting at the comment text's index plus one places the form directly
						// under that comment; if the text is child 1, the form becomes child 2.
						commentView.addView(postCommentLayout, commentView.indexOfChild(commentText) + 1);
						configurePostCommentLayout();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								// getTop is relative to the direct parent, so the offsets of each
								// nesting level are added, then 50 px is subtracted to leave the
								// form slightly below the top edge. For example, 400 + 120 + 60 −
								// 50 scrolls to 530.
								scroller.scrollTo(0, commentsLayout.getTop() + commentView.getTop() + postCommentLayout.getTop() - 50);
							}
						};
						handler.postDelayed(r, 250);
						commentEditText.setHint(R.string.post_reply_hint);
						Button postNewCommentButton = (Button) postCommentLayout.findViewById(R.id.post_comment_button);
						postNewCommentButton.setText(getResources().getString(R.string.post_reply_button_text));
						// The submit listener is replaced every time the form moves, so the last
						// place it was opened decides whether a reply or a new comment is sent.
						postNewCommentButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								postComment(itemComment.getCommentId());
							}
						});
					}
				});
			}
		} else {
			readCommentButton.setVisibility(View.GONE);
		}

		postCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup parent = (ViewGroup) postCommentLayout.getParent();
				parent.removeView(postCommentLayout);
				// Appended as the last child of the top-level slot, undoing any earlier move into
				// a comment row.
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
					@Override
					public void onClick(View view) {
						// A null comment id marks a new top-level comment rather than a reply.
						postComment(null);
					}
				});
			}
		});

		TwitterApi.tweetMessage = post.getName();
		ImageView blogImage = (ImageView) findViewById(R.id.image_post_blog2);
		blogImage.setImageDrawable(Utils.loadBitmap(StaticImage.blogUrl, ""));
		headline = (TextView) findViewById(R.id.post_detail_txt_headline);
		headline.setText(post.getName());
		secondaryHeadline = (TextView) findViewById(R.id.post_detail_txt_second_headline);
		secondaryHeadline.setText(post.getSecondaryHeadline());
		webView = (WebView) findViewById(R.id.post_details_webview_body);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(null, post.getBody(), "text/html", "utf-8", null);
		publishedDate = (TextView) findViewById(R.id.post_detail_txt_publishe_date);
		publishedDate.setText(StringUtils.addSpaceToAMPM(post.getPublishedDate()));
		btnFaceBook = (Button) findViewById(R.id.post_detail_btn_facebook);
		btnFaceBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postOnWall(post);
			}
		});
		btnTweet = (Button) findViewById(R.id.post_detail_btn_twitter);
		// The tweet text is the post name and URL joined by a space. It is URL-encoded into the
		// query, and the single-argument encode uses the platform default charset.
		final String tmessage = post.getName() + " " + post.getUrl();
		btnTweet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://twitter.com/intent/tweet?&text=" + URLEncoder.encode(tmessage) + "&via=welvonia";

				Intent intent;
				// om kör äldre android än 2.2 öppna i externa webbläsaren
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else {
					intent = new Intent(getBaseContext(), TwittWebActivity.class);
					intent.putExtra("url", url);

				}
				startActivity(intent);
			}
		});
		btnLikeIt = (Button) findViewById(R.id.post_detail_btn_likeit);
		// Removing the like button from the social row means it never appears on screen.
		socialMediaButtons.removeView(btnLikeIt);
		btnLikeIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnShare = (Button) findViewById(R.id.post_detail_btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message text is built from a newline, the secondary headline, another
				// newline and the post URL, together with the post name.
				Utils.sendEmail(PostDetails.this, "\n" + post.getSecondaryHeadline() + "\n" + post.getUrl(), post.getName());
			}
		});

		Drawable drawable = Utils.loadBitmap(post.getPhotoURL(), "article_story_main");
		ImageView iv = (ImageView) findViewById(R.id.post_detail_img_eventphoto);
		iv.setImageDrawable(drawable);
		// FIT_XY stretches the photo to fill both dimensions without keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

	}

	/**
	 * Hides the keyboard for all three fields, then validates in order: comment, name, email. Only
	 * the first failure produces a toast, and nothing is sent. For example, an empty comment with
	 * a bad email shows only the empty-comment message.
	 */
	private void postComment(String commentId) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
		String myComment = commentEditText.getEditableText().toString();
		if (myComment.length() == 0) {
			Toast.makeText(this, R.string.post_comment_empty_comment, Toast.LENGTH_SHORT).show();
		} else {
			String myName = nameEditText.getEditableText().toString();
			if (myName.length() == 0) {
				Toast.makeText(this, R.string.post_comment_empty_name, Toast.LENGTH_SHORT).show();
			} else {
				String myEmail = emailEditText.getEditableText().toString();
				ValidateEmailAddress vea = new ValidateEmailAddress();
				// An empty email and one rejected by ValidateEmailAddress get the same toast.
				if (myEmail.length() == 0 || !vea.isValidEmailAddress(myEmail)) {
					Toast.makeText(this, R.string.post_comment_invalid_email, Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(EMAIL, myEmail);
					editor.putString(NAME, myName);
					// Name and email are saved before the task starts, so they are remembered even
					// if the post itself does not go through.
					editor.commit();
					new PostCommentTask(this, this, post.getItemType(), post.getPermaLink(), myComment, myName, myEmail, commentId).execute(null, null,
							null);
				}
			}
		}
	}

	@Override
	public void commentPosted() {
		// Only the comment text is cleared; name and email stay, and the form is hidden until a
		// reply or the post button opens it again.
		commentEditText.setText("");
		postCommentLayout.setVisibility(View.GONE);
		postCommentButton.setTextColor(getResources().getColor(R.color.calendar_text_blue));
	}

	private void configurePostCommentLayout() {
		// Called after every move, so the form is made visible and its fields are looked up again
		// on the same view.
		postCommentLayout.setVisibility(View.VISIBLE);
		nameEditText = (EditText) postCommentLayout.findViewById(R.id.post_comment_name_edit_text);
		emailEditText = (EditText) postCommentLayout.findViewById(R.id.post_comment_email_edit_text);
		commentEditText = (EditText) postCommentLayout.findViewById(R.id.post_comment_comment_edit_text);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String enteredEmail = prefs.getString(EMAIL, "");
		// A missing key returns the empty-string default; the null check only covers a null stored
		// under the key.
		if (enteredEmail != null) {
			emailEditText.setText(enteredEmail);
		}
		String enteredName = prefs.getString(NAME, "");
		if (enteredName != null) {
			nameEditText.setText(enteredName);
		}
		// Focus goes to the comment box, since name and email are usually already filled from
		// preferences.
		commentEditText.requestFocus();
	}

	private void postOnWall(Post post) {

		// A new Facebook object is created on every tap, and onActivityResult later relies on this
		// field having been set here.
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

		final Bundle parameters = new Bundle();
		parameters.putString("name", post.getName());
		parameters.putString("link", post.getUrl());
		parameters.putString("picture", post.getPhotoURL());

		// A saved session opens the dialog at once; otherwise it opens once sign-in completes.
		if (SessionStore.restore(mFacebook, getParent())) {
			mFacebook.dialog(getParent(), "stream.publish", parameters, new FacebookDialog());
		} else {
			// The authorize listener overrides onComplete so the publish dialog opens only after
			// sign-in finishes; the other callbacks fall back to the empty ones below.
			mFacebook.authorize(getParent(), new String[] { "publish_stream", "read_stream", "offline_access" }, new FacebookDialog() {
				@Override
				public void onComplete(Bundle values) {
					mFacebook.dialog(getParent(), "stream.publish", parameters, new FacebookDialog());
				}
			});
		}

	}

	/**
	 * Listener whose callbacks all return without acting; the publish dialog's result does not
	 * change this screen.
	 */
	private class FacebookDialog implements Facebook.DialogListener {

		@Override
		public void onComplete(Bundle values) {

		}

		@Override
		public void onFacebookError(FacebookError e) {

		}

		@Override
		public void onError(DialogError e) {

		}

		@Override
		public void onCancel() {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the activity result to the Facebook object so an authorize flow started in
		// postOnWall can complete.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

}
