/*
 * Checks the device-info screen after a login and two launches: the date line must come to read
 * the screen's comment string filled with the access_time the stub server holds for user 1's
 * session, formatted by Util.DATE_PARSE, and the model line must equal Util.getDeviceModel.
 */
package com.lorsatix.newcllay.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainSettingDeviceInfoActiviyTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void showsModelAndTheLastAccessTheServerRecorded() {
		TestHost.login("kim", "1111");
		Start.launch(TestHost.launcher()); // the next start records the access on the server
		Activity main = Start.launch(TestHost.nextStarted());
		main.findViewById(R.id.btn_title_left_menu).performClick();
		Activity info = MainSettingActivityTest.tap(MainSettingActivityTest.start(TestHost.nextStarted()).get(), R.id.setting_device_info).get();
		// The session JSON holds access_time as a bare number; find must succeed before group(1)
		// is read, or group(1) throws.
		Matcher m = Pattern.compile("\"access_time\":(\\d+)").matcher(MainSettingActivityTest.server("sessions", 1));
		m.find();
		String expected = info.getString(R.string.setting_device_info_comment, Util.DATE_PARSE.format(new Date(Long.parseLong(m.group(1)))));
		// The date is polled with waitFor rather than asserted once, since the screen may fill it
		// only after asking the server.
		TestHost.waitFor("the access time", () -> expected.equals(((TextView) info.findViewById(R.id.device_info_date)).getText().toString()));
		assertEquals(Util.getDeviceModel(info), ((TextView) info.findViewById(R.id.device_info)).getText().toString());
	}
}
