/*
 * Checks that a request made with a session the server no longer holds sends the user to the login
 * screen and clears the stored access key and login flag.
 */
package com.lorsatix.newcllay.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTaskTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void expiredSessionLeadsBackToLogin() {
		MainActivity main = TestHost.login("kim", "1111");
		TestHost.resetServer(); // the server forgets the session
		// Opening the notice tab sends an authenticated request, which the server now rejects.
		main.findViewById(R.id.btn_title_right_notice).performClick();
		assertEquals(LoginActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
		assertEquals("", AppData.getAccesskey(main));
		assertFalse(AppData.isLogin(main));
	}
}
