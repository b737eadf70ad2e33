/*
 * Checks the long-press menu on a received message. A peer publishes a chat frame into the open
 * room, and the copy choice must place the message text on the clipboard. A second long press with
 * delete must remove the message from the store and from the screen.
 */
package com.lorsatix.newcllay.chatt;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChattDialogTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** A long press on a received message copies it to the clipboard, or deletes it from the room and the store. */
	@Test
	public void longPressCopiesOrDeletesOneMessage() throws Exception {
		ChatHost.Peer peer = new ChatHost.Peer(ChatHost.ROOM);
		ChattRoomActivity room = ChatHost.openRoom(ChatHost.loginConnected("kim", "1111"), ChatHost.ROOM).get();
		// Published after the room is open, so the message arrives while the room is on screen.
		peer.publishChat(ChatHost.ROOM, 2, 20, "2_copy1", 1, "내일 10시에 만나요");

		ChatHost.rowWithText(room, "내일 10시에 만나요").findViewById(R.id.message_list_tv_to_msg).performLongClick();
		// The latest dialog is the menu opened by the long press just above.
		ShadowDialog.getLatestDialog().findViewById(R.id.chatt_dialog_copy).performClick();
		ClipboardManager clip = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("내일 10시에 만나요", clip.getPrimaryClip().getItemAt(0).getText().toString());

		ChatHost.rowWithText(room, "내일 10시에 만나요").findViewById(R.id.message_list_tv_to_msg).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chatt_dialog_delete).performClick();
		// Both conditions are needed: the stored row being gone does not show that the list on
		// screen was refreshed.
		ChatHost.waitFor("the message to go", () -> ChatHost.stored("2_copy1") == null && !ChatHost.shows(room.getWindow().getDecorView(), "내일 10시에"));
		peer.close();
	}
}
