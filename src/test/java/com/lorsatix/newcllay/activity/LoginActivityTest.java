package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertTrue;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestHost.resetServer();
	}

	@Test
	public void rightPasswordLeadsToMainScreenWithTheUsersGroups() {
		MainActivity main = TestHost.login("kim", "1111");
		TestHost.waitFor("the group grid", () -> Start.screenText(main).contains("독서 모임"));
		assertTrue(Start.screenText(main).contains("등산 동호회"));
	}
}
