/*
 * Lets callers turn a raw reply body into a typed Response subclass with one generic call.
 */
package com.lorsatix.newcllay.net.response;

import com.lorsatix.newcllay.log.Log;

/**
 * A parsed server reply. Each kind fills itself from the raw body in parse.
 */
public abstract class Response {
	private static final String TAG = "Response";

	public abstract Response parse(String response);

	/**
	 * A new clazz filled from response; null if it cannot be made.
	 */
	public static <T extends Response> T doParse(Class<T> clazz, String response) {
		// Needs a no-arg constructor callable from here. Any failure to create, parse or cast is
		// logged and gives null; this includes parse returning a different Response type. A parse
		// that returns null also gives null.
		try {
			return clazz.cast(clazz.getDeclaredConstructor().newInstance().parse(response));
		} catch (Exception e) {
			Log.w(TAG, "doParse - Exception=" + e.getMessage(), e);
			return null;
		}
	}
}
