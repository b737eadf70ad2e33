/*
 * Covers the do-not-disturb screen: the quiet-now option, the repeating window's start time set
 * through a time picker, the window reaching the server session once the screen pauses, and which
 * summary the main settings row shows while the one-off hour runs and after it has passed.
 */
package com.lorsatix.newcllay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainSettingNotDisturbTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void quietNowAndRepeatWindowAreStoredSavedOnServerAndShown() {
		ActivityController<? extends Activity> settings = MainSettingActivityTest.openSettings();
		ActivityController<? extends Activity> c = MainSettingActivityTest.tap(settings.get(), R.id.setting_not_disturb);
		Activity nd = c.get();

		nd.findViewById(R.id.setting_not_disturb_now).performClick();
		assertTrue(AppData.getNotDisturb(nd));
		long end = AppData.getNotDisturbNowTime(nd);
		// Quiet-now must end one hour from now, 3 600 000 ms, with a minute's slack for the time
		// the clicks take.
		assertTrue(Math.abs(end - System.currentTimeMillis() - 3600000L) < 60000L);

		nd.findViewById(R.id.setting_not_disturb_repeat).performClick();
		assertEquals(Util.DATE_PARSE_TIME.format(new Date(AppData.getNotDisturbRepeatEnd(nd))), text(nd, R.id.setting_not_disturb_end_time_sub));
		nd.findViewById(R.id.setting_not_disturb_start_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 22:30 is set on the dialog; the formatted text is expected to end in 10:30 while the
		// stored hour is 22, so the format shows a 12-hour clock.
		picker.updateTime(22, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending work before the stored start is read.
		Start.idle();
		long start = AppData.getNotDisturbRepeatStart(nd);
		String startText = Util.DATE_PARSE_TIME.format(new Date(start));
		String endText = Util.DATE_PARSE_TIME.format(new Date(AppData.getNotDisturbRepeatEnd(nd)));
		assertTrue(startText, startText.endsWith("10:30") && new Date(start).getHours() == 22);
		assertEquals(startText, text(nd, R.id.setting_not_disturb_start_time_sub));

		// Pausing the screen is what sends the window; waitFor then polls user 1's session JSON
		// until it holds the flag and the exact start the app stored.
		c.pause();
		TestHost.waitFor("the window on the server", () -> MainSettingActivityTest.server("sessions", 1)
				.contains("\"is_daily_block_on\":\"1\",\"block_start_at\":" + start));
		// Pause and resume make the settings screen rebuild its summary line, which shows the
		// quiet-now end while that hour has not passed.
		settings.pause().resume();
		assertEquals(nd.getString(R.string.setting_not_disturb_now_time_sub, Util.DATE_PARSE_TIME.format(new Date(end))),
				text(settings.get(), R.id.setting_not_disturb_sub));

		// once the one-off hour has passed, the repeat window shows
		AppData.setNotDisturbNowTime(nd, System.currentTimeMillis() - 1000);
		// Same refresh after the quiet-now end was moved one second into the past.
		settings.pause().resume();
		assertEquals(nd.getString(R.string.setting_not_disturb_repeat_sub, startText, endText),
				text(settings.get(), R.id.setting_not_disturb_sub));
	}
}
