package com.lorsatix.newcllay.mqtt.chat;

import static com.lorsatix.newcllay.chatt.ChatHost.ROOM;
import static com.lorsatix.newcllay.chatt.ChatHost.chatFrame;
import static com.lorsatix.newcllay.chatt.ChatHost.openRoom;
import static com.lorsatix.newcllay.chatt.ChatHost.peer;
import static com.lorsatix.newcllay.chatt.ChatHost.publish;
import static com.lorsatix.newcllay.chatt.ChatHost.runServices;
import static com.lorsatix.newcllay.chatt.ChatHost.sent;
import static com.lorsatix.newcllay.chatt.ChatHost.shown;
import static com.lorsatix.newcllay.chatt.ChatHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.chatt.ChatHost;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.chatt.ChattZoneOKCancelDialog;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.mqtt.chat.service.MQTTNServiceWatcher;
import com.lorsatix.newcllay.net.ApiGetChattDeleteMember;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.setting.MainSettingActivity;
import com.lorsatix.newcllay.setting.MainSettingActivityTest;
import com.lorsatix.newcllay.setting.MainSettingNotDisturb;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.sql.TTTalkContent.TTTalkDataSet;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MQTTNControllerTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** The main screen starts the watcher, which connects with the login's client id; after a drop the watchdog alarm brings it back. */
	@Test
	public void connectsAfterLoginAndReconnectsAfterADrop() throws Exception {
		ChatHost.loginConnected("kim", "1111");
		MQTTNController controller = MQTTNController.getInstance(app());

		MqttAsyncClient other = peer(AppData.getMqttClientId(app()));
		waitFor("the drop", () -> !controller.isConnected());
		other.disconnect().waitForCompletion();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		waitFor("the retry alarm", () -> {
			runServices();
			return shadowOf(alarms).peekNextScheduledAlarm() != null;
		});
		Intent retry = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MQTTNServiceWatcher.ACTION_START, retry.getAction());
		app().startService(retry);
		runServices();
		waitFor("the reconnect", controller::isConnected);
	}

	/** After a boot the watcher starts only for a logged-in user. */
	@Test
	public void bootStartsTheWatcherOnlyWhenLoggedIn() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Start.idle();
		assertNull(shadowOf(app()).getNextStartedService());

		AppData.setAccessKey(app(), "key");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Start.idle();
		assertEquals(MQTTNServiceWatcher.ACTION_START, shadowOf(app()).getNextStartedService().getAction());
	}


	/** A private room opened from the chat list shows the stored messages, older pages too, and sends one read receipt for the unread ones. */
	@Test
	public void openedRoomShowsStoredMessagesAndMarksThemRead() throws Exception {
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		ChatHost.Peer lee = new ChatHost.Peer(ROOM);
		for (int i = 1; i <= 105; i++) publish(lee.client, ROOM, chatFrame(2, 20, "2_" + i, 1, "이서연", "글 " + i));
		// the arrivals handed on before the room loads them, or a late one shows twice
		int[] handedOn = {0};
		MQTTNController.getInstance(main).addMessageListener((MQTTNController.OnMessageListener) Proxy.newProxyInstance(
				MQTTNController.class.getClassLoader(), new Class<?>[]{MQTTNController.OnMessageListener.class}, (proxy, method, args) -> {
					if (method.getName().equals("OnChatMessagesArrived")) handedOn[0] += ((Object[]) args[0]).length;
					return null;
				}));
		waitFor("the messages stored and handed on", () -> handedOn[0] == 105);
		assertEquals(105, TTTalkDataSet.getInstance().getChattCount(ROOM));

		ChattRoomActivity room = openRoom(main, ROOM).get();
		ListView list = room.findViewById(R.id.chatt_zone_lv_messagelist);
		waitFor("all pages in the room", () -> list.getAdapter().getCount() == 105);
		waitFor("the read receipt", () -> lee.receipt(1) != null);
		assertTrue(lee.receipt(1).contains("2_1") && lee.receipt(1).contains("2_105"));
		waitFor("the messages marked read", () -> TTTalkDataSet.getInstance().getUnReadMessageIds(ROOM).isEmpty());
		lee.close();
	}

	/** A text is published (03 §2.4.1), comes back, is stored and shown as sent; the other's receipt shows its read count, and who read it. */
	@Test
	public void sentTextIsPublishedShownAsSentAndCountsItsReaders() throws Exception {
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		ChatHost.Peer lee = new ChatHost.Peer(ROOM);
		ChattRoomActivity room = openRoom(main, ROOM).get();
		((TextView) room.findViewById(R.id.chatt_zone_et_message)).setText("점심 먹었어요?");
		room.findViewById(R.id.chatt_zone_btn_send).performClick();

		waitFor("the frame at the peer", () -> lee.chat("점심 먹었어요?") != null);
		ByteBuffer frame = ByteBuffer.wrap(lee.chat("점심 먹었어요?"));
		assertEquals(0x02, frame.get());
		assertEquals(0x21, frame.get());
		frame.getLong();
		assertEquals(1, frame.getInt());
		assertEquals(20, frame.getShort());
		String rest = new String(frame.array(), 16, frame.remaining(), StandardCharsets.UTF_8);
		String msgId = rest.substring(0, rest.indexOf('\u0004'));
		assertEquals(msgId + "\u0004김민수\u0003점심 먹었어요?", rest);
		waitFor("shown as sent", () -> sent("점심 먹었어요?") && shown(room, R.id.message_list_layout_from_msg_state) != null);

		publish(lee.client, ROOM, receiptFrame(2, msgId));
		waitFor("the read count", () -> shown(room, R.id.message_list_tv_from_read_msg) != null
				&& ((TextView) shown(room, R.id.message_list_tv_from_read_msg)).getText().toString().contains("1"));
		shown(room, R.id.message_list_tv_from_read_msg).performClick();
		Activity readers = Start.launch(TestHost.nextStarted());
		waitFor("who read", () -> Start.screenText(readers).contains("이서연"));
		lee.close();
	}

	/** Another member's message is stored and shown in the open room (read at once, no notification); with the room closed it is counted unread and notified, and not at all with the alarm off. */
	@Test
	public void receivedMessageIsShownOrNotifiedAsTheSettingsSay() throws Exception {
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		ChatHost.Peer lee = new ChatHost.Peer(ROOM);
		ActivityController<ChattRoomActivity> opened = openRoom(main, ROOM);
		ChattRoomActivity room = opened.get();
		publish(lee.client, ROOM, chatFrame(2, 20, "2_10", 1, "이서연", "방에 있나요"));
		waitFor("the message in the room", () -> Start.screenText(room).contains("방에 있나요"));
		waitFor("its read receipt", () -> lee.receipt(1) != null && lee.receipt(1).contains("2_10"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		// ten sent back to back all reach the open room
		for (int i = 0; i < 10; i++) publish(lee.client, ROOM, chatFrame(2, 20, "2_2" + i, 1, "이서연", "연달아 " + i));
		ListView list = room.findViewById(R.id.chatt_zone_lv_messagelist);
		waitFor("the burst in the room", () -> list.getAdapter().getCount() == 11);
		waitFor("the burst read", () -> TTTalkDataSet.getInstance().getUnReadMessageIds(ROOM).isEmpty());

		opened.pause().stop().destroy();
		publish(lee.client, ROOM, chatFrame(2, 20, "2_11", 1, "이서연", "어디 갔어요"));
		waitFor("the notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("이서연", shadowOf(n).getContentTitle().toString());
		assertEquals("어디 갔어요", shadowOf(n).getContentText().toString());
		assertEquals(Integer.valueOf(1), TalkData.getInstance().getChattUnread().get(ROOM));
		assertNotNull(n.sound);

		// do not disturb, now, on the settings screen: notified without a sound; turned off again: with one
		main.findViewById(R.id.btn_title_left_menu).performClick();
		MainSettingActivityTest.start(TestHost.nextStarted(MainSettingActivity.class)).get().findViewById(R.id.setting_not_disturb).performClick();
		Activity notDisturb = MainSettingActivityTest.start(TestHost.nextStarted(MainSettingNotDisturb.class)).get();
		notDisturb.findViewById(R.id.setting_not_disturb_now).performClick();
		assertNull(notifiedSound(nm, lee, "2_13", "조용히"));
		notDisturb.findViewById(R.id.setting_not_disturb_now).performClick();
		assertNotNull(notifiedSound(nm, lee, "2_14", "다시 소리"));
		// a repeat window over midnight (a minute ago until two minutes ago) holds now: silent; one that does not hold now sounds
		long now = System.currentTimeMillis();
		AppData.setNotDisturbRepeat(app(), true);
		AppData.setNotDisturbRepeatStart(app(), now - 60000L);
		AppData.setNotDisturbRepeatEnd(app(), now - 120000L);
		assertNull(notifiedSound(nm, lee, "2_15", "밤사이"));
		AppData.setNotDisturbRepeatStart(app(), now + 3600000L);
		AppData.setNotDisturbRepeatEnd(app(), now - 3600000L);
		assertNotNull(notifiedSound(nm, lee, "2_16", "낮에"));

		nm.cancelAll();
		AppData.setAlarm(app(), false);
		publish(lee.client, ROOM, chatFrame(2, 20, "2_12", 1, "이서연", "알림 꺼짐"));
		waitFor("the message stored", () -> TTTalkDataSet.getInstance().getUnReadMessageIds(ROOM).size() == 6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(0, shadowOf(nm).size());
		lee.close();
	}

	private static Uri notifiedSound(NotificationManager nm, ChatHost.Peer lee, String messageId, String text) throws Exception {
		nm.cancelAll();
		publish(lee.client, ROOM, chatFrame(2, 20, messageId, 1, "이서연", text));
		waitFor("the notification of " + text, () -> shadowOf(nm).size() == 1);
		return shadowOf(nm).getAllNotifications().get(0).sound;
	}

	/** A push frame of the server (type 6) on the group topic notifies and counts the new post on the group's badge. */
	@Test
	public void pushFrameNotifiesAndCountsTheNewPost() throws Exception {
		ChatHost.loginConnected("kim", "1111");
		MqttAsyncClient server = peer("server" + System.nanoTime());
		int before = TalkData.getInstance().getPosttUnread("10");
		publish(server, "/chat/10", pushFrame(2, "title=등산 동호회&push_message=새 글이 등록되었습니다.&service_type=10&parent_id=101", "주말 산행"));

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("등산 동호회", shadowOf(n).getContentTitle().toString());
		assertEquals("새 글이 등록되었습니다. \"주말 산행\"", shadowOf(n).getContentText().toString());
		assertEquals(before + 1, TalkData.getInstance().getPosttUnread("10"));
		server.disconnect();
	}

	/** A batch (type 7) stores each child with its own length and type, counts a reader once, notifies its push; a purge (type 8) deletes older chats. */
	@Test
	public void batchStoresItsChildrenAndPurgeDeletesOlderChats() throws Exception {
		ChatHost.loginConnected("kim", "1111");
		MqttAsyncClient server = peer("server" + System.nanoTime());
		String photo = "{\"remote_thumb_url\":\"/t.jpg\",\"remote_path_url\":\"/p.jpg\",\"file_name\":\"p.jpg\",\"width\":10,\"height\":10}";
		publish(server, "/chat/10", batch(chatFrame(2, 10, "2_77", 2, "등산 동호회", photo), receiptFrame(3, "2_77"), receiptFrame(3, "2_77"),
				pushFrame(3, "title=%EB%93%B1%EC%82%B0&push_message=%EC%83%88+%EC%95%8C%EB%A6%BC&service_type=20&parent_id=102", "모임 공지")));

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the batch push notified", () -> shadowOf(nm).size() == 1);
		assertEquals("새 알림 \"모임 공지\"", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		try (Cursor c = app().getContentResolver().query(TTTalkContent.Chatt.CONTENT_URI, null,
				"SELECT content_type, count FROM TTT_CHATT WHERE msg_id='2_77'", null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(2, c.getInt(0));
			assertEquals(1, c.getInt(1));
		}

		publish(server, "/chat/10", ByteBuffer.allocate(10).put((byte) 0x02).put((byte) 0x80).putLong(System.currentTimeMillis() + 1000).array());
		waitFor("the purge", () -> TTTalkDataSet.getInstance().getChattCount("/chat/10") == 0);
		server.disconnect();
	}


	/** A send the broker refuses (the user left the room elsewhere) drops the connection; the message shows as failed with retry/delete. */
	@Test
	public void refusedSendShowsAsFailedWithRetryAndDelete() {
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		ChattRoomActivity room = openRoom(main, ROOM).get();
		boolean[] left = {false};
		ApiGetChattDeleteMember leave = new ApiGetChattDeleteMember(app());
		Map<String, String> request = new HashMap<>();
		request.put("user_id", "1");
		request.put("chatt_room_id", ROOM);
		leave.setRequest(request);
		leave.setCallback(new IServerResponseCallback() {
			@Override
			public void onRequestSucceed(ServerTask parser, ServerResult result) {
				left[0] = true;
			}

			@Override
			public void onRequestFailed(ServerTask parser, ServerResult result) {
			}
		});
		TalkData.runOnForegroundThread(leave);
		waitFor("left on the server", () -> left[0]);

		((TextView) room.findViewById(R.id.chatt_zone_et_message)).setText("안 가요");
		room.findViewById(R.id.chatt_zone_btn_send).performClick();
		waitFor("the failed message", () -> shown(room, R.id.message_list_btn_from_fail_send) != null);
		shown(room, R.id.message_list_btn_from_fail_send).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ChattZoneOKCancelDialog);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A push of the server, as 03 §2.4.6 has it. */
	private static byte[] pushFrame(int author, String subject, String message) {
		byte[] sub = subject.getBytes(StandardCharsets.UTF_8), msg = message.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(15 + sub.length + msg.length).put((byte) 0x02).put((byte) 0x61).putLong(System.currentTimeMillis())
				.putInt(author).put(sub).put((byte) 0x03).put(msg).array();
	}

	/** A batch of frames, as 03 §2.4.7 has it: 0x07, then each child after its 2-byte length. */
	private static byte[] batch(byte[]... children) {
		int size = 1;
		for (byte[] c : children) size += 2 + c.length;
		ByteBuffer b = ByteBuffer.allocate(size).put((byte) 0x07);
		for (byte[] c : children) b.putShort((short) c.length).put(c);
		return b.array();
	}

	/** A read receipt of a member, as 03 §2.4.4 has it. */
	private static byte[] receiptFrame(int reader, String ids) {
		byte[] b = ids.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(7 + b.length).put((byte) 0x02).put((byte) 0x50).putInt(reader).put(b).put((byte) 0x03).array();
	}
}
