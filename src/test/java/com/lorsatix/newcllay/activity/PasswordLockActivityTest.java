/*
 * Tests the code lock: with a lock set after login, opening the app from the launcher starts the
 * main screen, which starts the lock. A wrong code keeps it open with an error, and the right one
 * closes it and marks it cleared.
 */
package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordLockActivityTest {

	/**
	 * Indexed by digit, so DIGITS[3] is btn3.
	 */
	private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
			R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

	/** Presses the keypad buttons of the digits. */
	public static void type(Activity lock, String digits) {
		for (char d : digits.toCharArray()) {
			// d - '0' turns a digit char into its index; any other char throws.
			lock.findViewById(DIGITS[d - '0']).performClick();
		}
	}

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void openingTheAppAsksForTheLockAndRefusesAWrongCode() {
		Activity main = TestHost.login("kim", "1111");
		AppData.setPassLock(main, true);
		AppData.setPassLockStr(main, "2580");

		Start.launch(TestHost.launcher());
		Intent next = TestHost.nextStarted();
		assertEquals("com.lorsatix.newcllay.MainActivity", next.getComponent().getClassName());
		Start.launch(next);
		Activity lock = Start.launch(TestHost.nextStarted());
		assertTrue(lock instanceof PasswordLockActivity);
		assertEquals("암호를 입력해 주세요.", ((TextView) lock.findViewById(R.id.subText)).getText().toString());
		// Cancel is off, so the lock can't be dismissed without the code.
		assertFalse(lock.findViewById(R.id.btnCancel).isEnabled());

		// Four wrong digits are enough to get the error text.
		type(lock, "1111");
		assertEquals("암호가 틀렸습니다.", ((TextView) lock.findViewById(R.id.subText)).getText().toString());
		assertFalse(lock.isFinishing());
		assertFalse(AppData.getPassLockClear(lock));

		type(lock, "2580");
		assertTrue(lock.isFinishing());
		assertTrue(AppData.getPassLockClear(lock));
	}
}
