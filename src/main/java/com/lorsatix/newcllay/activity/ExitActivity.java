/*
 * Has no layout: on creation it stops TalkData's foreground threads, marks the stored login as
 * false, and finishes at once.
 */
package com.lorsatix.newcllay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.engine.TalkData;

public class ExitActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TalkData.stopForegroundThreads();
		AppData.setLogin(this, false);
		finish();
	}
}
