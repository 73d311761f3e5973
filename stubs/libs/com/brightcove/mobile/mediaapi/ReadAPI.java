/*
 * Stand-in (not the real library): the catalogue reader of the Brightcove Media API read
 * library (com.brightcove.mobile.mediaapi.ReadAPI). It reads the videos from the project's
 * content-server stand-in: GET {welvonia.server}videos.json, answered as JSON. Written
 * from the callers in this project (VideoActivity, VideoPlayerActivity, DataProcessor).
 */
package com.brightcove.mobile.mediaapi;

import com.brightcove.mobile.mediaapi.model.ItemCollection;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.SortByTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.SortOrderTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads videos from the content server. The server always lists newest first, so the sort
 * arguments are taken as given, and every Video comes back with all its fields, whatever field
 * sets are asked for. Each call declares the checked exceptions VideoActivity catches around
 * it: IOException (also covering UnsupportedEncodingException and MalformedURLException),
 * JSONException, BCException, URISyntaxException and InterruptedException. The last is never
 * thrown here.
 */
public class ReadAPI {
	private Logger logger;

	/**
	 * @param readToken the Media API read token; the content server needs none, so it is unused
	 */
	public ReadAPI(String readToken) {
	}

	/** Each request URL is logged to this logger at level FINE. */
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Page pageNumber (0-based) of all videos, pageSize a page, newest first.
	 *
	 * @param getItemCount unused: no caller reads a total count
	 */
	public ItemCollection<Video> findAllVideos(int pageSize, int pageNumber, boolean getItemCount,
			SortByTypeEnum sortBy, SortOrderTypeEnum sortOrder, EnumSet<VideoFieldEnum> videoFields,
			Set<String> customFields)
			throws BCException, IOException, JSONException, URISyntaxException, InterruptedException {
		// In every call here customFields, and here also getItemCount, are ignored: the Media API
		// fills the named custom fields and, when asked, the total count, but Video and
		// ItemCollection hold neither.
		return toCollection(get(pageQuery(pageSize, pageNumber)).getJSONArray("items"));
	}

	/**
	 * Page pageNumber (0-based) of the videos that carry every tag of andTags and, when orTags
	 * is not empty, at least one tag of orTags; newest first. Tags match case-insensitively.
	 */
	public ItemCollection<Video> findVideosByTags(Set<String> andTags, Set<String> orTags, int pageSize,
			int pageNumber, SortByTypeEnum sortBy, SortOrderTypeEnum sortOrder,
			EnumSet<VideoFieldEnum> videoFields, Set<String> customFields)
			throws BCException, IOException, JSONException, URISyntaxException, InterruptedException {
		String tagQuery = "";
		if (orTags != null && !orTags.isEmpty()) {
			StringBuilder tags = new StringBuilder();
			for (String tag : orTags) {
				if (tags.length() > 0) tags.append(',');
				tags.append(tag);
			}
			tagQuery = "tags=" + encode(tags.toString()) + "&";
		}
		if (andTags == null || andTags.isEmpty()) {
			return toCollection(get(tagQuery + pageQuery(pageSize, pageNumber)).getJSONArray("items"));
		}
		// The server matches any-of only, so the all-of condition is applied here: read the whole
		// any-of list, keep the videos that carry every andTag, then cut out the asked page.
		JSONArray matching = new JSONArray();
		int seen = 0;
		for (int page = 0; ; page++) {
			JSONObject answer = get(tagQuery + pageQuery(100, page));
			JSONArray items = answer.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				if (hasAllTags(items.getJSONObject(i), andTags)) matching.put(items.getJSONObject(i));
			}
			seen += items.length();
			if (items.length() == 0 || seen >= answer.optInt("total_count")) break;
		}
		JSONArray pageItems = new JSONArray();
		for (int i = pageNumber * pageSize; i < matching.length() && i < (pageNumber + 1) * pageSize; i++) {
			pageItems.put(matching.get(i));
		}
		return toCollection(pageItems);
	}

	/**
	 * Page pageNumber (0-based) of the videos whose name or tags contain text, newest first.
	 * VideoActivity calls (text, 100, 0) when a list is loaded and (text, 0, null) when none is;
	 * both results become the shown list. So a null page number means the first page, and a page
	 * size below 1 means the same 100 results as the other call.
	 */
	public ItemCollection<Video> findVideosByText(String text, int pageSize, Integer pageNumber,
			EnumSet<VideoFieldEnum> videoFields, Set<String> customFields)
			throws BCException, IOException, JSONException, URISyntaxException, InterruptedException {
		int size = pageSize < 1 ? 100 : pageSize;
		int number = pageNumber == null ? 0 : pageNumber.intValue();
		return toCollection(get("text=" + encode(text) + "&" + pageQuery(size, number)).getJSONArray("items"));
	}

	/**
	 * The video with this id, or null when the server has none (or the id is null).
	 */
	public Video findVideoById(Long videoId, EnumSet<VideoFieldEnum> videoFields, Set<String> customFields)
			throws BCException, IOException, JSONException, URISyntaxException, InterruptedException {
		if (videoId == null) return null;
		JSONArray items = get("id=" + videoId).getJSONArray("items");
		return items.length() == 0 ? null : toVideo(items.getJSONObject(0));
	}

	private static String pageQuery(int pageSize, int pageNumber) {
		return "page_size=" + pageSize + "&page_number=" + pageNumber;
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** GET {welvonia.server}videos.json?query, read as a JSON object. */
	private JSONObject get(String query) throws BCException, IOException, JSONException, URISyntaxException {
		String base = System.getProperty("welvonia.server", "http://127.0.0.1:8089/");
		URL url = new URI(base + "videos.json?" + query).toURL();
		if (logger != null) logger.fine("GET " + url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new BCException("videos.json answered HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	private static boolean hasAllTags(JSONObject item, Set<String> tags) {
		JSONArray carried = item.optJSONArray("tags");
		for (String tag : tags) {
			boolean found = false;
			for (int i = 0; carried != null && i < carried.length() && !found; i++) {
				found = tag.equalsIgnoreCase(carried.optString(i));
			}
			if (!found) return false;
		}
		return true;
	}

	private static ItemCollection<Video> toCollection(JSONArray items) throws JSONException {
		List<Video> videos = new ArrayList<Video>();
		for (int i = 0; i < items.length(); i++) {
			videos.add(toVideo(items.getJSONObject(i)));
		}
		ItemCollection<Video> collection = new ItemCollection<Video>();
		collection.setItems(videos);
		return collection;
	}

	private static Video toVideo(JSONObject item) throws JSONException {
		return new Video(item.getLong("id"), item.optString("name"), new Date(item.optLong("publishedDate")),
				item.optString("thumbnailURL", null), item.optLong("length"));
	}
}
