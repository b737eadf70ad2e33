/*
 * Tests inviting members from a chat room. The invite helper opens the more menu, launches the
 * picker from the recorded intent, checks that an existing member is not offered, picks a user and
 * hands the picker's result to the room by hand. The test invites into a one-to-one room and sends
 * the first message of the resulting group room. It then invites again and waits for the peer to
 * receive the notice and for the room to show it with the larger count.
 */
package com.lorsatix.newcllay.chatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChattInviteMemberActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/**
	 * Inviting into a one-to-one room makes a group room of the three, created by the first message;
	 * inviting into that room adds the member and tells everyone in the room.
	 */
	@Test
	public void invitedMembersJoinAndTheRoomIsTold() throws Exception {
		// The wildcard subscription lets the peer see frames of the new group room, whose topic
		// the test does not know.
		ChatHost.Peer peer = new ChatHost.Peer("/room/#");
		ChattRoomActivity room = ChatHost.openRoom(ChatHost.loginConnected("kim", "1111"), ChatHost.ROOM).get();
		invite(room, "박지훈", "이서연");
		// The title count rises from the invite alone, before any message is sent.
		TestHost.waitFor("the group room title", () -> "그룹 채팅 (3)".equals(title(room)));

		((TextView) room.findViewById(R.id.chatt_zone_et_message)).setText("셋이 얘기해요");
		room.findViewById(R.id.chatt_zone_btn_send).performClick();
		ChatHost.waitFor("the first message of the new room", () -> peer.got("셋이 얘기해요"));

		invite(room, "최유진", "박지훈");
		ChatHost.waitFor("the invite notice", () -> peer.got("최유진"));
		ChatHost.rowWithText(room, "김민수님이 최유진님을 초대했습니다.");
		assertEquals("그룹 채팅 (4)", title(room));
		peer.close();
	}

	/** More menu, invite, the picker lists only users not in the room; picks one and hands the choice back to the room. */
	private static void invite(ChattRoomActivity room, String name, String member) {
		room.findViewById(R.id.btn_title_right_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chatt_zone_dialog_add_member).performClick();
		ShadowActivity.IntentForResult started = ChatHost.nextForResult(room);
		// Robolectric only records the start, so the picker is launched here from its intent.
		Activity picker = Start.launch(started.intent);
		ListView list = (ListView) picker.findViewById(R.id.chatt_zone_lv_memberlist);
		ChatHost.waitFor("the users to invite", () -> ChatHost.shows(list, name));
		// A user already in the room must not be offered.
		assertFalse(ChatHost.shows(list, member));
		// Clicks each on-screen row that shows the name, selecting it.
		for (int i = 0; i < list.getChildCount(); i++)
			if (ChatHost.shows(list.getChildAt(i), name)) list.getChildAt(i).performClick();
		picker.findViewById(R.id.chatt_invite_member_btn_add).performClick();
		assertTrue(picker.isFinishing());
		// Robolectric does not pass results between activities, so the picker's result code and
		// intent are delivered to the room by hand.
		shadowOf(room).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static String title(Activity room) {
		return ((TextView) room.findViewById(R.id.text_title_name)).getText().toString();
	}
}
