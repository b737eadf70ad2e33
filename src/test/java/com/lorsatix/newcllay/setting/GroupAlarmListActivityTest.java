/*
 * Tests the per-group alarm settings from end to end. The test opens settings, taps the group
 * alarm entry, clicks group 10 in the list and opens its detail screen from the started intent. It
 * then toggles three switches, pauses the screen, and checks the saved values in both the local DB
 * and the server record. Finally, resuming the list must show the new summary text, and a detail
 * screen for an unknown group must close at once.
 */
package com.lorsatix.newcllay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.sql.TTTalkContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GroupAlarmListActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void groupSwitchesAreListedAndSavedOnServerAndInTheDb() {
		// MainSettingActivityTest helpers open settings and tap the group alarm entry, returning
		// the controller of the list screen that it starts.
		ActivityController<? extends Activity> listC = MainSettingActivityTest.tap(MainSettingActivityTest.openSettings().get(), R.id.setting_group_alarm);
		Activity list = listC.get();
		TestHost.waitFor("the group list", () -> Start.screenText(list).contains("등산 동호회"));
		ListView lv = (ListView) list.findViewById(R.id.list);
		int pos = 0;
		while (((Group) lv.getAdapter().getItem(pos)).id != 10) pos++;
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		Intent intent = TestHost.nextStarted();
		// The detail intent must carry exactly this mode value.
		assertEquals(9646593, intent.getIntExtra("EXTRA_KEY_mode_on_start", 0));
		ActivityController<? extends Activity> detailC = MainSettingActivityTest.start(intent);
		Activity detail = detailC.get();

		detail.findViewById(R.id.group_alarm_new_writing_on).performClick();
		detail.findViewById(R.id.alarm_comment_join).performClick();
		detail.findViewById(R.id.alarm_chat_no_sound).performClick();
		// The test pauses the detail screen and then polls the DB until the switch values are
		// saved.
		detailC.pause();
		TestHost.waitFor("the switches in the DB", () -> {
			TTTalkContent.GroupAlarm a = TTTalkContent.TTTalkDataSet.getInstance().getGroupAlarm(10);
			// Stored codes expected after the three clicks: post 9, reply 2, chat 2.
			return a.mNewPostAlarm == 9 && a.mReplyAlarm == 2 && a.mChattAlarm == 2;
		});
		String server = MainSettingActivityTest.server("groups", 10);
		// The server's member entry for user 1 must hold the same codes, but as strings.
		assertEquals(server, true, server.contains("\"user_id\":1,\"is_leader\":1,\"is_open_birthday\":1,\"is_open_cellphone\":1,\"post\":\"9\",\"comment\":\"2\",\"chat\":\"2\""));

		// Pausing and resuming the list makes it show the group's updated summary.
		listC.pause().resume();
		TestHost.waitFor("the new row text", () -> Start.screenText(list).contains("내가 참여한 댓글, 채팅(무음)"));

		// A group that is neither cached nor stored (개발팀, which kim is not in) leaves nothing to show: the screen closes.
		intent.putExtra("extra_key_group_id", 30);
		// Group 30 is neither cached nor stored, so create alone leaves the activity finishing.
		assertTrue(Robolectric.buildActivity(GroupAlarmDetailActivity.class, intent).create().get().isFinishing());
	}
}
