/*
 * Checks the exit path from the main screen: back opens a confirm dialog, its first button
 * finishes the main screen and starts ExitActivity, and that screen, once created, logs the user
 * out and finishes.
 */
package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void backOnTheMainScreenAsksThenExitLogsOutAndCloses() {
		MainActivity main = TestHost.login("kim", "1111");
		main.onBackPressed();
		// dialog_button1 is the button that confirms the exit.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
		Intent exit = TestHost.nextStarted();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Launching the built intent runs ExitActivity's creation, where the logout happens.
		Activity exitActivity = Start.launch(exit);
		assertFalse(AppData.isLogin(exitActivity));
		assertTrue(exitActivity.isFinishing());
	}
}
