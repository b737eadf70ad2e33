/*
 * Robolectric test of the photo viewer over a chat room. It sends two photos, waits until both
 * rows show a loaded picture and taps the last shown one. It checks that the viewer pages over the
 * room's two photos starting on the tapped one, keeps showing the sender's name, and is closed by
 * back while the room stays open. Start.idle runs the posted main-looper work after each step that
 * changes the screen.
 */
package com.lorsatix.newcllay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorsatix.newcllay.chatt.ChatHost;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** A tap on a chat photo opens the viewer on it; it pages through the room's photos; back closes it, not the room. */
	@Test
	public void chatPhotoOpensTheViewerOverTheRoomsPhotos() throws Exception {
		ChattRoomActivity room = ChatHost.openRoom(ChatHost.loginConnected("kim", "1111"), ChatHost.ROOM).get();
		ChatHost.sendPhotos(room, "one.jpg", "two.jpg");
		ChatHost.waitFor("two photo rows with their pictures", () -> photos(room) == 2);

		// Keeps the last shown photo in list order, the one expected at index 1 in the viewer.
		View[] last = new View[1];
		android.widget.ListView list = (android.widget.ListView) room.findViewById(R.id.chatt_zone_lv_messagelist);
		for (int i = 0; i < list.getChildCount(); i++) {
			View image = list.getChildAt(i).findViewById(R.id.message_list_iv_from_media_image);
			if (image.isShown()) last[0] = image;
		}
		last[0].performClick();
		Start.idle();
		assertTrue(PhotoViewer.getInstance().isVisible());
		// The viewer's pager is found in the room's own view tree.
		ViewPager pager = (ViewPager) room.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Index 1, because the tapped photo is the second of the two.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("김민수", ((TextView) room.findViewById(R.id.text_user_name)).getText().toString());
		pager.setCurrentItem(0);
		Start.idle();
		// Both photos came from the same sender, so the name stays the same after paging.
		assertEquals("김민수", ((TextView) room.findViewById(R.id.text_user_name)).getText().toString());

		room.onBackPressed();
		Start.idle();
		assertFalse(PhotoViewer.getInstance().isVisible());
		// Back is used up by the viewer, so the room does not finish.
		assertFalse(room.isFinishing());
	}

	/** Photo rows on screen whose picture has loaded. */
	private static int photos(ChattRoomActivity room) {
		// Counts only rows whose image view is shown and already has a drawable, so rows still
		// loading do not count.
		android.widget.ListView list = (android.widget.ListView) room.findViewById(R.id.chatt_zone_lv_messagelist);
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			android.widget.ImageView image = (android.widget.ImageView) list.getChildAt(i).findViewById(R.id.message_list_iv_from_media_image);
			if (image.isShown() && image.getDrawable() != null) n++;
		}
		return n;
	}
}
