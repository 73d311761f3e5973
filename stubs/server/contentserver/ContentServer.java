/*
 * STAND-IN for the Welvonia content server, which this project cannot reach. A small HTTP server on
 * loopback, run by the tests and the start program. It answers the app's XML API (the paths of
 * com.welvonia.api.methods), the video catalogue that the Brightcove ReadAPI stand-in reads
 * (videos.json), generated photos, media and item pages, and, reached as an HTTP proxy, the OAS ad
 * server (oascentral.showbuzz.example). Every answer is worked out from content.xml (the class-path
 * resource /contentserver/content.xml beside this file) and from what earlier calls stored.
 * Written from the app's callers and parsers; it is not the real server.
 */
package contentserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The content-server stand-in. {@link #start(int)} binds it to 127.0.0.1; {@link #stored(String)}
 * shows what calls stored and {@link #setAd(String, String)} changes an ad tag's answer.
 */
public final class ContentServer implements HttpHandler {
	private static final String AD_HOST = "oascentral.showbuzz.example";
	/** Event start_time, e.g. "December 15, 2026 7:30 PM". */
	private static final DateTimeFormatter START_TIME = DateTimeFormatter.ofPattern("MMMM d, yyyy h:mm a", Locale.US);
	/** Story, post and comment times, e.g. "December 15, 2026 7:30PM". */
	private static final DateTimeFormatter PUBLISHED = DateTimeFormatter.ofPattern("MMMM d, yyyy h:mma", Locale.US);
	/** The app sends dates as MM-dd-yyyy. */
	private static final DateTimeFormatter ASKED_DATE = DateTimeFormatter.ofPattern("M-d-yyyy", Locale.US);
	/** Category of an event type or story channel when the data names none. */
	private static final Map<String, String> CATEGORY = Map.of("movies", "Movies", "movie", "Movies", "sports", "Sports",
			"tv", "TV", "local", "Local", "music", "Music", "concert", "Concert", "dvd", "DVD", "game", "Video Game");
	/** Event types sold with tickets (they get a buy_it link). */
	private static final Set<String> TICKETED = Set.of("movies", "movie", "sports", "music", "concert");
	private static final int PAGE = 10;
	/** Largest distance, in km, from a position to the city it is reported in. */
	private static final double CITY_RANGE_KM = 100;
	private static final Comparator<Map<String, String>> NEWEST =
			Comparator.comparingLong((Map<String, String> m) -> minutes(m.get("at"))).reversed();

	private final HttpServer http;
	private final String base;
	private final List<Map<String, String>> cities, venues, events, stories, blogs, posts, videos, users;
	/** Seeded and posted comments, in posting order. */
	private final List<Map<String, String>> comments = new ArrayList<>();
	/** Items that take comments and likes, by permalink: events, stories and posts. */
	private final Map<String, Map<String, String>> items = new HashMap<>();
	private final Map<String, String> ads = new HashMap<>();
	private final Map<String, List<Map<String, String>>> stored = new HashMap<>();
	private final Map<String, byte[]> photos = new HashMap<>(), uploads = new HashMap<>();

	private ContentServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		Document doc;
		try (InputStream in = ContentServer.class.getResourceAsStream("/contentserver/content.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("Cannot read /contentserver/content.xml from the class path", e);
		}
		cities = rows(doc, "city");
		venues = rows(doc, "venue");
		events = rows(doc, "event");
		stories = rows(doc, "story");
		blogs = rows(doc, "blog");
		posts = rows(doc, "post");
		videos = rows(doc, "video");
		users = rows(doc, "user");
		prepare(doc);
		http.createContext("/", this);
		http.start();
	}

	/** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
	public static ContentServer start(int port) throws IOException {
		return new ContentServer(port);
	}

	/** Runs the server on port 8089, or args[0], until the process is killed. */
	public static void main(String[] args) throws IOException {
		ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Content server stand-in at " + server.getBaseUrl());
	}

	/** "http://127.0.0.1:<port>/" */
	public String getBaseUrl() { return base; }

	public int getPort() { return http.getAddress().getPort(); }

	/**
	 * What earlier calls stored: kind "device_tokens", "reminders", "likes", "comments", "users",
	 * "user_photos" or "forecasts". Each record holds the fields received, plus event_id (reminders),
	 * comment_id and comment_time (comments), uid (users), item_url (user_photos) or id (forecasts).
	 */
	public synchronized List<Map<String, String>> stored(String kind) {
		return records(kind).stream().map(r -> Collections.unmodifiableMap(new LinkedHashMap<>(r))).toList();
	}

	/** Sets the ad html of an OAS tag ("x24".."x27"); null gives the no-ad answer. */
	public synchronized void setAd(String tag, String html) {
		ads.compute(tag, (t, old) -> html); // a null html removes the tag's ad
	}

	// ---- data ----

	/** The elements of one name as attribute maps, with "text" (their text) and "parent" (the permalink of a named parent). */
	private static List<Map<String, String>> rows(Document doc, String tag) {
		List<Map<String, String>> rows = new ArrayList<>();
		NodeList list = doc.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			Map<String, String> row = new LinkedHashMap<>();
			NamedNodeMap attributes = element.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++)
				row.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			row.put("text", element.getTextContent().trim().replaceAll("\\s+", " "));
			if (element.getParentNode() instanceof Element parent && parent.hasAttribute("name"))
				row.put("parent", slug(parent.getAttribute("name")));
			rows.add(row);
		}
		return rows;
	}

	/** Adds what the answers need to the rows: ids, permalinks, addresses, URLs; loads comments and ads. */
	private void prepare(Document doc) {
		for (int i = 0; i < events.size(); i++) {
			Map<String, String> e = events.get(i);
			Map<String, String> venue = venues.stream().filter(v -> v.get("id").equals(e.get("venue"))).findFirst().orElse(Map.of());
			String zip = venue.getOrDefault("zip", e.get("zip")), address = venue.getOrDefault("address", "");
			Map<String, String> city = city(zip);
			e.putAll(Map.of("zip", zip, "venue_name", venue.getOrDefault("name", ""), "address", address, "city", city.get("name"),
					"state", city.get("state"), "full_address",
					address.isEmpty() ? "" : address + ", " + city.get("name") + ", " + city.get("state") + " " + zip));
			e.putIfAbsent("cat", CATEGORY.get(e.get("type")));
			item(e, 1001 + i, "events", "Event");
		}
		for (int i = 0; i < stories.size(); i++) {
			stories.get(i).putIfAbsent("cat", CATEGORY.get(stories.get(i).get("ch")));
			item(stories.get(i), 2001 + i, "news", "Article");
		}
		for (int i = 0; i < posts.size(); i++)
			item(posts.get(i), 3001 + i, "posts", "Post");
		blogs.forEach(b -> b.put("permalink", slug(b.get("name"))));
		stories.sort(NEWEST);
		posts.sort(NEWEST);
		videos.sort(NEWEST);
		for (Map<String, String> c : rows(doc, "comment")) {
			if (!items.containsKey(c.get("on")))
				throw new IllegalStateException("content.xml: comment on unknown item " + c.get("on"));
			comments.add(new LinkedHashMap<>(Map.of("commentable_type", c.get("type"), "commentable_id", c.get("on"),
					"comment[body]", c.get("text"), "comment[email]", c.get("email"), "comment[username]", c.get("login"),
					"parent_comment_id", c.getOrDefault("reply", ""), "comment_id", String.valueOf(comments.size() + 1),
					"comment_time", PUBLISHED.format(at(c.get("at"))))));
		}
		for (Map<String, String> ad : rows(doc, "ad"))
			ads.put(ad.get("tag"), ad.get("text").replace("{base}", base));
	}

	private void item(Map<String, String> item, int id, String kind, String itemType) {
		String permalink = slug(item.get("name"));
		item.putAll(Map.of("id", String.valueOf(id), "permalink", permalink, "kind", kind, "item_type", itemType,
				"url", base + kind + "/" + permalink + ".html"));
		if (items.put(permalink, item) != null)
			throw new IllegalStateException("content.xml: two items named " + permalink);
	}

	// ---- requests ----

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			URI uri = exchange.getRequestURI();
			// A proxied request names its host in the request line, a direct one in the Host header.
			String host = uri.getHost() != null ? uri.getHost()
					: String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			Map<String, String> p = form(uri.getRawQuery(), new LinkedHashMap<>());
			if ("POST".equals(exchange.getRequestMethod()))
				form(new String(exchange.getRequestBody().readAllBytes(), UTF_8), p);
			synchronized (this) {
				reply = route(exchange.getRequestMethod(), uri.getPath().replaceFirst("^/+", ""), p, host);
			}
		} catch (Refused e) {
			reply = xml(e.status, new Xml().open("errors").el("error", e.getMessage()).close("errors"));
		} catch (Exception e) {
			reply = xml(500, new Xml().open("errors").el("error", e.toString()).close("errors"));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type());
		exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
		exchange.getResponseBody().write(reply.body());
		exchange.close();
	}

	private static Map<String, String> form(String encoded, Map<String, String> into) {
		if (encoded != null)
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
							URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), UTF_8));
			}
		return into;
	}

	private Reply route(String verb, String path, Map<String, String> p, String host) throws IOException {
		if (AD_HOST.equalsIgnoreCase(host))
			return ad(path);
		boolean post = "POST".equals(verb);
		switch (path) {
		case "android/forecast/events.xml", "events.xml", "daily/forecast.xml": return events(only(!post, p));
		case "android/news.xml": return news(only(!post, p));
		case "comments.xml": return comment(only(post, p));
		case "blogs.xml": return blogs(only(!post, p));
		case "posts.xml": return posts(only(!post, p));
		case "likes.xml": return like(only(post, p));
		case "device_tokens.xml": return token(only(post, p));
		case "users.xml": return register(only(post, p));
		case "session.xml": return login(only(post, p));
		case "user_photos.xml": return post ? savePhoto(p) : searchPhotos(p);
		case "my/comments.xml": return myComments(only(!post, p));
		case "my/forecasts.xml": return myForecasts(only(!post, p));
		case "forecasts.xml": return saveForecast(only(post, p));
		case "find/city.xml": return findCity(only(!post, p));
		case "nearest/market.xml": return market(only(!post, p));
		case "top/stories.xml": return headlines(stories.stream().filter(s -> "y".equals(s.get("top"))).toList());
		case "channel/features.xml": return features(only(!post, p));
		case "videos.json": return videos(only(!post, p));
		default: break;
		}
		Matcher m;
		if ((m = match("events/([^/]+)/reminders\\.xml", path)) != null) return reminder(only(post, p), m.group(1));
		if ((m = match("events/([^/]+)\\.xml", path)) != null) return eventShow(only(!post, m.group(1)));
		if ((m = match("users/([^/]+)\\.xml", path)) != null) return profile(only(!post, p), m.group(1));
		if ((m = match("(headlines|secondaries)/([^/]+)\\.xml", path)) != null) return channel(m.group(1), m.group(2));
		if ((m = match("photos/([^/]+)\\.jpg", path)) != null) return photo(m.group(1));
		if ((m = match("media/video_(\\d+)\\.mp4", path)) != null) return media(m.group(1));
		if ((m = match("(events|tickets|news|posts)/([^/]+)\\.html", path)) != null) return page(m.group(1), m.group(2));
		throw new Refused(404, "No such resource: /" + path);
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	/** The value, when the request's verb is allowed here. */
	private static <T> T only(boolean allowed, T value) {
		if (!allowed)
			throw new Refused(405, "Method not allowed here");
		return value;
	}

	// ---- events ----

	/**
	 * Events of the asked day (date MM-dd-yyyy, default today; num_days days), or of that day and
	 * later with show_future=true; filtered by zip_code, categories (event types) and keywords. A day
	 * with nothing that matches answers the next seven days instead (the app's "expanded date range").
	 */
	private Reply events(Map<String, String> p) {
		String date = p.getOrDefault("date", "").trim(), zip = p.getOrDefault("zip_code", "").trim();
		int from = date.isEmpty() ? 0 : (int) ChronoUnit.DAYS.between(LocalDate.now(), day(date));
		boolean future = "true".equalsIgnoreCase(p.get("show_future"));
		int to = future ? Integer.MAX_VALUE : from + number(p, "num_days", 1);
		Set<String> types = set(p.get("categories"));
		String words = p.getOrDefault("keywords", "");
		Predicate<Map<String, String>> wanted = e -> inArea(e, zip) && (types.isEmpty() || types.contains(e.get("type")))
				&& matches(words, e.get("name"), e.get("text"), e.get("tags"), e.get("venue_name"), e.get("cat"));
		List<Occurrence> found = occurrences(from, to, wanted);
		if (found.isEmpty() && !future)
			found = occurrences(from + 1, from + 8, wanted);
		Xml x = new Xml().open("events");
		found.stream().limit(Math.min(20, number(p, "limit", 20))).forEach(o -> event(x, o.event(), o.day()));
		return xml(200, x.close("events"));
	}

	private static LocalDate day(String date) {
		try {
			return LocalDate.parse(date, ASKED_DATE);
		} catch (DateTimeParseException e) {
			throw new Refused(400, "Bad date, expected MM-dd-yyyy: " + date);
		}
	}

	/** An event shows at its venue's zip, and with all="true" at every zip of the venue's market. */
	private boolean inArea(Map<String, String> e, String zip) {
		if (zip.isEmpty() || zip.equals(e.get("zip")))
			return true;
		Map<String, String> asked = city(zip);
		return asked != null && "true".equals(e.get("all")) && asked.get("market").equals(city(e.get("zip")).get("market"));
	}

	private record Occurrence(Map<String, String> event, LocalDate day) {
		LocalDateTime start() { return day.atTime(LocalTime.parse(event.get("time"))); }
	}

	/** The wanted events' occurrences on day offsets from..to-1, in start order. */
	private List<Occurrence> occurrences(int from, int to, Predicate<Map<String, String>> wanted) {
		List<Occurrence> found = new ArrayList<>();
		for (Map<String, String> e : events)
			if (wanted.test(e))
				for (int d : days(e.get("days")))
					if (d >= from && d < to)
						found.add(new Occurrence(e, LocalDate.now().plusDays(d)));
		found.sort(Comparator.comparing(Occurrence::start));
		return found;
	}

	/** Day offsets of "1,8,15" or "-3..4" (or a mix). */
	private static List<Integer> days(String spec) {
		List<Integer> days = new ArrayList<>();
		for (String part : spec.split(",")) {
			String[] range = part.trim().split("\\.\\.");
			for (int d = Integer.parseInt(range[0]); d <= Integer.parseInt(range[range.length - 1]); d++)
				days.add(d);
		}
		return days;
	}

	private void event(Xml x, Map<String, String> e, LocalDate day) {
		String type = e.get("type"), permalink = e.get("permalink");
		x.open("event").el("id", e.get("id")).el("name", e.get("name")).el("description", e.get("text"))
				.el("channel", type).el("start_time", START_TIME.format(new Occurrence(e, day).start()))
				.el("published_at", PUBLISHED.format(day.minusDays(7).atTime(9, 0)))
				.el("has_address", !e.get("address").isEmpty()).el("full_address", e.get("full_address"))
				.el("type", type).el("category", e.get("cat")).el("permalink", permalink)
				.el("missing_image_icon", photoUrl("missing_" + type))
				.el("buy_it", TICKETED.contains(type) ? base + "tickets/" + permalink + ".html" : "")
				.el("item_type", "Event").el("show_in_all_local_areas", "true".equals(e.get("all"))).el("url", e.get("url"))
				.list("keywords", "keyword", split(e.get("tags")))
				.list("photos", "photo", "no".equals(e.get("photo")) ? List.of() : List.of(photoUrl(permalink)))
				.list("likes", "count", List.of(likes(e))).el("number_of_comments", thread(permalink).size())
				.open("venue").el("name", e.get("venue_name")).el("address", e.get("address")).el("city", e.get("city"))
				.el("state", e.get("state")).el("zipcode", e.get("zip")).close("venue").close("event");
	}

	private Map<String, String> findEvent(String key) {
		return events.stream().filter(e -> e.get("permalink").equals(key) || e.get("id").equals(key)).findFirst().orElse(null);
	}

	/** One event by permalink (or id), at its next occurrence from today, else its last one. */
	private Reply eventShow(String key) {
		Map<String, String> e = Optional.ofNullable(findEvent(key)).orElseThrow(() -> new Refused(404, "No such event: " + key));
		List<Integer> days = days(e.get("days"));
		int day = days.stream().filter(d -> d >= 0).findFirst().orElse(days.get(days.size() - 1));
		Xml x = new Xml().open("events");
		event(x, e, LocalDate.now().plusDays(day));
		return xml(200, x.close("events"));
	}

	private Reply reminder(Map<String, String> p, String key) {
		Map<String, String> e = findEvent(key);
		if (e == null)
			return result(false, "No such event: " + key);
		if (!p.getOrDefault("reminder[email]", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return result(false, "A valid email address is required");
		store("reminders", p, "event_id", key);
		return result(true, "Reminder saved for " + e.get("name"));
	}

	// ---- news, headlines, blogs, comments ----

	/** Stories newest first, ten a page (page, default 1), filtered by q, keywords and channel. */
	private Reply news(Map<String, String> p) {
		Set<String> channels = set(p.get("channel"));
		String words = p.getOrDefault("q", "") + " " + p.getOrDefault("keywords", "");
		int page = Math.max(1, number(p, "page", 1));
		Xml x = new Xml().open("results");
		stories.stream().filter(s -> inChannels(s, channels) && matches(words, s.get("name"), s.get("sub"), s.get("text"), s.get("tags"), s.get("cat")))
				.skip((long) (page - 1) * PAGE).limit(PAGE).forEach(s -> {
					x.open("result").el("permalink", s.get("permalink")).el("name", s.get("name")).el("url", s.get("url"))
							.el("secondary_headline", s.get("sub")).el("type", "article").el("body", body(s))
							.el("channel", s.get("ch")).el("author", s.get("by")).el("category", s.get("cat"))
							.el("number_of_comments", thread(s.get("permalink")).size()).el("published_at", published(s))
							.el("item_type", "Article").list("photos", "photo", "no".equals(s.get("photo")) ? List.of() : List.of(photoUrl(s.get("permalink"))))
							.list("likes", "count", List.of(likes(s)));
					comments(x, s.get("permalink"));
					x.close("result");
				});
		return xml(200, x.close("results"));
	}

	/** The app sends lower-case channel names; "top stories" picks the top stories, "all" everything. */
	private static boolean inChannels(Map<String, String> s, Set<String> channels) {
		return channels.isEmpty() || channels.contains("all") || channels.contains(s.get("ch"))
				|| channels.contains("top stories") && "y".equals(s.get("top"));
	}

	/** Top stories, at most perchannel (default 3) of each channel, of the asked channels (default all). */
	private Reply features(Map<String, String> p) {
		Set<String> channels = set(p.get("channel"));
		int perChannel = number(p, "perchannel", 3);
		Map<String, Integer> taken = new HashMap<>();
		return headlines(stories.stream().filter(s -> "y".equals(s.get("top")) && (channels.isEmpty() || channels.contains(s.get("ch")))
				&& taken.merge(s.get("ch"), 1, Integer::sum) <= perChannel).toList());
	}

	/** headlines/{id}: the newest ten stories of channel id ("home" = all); secondaries/{id}: the ten after them. */
	private Reply channel(String kind, String id) {
		if (!id.equals("home") && stories.stream().noneMatch(s -> s.get("ch").equals(id)))
			throw new Refused(404, "No such channel: " + id);
		return headlines(stories.stream().filter(s -> id.equals("home") || s.get("ch").equals(id))
				.skip(kind.equals("secondaries") ? PAGE : 0).limit(PAGE).toList());
	}

	private Reply headlines(List<Map<String, String>> list) {
		Xml x = new Xml().open("headlines");
		for (Map<String, String> s : list)
			x.open("headline").el("id", s.get("id")).el("name", s.get("name")).el("secondary_headline", s.get("sub"))
					.el("body", body(s)).el("published_at", published(s)).el("type", "article").el("permalink", s.get("permalink"))
					.el("channel", s.get("ch")).el("is_featured", "y".equals(s.get("top"))).el("category", s.get("cat"))
					.el("item_type", "Article").el("url", s.get("url")).list("keywords", "keyword", split(s.get("tags")))
					.list("photos", "photo", "no".equals(s.get("photo")) ? List.of() : List.of(photoUrl(s.get("permalink"))))
					.list("likes", "count", List.of(likes(s)))
					.el("number_of_comments", thread(s.get("permalink")).size()).close("headline");
		return xml(200, x.close("headlines"));
	}

	private Reply blogs(Map<String, String> p) {
		Xml x = new Xml().open("blogs");
		for (Map<String, String> b : blogs)
			if (!"no".equals(b.get("active")))
				x.open("blog").el("name", b.get("name")).el("permalink", b.get("permalink")).el("description", b.get("description"))
						.list("photos", "photo", List.of(photoUrl(b.get("permalink")))).close("blog");
		return xml(200, x.close("blogs"));
	}

	/** The latest posts (limit, default 10) of the blog whose permalink is blog_id, newest first. */
	private Reply posts(Map<String, String> p) {
		String blog = p.getOrDefault("blog_id", "");
		if (blogs.stream().noneMatch(b -> b.get("permalink").equals(blog)))
			throw new Refused(404, "No such blog: " + blog);
		Xml x = new Xml().open("posts");
		posts.stream().filter(post -> post.get("parent").equals(blog)).limit(number(p, "limit", 10)).forEach(post -> {
			x.open("post").el("permalink", post.get("permalink")).el("name", post.get("name")).el("url", post.get("url"))
					.el("description", post.get("description")).el("body", body(post)).el("secondary_headline", post.get("sub"))
					.el("published_at", published(post)).el("type", "post").el("item_type", "Post")
					.list("photos", "photo", List.of(photoUrl(post.get("permalink"))));
			comments(x, post.get("permalink"));
			x.close("post");
		});
		return xml(200, x.close("posts"));
	}

	private static String body(Map<String, String> item) {
		return "<p>" + escape(item.get("text")) + "</p>";
	}

	/** An item's comments, each reply right after its parent (and the parent's earlier replies). */
	private List<Map<String, String>> thread(String permalink) {
		List<Map<String, String>> all = comments.stream().filter(c -> permalink.equals(c.get("commentable_id"))).toList();
		Set<String> ids = all.stream().map(c -> c.get("comment_id")).collect(Collectors.toSet());
		List<Map<String, String>> thread = new ArrayList<>();
		for (Map<String, String> c : all)
			if (!ids.contains(c.getOrDefault("parent_comment_id", "")))
				addWithReplies(all, c, thread);
		return thread;
	}

	private static void addWithReplies(List<Map<String, String>> all, Map<String, String> comment, List<Map<String, String>> thread) {
		thread.add(comment);
		for (Map<String, String> reply : all)
			if (comment.get("comment_id").equals(reply.get("parent_comment_id")))
				addWithReplies(all, reply, thread);
	}

	private void comments(Xml x, String permalink) {
		x.open("comments");
		for (Map<String, String> c : thread(permalink))
			x.open("comment").el("comment_id", c.get("comment_id")).el("user_id", user(c.get("uid")) == null ? "" : c.get("uid"))
					.el("login", author(c)).el("facebook_id", "").el("email", c.get("comment[email]"))
					.el("body", c.get("comment[body]")).close("comment");
		x.close("comments");
	}

	/** The name a comment shows: its username, else its user's login. */
	private String author(Map<String, String> comment) {
		String name = comment.getOrDefault("comment[username]", "").trim();
		Map<String, String> user = user(comment.get("uid"));
		return name.isEmpty() && user != null ? user.get("login") : name;
	}

	private Reply comment(Map<String, String> p) {
		Map<String, String> item = items.get(p.getOrDefault("commentable_id", ""));
		String parent = p.getOrDefault("parent_comment_id", "");
		if (p.getOrDefault("comment[body]", "").isBlank())
			return result(false, "Comment can't be blank");
		if (item == null || !item.get("item_type").equalsIgnoreCase(p.getOrDefault("commentable_type", "")))
			return result(false, "No such item to comment on");
		if (!parent.isEmpty() && thread(item.get("permalink")).stream().noneMatch(c -> parent.equals(c.get("comment_id"))))
			return result(false, "No such comment to reply to");
		if (author(p).isEmpty())
			return result(false, "Name can't be blank");
		comments.add(store("comments", p, "comment_id", String.valueOf(comments.size() + 1),
				"comment_time", PUBLISHED.format(LocalDateTime.now())));
		return result(true, "Comment saved");
	}

	private List<Map<String, String>> commentsOf(String uid) {
		return comments.stream().filter(c -> uid.equals(c.get("uid"))).toList();
	}

	private Reply myComments(Map<String, String> p) {
		Xml x = new Xml().open("comments");
		for (Map<String, String> c : commentsOf(knownUser(p.get("uid")).get("uid"))) {
			Map<String, String> item = items.get(c.get("commentable_id"));
			x.open("comment").el("id", c.get("comment_id")).el("body", c.get("comment[body]")).el("comment_time", c.get("comment_time"))
					.el("user", author(c)).el("facebook_user_id", "").el("item", item.get("name")).el("permalink", item.get("permalink"))
					.el("item_url", item.get("url")).el("item_type", item.get("item_type"))
					.el("is_event", "Event".equals(item.get("item_type"))).close("comment");
		}
		return xml(200, x.close("comments"));
	}

	/** Number of stored likes of an item, named by its id or permalink. */
	private int likes(Map<String, String> item) {
		return (int) records("likes").stream()
				.filter(l -> l.get("likeable_id").equals(item.get("id")) || l.get("likeable_id").equals(item.get("permalink"))).count();
	}

	private Reply like(Map<String, String> p) {
		boolean ok = user(p.get("uid")) != null && !p.getOrDefault("likeable_type", "").isBlank()
				&& !p.getOrDefault("likeable_id", "").isBlank();
		if (ok)
			store("likes", p);
		return xml(200, new Xml().open("like").el("status", ok ? "success" : "failed").close("like"));
	}

	private Reply token(Map<String, String> p) {
		if (p.getOrDefault("token", "").isBlank())
			return result(false, "Token can't be blank");
		store("device_tokens", p);
		return result(true, "Device token registered");
	}

	// ---- users, photos, forecasts ----

	private Map<String, String> user(String uid) {
		return users.stream().filter(u -> u.get("uid").equals(uid)).findFirst().orElse(null);
	}

	private Map<String, String> knownUser(String uid) {
		return Optional.ofNullable(user(uid)).orElseThrow(() -> new Refused(404, "No such user: " + uid));
	}

	private Reply register(Map<String, String> p) {
		String login = p.getOrDefault("user[login]", "").trim(), email = p.getOrDefault("user[email]", "").trim();
		String password = p.getOrDefault("user[password]", "");
		if (login.isEmpty() || email.isEmpty() || password.isEmpty())
			throw new Refused(422, "Login, email and password are required");
		if (!password.equals(p.get("user[password_confirmation]")))
			throw new Refused(422, "Password doesn't match confirmation");
		if (users.stream().anyMatch(u -> u.get("login").equalsIgnoreCase(login) || u.get("email").equalsIgnoreCase(email)))
			throw new Refused(422, "Login or email has already been taken");
		Map<String, String> user = new LinkedHashMap<>(Map.of("login", login, "email", email, "password", password));
		user.put("uid", String.valueOf(users.stream().mapToInt(u -> Integer.parseInt(u.get("uid"))).max().orElse(0) + 1));
		users.add(user);
		store("users", p, "uid", user.get("uid"));
		return session(user);
	}

	private Reply login(Map<String, String> p) {
		Map<String, String> user = users.stream().filter(u -> u.get("login").equals(p.get("user[login]"))).findFirst().orElse(null);
		if (user == null || !user.get("password").equals(p.get("user[password]")))
			throw new Refused(401, "Invalid login or password");
		return session(user);
	}

	private static Reply session(Map<String, String> user) {
		return xml(200, new Xml().open("user").el("uid", user.get("uid")).el("email", user.get("email"))
				.el("username", user.get("login")).close("user"));
	}

	/** The user's profile; user[first_name], user[last_name], user[zip_code], user[gender] and user[birthdate] update it first. */
	private Reply profile(Map<String, String> p, String uid) {
		Map<String, String> user = knownUser(uid);
		for (Map.Entry<String, String> field : p.entrySet()) {
			Matcher m = match("user\\[(first_name|last_name|zip_code|gender|birthdate)\\]", field.getKey());
			if (m != null)
				user.put(m.group(1), field.getValue());
		}
		Map<String, String> city = city(user.getOrDefault("zip_code", ""));
		if (city != null)
			user.put("state", city.get("state"));
		Xml x = new Xml().open("user").el("uid", uid);
		for (String field : List.of("login", "email", "state", "first_name", "last_name", "zip_code", "gender", "birthdate"))
			x.el(field, user.getOrDefault(field, ""));
		x.open("comments");
		for (Map<String, String> c : commentsOf(uid)) {
			Map<String, String> item = items.get(c.get("commentable_id"));
			x.open("comment").el("body", c.get("comment[body]")).el("item_name", item.get("name")).el("item_url", item.get("url")).close("comment");
		}
		return xml(200, x.close("comments").close("user"));
	}

	private Reply savePhoto(Map<String, String> p) {
		String data = p.getOrDefault("user_photo[uploaded_data]", "");
		if (user(p.get("uid")) == null)
			throw new Refused(422, "No such user: " + p.get("uid"));
		if (data.isBlank())
			throw new Refused(422, "Photo data is required");
		String name = "user_photo_" + (records("user_photos").size() + 1);
		try { // base64 image data is kept and served; anything else gets a generated photo
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
			if (image != null)
				uploads.put(name, jpeg(image));
		} catch (IllegalArgumentException | IOException e) {
			// not an image
		}
		return userPhotos(List.of(store("user_photos", p, "item_url", photoUrl(name))));
	}

	private Reply searchPhotos(Map<String, String> p) {
		return userPhotos(newestOf("user_photos", knownUser(p.get("uid")).get("uid")));
	}

	private static Reply userPhotos(List<Map<String, String>> photos) {
		Xml x = new Xml().open("user_photos");
		for (Map<String, String> r : photos)
			x.open("user_photo").el("uid", r.get("uid")).el("item_url", r.get("item_url")).el("tag_list", r.get("user_photo[tag_list]"))
					.el("orientation", r.get("user_photo[orientation]")).close("user_photo");
		return xml(200, x.close("user_photos"));
	}

	private Reply saveForecast(Map<String, String> p) {
		if (user(p.get("uid")) == null)
			throw new Refused(422, "No such user: " + p.get("uid"));
		if (p.getOrDefault("forecast[name]", "").isBlank())
			throw new Refused(422, "Name can't be blank");
		return forecasts(List.of(store("forecasts", p, "id", String.valueOf(records("forecasts").size() + 1))));
	}

	/** The user's forecasts, newest first. */
	private Reply myForecasts(Map<String, String> p) {
		return forecasts(newestOf("forecasts", knownUser(p.get("uid")).get("uid")));
	}

	private static Reply forecasts(List<Map<String, String>> list) {
		Xml x = new Xml().open("forecasts");
		for (Map<String, String> f : list)
			x.open("forecast").el("id", f.get("id")).el("name", f.get("forecast[name]")).el("city_id", f.get("forecast[city_id]"))
					.el("radius", f.get("forecast[radius]")).el("number_of_days", f.get("forecast[number_of_days]"))
					.list("keywords", "keyword", split(f.getOrDefault("forecast[keywords]", ""))).close("forecast");
		return xml(200, x.close("forecasts"));
	}

	// ---- places ----

	private Map<String, String> city(String zip) {
		return cities.stream().filter(c -> c.get("zip").equals(zip)).findFirst().orElse(null);
	}

	/** The city of a zipcode, or the nearest city within 100 km of latitude/longitude; 404 when none. */
	private Reply findCity(Map<String, String> p) {
		Map<String, String> found;
		if (p.containsKey("zipcode")) {
			found = city(p.get("zipcode").trim());
		} else {
			double lat = decimal(p, "latitude"), lon = decimal(p, "longitude");
			Comparator<Map<String, String>> byDistance = Comparator.comparingDouble(c -> km(c, lat, lon));
			found = cities.stream().min(byDistance).filter(c -> km(c, lat, lon) <= CITY_RANGE_KM).orElse(null);
		}
		if (found == null)
			throw new Refused(404, "No city found");
		return city(found);
	}

	/** The market city of a zip_code's city. */
	private Reply market(Map<String, String> p) {
		Map<String, String> city = city(p.getOrDefault("zip_code", "").trim());
		if (city == null)
			throw new Refused(404, "No market for zip code " + p.get("zip_code"));
		return city(city(city.get("market")));
	}

	private static Reply city(Map<String, String> city) {
		return xml(200, new Xml().open("city").el("name", city.get("name")).el("zip_code", city.get("zip"))
				.el("state", city.get("state")).close("city"));
	}

	private static double km(Map<String, String> city, double lat, double lon) {
		double cityLat = Double.parseDouble(city.get("lat")), cityLon = Double.parseDouble(city.get("lon"));
		double dx = (cityLon - lon) * 111.32 * Math.cos(Math.toRadians((cityLat + lat) / 2)), dy = (cityLat - lat) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}

	// ---- videos, photos, media, pages, ads ----

	/** The video catalogue as the ReadAPI stand-in reads it, newest first. */
	private Reply videos(Map<String, String> p) {
		int size = number(p, "page_size", 10), page = number(p, "page_number", 0);
		Set<String> tags = set(p.get("tags"));
		String text = p.getOrDefault("text", ""), id = p.get("id");
		List<Map<String, String>> found = videos.stream().filter(v -> (id == null || id.equals(v.get("id")))
				&& (tags.isEmpty() || set(v.get("tags")).stream().anyMatch(tags::contains))
				&& matches(text, v.get("text"), v.get("tags"))).toList();
		StringJoiner items = new StringJoiner(",", "[", "]");
		for (Map<String, String> v : found.stream().skip((long) page * size).limit(size).toList()) {
			StringJoiner videoTags = new StringJoiner(",", "[", "]");
			split(v.get("tags")).forEach(t -> videoTags.add(json(t)));
			items.add("{\"id\":" + v.get("id") + ",\"name\":" + json(v.get("text"))
					+ ",\"publishedDate\":" + at(v.get("at")).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
					+ ",\"thumbnailURL\":" + json(photoUrl("video_" + v.get("id")))
					+ ",\"FLVURL\":" + json(base + "media/video_" + v.get("id") + ".mp4")
					+ ",\"length\":" + Long.parseLong(v.get("seconds")) * 1000 + ",\"tags\":" + videoTags + "}");
		}
		String body = "{\"items\":" + items + ",\"page_number\":" + page + ",\"page_size\":" + size + ",\"total_count\":" + found.size() + "}";
		return new Reply(200, "application/json; charset=utf-8", body.getBytes(UTF_8));
	}

	/** A JPEG of one colour worked out from the name; size variants share the colour. Uploaded photos as uploaded. */
	private Reply photo(String name) throws IOException {
		String core = name.replaceFirst("_(video_module|article_story_main|headline_listing)$", "");
		byte[] bytes = uploads.containsKey(core) ? uploads.get(core) : photos.get(name);
		if (bytes == null) {
			int width = name.endsWith("_video_module") ? 120 : name.endsWith("_headline_listing") ? 100 : 320, height = width * 3 / 4;
			int[] pixels = new int[width * height];
			Arrays.fill(pixels, core.hashCode() & 0xFFFFFF);
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, width, height, pixels, 0, width);
			photos.put(name, bytes = jpeg(image));
		}
		return new Reply(200, "image/jpeg", bytes);
	}

	private static byte[] jpeg(BufferedImage image) throws IOException {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(image, 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(rgb, "jpg", out);
		return out.toByteArray();
	}

	/** A catalogue video's file: only an MP4 file-type box, as the player stand-in decodes nothing. */
	private Reply media(String id) {
		if (videos.stream().noneMatch(v -> v.get("id").equals(id)))
			throw new Refused(404, "No such video: " + id);
		byte[] box = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
		return new Reply(200, "video/mp4", box);
	}

	/** The web page of an event, story or post (the items' url), or an event's ticket page (buy_it). */
	private Reply page(String kind, String permalink) {
		boolean tickets = kind.equals("tickets");
		Map<String, String> item = items.get(permalink);
		if (item == null || !item.get("kind").equals(tickets ? "events" : kind) || tickets && !TICKETED.contains(item.get("type")))
			throw new Refused(404, "No such page: /" + kind + "/" + permalink + ".html");
		String title = escape((tickets ? "Tickets: " : "") + item.get("name"));
		String where = item.get("full_address") == null || item.get("full_address").isEmpty() ? ""
				: "<p>" + escape(item.get("venue_name") + ", " + item.get("full_address")) + "</p>";
		String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + escape(item.get("text"))
				+ "</p>" + where + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
	}

	/** OAS adstream request (.../adstream_sx.ads/showbuzz/1<digits>@<tag>): the tag's ad html or the no-ad answer. */
	private Reply ad(String path) {
		Matcher m = match("RealMedia/ads/adstream_sx\\.ads/[^@]*@(\\w+)", path);
		if (m == null)
			throw new Refused(404, "No such ad resource: /" + path);
		String html = ads.get(m.group(1));
		if (html == null)
			html = "<a href=\"http://" + AD_HOST + "/RealMedia/ads/click_lx.ads/showbuzz/1@" + m.group(1) + "\"><img src=\"http://"
					+ AD_HOST + "/RealMedia/ads/Creatives/OasDefault/empty.gif\" width=\"1\" height=\"1\" border=\"0\" alt=\"\"></a>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
	}

	// ---- helpers ----

	private List<Map<String, String>> records(String kind) {
		return stored.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** Stores a copy of the fields received, with extra key/value pairs, as a record of the kind. */
	private Map<String, String> store(String kind, Map<String, String> fields, String... extra) {
		Map<String, String> record = new LinkedHashMap<>(fields);
		for (int i = 0; i < extra.length; i += 2)
			record.put(extra[i], extra[i + 1]);
		records(kind).add(record);
		return record;
	}

	/** A user's records of a kind, newest first. */
	private List<Map<String, String>> newestOf(String kind, String uid) {
		List<Map<String, String>> mine = new ArrayList<>(records(kind).stream().filter(r -> uid.equals(r.get("uid"))).toList());
		Collections.reverse(mine);
		return mine;
	}

	private String photoUrl(String name) {
		return base + "photos/" + name + ".jpg";
	}

	/** Minutes from today's midnight of an "at" value "dayOffset HH:mm". */
	private static long minutes(String at) {
		String[] parts = at.split(" ");
		return Long.parseLong(parts[0]) * 1440 + LocalTime.parse(parts[1]).toSecondOfDay() / 60;
	}

	private static LocalDateTime at(String at) {
		return LocalDate.now().atStartOfDay().plusMinutes(minutes(at));
	}

	private static String published(Map<String, String> item) {
		return PUBLISHED.format(at(item.get("at")));
	}

	/** True when every word of words (split at spaces and commas) occurs in one of the fields. */
	private static boolean matches(String words, String... fields) {
		String text = String.join(" ", fields).toLowerCase(Locale.ROOT);
		for (String word : words.toLowerCase(Locale.ROOT).split("[\\s,]+"))
			if (!word.isEmpty() && !text.contains(word))
				return false;
		return true;
	}

	private static List<String> split(String list) {
		return Arrays.stream(list == null ? new String[0] : list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
	}

	private static Set<String> set(String list) {
		Set<String> set = new LinkedHashSet<>();
		split(list).forEach(s -> set.add(s.toLowerCase(Locale.ROOT)));
		return set;
	}

	private static String slug(String name) {
		return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	private static int number(Map<String, String> p, String key, int otherwise) {
		try {
			return p.containsKey(key) ? Integer.parseInt(p.get(key).trim()) : otherwise;
		} catch (NumberFormatException e) {
			throw new Refused(400, "Bad number for " + key + ": " + p.get(key));
		}
	}

	private static double decimal(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.get(key));
		} catch (NullPointerException | NumberFormatException e) {
			throw new Refused(400, "Bad or missing " + key);
		}
	}

	private static Reply result(boolean success, String message) {
		return xml(200, new Xml().open("result").el("success", success).el("message", message).close("result"));
	}

	private static Reply xml(int status, Xml x) {
		return new Reply(status, "application/xml; charset=utf-8", x.text.toString().getBytes(UTF_8));
	}

	/** Text escaped for XML and HTML; characters XML cannot carry are dropped. */
	private static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;"
					: c >= 0x20 || c == '\t' || c == '\n' || c == '\r' ? String.valueOf(c) : "");
		return b.toString();
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	private record Reply(int status, String type, byte[] body) {}

	/** A refused request: its HTTP status and message. */
	private static final class Refused extends RuntimeException {
		final int status;

		Refused(int status, String message) { super(message); this.status = status; }
	}

	/** A UTF-8 XML document written element by element, text escaped, without whitespace between elements. */
	private static final class Xml {
		final StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

		Xml open(String tag) { text.append('<').append(tag).append('>'); return this; }

		Xml close(String tag) { text.append("</").append(tag).append('>'); return this; }

		Xml el(String tag, Object value) { open(tag).text.append(escape(String.valueOf(value == null ? "" : value))); return close(tag); }

		Xml list(String outer, String inner, Collection<?> values) { open(outer); values.forEach(v -> el(inner, v)); return close(outer); }
	}
}
