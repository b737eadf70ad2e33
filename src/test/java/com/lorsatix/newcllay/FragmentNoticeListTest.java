/*
 * Robolectric test of the notice list. It opens the list from the title bar, waits for its two
 * notices and taps the first. It then checks that the detail activity gets that notice's push id
 * and a move-last extra of 0.
 */
package com.lorsatix.newcllay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.lorsatix.newcllay.data.Notice;
import com.lorsatix.newcllay.notice.NoticeDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentNoticeListTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void noticeTabLoadsTheListAndATapOpensTheNotice() {
		MainActivity main = TestHost.login("kim", "1111");
		main.findViewById(R.id.btn_title_right_notice).performClick();
		ListView list = (ListView) main.findViewById(R.id.notice_list);
		TestHost.waitFor("the notices", () -> list.getChildCount() == 2);
		// The adapter must also hold exactly two items, not only the laid-out rows.
		TestHost.waitFor("no second copy of page 1", () -> list.getAdapter().getCount() == 2);

		Notice first = (Notice) list.getAdapter().getItem(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = TestHost.nextStarted();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(402, first.pushId);
		assertEquals(402, detail.getIntExtra(NoticeDetailActivity.EXTRA_KEY_PUSH_ID, 0));
		// Default -1 tells a missing extra apart from an explicit 0.
		assertEquals(0, detail.getIntExtra(NoticeDetailActivity.EXTRA_KEY_MOVE_LAST, -1));
	}
}
