/*
 * Tests the profile screen opened from the main settings: an edited name and phone, a birthday
 * chosen in a date picker and a photo taken through the camera choice must all reach user 1's
 * record on the stub server after saving, while a blank name is refused with a toast and changes
 * neither the cached profile nor the server.
 */
package com.lorsatix.newcllay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.engine.TalkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainSettingProfileActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/**
	 * Opens the profile screen and waits until the name field shows the seeded name, so the edits
	 * made afterwards are not overwritten by the server's answer.
	 */
	private static Activity openProfile() {
		Activity profile = MainSettingActivityTest.tap(MainSettingActivityTest.openSettings().get(), R.id.setting_profile_set).get();
		TestHost.waitFor("the profile", () -> "김민수".equals(((TextView) profile.findViewById(R.id.profile_name)).getText().toString()));
		return profile;
	}

	@Test
	public void nameBirthdayPhoneAndCameraPhotoAreSavedOnServer() throws IOException {
		Activity profile = openProfile();
		((TextView) profile.findViewById(R.id.profile_name)).setText("김민준");
		((TextView) profile.findViewById(R.id.profile_phone)).setText("010-9999-0000");
		profile.findViewById(R.id.profile_birthbay).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May: the screen shows 05월07일생 and the server
		// gets birthday 0507; neither keeps the year.
		picker.updateDate(1990, 4, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.idle();
		assertEquals("05월07일생", ((TextView) profile.findViewById(R.id.profile_birthbay)).getText().toString());

		profile.findViewById(R.id.profile_pic_change).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_post_dialog_camera).performClick();
		Start.idle();
		Intent capture = GroupImageSettingActivityTest.chooser(profile);
		// The chooser wraps the camera intent under EXTRA_INTENT; its output extra is the file the
		// camera would write, so the test writes a 400×400 JPEG there itself.
		Uri out = ((Intent) capture.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra("output");
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The camera result comes back with no data intent, so the app must read the photo from
		// the output file.
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

		profile.findViewById(R.id.btn_title_right).performClick();
		// Saving is done when the screen finishes; user 1's record must then hold every field,
		// with the photo as a /files/ path.
		TestHost.waitFor("the save", profile::isFinishing);
		String server = MainSettingActivityTest.server("users", 1);
		assertTrue(server, server.contains("\"real_name\":\"김민준\"") && server.contains("\"cell_phone\":\"010-9999-0000\"")
				&& server.contains("\"birthday\":\"0507\"") && server.contains("\"member_profile_image_url\":\"/files/"));
	}

	@Test
	public void emptyNameIsRefusedAndNothingChanges() {
		Activity profile = openProfile();
		((TextView) profile.findViewById(R.id.profile_name)).setText("  ");
		((TextView) profile.findViewById(R.id.profile_phone)).setText("010-9999-0000");
		profile.findViewById(R.id.btn_title_right).performClick();
		Start.idle();
		assertEquals("이름을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());
		// The cached profile keeps the seeded name and the server record lacks the new phone, so
		// nothing was sent.
		assertEquals("김민수", TalkData.getInstance().getMyProfile().realName);
		assertFalse(MainSettingActivityTest.server("users", 1).contains("010-9999-0000"));
	}
}
