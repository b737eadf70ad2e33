/*
 * Tests the password-lock setting together with the lock screen opened from it: a four-digit code
 * typed twice turns the lock on and stores the code, the change button appears and replaces the
 * code, tapping the row again clears the lock, and a mismatched confirmation stores nothing and
 * starts over at the first entry.
 */
package com.lorsatix.newcllay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.activity.PasswordLockActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainSettingPasswordLockActiviyTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/**
	 * Taps a row of the lock settings, checks that the started intent carries mode_password
	 * 603138, and launches that screen from the same intent; setting and changing both go through
	 * it.
	 */
	private static Activity newPasswordScreen(Activity lockSetting, int rowId) {
		lockSetting.findViewById(rowId).performClick();
		Intent intent = TestHost.nextStarted();
		assertEquals(603138, intent.getIntExtra("mode_password", 0));
		return MainSettingActivityTest.start(intent).get();
	}

	@Test
	public void lockIsSetChangedAndCleared() {
		ActivityController<? extends Activity> c = MainSettingActivityTest.tap(MainSettingActivityTest.openSettings().get(), R.id.setting_password_lock);
		Activity lockSetting = c.get();
		// infoText is visible while no lock is set.
		assertEquals(View.VISIBLE, lockSetting.findViewById(R.id.infoText).getVisibility());

		Activity pla = newPasswordScreen(lockSetting, R.id.setting_password_lock);
		assertEquals("새 암호 4자리를 입력해 주세요.", ((TextView) pla.findViewById(R.id.subText)).getText().toString());
		// The first four digits move the screen to its confirm title; the second, matching entry
		// finishes it and stores the lock.
		PasswordLockActivityTest.type(pla, "1234");
		assertEquals("암호 확인", ((TextView) pla.findViewById(R.id.titleText)).getText().toString());
		PasswordLockActivityTest.type(pla, "1234");
		assertTrue(pla.isFinishing());
		assertTrue(AppData.getPassLock(lockSetting));
		assertEquals("1234", AppData.getPassLockStr(lockSetting));
		// The change button is checked after pause and resume refresh the screen.
		c.pause().resume();
		assertEquals(View.VISIBLE, lockSetting.findViewById(R.id.btnPasswordChange).getVisibility());

		pla = newPasswordScreen(lockSetting, R.id.btnPasswordChange);
		PasswordLockActivityTest.type(pla, "5678");
		PasswordLockActivityTest.type(pla, "5678");
		assertEquals("5678", AppData.getPassLockStr(lockSetting));

		// Tapping the row while the lock is on turns the lock off.
		lockSetting.findViewById(R.id.setting_password_lock).performClick();
		assertFalse(AppData.getPassLock(lockSetting));
		assertEquals(View.GONE, lockSetting.findViewById(R.id.btnPasswordChange).getVisibility());
	}

	@Test
	public void mismatchedConfirmationStoresNothingAndAsksAgain() {
		Activity lockSetting = MainSettingActivityTest.tap(MainSettingActivityTest.openSettings().get(), R.id.setting_password_lock).get();
		Activity pla = newPasswordScreen(lockSetting, R.id.setting_password_lock);
		PasswordLockActivityTest.type(pla, "1234");
		// A different second entry sends the screen back to the first-entry title with an error
		// line, keeps it open and stores nothing.
		PasswordLockActivityTest.type(pla, "4321");
		assertFalse(pla.isFinishing());
		assertEquals("암호 입력", ((TextView) pla.findViewById(R.id.titleText)).getText().toString());
		assertEquals("암호가 서로 다릅니다. 다시 입력해 주세요.", ((TextView) pla.findViewById(R.id.subText)).getText().toString());
		assertFalse(AppData.getPassLock(pla));
		// Two matching entries after the mismatch succeed, so the flow restarted from the first
		// entry rather than asking only for the confirmation again.
		PasswordLockActivityTest.type(pla, "4321");
		PasswordLockActivityTest.type(pla, "4321");
		assertEquals("4321", AppData.getPassLockStr(pla));
	}
}
