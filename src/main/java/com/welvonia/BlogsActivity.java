/*
 * Shows the blog site in a WebView with JavaScript enabled, keeps link navigation inside that
 * view, and covers each page load with a progress dialog. A Localytics session is opened and
 * uploaded on creation, closed on pause and opened again on resume.
 */
package com.welvonia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.Localytics.android.LocalyticsSession;

public class BlogsActivity extends Activity {
    private static final String BLOG_URL = "http://www.blogsite.example/blogs";

    Button btnFacebook;
    Button btnSendEmail;
    WebView mWebView;
    private LocalyticsSession localyticsSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blog_new);

        mWebView = (WebView) findViewById(R.id.blog_new_webview);
        mWebView.setWebViewClient(new WebViewClientImpl());
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(BLOG_URL);

        localyticsSession = new LocalyticsSession(getApplicationContext(), this.getString(R.string.analytics_key));
        // The session is opened and queued data uploaded on every creation. onPause closes it and
        // onResume opens it again.
        localyticsSession.open();
        localyticsSession.upload();

    }

    @Override
    public void onPause() {
        // don't forget to close the Localytics session
        localyticsSession.close();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        localyticsSession.open();
    }

    class WebViewClientImpl extends WebViewClient {
        /**
         * Only one dialog is kept at a time: each page start replaces it, and a finished or failed
         * load dismisses it.
         */
        ProgressDialog progressDialog = null;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressDialog.dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A redirect or link click can start a new page before the last one finished.
            // Dismissing the earlier dialog first stops dialogs from stacking up.
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(BlogsActivity.this,"Please wait...", "Retrieving data ...", true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
