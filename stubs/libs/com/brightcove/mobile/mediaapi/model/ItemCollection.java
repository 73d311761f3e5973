/*
 * Stand-in (not the real library): the result page of the Brightcove Media API read library
 * (com.brightcove.mobile.mediaapi.model.ItemCollection). Written from the callers in this project.
 */
package com.brightcove.mobile.mediaapi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of catalogue items. The list can be replaced: VideoActivity sets a longer one for
 * each page and a new one for a search.
 */
public class ItemCollection<T> {
	private List<T> items = new ArrayList<T>();

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}
}
