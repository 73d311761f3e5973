/*
 * Stand-in (not the real library): the sort fields of the Brightcove Media API read library
 * (com.brightcove.mobile.mediaapi.model.enums.SortByTypeEnum). Written from the callers in this
 * project.
 */
package com.brightcove.mobile.mediaapi.model.enums;

/**
 * The field a catalogue list is sorted by. The content server sorts by published date.
 */
public enum SortByTypeEnum {
	PUBLISH_DATE
}
