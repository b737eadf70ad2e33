/*
 * Holds the app's custom permission names as string constants, grouped under a nested class like
 * Android's Manifest.permission.
 */
package com.lorsatix.newcllay;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String ACCESS_PROVIDER="com.lorsatix.newcllay.sql.permission.ACCESS_PROVIDER";
		public static final java.lang.String C2D_MESSAGE="com.lorsatix.newcllay.permission.C2D_MESSAGE";
		public static final java.lang.String MAPS_RECEIVE="com.lorsatix.newcllay.permission.MAPS_RECEIVE";
	}
}
