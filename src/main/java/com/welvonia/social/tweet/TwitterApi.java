/*
 * Process-wide static strings, null until set; the last write wins for every reader.
 */
package com.welvonia.social.tweet;

/** The Twitter keys and the message to tweet, set by the news and post detail screens. */
public class TwitterApi {
	public static String twitterSecretKey;
	public static String twitterConsumerKey;
	public static String tweetMessage;
}
