package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertEquals;

import com.lorsatix.newcllay.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TTTalkIntroTest {

	@Test
	public void withoutAccessKeyTheStartLeadsToLogin() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		assertEquals(LoginActivity.class, Start.follow(Start.launch(
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))).getClass());
	}
}
