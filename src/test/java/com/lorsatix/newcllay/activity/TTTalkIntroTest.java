/*
 * Drives the app's start screen under Robolectric and checks where it leads. Without a stored key
 * it goes to login, and after a sync it opens the main screen. When the sync finds no usable data
 * it shows a message dialog whose OK closes the start. Each test sets up stored login state
 * through TestHost or AppData, then runs the launcher activity with Start.launch. okClosesIntro
 * finds the dialog, compares its text with a string resource and presses OK.
 */
package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TTTalkIntroTest {

	/**
	 * The Robolectric application context, used to write stored values through AppData before a
	 * launch.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, so each case starts from TestHost's reset state rather than
		// whatever an earlier case stored.
		TestHost.reset();
	}

	/** Waits for the intro's message dialog, checks its text, presses OK; the intro closes. */
	private static void okClosesIntro(Activity intro, int message) {
		// A one-element array lets the lambda below hand the dialog it found back out, since
		// locals captured by a lambda must be effectively final.
		Dialog[] dialog = new Dialog[1];
		// The condition passes only once the latest dialog has the message view and its text
		// equals the resource, so an unrelated earlier dialog keeps the wait going instead of
		// failing it.
		TestHost.waitFor("the message", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
				&& dialog[0].findViewById(R.id.dialog_message_txt) != null
				&& intro.getString(message).equals(((TextView) dialog[0].findViewById(R.id.dialog_message_txt)).getText().toString()));
		dialog[0].findViewById(R.id.dialog_button1).performClick();
		// Lets the work queued by the click run before isFinishing is checked.
		Start.idle();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void withoutAccessKeyTheStartLeadsToLogin() {
		// Start.follow takes the activity the launch started; with no access key stored that is
		// LoginActivity.
		assertEquals(LoginActivity.class, Start.follow(Start.launch(TestHost.launcher())).getClass());
	}

	@Test
	public void withStoredKeyTheStartSyncsAndOpensMain() {
		TestHost.login("kim", "1111");
		Start.launch(TestHost.launcher());
		assertEquals(MainActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void failedSyncWithCachedUsersStillOpensMain() {
		TestHost.login("kim", "1111");
		AppData.setUserID(app, ""); // no access-time call: the sync is the first to meet the dropped session
		TestHost.reset();
		Start.launch(TestHost.launcher());
		assertEquals(MainActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void failedSyncWithoutCachedUsersShowsTheMessageAndCloses() {
		// Only a key is stored and no login is done, so no users are cached when the sync fails.
		AppData.setAccessKey(app, "stale");
		okClosesIntro(Start.launch(TestHost.launcher()), R.string.toast_no_caching_data);
	}

	@Test
	public void syncWithoutUserDataShowsTheMessageAndCloses() {
		LoginActivityTest.tryLogin("jung", "5555");
		// The login screen ends with a dialog; waiting for it means the login has finished before
		// the start is launched.
		TestHost.waitFor("the login's end", () -> ShadowDialog.getLatestDialog() != null);
		okClosesIntro(Start.launch(TestHost.launcher()), R.string.toast_no_user_data);
	}
}
