/*
 * Robolectric tests of the chat room list page, shown as pager item 3 of MainActivity. Each test
 * logs in through ChatHost and drives the screen with clicks or with MQTT frames published from a
 * peer client. Because the loading and saving happen asynchronously, each test polls with waitFor
 * until the rows show the expected stored state. The row, find and text helpers scan the
 * ListView's attached children by the text they show.
 */
package com.lorsatix.newcllay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.chatt.ChattInviteMemberActivity;
import com.lorsatix.newcllay.chatt.ChatHost;
import com.lorsatix.newcllay.sql.TTTalkContent;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentChattRoomListTest {

	@Before
	public void setUp() {
		// Runs before every test, so each one starts from TestHost's reset state rather than from
		// whatever the previous test left, including the intents that nextStarted returns.
		TestHost.reset();
	}

	/** The chat page lists the user's rooms from the server with the last message and unread count from the DB; a new message updates its row. */
	@Test
	public void listsRoomsWithLastMessageAndUnreadCount() throws Exception {
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		MqttAsyncClient lee = ChatHost.peer("peer-lee");
		ChatHost.publish(lee, ChatHost.ROOM, ChatHost.chatFrame(2, 20, "2_1", 1, "이서연", "안녕하세요"));
		// Waiting on the DB's unread map rather than on the UI makes sure the message is stored
		// before the chat page is opened.
		ChatHost.waitFor("the message stored", () -> TalkDataSet().getUnreadChattCount().containsKey(ChatHost.ROOM));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		// Rows exist only once the list has children; polling for the peer's row shows that the
		// server's room list has loaded.
		ChatHost.waitFor("the room list", () -> row(main, "이서연") != null);
		assertEquals("등산 동호회", text(row(main, "등산 동호회"), R.id.room_list_room_name));
		assertEquals("독서 모임", text(row(main, "독서 모임"), R.id.room_list_room_name));
		assertEquals("안녕하세요", text(row(main, "이서연"), R.id.room_list_body));
		// The single published frame gives an unread count of 1, and text() returns null for a
		// hidden view, so this also checks that the count is visible.
		assertEquals("1", text(row(main, "이서연"), R.id.room_list_new_count));

		ChatHost.publish(lee, ChatHost.ROOM, ChatHost.chatFrame(2, 20, "2_2", 1, "이서연", "또 왔어요"));
		// A second frame with a new message id must update the body and raise the count to 2 on
		// the row already shown, without reopening the page.
		ChatHost.waitFor("the row updated", () -> "또 왔어요".equals(text(row(main, "이서연"), R.id.room_list_body))
				&& "2".equals(text(row(main, "이서연"), R.id.room_list_new_count)));
		lee.disconnect();
	}

	/** New chat, pick a member, the first message creates the room on the server; it then shows in the list. */
	@Test
	public void newChatWithAPickedMemberCreatesTheRoom() {
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		ChatHost.waitFor("the room list", () -> row(main, "이서연") != null);

		main.findViewById(R.id.room_list_txt_add_chat).performClick();
		// The add-chat click starts the invite picker; the test launches that intent itself and
		// later returns its result to main with receiveResult, completing the pick by hand.
		Intent pick = TestHost.nextStarted();
		Activity invite = Start.launch(pick);
		ListView members = invite.findViewById(R.id.chatt_zone_lv_memberlist);
		ChatHost.waitFor("the member list", () -> find(members, "박지훈") != null);
		find(members, "박지훈").performClick();
		invite.findViewById(ChattInviteMemberActivity.FIND_VIEW_ID_ADD_BTN).performClick();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(invite).getResultIntent());

		// After the pick, main starts the chat room screen, which is taken from the next started
		// intent.
		Activity room = Start.launch(TestHost.nextStarted());
		((TextView) room.findViewById(R.id.chatt_zone_et_message)).setText("처음 인사");
		room.findViewById(R.id.chatt_zone_btn_send).performClick();
		// The room is created on the server by this first message, so the test waits until
		// ChatHost reports it as sent.
		ChatHost.waitFor("the message sent", () -> ChatHost.sent("처음 인사"));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		// After paging away and back, the new room must appear with the first message as its body.
		ChatHost.waitFor("the new room in the list", () -> row(main, "박지훈") != null
				&& "처음 인사".equals(text(row(main, "박지훈"), R.id.room_list_body)));
	}

	/** A long press leaves a private room: its row goes, and the list's rows change only on the UI thread, with the list told. */
	@Test
	public void leavingARoomTakesItsRowOff() throws Exception {
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		ChatHost.waitFor("the room list", () -> row(main, "이서연") != null);
		ListView list = main.findViewById(R.id.room_list_list);
		// The row count before leaving, plus the row's child index, which is passed to the
		// long-click listener as both position and id.
		int rows = list.getAdapter().getCount(), at = list.indexOfChild(row(main, "이서연"));
		// The clean-up's background part is held, then run on a thread of its own while the UI thread waits.
		List<Runnable> background = new ArrayList<>();
		// AsyncTask background work is captured in the list instead of being run, so the test
		// decides when and where it runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		list.getOnItemLongClickListener().onItemLongClick(list, row(main, "이서연"), at, at);
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_ok).performClick();
		ChatHost.waitFor("the clean-up started", () -> !background.isEmpty());
		// The captured part runs on its own thread and is joined, so it finishes off the UI
		// thread.
		Thread worker = new Thread(background.get(0));
		worker.start();
		worker.join();
		// Even after the background part finishes, the count has not changed: rows change only
		// when the UI thread runs the posted update.
		assertEquals(rows, list.getAdapter().getCount());
		// Once the main looper runs, the row is gone and the count has dropped by exactly one.
		ChatHost.waitFor("the row gone", () -> row(main, "이서연") == null && list.getAdapter().getCount() == rows - 1);
	}

	private static TTTalkContent.TTTalkDataSet TalkDataSet() {
		return TTTalkContent.TTTalkDataSet.getInstance();
	}

	/** The row of the chat list showing that room name, or null. */
	static View row(Activity main, String name) {
		ListView list = main.findViewById(R.id.room_list_list);
		// Only attached children are scanned, so a row scrolled out of view is reported as null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.room_list_room_name))) return list.getChildAt(i);
		}
		return null;
	}

	static View find(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.chattt_zone_member_name))) return list.getChildAt(i);
		}
		return null;
	}

	static String text(View row, int id) {
		TextView v = row == null ? null : row.findViewById(id);
		// Returns null for a missing row, a missing view, or a view that is not VISIBLE, so a
		// hidden view and an absent one compare alike.
		return v == null || v.getVisibility() != View.VISIBLE ? null : v.getText().toString();
	}
}
