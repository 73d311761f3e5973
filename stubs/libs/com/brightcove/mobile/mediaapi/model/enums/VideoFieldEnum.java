/*
 * Stand-in (not the real library): the video field names of the Brightcove Media API read
 * library (com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum). Written from the callers
 * in this project.
 */
package com.brightcove.mobile.mediaapi.model.enums;

import java.util.EnumSet;

/**
 * The video fields a catalogue call asks for. The ReadAPI stand-in always fills every field of
 * a Video, whatever set it is given.
 */
public enum VideoFieldEnum {
	ID, NAME, PUBLISHEDDATE, THUMBNAILURL, RENDITIONS, FLVURL;

	/** A new, empty, modifiable set. */
	public static EnumSet<VideoFieldEnum> createEmptyEnumSet() {
		return EnumSet.noneOf(VideoFieldEnum.class);
	}
}
