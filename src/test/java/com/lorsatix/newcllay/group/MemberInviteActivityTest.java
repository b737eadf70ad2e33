/*
 * Opens a group as the logged-in user, goes to the member tab and starts the invite screen from
 * its list button. It checks that the invite screen lists the other members but not the user, that
 * the count label follows the picks, and that sending with nobody picked starts nothing. Sending
 * two picks must start one chat room whose member list holds the two picks plus the user, with the
 * user appended last.
 */
package com.lorsatix.newcllay.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.data.InviteMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MemberInviteActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void pickedMembersAreInvitedIntoOneChatRoom() {
		GroupActivity group = TestHost.openGroup(TestHost.login("kim", "1111"), "등산 동호회");
		FragmentGroupMemberTest.openMemberTab(group);
		group.findViewById(R.id.listButton).performClick();
		Activity invite = Start.launch(TestHost.nextStarted());
		assertTrue(invite instanceof MemberInviteActivity);
		String shown = Start.screenText(invite);
		assertTrue(shown.contains("이서연"));
		// The logged-in user's own name is not offered for invitation.
		assertFalse(shown.contains("김민수"));
		TextView count = (TextView) invite.findViewById(R.id.InviteCnt);
		assertEquals("0명 초대하기", count.getText().toString());
		// nobody picked: nothing is sent
		invite.findViewById(R.id.InviteLayout).performClick();
		Start.idle();
		// A null next started activity shows that pressing invite with zero picks started no chat
		// room.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ListView list = (ListView) invite.findViewById(R.id.list);
		for (String name : new String[] {"이서연", "박지훈"}) {
			android.view.View row = FragmentGroupMemberTest.row(list, name);
			// Each row click toggles that member's pick, so the label moves from 0 to 2.
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		assertEquals("2명 초대하기", count.getText().toString());
		invite.findViewById(R.id.InviteLayout).performClick();
		Intent chat = TestHost.nextStarted();
		assertEquals(ChattRoomActivity.class.getName(), chat.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<InviteMember> members = (ArrayList<InviteMember>) chat.getSerializableExtra(ChattRoomActivity.INTENT_EXTRA_KEY_INVITE_MEMBER);
		// Three members are sent: the two picks, and then the inviting user with id "1" in the
		// last slot.
		assertEquals(3, members.size());
		assertEquals("1", members.get(2).userId);
		assertEquals(3, chat.getIntExtra(ChattRoomActivity.INTENT_EXTRA_KEY_MEMBER_COUNT, 0));
		assertEquals(30, chat.getIntExtra(ChattRoomActivity.INTENT_EXTRA_KEY_CHATT_TYPE, 0));
		// The room name joins the real names with commas in the same order, with the user's own
		// name last.
		assertEquals(members.get(0).realName + "," + members.get(1).realName + ",김민수",
				chat.getStringExtra(ChattRoomActivity.INTENT_EXTRA_KEY_ROOM_REAL_NAME));
		assertTrue(invite.isFinishing());
	}
}
