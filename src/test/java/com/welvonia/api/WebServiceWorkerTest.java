package com.welvonia.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.welvonia.AppTestCase;
import com.welvonia.api.methods.ChannelSecondariesMethod;
import com.welvonia.api.methods.CommentCreateMethod;
import com.welvonia.api.methods.SaveForecastMethod;
import com.welvonia.api.methods.StoryContentMethod;
import com.welvonia.api.methods.UserUpdateMethod;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** How WebServiceWorker builds a request, as a recording server under the base "/api/" receives it. */
public class WebServiceWorkerTest extends AppTestCase {

	private final List<String> received = new CopyOnWriteArrayList<>();
	private HttpServer recorder;
	private String setting;

	@Before
	public void startRecorder() throws Exception {
		// Port 0 picks a free loopback port, and a backlog of 0 leaves the queue length to the
		// system default.
		recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " ? "
					+ exchange.getRequestURI().getRawQuery() + " | " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ " | " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			byte[] answer = "<none/>".getBytes(UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		recorder.start();
		setting = System.getProperty("welvonia.server");
		// The "/api/" base lets the tests check that method paths are joined under it whether or
		// not they start with a slash.
		System.setProperty("welvonia.server", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/api/");
	}

	@After
	public void stopRecorder() {
		System.setProperty("welvonia.server", setting);
		recorder.stop(0);
	}

	@Test
	public void pathsWithAndWithoutASlashGoUnderTheBaseAndUnnamedValuesStayOut() throws Exception {
		new StoryContentMethod().execute();
		new ChannelSecondariesMethod("tv").execute();
		// The null entries show that these GETs send no query and no Content-Type header.
		assertEquals(List.of("GET /api/top/stories.xml ? null | null | ", "GET /api/secondaries/tv.xml ? null | null | "), received);
	}

	@Test
	public void getSendsAnEncodedQueryAndPostAFormBodyWithoutNullValues() throws Exception {
		new UserUpdateMethod("42", "Ada & Bo", "Li", "20901", "female", "1990-01-02").execute();
		new SaveForecastMethod("42", "Jazz & blues", "3", "jazz,blues", "10", "7").execute();
		new CommentCreateMethod("Article", "a-story", "Hi & bye", "a@b.cd", "Bo Li", null).execute();
		// GET carries the fields in the query and POST in a form body, both URL-encoded, so a
		// space becomes +, & becomes %26 and brackets become %5B and %5D. The comment's null uid
		// is left out of the body entirely.
		assertEquals(List.of("GET /api/users/42.xml ? uid=42&user%5Bfirst_name%5D=Ada+%26+Bo&user%5Blast_name%5D=Li"
				+ "&user%5Bzip_code%5D=20901&user%5Bgender%5D=female&user%5Bbirthdate%5D=1990-01-02 | null | ",
				"POST /api/forecasts.xml ? null | application/x-www-form-urlencoded | uid=42&forecast%5Bname%5D=Jazz+%26+blues"
						+ "&forecast%5Bcity_id%5D=3&forecast%5Bkeywords%5D=jazz%2Cblues&forecast%5Bradius%5D=10&forecast%5Bnumber_of_days%5D=7",
				"POST /api/comments.xml ? null | application/x-www-form-urlencoded | commentable_type=Article&commentable_id=a-story"
						+ "&comment%5Bbody%5D=Hi+%26+bye&comment%5Bemail%5D=a%40b.cd&comment%5Busername%5D=Bo+Li"),
				received);
	}
}
