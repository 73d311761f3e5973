/*
 * Calls each API method class against the content server and checks the parsed models field by
 * field. Because the models expose few getters, fields reads private fields by reflection and
 * joins them with "|", with arrays shown as [a, b], so one string comparison covers a whole model.
 * Tests that create users take fresh logins from System.nanoTime so they do not collide with
 * earlier data, and register gives a new uid to tests that need one. The last two tests feed XML
 * straight to the parsers to check missing optional blocks and truncated input.
 */
package com.welvonia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welvonia.AppTestCase;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.ChannelFeaturesMethod;
import com.welvonia.api.methods.ChannelHeadlinesMethod;
import com.welvonia.api.methods.ChannelSecondariesMethod;
import com.welvonia.api.methods.CityMethod;
import com.welvonia.api.methods.CommentCreateMethod;
import com.welvonia.api.methods.DailyForecastMethod;
import com.welvonia.api.methods.EventShowMethod;
import com.welvonia.api.methods.MyCommentMethod;
import com.welvonia.api.methods.MyForecastMethod;
import com.welvonia.api.methods.NearestMarketMethod;
import com.welvonia.api.methods.SaveForecastMethod;
import com.welvonia.api.methods.StoryContentMethod;
import com.welvonia.api.methods.UserLoginMethod;
import com.welvonia.api.methods.UserPhotoSaveMethod;
import com.welvonia.api.methods.UserPhotoSearchMethod;
import com.welvonia.api.methods.UserProfileMethod;
import com.welvonia.api.methods.UserRegisterMethod;
import com.welvonia.api.methods.UserUpdateMethod;
import com.welvonia.api.parsers.CityParser;
import com.welvonia.api.parsers.MethodResultParser;
import com.welvonia.api.parsers.MyCommentParser;
import com.welvonia.api.parsers.PostParser;
import com.welvonia.model.Channel;
import com.welvonia.model.City;
import com.welvonia.model.Comment;
import com.welvonia.model.Event;
import com.welvonia.model.Forecast;
import com.welvonia.model.Post;
import com.welvonia.model.StoryContent;
import com.welvonia.model.UserEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringJoiner;

import org.junit.Test;
import org.xml.sax.SAXException;

/** Each call without a screen returns the parse of the content server's real answer. */
public class ApiCallsTest extends AppTestCase {

	/**
	 * This is the permalink of the first top story, and it also names that story's photo file.
	 */
	private static final String TOP = "the-lantern-keeper-lights-up-the-weekend-box-office";
	/** An old story no other test reads the comments of. */
	private static final String OLD = "film-society-screens-paper-moons-early-for-members";

	@Test
	public void userRegistersLogsInAndReadsBackTheUpdate() throws Exception {
		String login = "ada" + System.nanoTime();
		// Password and confirmation match, so registration must succeed and echo the login and
		// email.
		UserEntity made = new UserRegisterMethod(login, "pw123", "pw123", login + "@welvonia.example").execute();
		assertEquals(login + "|" + login + "@welvonia.example", fields(made, "login", "email"));
		assertNotEquals("42", made.getUid());
		assertEquals(made.getUid(), new UserLoginMethod(login, "pw123").execute().getUid());
		// A wrong password must fail with an HTTP error rather than return a user.
		assertThrows(ApiHttpException.class, () -> new UserLoginMethod(login, "pw124").execute());

		// The update sends zip 21201 and the answer carries the state MD, which was not sent. The
		// profile call must then return the same seven fields.
		UserEntity updated = new UserUpdateMethod(made.getUid(), "Ada", "Lovelace", "21201", "female", "1990-01-02").execute();
		String expected = login + "|Ada|Lovelace|21201|MD|female|1990-01-02";
		String[] names = { "login", "firstName", "lastName", "zipCode", "state", "gender", "birthdate" };
		assertEquals(expected, fields(updated, names));
		assertEquals(expected, fields(new UserProfileMethod(made.getUid()).execute(), names));
	}

	@Test
	public void userCommentsAndPhotosReadBack() throws Exception {
		String uid = register();
		String body = "Loved it " + System.nanoTime();
		// A fresh user has commented on nothing else, so the user's comment list must hold exactly
		// this one.
		assertTrue(new CommentCreateMethod("Article", OLD, body, "a@b.cd", "", uid).execute().getSuccess());
		Comment[] mine = new MyCommentMethod(uid).execute();
		assertEquals(1, mine.length);
		assertEquals(body + "|Film society screens Paper Moons early for members|" + OLD + "|Article|false",
				fields(mine[0], "body", "item", "permalink", "itemType", "isEvent"));
		String url = server.getBaseUrl() + "news/" + OLD + ".html";
		assertEquals(url, field(mine[0], "itemUrl"));
		// UserUpdateMethod with only a uid is expected to report the user's latest comment: its
		// body, item name and item link.
		assertEquals(body + "|Film society screens Paper Moons early for members|" + url,
				fields(new UserUpdateMethod(uid).execute(), "body", "itemName", "itemUrl"));

		// The payloads are plain strings. Each save must still get its own numbered photo URL, and
		// the search must return the second save.
		UserEntity first = new UserPhotoSaveMethod(uid, "not an image", "porch", "portrait").execute();
		UserEntity second = new UserPhotoSaveMethod(uid, "not an image either", "plaza", "landscape").execute();
		assertEquals(uid, second.getUid());
		assertTrue(((String) field(second, "itemUrl")).matches(server.getBaseUrl() + "photos/user_photo_\\d+\\.jpg"));
		assertNotEquals(field(first, "itemUrl"), field(second, "itemUrl"));
		assertEquals(fields(second, "uid", "itemUrl"), fields(new UserPhotoSearchMethod(uid).execute(), "uid", "itemUrl"));
	}

	@Test
	public void forecastSavedIsTheUsersForecast() throws Exception {
		String uid = register();
		// A new user has no forecast, so the call answers null rather than an empty model.
		assertNull(new MyForecastMethod(uid).execute());
		// The ampersand in the name must survive encoding and parsing, and the comma-separated
		// keywords come back as a two-element array.
		Forecast saved = new SaveForecastMethod(uid, "Weekend & jazz", "20901", "jazz,blues", "10", "3").execute();
		assertEquals("Weekend & jazz|[jazz, blues]", fields(saved, "name", "keywords"));
		assertEquals(fields(saved, "id", "name", "keywords"), fields(new MyForecastMethod(uid).execute(), "id", "name", "keywords"));
	}

	@Test
	public void placesByZipByPositionAndMarket() throws Exception {
		// CityMethod takes either a zip or a latitude and longitude pair, and NearestMarketMethod
		// maps a zip to its market's city.
		assertEquals("Bethesda 20814", place(new CityMethod("20814").execute()));
		assertEquals("Annapolis 21401", place(new CityMethod(String.valueOf(38.98), String.valueOf(-76.49)).execute()));
		assertEquals("Baltimore 21201", place(new NearestMarketMethod("21401").execute()));
	}

	@Test
	public void topStoriesAndChannelLists() throws Exception {
		StoryContent[] top = new StoryContentMethod().execute();
		// Twelve stories are expected, and the first, the featured TOP story, is checked across
		// all listed fields, including keywords and photo URLs.
		assertEquals(12, top.length);
		assertEquals("2001|The Lantern Keeper lights up the weekend box office|The fantasy drama beat every forecast.|" + TOP
				+ "|movies|In Theaters|true|Article|[box office, fantasy]|[" + server.getBaseUrl() + "photos/" + TOP + ".jpg]",
				fields(top[0], "id", "name", "secondaryHeadline", "permalink", "channel", "category", "isFeatured", "itemType",
						"keywords", "photos"));

		Channel[] features = new ChannelFeaturesMethod("movies,tv", "1").execute();
		assertEquals(2, features.length);
		assertEquals("The Lantern Keeper lights up the weekend box office|movies|true",
				fields(features[0], "name", "channel", "isFeatured"));
		assertEquals("Harbor Lights returns with a storm on the way|tv|true", fields(features[1], "name", "channel", "isFeatured"));

		// The padded channel name must still give the tv headlines.
		Channel[] headlines = new ChannelHeadlinesMethod(" tv ").execute();
		assertEquals(10, headlines.length);
		assertEquals("Harbor Lights returns with a storm on the way|The season premiere cuts the town off from the mainland.|tv|TV",
				fields(headlines[0], "name", "secondaryHeadline", "channel", "category"));
		Channel[] secondaries = new ChannelSecondariesMethod("tv").execute();
		assertEquals(3, secondaries.length);
		assertEquals("Quiz Bowl Live contestant wins five straight nights|tv|TV", fields(secondaries[0], "name", "channel", "category"));
	}

	@Test
	public void dailyForecastAndEventShow() throws Exception {
		// The date is sent as MM-dd-yyyy a week ahead, while start times read as full month name,
		// day and year, so every event's start must begin with that day.
		LocalDate day = LocalDate.now().plusDays(7);
		Event[] events = new DailyForecastMethod(day.format(DateTimeFormatter.ofPattern("MM-dd-yyyy")), "20901").execute();
		String when = day.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
		assertTrue(events.length > 0);
		for (Event event : events)
			assertTrue(event.getStartTime(), event.getStartTime().startsWith(when));
		assertTrue(Arrays.stream(events).anyMatch(e -> e.getName().equals("Jazz on the Porch")));

		// EventShowMethod returns an array even for a single permalink.
		Event[] shown = new EventShowMethod("jazz-on-the-porch").execute();
		assertEquals(1, shown.length);
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
		assertEquals("Jazz on the Porch|music|Veterans Plaza|20901|" + today + " 6:00 PM|" + server.getBaseUrl()
				+ "tickets/jazz-on-the-porch.html|[" + server.getBaseUrl() + "photos/jazz-on-the-porch.jpg]",
				fields(shown[0], "name", "type", "venueName", "venueZipcode", "startTime", "buyIt", "photos"));
	}

	@Test
	public void parsersWithoutOptionalBlocksStillAnswer() throws Exception {
		// A post without photo or comment blocks must still parse, leaving those fields null.
		Post post = new PostParser().getParsedEntity(xml("<posts><post><name>P</name><body>B</body></post></posts>"))[0];
		assertEquals("P|B", post.getName() + "|" + post.getBody());
		assertNull(post.getPhotoURL());
		assertNull(post.getComments());
		// A user block without comments parses to an empty array, not null.
		assertEquals(0, new MyCommentParser().getParsedEntity(xml("<user><uid>42</uid></user>")).length);
		// An error answer yields a City whose name and zip are empty, so place gives a single
		// space, and a method result parsed from it reports failure.
		assertEquals(" ", place(new CityParser().getParsedEntity(xml("<errors><error>none</error></errors>"))));
		assertFalse(new MethodResultParser().getParsedEntity(xml("<errors><error>none</error></errors>")).getSuccess());
	}

	@Test
	public void aTruncatedAnswerIsAParseError() {
		// An unclosed document must surface as ApiResponseParseException with the SAXException as
		// its cause.
		ApiResponseParseException thrown = assertThrows(ApiResponseParseException.class,
				() -> new PostParser().getParsedEntity(xml("<posts><post><name>P</name>")));
		assertTrue(thrown.getCause() instanceof SAXException);
	}

	private String register() throws Exception {
		String login = "bo" + System.nanoTime();
		return new UserRegisterMethod(login, "pw", "pw", login + "@welvonia.example").execute().getUid();
	}

	private static String place(City city) {
		return city.getName() + " " + city.getZipCode();
	}

	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The model's fields, "|"-joined (arrays as [a, b]); the models keep only the getters the app calls. */
	private static String fields(Object model, String... names) throws Exception {
		StringJoiner out = new StringJoiner("|");
		for (String name : names) {
			Object value = field(model, name);
			// Object arrays go through Arrays.toString, and String.valueOf turns null into "null",
			// so a missing value still shows in the comparison.
			out.add(value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
		}
		return out.toString();
	}

	private static Object field(Object model, String name) throws Exception {
		// getDeclaredField looks only at the model's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = model.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(model);
	}
}
