/*
 * Sends a photo from the album in a chat room, then waits until the stored photo message reaches
 * state 1 and the peer has received a frame with a remote_path_url. The test extracts that path
 * from the peer's text and checks with an HTTP GET that the server answers 200 for it.
 */
package com.lorsatix.newcllay.mqtt.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.chatt.ChatHost;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.sql.TTTalkContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ChattFileUploaderTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** A photo picked from the album is uploaded; the chat message then carries the server's copy. */
	@Test
	public void photoFromTheAlbumIsUploadedAndTheMessageCarriesIt() throws Exception {
		ChatHost.Peer peer = new ChatHost.Peer(ChatHost.ROOM);
		ChattRoomActivity room = ChatHost.openRoom(ChatHost.loginConnected("kim", "1111"), ChatHost.ROOM).get();
		ChatHost.sendPhotos(room, "hill.jpg");

		ChatHost.waitFor("the photo message to be sent", () -> state() == 1);
		ChatHost.waitFor("the peer to receive the photo", () -> peer.got("remote_path_url"));
		// The group captures the JSON string value up to its closing quote.
		Matcher url = Pattern.compile("\"remote_path_url\":\"([^\"]+)\"").matcher(peer.text(0));
		assertTrue(url.find());
		// JSON may escape slashes as "\/", so they are turned back into "/" before the path is
		// appended to the host.
		HttpURLConnection get = (HttpURLConnection) new URL("http://service-host.example" + url.group(1).replace("\\/", "/")).openConnection();
		assertEquals(200, get.getResponseCode());
		peer.close();
	}

	/** The state of the room's (one) photo message as stored. */
	private static int state() {
		// Returns -1 until a photo message is stored, so the wait in the test keeps polling rather
		// than failing on an empty room.
		for (TTTalkContent.Chatt c : TTTalkContent.TTTalkDataSet.getInstance().loadChattMessages(ChatHost.ROOM, null))
			if (c instanceof TTTalkContent.ChattPhoto) return c.mMessageState;
		return -1;
	}
}
