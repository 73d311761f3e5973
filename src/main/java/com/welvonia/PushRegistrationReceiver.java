/*
 * Takes the registration id from an incoming push registration broadcast and hands it to
 * TokenRegisterTask, which sends it to the server. Broadcasts without an id do nothing.
 */
package com.welvonia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's registration broadcast and registers its id with the server.
 */
public class PushRegistrationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		// a broadcast without an id (a failed registration) is ignored
		if (registrationId != null) {
			new TokenRegisterTask(registrationId).execute();
		}
	}
}
