/*
 * Shared helpers for the chat tests: log in, run the broker watcher service by hand, open a room
 * from the chat list, find rows on screen, and feed photos through the picker. They also read the
 * message store and act as other room members through plain Paho MQTT clients. waitFor advances
 * the paused main looper 300 ms per poll so delayed posts run. Frames share one byte layout: start
 * byte, type byte, then an 8-byte time and 4-byte sender id, so the chat, receipt and notice code
 * read fixed offsets.
 */
package com.lorsatix.newcllay.chatt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.data.ChattRoom;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController;
import com.lorsatix.newcllay.mqtt.chat.service.MQTTNServiceWatcher;
import com.lorsatix.newcllay.sql.TTTalkContent;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** The chat jobs' common start: a logged-in user connected to the stand-in broker, a room opened from the chat list, a peer. */
public final class ChatHost {

	/**
	 * Room topic used by openRoom callers, Peer and stored; stored reads messages only from this
	 * topic.
	 */
	public static final String ROOM = "/room/1/1700000000000";

	private ChatHost() {
	}

	/** Logs in from the start, runs the broker watcher the main screen starts and waits for the broker connection. */
	public static MainActivity loginConnected(String id, String password) {
		MainActivity main = TestHost.login(id, password);
		// Robolectric records service starts without running them, so without this call the broker
		// connection would never come up.
		runServices();
		waitFor("the broker connection", () -> MQTTNController.getInstance(main).isConnected());
		return main;
	}

	/** Runs the watcher for each of its starts the app asked for, as the system would. */
	public static void runServices() {
		Intent service;
		// Drains every recorded start, so a later call sees only starts requested since; starts of
		// other services are consumed without running.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (MQTTNServiceWatcher.class.getName().equals(service.getComponent().getClassName())) {
				// startCommand with flags 0 and start id 1, once per recorded start.
				Robolectric.buildService(MQTTNServiceWatcher.class, service).create().startCommand(0, 1);
			}
		}
	}

	/** Chat tab of the main screen, then a tap on the room's row; returns the room screen. */
	public static ActivityController<ChattRoomActivity> openRoom(MainActivity main, String topic) {
		// The chat tab is selected first; its list may fill later, hence the wait for the room's
		// row.
		main.findViewById(R.id.btn_title_right_chat).performClick();
		ListView list = (ListView) main.findViewById(R.id.room_list_list);
		// Holds the polled position so it can leave the lambda; stays -1 until the row appears.
		int[] at = {-1};
		TestHost.waitFor("the room in the chat list", () -> (at[0] = position(list, topic)) >= 0);
		// getChildAt counts the views on screen, which matches the adapter position only while the
		// list has not scrolled, as in a short list.
		list.performItemClick(list.getChildAt(at[0]), at[0], 0);
		// The click only records the intent; the room activity is built and set up here from it.
		ActivityController<ChattRoomActivity> room = Robolectric.buildActivity(ChattRoomActivity.class, TestHost.nextStarted()).setup();
		Start.idle();
		return room;
	}

	/** Like TestHost.waitFor, also running what the app posted with a delay (the main looper's clock is paused). */
	public static void waitFor(String what, BooleanSupplier condition) {
		TestHost.waitFor(what, () -> {
			// Each poll moves the paused main clock 300 ms before checking, so a wait of 5 polls
			// has advanced it 1.5 s and run anything posted within that delay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return condition.getAsBoolean();
		});
	}

	private static int position(ListView list, String topic) {
		// The adapter is checked every step because it is null before the list loads; then the
		// result is -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Matches the room id field against the topic; items that are not ChattRoom are
			// skipped.
			if (item instanceof ChattRoom && topic.equals(((ChattRoom) item).chatt_room_id)) return i;
		}
		return -1;
	}

	/** The first shown view with that id in the room's message list, or null. */
	public static View shown(Activity room, int id) {
		ListView list = (ListView) room.findViewById(R.id.chatt_zone_lv_messagelist);
		// Only rows currently laid out are searched, so a message scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		return null;
	}

	/** The on-screen row that shows this text (waits for it). */
	public static View rowWithText(Activity room, String text) {
		ListView list = (ListView) room.findViewById(R.id.chatt_zone_lv_messagelist);
		View[] found = new View[1];
		// Polls through waitFor so delayed posts run; found keeps the first matching row in list
		// order.
		waitFor("a row with " + text, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows(list.getChildAt(i), text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Whether a shown TextView under the view has this text. */
	public static boolean shows(View view, String text) {
		// A hidden view hides its whole subtree, so the search stops there.
		if (!view.isShown()) return false;
		// contains, not equals: searching for one word finds a row whose text is a full sentence
		// with that word.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** Waits for the next activity the screen starts for a result. */
	public static ShadowActivity.IntentForResult nextForResult(Activity activity) {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// Each poll consumes one recorded start; those with request code -1 are skipped, so the
		// first start with a real request code is returned.
		waitFor("an activity started for a result", () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && next[0].requestCode != -1);
		return next[0];
	}

	/** Attach panel, album, the picker answers with these new JPEG files (one clip item each). */
	public static void sendPhotos(Activity room, String... names) throws Exception {
		// The attach panel's album button starts the picker for a result, which nextForResult then
		// picks up.
		room.findViewById(R.id.chatt_zone_btn_more).performClick();
		room.findViewById(R.id.item_button_01).performClick();
		ShadowActivity.IntentForResult picker = nextForResult(room);
		ClipData clip = null;
		for (String name : names) {
			File photo = new File(room.getCacheDir(), name);
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// Each file is a real 40×30 JPEG at quality 90 in the cache directory, so the app
				// can decode what the URI points to.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			ClipData.Item item = new ClipData.Item(Uri.fromFile(photo));
			// The first item creates the clip with an image/jpeg type and later ones are appended,
			// so three names give three items; with no names the clip stays null.
			if (clip == null) clip = new ClipData("photos", new String[]{"image/jpeg"}, item);
			else clip.addItem(item);
		}
		Intent data = new Intent();
		data.setClipData(clip);
		// Delivers RESULT_OK and the clip to the room as the answer to the picker's request.
		shadowOf(room).receiveResult(picker.intent, Activity.RESULT_OK, data);
	}

	/** The stored message with this id, or null. */
	public static TTTalkContent.Chatt stored(String messageId) {
		// Scans all messages of ROOM, loaded with a null second argument, for the message id.
		for (TTTalkContent.Chatt c : TTTalkContent.TTTalkDataSet.getInstance().loadChattMessages(ROOM, null))
			if (messageId.equals(c.mMessageId)) return c;
		return null;
	}

	/** Whether a message with that text is stored as sent (state 1). */
	public static boolean sent(String text) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TTTalkContent.Chatt.CONTENT_URI, null,
				"SELECT _id FROM TTT_CHATT WHERE msg_state=1 AND content=?", new String[]{text}, null)) {
			// Any matching row counts; try-with-resources closes the cursor.
			return c.getCount() > 0;
		}
	}

	/** A plain MQTT client of the stand-in broker. */
	public static MqttAsyncClient peer(String clientId) throws Exception {
		MqttAsyncClient client = new MqttAsyncClient("tcp://service-host.example:1883", clientId, new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		// cleanSession false asks the broker to keep this client's session and subscriptions.
		options.setCleanSession(false);
		options.setMaxInflight(200); // a completed publish may still count as in flight for a moment
		// Blocks up to 10 seconds for the connection; Paho's waitForCompletion throws if the time
		// runs out.
		client.connect(options).waitForCompletion(10000);
		return client;
	}

	/** Publishes a frame as a member of the room would (QoS 1). */
	public static void publish(MqttAsyncClient peer, String topic, byte[] frame) throws Exception {
		// Not retained, and waits for the QoS 1 acknowledgement so the frame has reached the
		// broker before the test goes on.
		peer.publish(topic, frame, 1, false).waitForCompletion(10000);
	}

	/**
	 * Time of the last built chat frame, shared by every call in the JVM, so times keep rising
	 * across tests too.
	 */
	private static final AtomicLong LAST_TIME = new AtomicLong();

	/** A type-2 chat frame of another member (03 §2.4.1): 0x02, type|content, time, sender id, room type, message id, 0x04, title, 0x03, body. */
	public static byte[] chatFrame(int sender, int roomType, String msgId, int contentType, String title, String body) {
		byte[] id = msgId.getBytes(StandardCharsets.UTF_8), t = title.getBytes(StandardCharsets.UTF_8), b = body.getBytes(StandardCharsets.UTF_8);
		// each frame its own millisecond, as the server stamps them, so a burst has no two of the same time
		long time = LAST_TIME.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
		// The fixed part is 18 bytes: start 1, type 1, time 8, sender 4, room type 2, 0x04 and
		// 0x03 one each. Id "2_31", a 6-byte title and a 10-byte body give 18+4+6+10 = 38. The
		// type byte is 0x20 OR contentType, so content type 1 gives 0x21, the byte Peer.chat looks
		// for.
		return ByteBuffer.allocate(18 + id.length + t.length + b.length).put((byte) 0x02).put((byte) (0x20 | contentType)).putLong(time)
				.putInt(sender).putShort((short) roomType).put(id).put((byte) 0x04).put(t).put((byte) 0x03).put(b).array();
	}

	/** Another member: a plain client subscribed to the room, keeping what arrives, publishing frames. */
	public static final class Peer {
		public final MqttAsyncClient client;
		/**
		 * Payloads in arrival order; copy-on-write because the MQTT callback thread adds while the
		 * test thread reads.
		 */
		final List<byte[]> received = new CopyOnWriteArrayList<>();

		public Peer(String topic) throws Exception {
			// nanoTime gives each peer its own client id, so two peers in one run don't share a
			// session.
			client = peer("peer" + System.nanoTime());
			// Waits for the subscription to complete, so frames published after the constructor
			// returns are received.
			client.subscribe(topic, 1, (t, m) -> received.add(m.getPayload())).waitForCompletion(10000);
		}

		public void publishChat(String topic, int senderId, int roomType, String msgId, int contentType, String body) throws Exception {
			publish(client, topic, chatFrame(senderId, roomType, msgId, contentType, "peer", body));
		}

		/** Type-4 notice with sender (03 §2.4.3): 0x02, 0x40, time, sender id, 0x03, JSON. */
		public void publishNotice(String topic, int senderId, String json) throws Exception {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			// 15 fixed bytes: start, type 0x40, 8-byte time, 4-byte sender, 0x03; the time here is
			// the plain clock, not LAST_TIME.
			ByteBuffer b = ByteBuffer.allocate(15 + body.length);
			b.put((byte) 0x02).put((byte) 0x40).putLong(System.currentTimeMillis()).putInt(senderId).put((byte) 0x03).put(body);
			publish(client, topic, b.array());
		}

		public boolean got(String text) {
			// The whole frame is decoded, header bytes included, and the text may match anywhere
			// in it.
			for (byte[] p : received) if (new String(p, StandardCharsets.UTF_8).contains(text)) return true;
			return false;
		}

		public String text(int index) {
			return new String(received.get(index), StandardCharsets.UTF_8);
		}

		/** The chat frame that carries the text, or null. */
		public byte[] chat(String text) {
			// Only frames with type byte 0x21, content type 1, whose payload ends with the text;
			// the body comes last in a chat frame.
			for (byte[] p : received) if (p[1] == 0x21 && new String(p, StandardCharsets.UTF_8).endsWith(text)) return p;
			return null;
		}

		/** The ids of the last read receipt from that reader, or null. */
		public String receipt(int reader) {
			String ids = null;
			for (byte[] p : received) {
				// Receipts have type byte 0x50 and the reader id in bytes 2 to 5; the ids run from
				// byte 6 to before the last byte, so a 20-byte frame gives 13 bytes. Later
				// receipts overwrite earlier ones, so the last one wins.
				if (p[1] == 0x50 && ByteBuffer.wrap(p, 2, 4).getInt() == reader) ids = new String(p, 6, p.length - 7, StandardCharsets.UTF_8);
			}
			return ids;
		}

		public void close() throws Exception {
			// Waits up to 10 seconds for the disconnect before close releases the client.
			client.disconnect().waitForCompletion(10000);
			client.close();
		}
	}
}
