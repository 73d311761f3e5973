package com.welvonia.social.tweet;

/** The tweet view the detail screens keep a field for; it has no members. */
public class TwittView {
}
