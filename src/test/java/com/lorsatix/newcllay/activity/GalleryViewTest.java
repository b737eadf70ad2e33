/*
 * Drives the photo viewer that a tap in a group's photo tab opens. openPhoto logs in, opens the
 * tab and taps a photo, while the other helpers find the pager, move it, read the title and
 * long-press a photo view. Tests seed the album through FragmentGroupGalleryTest.putAlbum, whose
 * 900 and 10 come back as post id and group id, then check paging, saving, the long-press menu by
 * role and the load-fail image.
 */
package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Dialog;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.group.FragmentGroupGalleryTest;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupActivity;
import com.lorsatix.newcllay.group.GroupPostDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {

	@Before
	public void setUp() {
		TestHost.reset();
		// The photo list is emptied so the viewer counts only the album each test seeds.
		TalkData.getInstance().getPhotoList().clear();
	}

	/** The group's photo tab, then a tap on the photo at index; returns the viewer it starts. */
	static GalleryView openPhoto(String user, String password, int index) {
		GroupActivity group = PhotoPickUpTest.openGallery(user, password, "등산 동호회");
		GridView grid = (GridView) group.findViewById(R.id.gallery_grid);
		// The grid fills from the server on other threads, so it waits until the wanted index
		// exists.
		TestHost.waitFor("the gallery", () -> grid.getAdapter().getCount() > index);
		grid.setSelection(index);
		Start.idle();
		// setSelection scrolled the item into view, so its child index is its position less the
		// first visible position; the position also serves as the item id.
		grid.performItemClick(grid.getChildAt(index - grid.getFirstVisiblePosition()), index, index);
		return (GalleryView) Start.launch(TestHost.nextStarted());
	}

	static ViewPager pager(GalleryView gallery) {
		return (ViewPager) ((RelativeLayout) gallery.findViewById(R.id.mainLayout)).getChildAt(0);
	}

	/** Moves the pager to the page and lets it settle, frame by frame (a drawn frame calls computeScroll). */
	static void swipeTo(GalleryView gallery, int page) {
		ViewPager pager = pager(gallery);
		// Sixty frames of 16 ms move the clock about 960 ms, the time given for the animated
		// scroll to end.
		pager.setCurrentItem(page, true);
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}

	static String title(GalleryView gallery) {
		return ((TextView) gallery.findViewById(R.id.photo_title)).getText().toString();
	}

	/** The photo view of the pager page that shows the photo at position. */
	static ImageView photoView(GalleryView gallery, int position) {
		ViewPager pager = pager(gallery);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The child index need not match the page, so each child's ViewHolder tag says which
			// page it shows; a page not held as a child raises AssertionError.
			if (((GalleryView.ViewHolder) pager.getChildAt(i).getTag()).page == position) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** Holds a finger on the shown photo until the long press fires; returns the menu it opens. */
	static Dialog longPress(GalleryView gallery, int position) {
		ImageView photo = photoView(gallery, position);
		TestHost.waitFor("the photo", () -> photo.getDrawable() != null);
		// Touches only once an image is shown; down and up share the down time at (10, 10), and a
		// second of looper time between them passes the long-press timeout.
		long now = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void browsesTheAlbumPageByPageSavesAPhotoAndCloses() {
		FragmentGroupGalleryTest.putAlbum(900, 10, 2, FragmentGroupGalleryTest.urls(32));
		// Index 28 opens the 29th photo, so the title reads 29/32 against the 32 the server holds.
		GalleryView gallery = openPhoto("kim", "1111", 28);
		assertEquals("29/32", title(gallery));
		assertEquals("이서연", ((TextView) gallery.findViewById(R.id.member_name)).getText().toString());
		// near the end of the loaded 30 the viewer fetches the next page
		TestHost.waitFor("the second page", () -> TalkData.getInstance().getPhotoList().size() == 32);

		// Swipes one page at a time, 28 to 29 to 30, and page 30 shows as 31/32.
		swipeTo(gallery, 29);
		swipeTo(gallery, 30);
		assertEquals("31/32", title(gallery));

		gallery.findViewById(R.id.btn_down).performClick();
		DownloadManager dm = (DownloadManager) gallery.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The queued request's id is found by walking ids up from 0; the count of 1 above means
		// this finds that one request.
		long id = 0;
		while (shadowOf(dm).getRequest(id) == null) id++;
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertTrue(shadowOf(request).getUri().toString().endsWith("/files/g30.jpg"));
		assertEquals("g30.jpg", shadowOf(request).getTitle().toString());
		// Handing that id back in the completion broadcast makes the viewer show the done toast.
		gallery.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Start.idle();
		assertEquals(gallery.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());

		gallery.findViewById(R.id.btn_close).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void theLeadersLongPressMenuOpensThePostAndDeletesAnothersPhoto() {
		FragmentGroupGalleryTest.putAlbum(900, 10, 2, FragmentGroupGalleryTest.urls(3));
		GalleryView gallery = openPhoto("kim", "1111", 0);

		Dialog menu = longPress(gallery, 0);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.group_gallery_preview_delete).getVisibility());
		menu.findViewById(R.id.group_gallery_preview_goto_post).performClick();
		Start.idle();
		Intent detail = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(GroupPostDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Through the menu the detail opens with from type 103 and the album's group 10 and post
		// 900.
		assertEquals(103, detail.getIntExtra("extra_key_from_type", 0));
		assertEquals(10, detail.getIntExtra("extra_key_group_id", 0));
		assertEquals(900, detail.getIntExtra("extra_key_post_id", 0));

		longPress(gallery, 0).findViewById(R.id.group_gallery_preview_delete).performClick();
		// Deleting photo 0 of 3 leaves 2, so the title becomes 1/2 and g1 moves to the front.
		TestHost.waitFor("the photo to go", () -> title(gallery).equals("1/2"));
		assertEquals(2, TalkData.getInstance().getPhotoTotalCount());
		assertEquals("/files/g1.jpg", TalkData.getInstance().getPhotoList().get(0).Url);
	}

	@Test
	public void aMemberMayNotDeleteAnothersPhoto() {
		FragmentGroupGalleryTest.putAlbum(900, 10, 2, FragmentGroupGalleryTest.urls(1));
		GalleryView gallery = openPhoto("park", "3333", 0);
		assertEquals(View.GONE, longPress(gallery, 0).findViewById(R.id.group_gallery_preview_delete).getVisibility());
	}

	@Test
	public void aPhotoWithoutAnImageShowsTheLoadFailImage() {
		// The second photo has an empty address, so opening index 1 shows the load-fail image,
		// checked by its bitmap width.
		FragmentGroupGalleryTest.putAlbum(900, 10, 2, "/files/g0.jpg", "");
		GalleryView gallery = openPhoto("kim", "1111", 1);
		ImageView photo = photoView(gallery, 1);
		TestHost.waitFor("the image", () -> photo.getDrawable() != null);
		assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}
}
