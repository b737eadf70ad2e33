// Stand-in for the Google Play services class of the same name: no registry serves that library.
// Registration answers a fixed id at once, without network; no push message ever arrives.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * Sender ids are ignored, while the library registers the app for them.
	 */
	public String register(String... senderIds) throws IOException {
		return "stand-in-registration-id";
	}
}
