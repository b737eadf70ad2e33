// Stand-in for the Google Play services class of the same name: no registry serves that library.
// It always reports the services as available, so the app goes on to register for push.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * The context is ignored; the library checks the services installed on that device.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
