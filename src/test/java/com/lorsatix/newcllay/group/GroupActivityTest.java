/*
 * Checks the group screen opened from the main grid and through the notification helpers. It
 * covers the title, the five tab labels, and the title-bar buttons that change with the pager
 * page. It also checks that a notification intent selects its page both on a fresh launch and
 * through onNewIntent when the screen is already on top.
 */
package com.lorsatix.newcllay.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void openFromGridShowsTitleTabsAndPages() {
		GroupActivity group = TestHost.openGroup(TestHost.login("kim", "1111"), "등산 동호회");
		assertEquals("등산 동호회", ((TextView) group.findViewById(R.id.text_title_name)).getText().toString());
		String screen = Start.screenText(group);
		// Each label is also the failure message, so a missing tab names itself.
		for (String tab : new String[] {"공지", "게시판", "사진", "채팅", "멤버"}) {
			assertTrue(tab, screen.contains(tab));
		}
		ViewPager pager = (ViewPager) group.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		View search = group.findViewById(R.id.btn_title_right_search);
		View more = group.findViewById(R.id.btn_title_right_more);
		// the title buttons follow the page
		pager.setCurrentItem(2);
		// Page 2 hides search, page 3 shows the more button, and page 1 shows search and hides
		// more. Start.idle lets the page-change callbacks run before each check.
		Start.idle();
		assertEquals(View.GONE, search.getVisibility());
		pager.setCurrentItem(3);
		Start.idle();
		assertEquals(View.VISIBLE, more.getVisibility());
		pager.setCurrentItem(1);
		Start.idle();
		assertEquals(View.VISIBLE, search.getVisibility());
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void notificationRoutesOpenTheirTabAlsoWhenAlreadyOnTop() {
		GroupActivity first = TestHost.openGroup(TestHost.login("kim", "1111"), "등산 동호회");
		// The finished first screen serves only as the Context for building the notification
		// intent.
		first.finish();
		GroupActivity.startFromNotificationToPost(first);
		Intent toPost = TestHost.nextStarted();
		// setup takes the activity through create, start and resume with the captured intent, so
		// the page is chosen at launch.
		ActivityController<GroupActivity> controller = Robolectric.buildActivity(GroupActivity.class, toPost).setup();
		Start.idle();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		assertEquals(GroupActivity.PAGE_GROUP_POST, pager.getCurrentItem());
		// on top already: the single-top intent comes through onNewIntent
		GroupActivity.startFromNotificationToAlert(controller.get());
		Intent toAlert = TestHost.nextStarted();
		assertTrue((toAlert.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		// newIntent delivers the second intent to the same instance, so the pager read earlier
		// must now be on the notice page.
		controller.newIntent(toAlert);
		Start.idle();
		assertEquals(GroupActivity.PAGE_GROUP_NOTICE, pager.getCurrentItem());
	}
}
