/*
 * Builds ad request URLs for four ad slots and downloads the returned ad markup for display. Each
 * slot method passes a fixed tag to getAdUrl, which combines a fixed base path, nine fresh random
 * digits, the tag, the device's first non-loopback IP address and the WebView's URL-encoded user
 * agent. getAdHtml then fetches that URL, joins the response lines and wraps them in a minimal
 * page with a black, zero-margin, centered style. No state is kept between calls, so every
 * generated URL carries new random digits.
 */
package com.welvonia.util;

import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Random;

public class AdUtils {
	private static final String TAG = "AdUtils";

	/**
	 * Walks the interfaces and their addresses in enumeration order and returns the first
	 * non-loopback one, which may be IPv4 or IPv6 depending on that order; returns null when none
	 * exists or enumeration throws.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("Utils.getLocalIpAddress", ex.toString());
		}		
		return null;
	}
	
	public static String getUserAgentStringEncoded(WebView webView) {
		// The encoded agent string can be placed directly in a query parameter.
		return URLEncoder.encode(webView.getSettings().getUserAgentString());
	}
	
	/**
	 * Return ad URL for banner ad.
	 * 
	 * @return Ad URL
	 */
	public static String getBannerAdUrl(WebView webView) {
		return getAdUrl("x24", webView);
	}
	
	/**
	 * Return ad URL for welcome logo ad.
	 * 
	 * @return Ad URL
	 */
	public static String getWelcomeLogoAdUrl(WebView webView) {
		return getAdUrl("x25", webView);
	}
	
	/**
	 * Return ad URL for welcome interstitial ad.
	 * 
	 * @return Ad URL
	 */
	public static String getWelcomeInterstitialAdUrl(WebView webView) {
		return getAdUrl("x26", webView);
	}
	
	/**
	 * Return ad URL for interstitial ad.
	 * 
	 * @return Ad URL
	 */
	public static String getInterstitialAdUrl(WebView webView) {
		return getAdUrl("x27", webView);
	}
	
	/**
	 * Return ad URL.
	 * 
	 * @param 	tag			Tag
	 * @return				Ad URL
	 */
	public static String getAdUrl(String tag, WebView webView) {
		StringBuilder url = new StringBuilder();
		url.append("http://oascentral.showbuzz.example/RealMedia/ads/");
		url.append("adstream_sx.ads/");
 		url.append("showbuzz");
 		url.append("/1");
 		// A fixed "1" is followed by nine random digits appended one at a time, so leading zeros
 		// survive. For example, "/1" plus "042817365" gives "/1042817365".
 		Random random = new Random();
 		for (int i = 0; i < 9; i ++) {
 			url.append(random.nextInt(10));
 		}
 		url.append("@");
 		url.append(tag);
 		url.append("?_RM_IP_=");
 		// String.valueOf turns a null address into the text "null", so the IP parameter is always
 		// present.
 		url.append(URLEncoder.encode(String.valueOf(AdUtils.getLocalIpAddress())));
 		url.append("&_RM_AGENT_=");
 		url.append(AdUtils.getUserAgentStringEncoded(webView));
 		
 		return url.toString();
	}
	
	/**
	 * Load ad HTML and edit it for styling.
	 * 
	 * @param 	url				Ad URL
	 * @return					Ad HTML or null on error
	 */
	public static String getAdHtml(String url) {
		if (url != null) {
			try {
				// Any exception below skips the remaining steps and falls through to the null
				// return.
				InputStream in = (InputStream) new URL(url).getContent();
				String html = null;
				if (in != null) {
					BufferedReader r = new BufferedReader(new InputStreamReader(
							in));
					StringBuilder total = new StringBuilder();
					String line;
					try {
						// readLine strips line terminators, so the lines are joined with no
						// separator.
						while ((line = r.readLine()) != null) {
							total.append(line);
						}
					} finally {
						r.close();
					}
					html = total.toString();
					Log.d(TAG, "HTML before editing: " + html);
				}
				if (html != null) {
					// Markup that mentions empty.gif returns null, just like a failed load.
					if (html.contains("empty.gif")) {
						return null;
					}

					// Wraps the fragment in a page whose universal style removes margins and
					// padding and centers content on black.
					html = "<html><head><style>*{margin:0px;padding:0px;text-align:center;background-color:#000000;} </style></head><body>"
							+ html
							+ "</body></html>";
					Log.d(TAG, "HTML after editing: " + html);
				}
				return html;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Can't load ad at " + url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
