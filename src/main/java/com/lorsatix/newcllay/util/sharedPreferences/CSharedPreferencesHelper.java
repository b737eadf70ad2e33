/*
 * Reads or writes one int in a named private preferences file. setValue commits synchronously, so
 * the value is stored by the time it returns.
 */
package com.lorsatix.newcllay.util.sharedPreferences;

import android.content.Context;

/**
 * Reads and writes single values of a named private preferences file.
 */
public class CSharedPreferencesHelper {

	public static int getValue(Context context, String prefsName, String key, int defValue) {
		// defValue comes back when the key is missing.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void setValue(Context context, String prefsName, String key, int value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
