/*
 * Checks the member tab of a group screen. openMemberTab pages to the tab and waits for a known
 * member, and row finds a visible list row by the text of its member_name view. The tests use
 * these to tap a member, to start a private chat from a row's chat icon, and to filter the list
 * through the search box.
 */
package com.lorsatix.newcllay.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.data.InviteMember;
import com.lorsatix.newcllay.engine.TalkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FragmentGroupMemberTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** Group 10 from the main grid, then its member tab once it lists 이서연. */
	static ListView openMemberTab(GroupActivity group) {
		((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(GroupActivity.PAGE_GROUP_MEMBER);
		// The wait is on the screen text, so it returns only once the named member appears there.
		TestHost.waitFor("the member list", () -> Start.screenText(group).contains("이서연"));
		return (ListView) group.findViewById(R.id.list);
	}

	static View row(ListView list, String name) {
		// Only the list's current child views are searched, so a row scrolled out of view is not
		// found and gives an AssertionError. Rows without a member_name view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.member_name);
			if (text != null && text.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void memberTapShowsProfileAndChatIconStartsPrivateChat() {
		GroupActivity group = TestHost.openGroup(TestHost.login("kim", "1111"), "등산 동호회");
		ListView list = openMemberTab(group);
		assertTrue(Start.screenText(group).contains("박지훈"));
		View lee = row(list, "이서연");
		// Tapping a member is expected to show a ProfileDialog and to make that member the current
		// group member in TalkData, carrying group id 10.
		list.performItemClick(lee, list.getPositionForView(lee), 0);
		Start.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProfileDialog);
		assertEquals("이서연", TalkData.getInstance().getCurrentGroupMember().realName);
		assertEquals(10, TalkData.getInstance().getCurrentGroupMember().groupId);
		ShadowDialog.getLatestDialog().dismiss();

		row(list, "이서연").findViewById(R.id.btnChat).performClick();
		Intent chat = TestHost.nextStarted();
		assertEquals(ChattRoomActivity.class.getName(), chat.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<InviteMember> members = (ArrayList<InviteMember>) chat.getSerializableExtra(ChattRoomActivity.INTENT_EXTRA_KEY_INVITE_MEMBER);
		assertEquals("2", members.get(0).userId);
		assertEquals("1", members.get(1).userId);
		assertEquals(2, chat.getIntExtra(ChattRoomActivity.INTENT_EXTRA_KEY_MEMBER_COUNT, 0));
		assertEquals("이서연", chat.getStringExtra(ChattRoomActivity.INTENT_EXTRA_KEY_ROOM_REAL_NAME));
		assertEquals(20, chat.getIntExtra(ChattRoomActivity.INTENT_EXTRA_KEY_CHATT_TYPE, 0));
	}

	@Test
	public void searchFiltersByNameAndClearShowsAll() {
		GroupActivity group = TestHost.openGroup(TestHost.login("kim", "1111"), "등산 동호회");
		openMemberTab(group);
		EditText search = (EditText) group.findViewById(R.id.search_eidt_text);
		// A search for part of a name keeps only the matching rows; the clear button then brings
		// the full list back.
		search.setText("지훈");
		Start.idle();
		String shown = Start.screenText(group);
		assertTrue(shown.contains("박지훈"));
		assertTrue(!shown.contains("이서연"));
		group.findViewById(R.id.search_clear_button).performClick();
		Start.idle();
		assertTrue(Start.screenText(group).contains("이서연"));
	}
}
