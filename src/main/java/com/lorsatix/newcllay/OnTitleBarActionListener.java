/*
 * Callback for title bar actions, passing the context and one of the three ACTION_GROUP ids
 * declared below.
 */
package com.lorsatix.newcllay;

import android.content.Context;

public interface OnTitleBarActionListener {
	public static final int ACTION_GROUP_SEARCH		= 0x00;
	public static final int ACTION_GROUP_MORE		= 0x01;
	public static final int ACTION_GROUP_SETTING	= 0x02;

	public void onTitleBarItemSelected(Context context, int actionId);
}
