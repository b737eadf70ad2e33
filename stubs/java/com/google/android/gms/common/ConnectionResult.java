// Stand-in for the Google Play services class of the same name: no registry serves that library,
// and the app only needs this constant to build and run.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
