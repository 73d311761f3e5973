/*
 * Stand-in (not the real library): the sort orders of the Brightcove Media API read library
 * (com.brightcove.mobile.mediaapi.model.enums.SortOrderTypeEnum). Written from the callers in
 * this project.
 */
package com.brightcove.mobile.mediaapi.model.enums;

/**
 * The order of a catalogue list. The content server lists newest first.
 */
public enum SortOrderTypeEnum {
	DESC
}
