/*
 * Sends the app a push registration broadcast with a unique token and checks that the server's
 * device_tokens store gains exactly one record, appended last, whose token field is that token.
 */
package com.welvonia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestCase {

	@Test
	public void registrationBroadcastStoresTheTokenOnTheServer() throws Exception {
		List<Map<String, String>> tokens = server.stored("device_tokens");
		// Counting first lets the check hold whatever earlier tests stored, and the nanoTime
		// suffix keeps the token unique across runs.
		int before = tokens.size();
		String token = "APA91b-test-" + System.nanoTime();

		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.welvonia")
				.setPackage("com.welvonia").putExtra("registration_id", token);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idleUntil(() -> server.stored("device_tokens").size() > before);

		tokens = server.stored("device_tokens");
		assertEquals(before + 1, tokens.size());
		assertEquals(token, tokens.get(tokens.size() - 1).get("token"));
	}
}
