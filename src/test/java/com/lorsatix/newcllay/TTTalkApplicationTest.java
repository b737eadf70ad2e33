/*
 * Checks what resuming a screen does once the app's stored use times are old: a ten-minute gap
 * must bring a sync, and a gap past an hour must clear the after-hour flag.
 */
package com.lorsatix.newcllay;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTTalkApplicationTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void resumeAfterTenMinutesSyncsAndAfterAnHourReportsTheAccessTime() {
		MainActivity main = TestHost.login("kim", "1111");
		long start = System.currentTimeMillis();
		AppData.setLastTimeAppUseTenMinute(main, start - 11 * 60 * 1000);
		AppData.setLastTimeAppUse(main, start - 2 * 60 * 60 * 1000);
		// A sync time of 1 lies far before start, so the later check passes only if the sync
		// writes a new time.
		AppData.setProfileSyncTime(main, 1);

		Start.launch(new Intent(main, MainActivity.class)); // a screen resumes
		TestHost.waitFor("the sync", () -> AppData.getLastTimeAppUseTenMinute(main) >= start);
		assertTrue(AppData.getProfileSyncTime(main) >= start);
		TestHost.waitFor("the access time", () -> !AppData.isAppUseAfterHour(main));
	}
}
