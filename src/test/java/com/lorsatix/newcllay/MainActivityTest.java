/*
 * Robolectric test of the main title bar. After login it waits for the notice badge and checks
 * both badge counts and the login flag. It then clicks each title button to check the pager page
 * it selects, and opens the settings menu.
 */
package com.lorsatix.newcllay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorsatix.newcllay.setting.MainSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void titleBarShowsBadgesSwitchesPagesAndOpensTheMenu() {
		MainActivity main = TestHost.login("kim", "1111");
		TextView notice = (TextView) main.findViewById(R.id.btn_title_right_notice_bagde);
		TestHost.waitFor("the badges", () -> notice.getVisibility() == View.VISIBLE);
		assertEquals("2", notice.getText().toString());
		assertEquals("4", ((TextView) main.findViewById(R.id.btn_title_right_news_bagde)).getText().toString());
		assertTrue(AppData.isLogin(main));

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Pairs of a button id and the pager page it should select; the logo comes last, bringing
		// the pager back to page 0.
		int[][] buttons = {{R.id.btn_title_right_notice, 1}, {R.id.btn_title_right_news, 2}, {R.id.btn_title_right_chat, 3}, {R.id.title_logo_image, 0}};
		for (int[] b : buttons) {
			main.findViewById(b[0]).performClick();
			assertEquals(b[1], pager.getCurrentItem());
		}
		// Back on page 0, the chat arrow is expected hidden but still taking its space.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_title_right_chat_arrow).getVisibility());

		main.findViewById(R.id.btn_title_left_menu).performClick();
		assertEquals(MainSettingActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
	}
}
