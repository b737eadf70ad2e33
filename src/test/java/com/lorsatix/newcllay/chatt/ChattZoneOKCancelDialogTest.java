package com.lorsatix.newcllay.chatt;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChattZoneOKCancelDialogTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** A message left unsent shows the fail button; resend publishes it under the sender's name (one-to-one room), delete drops it. */
	@Test
	public void failedMessageIsResentOrDeleted() throws Exception {
		ChatHost.Peer peer = new ChatHost.Peer(ChatHost.ROOM);
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		TTTalkContent.ChattText resend = unsent(main, "다시 보내요");
		ChattRoomActivity room = ChatHost.openRoom(main, ChatHost.ROOM).get();

		View row = ChatHost.rowWithText(room, "다시 보내요");
		row.findViewById(R.id.message_list_btn_from_fail_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		ChatHost.waitFor("the resent message", () -> peer.got("\u0004김민수\u0003다시 보내요"));
		ChatHost.waitFor("the message to be sent", () -> ChatHost.stored(resend.mMessageId).mMessageState == 1);

		TTTalkContent.ChattText drop = unsent(main, "지울 글");
		room.findViewById(R.id.btn_title_left_home).performClick();
		room = ChatHost.openRoom(main, ChatHost.ROOM).get();
		ChatHost.rowWithText(room, "지울 글").findViewById(R.id.message_list_btn_from_fail_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		ChatHost.waitFor("the row to go", () -> ChatHost.stored(drop.mMessageId) == null);
		assertFalse(Start.screenText(room).contains("지울 글"));
		peer.close();
	}

	/** A message stored in state 0 whose send never finished (the app stopped meanwhile). */
	private static TTTalkContent.ChattText unsent(MainActivity main, String text) {
		TTTalkContent.ChattText c = new TTTalkContent.ChattText();
		c.mTopic = ChatHost.ROOM;
		c.mContentType = 1;
		c.mMessageType = 2;
		c.mMessageId = Util.generateMsgId("1");
		c.mSenderId = "1";
		c.mTimeStamp = System.currentTimeMillis();
		c.mIsReadMessage = true;
		c.setContent(text);
		c.save(main);
		return c;
	}
}
