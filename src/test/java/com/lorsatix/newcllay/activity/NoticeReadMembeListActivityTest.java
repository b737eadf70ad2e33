/*
 * Tests the list of who read a notice: a tap on the notice's read count opens the list, which
 * loads the readers from the server. Without a message id the list closes at once, and an unknown
 * id shows the server's message with an empty list.
 */
package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.notice.NoticeDetailActivity;
import com.lorsatix.newcllay.notice.NoticeDetailActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeReadMembeListActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/**
	 * Joins each member as realName/depature, space-separated, in adapter order, so one string
	 * compares the whole list.
	 */
	private static String names(ListAdapter adapter) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			ChattMember m = (ChattMember) adapter.getItem(i);
			out.append(m.realName).append('/').append(m.depature).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void readCountOfTheNoticeListsWhoReadIt() {
		// The author had read notice 401; kim reads it now.
		NoticeDetailActivity detail = NoticeDetailActivityTest.openNotice401("kim", "1111");
		// The count shows 2 readers: the author and the user now reading.
		assertTrue(Start.screenText(detail).contains(detail.getString(R.string.group_read_count_text, 2)));
		detail.findViewById(R.id.group_post_detail_read_count).performClick();
		NoticeReadMembeListActivity list = (NoticeReadMembeListActivity) Start.launch(TestHost.nextStarted());
		ListView members = (ListView) list.findViewById(R.id.chatt_zone_lv_memberlist);
		// Readers arrive from the server, so the count is waited for.
		TestHost.waitFor("the readers", () -> members.getAdapter().getCount() == 2);
		assertEquals("김민수/영업팀 박지훈/개발팀", names(members.getAdapter()));
		assertTrue(Start.screenText(list).contains(list.getString(R.string.chatt_zone_see_read_member)));

		list.findViewById(R.id.btn_title_right).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void noMessageIdClosesAndAnUnknownNoticeShowsTheServersMessage() {
		TestHost.login("kim", "1111");
		// Built with no intent extras, the screen finishes during create.
		NoticeReadMembeListActivity none = Robolectric.buildActivity(NoticeReadMembeListActivity.class).create().get();
		assertTrue(none.isFinishing());

		// Any activity, even a finishing one, serves as the context that starts the list for
		// notice 999.
		NoticeReadMembeListActivity.startNoticeFromReadMember(none, "999");
		Intent started = TestHost.nextStarted();
		NoticeReadMembeListActivity list = (NoticeReadMembeListActivity) Start.launch(started);
		TestHost.waitFor("the server's message", () -> "없는 공지입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) list.findViewById(R.id.chatt_zone_lv_memberlist)).getAdapter().getCount());
	}
}
