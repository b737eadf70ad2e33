/*
 * Tests the photo picker over a media store the test owns. MediaRows answers the store's queries
 * from an in-memory table that putImage fills, with real files on external storage where asked. A
 * picker is opened from a group's photo tab or a plain host activity, an album row and then photos
 * are tapped, and the right button either uploads to the group and asks for a reload, or for a
 * profile pick returns one path. The tests cover album grouping, the ten-photo limit, back and
 * cancel, and a failed upload.
 */
package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickUpTest {

	/** The device's media store: image rows the test inserts, answered newest first. */
	public static class MediaRows extends ContentProvider {
		/**
		 * The database is made in onCreate, so each provider set up in setUp starts with an empty
		 * table.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// date_added carries the counter from putImage, so a caller's sort on it orders rows
			// by insert.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_display_name TEXT, date_added INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The uri is ignored: every query reads the one table, with the caller's projection,
			// selection and sort.
			return db.query("images", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Delete and update change nothing and report 0 rows.
		 */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Per-test counter for date_added: each putImage adds 1, starting from 1, so a later image
	 * counts as newer.
	 */
	private int added;

	@Before
	public void setUp() {
		TestHost.reset();
		TalkData.getInstance().getPhotoList().clear();
		// Registers MediaRows under the media store's authority, so the app's queries on it reach
		// the test's table.
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
	}

	/** A real small image file in the album folder, and its row in the media store; returns the path. */
	String putImage(String bucket, String name, boolean withFile) throws IOException {
		// The folder is DCIM plus the bucket name under external storage; mkdirs leaves an
		// existing folder as it is.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket);
		dir.mkdirs();
		File file = new File(dir, name);
		// Without withFile only the row is added, so its path names no written file.
		if (withFile) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Twelve bytes are written, a tiny file for the upload to read.
				out.write(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xff, (byte) 0xd9});
			}
		}
		ContentValues row = new ContentValues();
		row.put("_data", file.getPath());
		row.put("_display_name", name);
		row.put("bucket_display_name", bucket);
		row.put("date_added", ++added);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file.getPath();
	}

	/** Logs in and opens the group from the main grid on its photo tab. */
	public static GroupActivity openGallery(String user, String password, String groupName) {
		return openGallery(TestHost.login(user, password), groupName);
	}

	public static GroupActivity openGallery(MainActivity main, String groupName) {
		GroupActivity group = TestHost.openGroup(main, groupName);
		((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(GroupActivity.PAGE_GROUP_PHOTO);
		// Idling after the pager moves to the photo tab lets the tab's load start.
		Start.idle();
		return group;
	}

	/** Taps the item at position of a list or grid, scrolled into view. */
	static void tap(AbsListView list, int position) {
		// setSelection brings the item into view; the child index is then its position less the
		// first visible one.
		list.setSelection(position);
		Start.idle();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		Start.idle();
	}

	static int rowOf(ListView albums, String name) {
		for (int i = 0; i < albums.getChildCount(); i++) {
			if (((TextView) albums.getChildAt(i).findViewById(R.id.album_name)).getText().toString().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no album " + name);
	}

	/** The picker the host started for a result, built by Robolectric. */
	static PhotoPickUp picker(ShadowActivity.IntentForResult started) {
		// Fails unless the started intent names PhotoPickUp, then builds that screen from it.
		assertEquals(PhotoPickUp.class.getName(), started.intent.getComponent().getClassName());
		return (PhotoPickUp) Start.launch(started.intent);
	}

	@Test
	public void picksPhotosOfAnAlbumUploadsThemAndTheGalleryShowsThem() throws IOException {
		putImage("Camera", "a.jpg", true);
		putImage("Screenshots", "s.jpg", true);
		putImage("Camera", "b.jpg", true);
		GroupActivity group = openGallery("kim", "1111", "등산 동호회");
		GridView gallery = (GridView) group.findViewById(R.id.gallery_grid);
		TestHost.waitFor("the empty gallery", () -> gallery.getAdapter().getCount() == 0);

		group.findViewById(R.id.btn_photo_upload).performClick();
		// The upload button's dialog offers the album choice, which starts the picker for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.group_post_dialog_album).performClick();
		Start.idle();
		ShadowActivity.IntentForResult started = shadowOf(group).getNextStartedActivityForResult();
		PhotoPickUp pick = picker(started);
		assertEquals("사진 선택", ((TextView) pick.findViewById(R.id.text_title_name)).getText().toString());

		ListView albums = (ListView) pick.findViewById(R.id.listview);
		// Three images in two buckets make two albums, with Camera holding two.
		assertEquals(2, albums.getAdapter().getCount());
		int camera = rowOf(albums, "Camera");
		assertEquals("2", ((TextView) albums.getChildAt(camera).findViewById(R.id.album_cnt)).getText().toString());
		tap(albums, camera);
		GridView grid = (GridView) pick.findViewById(R.id.gallery_grid);
		assertEquals(2, grid.getAdapter().getCount());
		tap(grid, 0);
		tap(grid, 1);
		pick.findViewById(R.id.btn_title_right).performClick();
		// The upload runs off the main thread, so the picker's finishing is waited for.
		TestHost.waitFor("the upload", pick::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertTrue(shadowOf(pick).getResultIntent().getBooleanExtra(PhotoPickUp.EXTRA_IS_NEED_RELOAD, false));

		// The picker's result is handed back to the group by hand, as the platform would on
		// return; the reload flag makes the gallery fetch the two uploaded photos.
		shadowOf(group).receiveResult(started.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		TestHost.waitFor("the uploaded photos in the gallery", () -> gallery.getAdapter().getCount() == 2);
		assertEquals(2, TalkData.getInstance().getPhotoTotalCount());
	}

	@Test
	public void theGridStopsAtTheLimitAndAProfilePickHandsBackOnePath() throws IOException {
		String[] paths = new String[11];
		for (int i = 0; i < paths.length; i++) {
			// Eleven rows with no files, one more than the picker lets you choose.
			paths[i] = putImage("Camera", "p" + i + ".jpg", false);
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.startActivityForResult(new Intent(host, PhotoPickUp.class), PhotoPickUp.PHOTO_PICKUP_REQUEST_CODE);
		PhotoPickUp pick = picker(shadowOf(host).getNextStartedActivityForResult());
		tap((ListView) pick.findViewById(R.id.listview), 0);
		GridView grid = (GridView) pick.findViewById(R.id.gallery_grid);
		for (int i = 0; i < paths.length; i++) {
			tap(grid, i);
		}
		FragmentPhotoPickUpGrid frag = (FragmentPhotoPickUpGrid) pick.getSupportFragmentManager().findFragmentById(R.id.container);
		// Tapping all eleven selects ten, and the eleventh tap at index 10 leaves its box
		// unchecked.
		assertEquals(10, frag.getSelectedPickupList().size());
		assertFalse(((CheckBox) grid.getChildAt(10 - grid.getFirstVisiblePosition()).findViewById(R.id.checkBox)).isChecked());
		tap(grid, 0);
		// Tapping a selected photo again deselects it, leaving nine.
		assertEquals(9, frag.getSelectedPickupList().size());
		// the arrow goes back to the albums, and cancel there closes the picker
		pick.findViewById(R.id.btn_title_left_arrow).performClick();
		Start.idle();
		assertTrue(pick.findViewById(R.id.listview).isShown());
		pick.findViewById(R.id.btn_title_left).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());

		// a profile pick takes one photo, the newest first, and hands back its path without an upload
		PhotoPickUp.startPhotoPickupProfileForResult(host, 5);
		PhotoPickUp profile = picker(shadowOf(host).getNextStartedActivityForResult());
		tap((ListView) profile.findViewById(R.id.listview), 0);
		GridView one = (GridView) profile.findViewById(R.id.gallery_grid);
		// Rows come newest first, so index 0 is p10 and index 3 is p7; the expected result
		// paths[7] shows the tap at 3 is kept and the tap at 4 does not replace it.
		tap(one, 3);
		tap(one, 4);
		profile.findViewById(R.id.btn_title_right).performClick();
		assertTrue(profile.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		assertEquals(paths[7], shadowOf(profile).getResultIntent().getStringExtra(PhotoPickUp.EXTRA_PROFILE_URL));
		// A profile pick sends no reload request: the flag is false.
		assertFalse(shadowOf(profile).getResultIntent().getBooleanExtra(PhotoPickUp.EXTRA_IS_NEED_RELOAD, true));
	}

	@Test
	public void aFailedUploadKeepsThePickerOpen() throws IOException {
		// A row whose file was never written, so the upload fails.
		putImage("Camera", "gone.jpg", false);
		GroupActivity group = openGallery("kim", "1111", "등산 동호회");
		group.findViewById(R.id.btn_photo_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_post_dialog_album).performClick();
		Start.idle();
		PhotoPickUp pick = picker(shadowOf(group).getNextStartedActivityForResult());
		tap((ListView) pick.findViewById(R.id.listview), 0);
		tap((GridView) pick.findViewById(R.id.gallery_grid), 0);
		pick.findViewById(R.id.btn_title_right).performClick();
		// The dialog shown right after the button press is the upload's progress; its closing
		// marks the end of the attempt.
		Dialog pie = ShadowDialog.getLatestDialog();
		assertTrue(pie.isShowing());
		TestHost.waitFor("the failure", () -> !pie.isShowing());
		assertEquals(pick.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());
	}
}
