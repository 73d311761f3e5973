/*
 * Holds static state shared by NewsActivity instances: a flag, and primary and secondary story
 * lists, each with a map from story to thumbnail bytes.
 */
package com.welvonia;

import com.welvonia.model.News;

import java.util.ArrayList;
import java.util.HashMap;

public final class NewsActivityStatus {

	static boolean inNewsActivity = false;

	static final HashMap<News, byte[]> primaryThumbnailByte = new HashMap<News, byte[]>();
	static final ArrayList<News> primaryNews = new ArrayList<News>();
	
	static final HashMap<News, byte[]> secondaryThumbnailByte = new HashMap<News, byte[]>();
	static final ArrayList<News> secondaryNews = new ArrayList<News>();

}
