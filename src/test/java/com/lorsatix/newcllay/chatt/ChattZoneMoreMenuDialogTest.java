/*
 * Tests the room's more menu. One case opens a group room, picks the member list and checks the
 * names the started screen shows. The other has a peer publish an entry notice and checks that the
 * room shows it. It then leaves the room through the confirm popup and waits for the exit notice
 * to reach the peer, the room to finish and its stored messages to be cleared.
 */
package com.lorsatix.newcllay.chatt;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.sql.TTTalkContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChattZoneMoreMenuDialogTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** The more menu of a group room lists the room's members from the server. */
	@Test
	public void memberListShowsTheRoomsMembers() {
		ChattRoomActivity room = ChatHost.openRoom(ChatHost.loginConnected("kim", "1111"), "/chat/10").get();
		room.findViewById(R.id.btn_title_right_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chatt_zone_dialog_see_member).performClick();
		// The member screen is built from the intent the menu click recorded.
		Activity members = Start.launch(TestHost.nextStarted());
		// Waits for one name, since the list fills from the server later, then reads all screen
		// text once.
		ChatHost.waitFor("the members", () -> ChatHost.shows(members.getWindow().getDecorView(), "박지훈"));
		String text = Start.screenText(members);
		assertTrue(text, text.contains("김민수") && text.contains("이서연"));
	}

	/** Another member's entry shows in the room; leaving tells the others, leaves the room on the server and clears it here. */
	@Test
	public void joinNoticeShowsAndLeavingTellsTheOthers() throws Exception {
		ChatHost.Peer peer = new ChatHost.Peer(ChatHost.ROOM);
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		ChattRoomActivity room = ChatHost.openRoom(main, ChatHost.ROOM).get();
		// A notice frame with noticeType 1 and a sender name, which the room should show as an
		// entry line.
		peer.publishNotice(ChatHost.ROOM, 2, "{\"noticeType\":1,\"senderName\":\"이서연\"}");
		ChatHost.rowWithText(room, "이서연님이 들어왔습니다.");

		room.findViewById(R.id.btn_title_right_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chatt_zone_dialog_exit_room).performClick();
		// Lets the confirm popup appear before it is fetched as the latest dialog.
		Start.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_ok).performClick();
		// noticeType 2 is what the peer must receive when this user leaves.
		ChatHost.waitFor("the exit notice for the others", () -> peer.got("\"noticeType\":2"));
		ChatHost.waitFor("the room to close", room::isFinishing);
		ChatHost.waitFor("the room's messages to be cleared", () -> TTTalkContent.TTTalkDataSet.getInstance().loadChattMessages(ChatHost.ROOM, null).isEmpty());
		peer.close();
	}
}
