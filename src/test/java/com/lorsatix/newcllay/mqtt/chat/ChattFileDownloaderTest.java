/*
 * A peer publishes a file message into the room, and the test waits for the file row to appear.
 * Clicking the row and confirming the dialog must queue one DownloadManager request for the file's
 * remote path. The request is then marked successful and the completion broadcast is sent. The
 * test waits until the stored file message's local path is a downloads content URI.
 */
package com.lorsatix.newcllay.mqtt.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.chatt.ChatHost;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.sql.TTTalkContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ChattFileDownloaderTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** A file another member sent is downloaded on request; the finished download is kept with the message. */
	@Test
	public void receivedFileIsDownloadedOnRequest() throws Exception {
		ChatHost.Peer peer = new ChatHost.Peer(ChatHost.ROOM);
		ChattRoomActivity room = ChatHost.openRoom(ChatHost.loginConnected("kim", "1111"), ChatHost.ROOM).get();
		// The JSON payload gives the remote path, file name and size that the row and the download
		// request are built from.
		peer.publishChat(ChatHost.ROOM, 2, 20, "2_file1", 4, "{\"remote_path_url\":\"/files/memo.txt\",\"file_name\":\"memo.txt\",\"file_size\":5}");
		ChatHost.waitFor("the file message", () -> ChatHost.shown(room, R.id.message_list_to_file_layout) != null);
		View file = ChatHost.shown(room, R.id.message_list_to_file_layout);
		assertEquals("memo.txt", ((TextView) file.findViewById(R.id.message_list_to_file_name)).getText().toString());

		file.performClick();
		// The first dialog button confirms the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
		DownloadManager dm = (DownloadManager) room.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(dm);
		assertEquals(1, shadow.getRequestCount());
		// The request id is not returned to the test, so ids are scanned upward from 0 until one
		// has a request. With exactly one request queued, that one is found.
		long id = 0;
		while (shadow.getRequest(id) == null) id++;
		DownloadManager.Request request = shadow.getRequest(id);
		assertTrue(shadowOf(request).getUri().toString().endsWith("service-host.example:80/files/memo.txt"));

		// The status is set before the broadcast, so anything that reads the request when
		// ACTION_DOWNLOAD_COMPLETE arrives sees a successful download.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		room.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ChatHost.waitFor("the download to be kept", () -> localPath().startsWith("content://downloads/"));
		peer.close();
	}

	/**
	 * Returns the first stored file message's path through String.valueOf, so a null path gives
	 * "null". It returns "" when no file message is stored yet, and neither value matches the
	 * prefix, so the wait keeps polling.
	 */
	private static String localPath() {
		for (TTTalkContent.Chatt c : TTTalkContent.TTTalkDataSet.getInstance().loadChattMessages(ChatHost.ROOM, null))
			if (c instanceof TTTalkContent.ChattFile) return String.valueOf(((TTTalkContent.ChattFile) c).mLocalPathFile);
		return "";
	}
}
