/*
 * Stand-in (not the real library): the error of the Brightcove Media API read library
 * (com.brightcove.mobile.mediaapi.BCException). The ReadAPI stand-in throws it when the content
 * server answers with an HTTP status other than 200. Written from the callers in this project.
 */
package com.brightcove.mobile.mediaapi;

/**
 * A refused catalogue request. A checked exception, as VideoActivity catches it beside the
 * other checked exceptions of a catalogue call.
 */
public class BCException extends Exception {
	private static final long serialVersionUID = 1L;

	public BCException(String message) {
		super(message);
	}
}
