/*
 * Drives the group post write screen as a user would and checks what reaches the group board. The
 * main test attaches a photo from an album pick result, a file through the file picker screen, a
 * place from the map screen and a vote from the vote screen. It then submits the post, hands the
 * write screen's result back to the group and checks the new post on the board and its detail. The
 * other tests check that a blank body is refused, the byte caps on typed text and the caps on how
 * many photos and files can be attached. visit carries each child screen's result back to the
 * screen that started it.
 */
package com.lorsatix.newcllay.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.listadapter.GroupPostAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

/**
 * The tall-screen qualifier lets more rows of each ListView exist as child views, which the
 * getChildAt calls below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = GeocoderStandIn.class)
public class GroupPostWriteActivityTest {

	@Before
	public void setUp() {
		// Every test starts from the state TestHost.reset gives, not from one left by an earlier
		// test.
		TestHost.reset();
	}

	/** Starts the activity the screen started, lets the user act on it, and hands its result back. */
	interface Acts {
		void on(Activity screen) throws Exception;
	}

	/**
	 * The order is needed: acts runs on the launched screen, which must be finishing before its
	 * result code and intent are read. The result is delivered to the caller under the same
	 * started intent, and idle lets the caller's handling of it run before the test goes on.
	 */
	static void visit(Activity from, Intent started, Acts acts) throws Exception {
		Activity screen = Start.launch(started);
		acts.on(screen);
		TestHost.waitFor("the screen to close", screen::isFinishing);
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Start.idle();
	}

	/**
	 * Clicks the board's write button, checks that the started intent carries 1001 under
	 * "extra_key_post_write_id", then launches the write screen.
	 */
	static Activity openWrite(GroupActivity group, GroupPostFragment board) {
		board.getView().findViewById(R.id.group_post_write_button).performClick();
		Intent write = TestHost.nextStarted();
		assertEquals(1001, write.getIntExtra("extra_key_post_write_id", 0));
		return Start.launch(write);
	}

	@Test
	public void writeWithPhotoFileMapAndVoteAppearsOnTheBoard() throws Exception {
		GroupActivity group = GroupPostFragmentTest.openGroup("lee", "2222", 10);
		GroupPostFragment board = GroupPostFragmentTest.tab(group, GroupPostAdapter.GROUP_POST_LIST_TYPE);
		ListView list = GroupPostFragmentTest.list(board);
		// The board starts with one post, so a count of 2 later shows exactly one post was added.
		TestHost.waitFor("the board", () -> list.getCount() == 1);
		board.getView().findViewById(R.id.group_post_write_button).performClick();
		// The intent is kept so that the write screen's result can be delivered to the group under
		// it at the end.
		Intent writeIntent = TestHost.nextStarted();
		Activity write = Start.launch(writeIntent);
		((EditText) write.findViewById(R.id.group_post_write_edit)).setText("산행 사진과 지도");

		// A photo from the multi-pick result.
		File photo = new File(write.getCacheDir(), "peak.jpg");
		// Writes a real 40×30 JPEG, so the picked path points to an existing image file.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		write.findViewById(R.id.group_post_write_camera).performClick();
		GroupPostDetailActivityTest.press(R.id.group_post_dialog_album);
		Intent pick = TestHost.nextStarted();
		Intent picked = new Intent();
		ArrayList<Uri> items = new ArrayList<Uri>();
		// The album result carries an ArrayList of Uri under "selectedItems"; one item here makes
		// the counter read 1/10.
		items.add(Uri.parse(photo.getAbsolutePath()));
		picked.putExtra("selectedItems", items);
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals("1/10", ((android.widget.TextView) write.findViewById(R.id.group_post_write_photo_count)).getText().toString());

		// A file through the picker.
		File doc = new File(Environment.getExternalStorageDirectory(), "plan.txt");
		// The file goes in the external storage root, which is the folder the picker rows are
		// counted from below.
		try (FileWriter out = new FileWriter(doc)) {
			out.write("코스 계획");
		}
		write.findViewById(R.id.group_post_write_upload).performClick();
		Intent picker = TestHost.nextStarted();
		assertEquals(ExFilePickerActivity.class.getName(), picker.getComponent().getClassName());
		visit(write, picker, screen -> {
			// The picker's views are reached by position under the content view: child 1 of its
			// first child is the file list and child 2 is the button that confirms.
			ListView files = (ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
			// The list shows names in sorted order after one leading row. For example, if the root
			// holds only "a.txt" and "plan.txt", the sorted index is 1 and the row clicked is 2.
			int row = 1 + java.util.Arrays.asList(Environment.getExternalStorageDirectory().list()).stream().sorted().toList().indexOf("plan.txt");
			files.performItemClick(files.getChildAt(row), row, row);
			((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
		});
		assertTrue(Start.screenText(write).contains("plan.txt"));

		// A place.
		write.findViewById(R.id.group_post_write_map).performClick();
		// Searches for a place, waits for exactly one result, idles so that its row is laid out,
		// selects it and confirms with the title's right button.
		visit(write, TestHost.nextStarted(), map -> {
			((EditText) map.findViewById(R.id.group_post_map_search_edittext)).setText("북한산");
			map.findViewById(R.id.group_post_map_search_button).performClick();
			ListView found = (ListView) map.findViewById(R.id.searchResultListView);
			TestHost.waitFor("a place", () -> found.getCount() == 1);
			Start.idle();
			found.performItemClick(found.getChildAt(0), 0, 0);
			map.findViewById(R.id.btn_title_right).performClick();
		});

		// A vote.
		write.findViewById(R.id.group_post_write_vote).performClick();
		// Fills the first two rows that have an item field and skips rows without one; n stops the
		// filling after two rows.
		visit(write, TestHost.nextStarted(), vote -> {
			((EditText) vote.findViewById(R.id.group_post_vote_title)).setText("점심 메뉴");
			ViewGroup rows = (ViewGroup) vote.findViewById(R.id.group_post_vote_layout);
			int n = 0;
			for (int i = 0; i < rows.getChildCount(); i++) {
				EditText item = (EditText) rows.getChildAt(i).findViewById(R.id.group_post_vote_edit_item);
				if (item != null && n < 2) {
					item.setText(n++ == 0 ? "김밥" : "라면");
				}
			}
			vote.findViewById(R.id.btn_title_right).performClick();
		});

		// Submitting starts the uploads, so the wait lasts until the screen finishes, not just
		// until the click returns.
		write.findViewById(R.id.btn_title_right).performClick();
		TestHost.waitFor("the uploads and the post", write::isFinishing);
		shadowOf(group).receiveResult(writeIntent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		TestHost.waitFor("the new post", () -> list.getCount() == 2);
		// The new post is at position 0, above the post that was already there.
		GroupPost post = (GroupPost) list.getItemAtPosition(0);
		assertEquals("산행 사진과 지도", post.body);
		// Both the photo and the picked text file end up in post.files.
		assertEquals(2, post.files.size());
		assertEquals("서울 종로구 북한산", post.location.address);
		assertEquals("점심 메뉴", post.poll.title);
		assertEquals(2, post.poll.subjects.size());

		// Its detail offers the file for download.
		GroupPostFragmentTest.row(list, 0).findViewById(R.id.group_post_body).performClick();
		// Clicking the post body starts the detail screen, which is then launched.
		Activity detail = Start.launch(TestHost.nextStarted(GroupPostDetailActivity.class));
		// the header holding the file list is found once the comment list has laid it out
		TestHost.waitFor("the file row", () -> detail.findViewById(R.id.group_post_detail_file_list) != null
				&& ((ListView) detail.findViewById(R.id.group_post_detail_file_list)).getChildCount() == 1);
		ListView files = (ListView) detail.findViewById(R.id.group_post_detail_file_list);
		files.performItemClick(files.getChildAt(0), 0, 0);
		// Choosing download in the file's dialog must queue exactly one DownloadManager request.
		GroupPostDetailActivityTest.press(R.id.group_post_dialog_download);
		DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertTrue(Start.screenText(detail).contains("서울 종로구 북한산"));
	}

	@Test
	public void emptyPostRefusedAndTextLimits() throws Exception {
		GroupActivity group = GroupPostFragmentTest.openGroup("kim", "1111", 10);
		GroupPostFragment board = GroupPostFragmentTest.tab(group, GroupPostAdapter.GROUP_POST_LIST_TYPE);
		Activity write = openWrite(group, board);
		EditText edit = (EditText) write.findViewById(R.id.group_post_write_edit);
		// A body of only spaces counts as empty: a toast is shown and the screen stays open.
		edit.setText("   ");
		write.findViewById(R.id.btn_title_right).performClick();
		assertEquals("내용을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());

		// 30000 bytes: one more character typed is refused.
		StringBuilder full = new StringBuilder();
		// 15000 characters fill the 30000-byte body cap, 15000 × 2 = 30000, so the appended "a" is
		// rejected and the text stays unchanged.
		for (int i = 0; i < 15000; i++) {
			full.append('가');
		}
		edit.setText(full);
		edit.getText().append("a");
		assertEquals(full.toString(), edit.getText().toString());
		assertEquals("더 이상 입력할 수 없습니다.", ShadowToast.getTextOfLatestToast());

		// A vote field takes 90 UTF-8 bytes: the character typed past that is dropped.
		write.findViewById(R.id.group_post_write_vote).performClick();
		Activity vote = Start.launch(TestHost.nextStarted());
		EditText title = (EditText) vote.findViewById(R.id.group_post_vote_title);
		StringBuilder thirty = new StringBuilder();
		// Each character counts as 3 UTF-8 bytes here, so 30 characters make exactly 90 bytes and
		// the appended one is dropped.
		for (int i = 0; i < 30; i++) {
			thirty.append('나');
		}
		title.setText(thirty);
		title.getText().append('다');
		assertEquals(thirty.toString(), title.getText().toString());
	}

	@Test
	public void attachLimits() throws Exception {
		GroupActivity group = GroupPostFragmentTest.openGroup("kim", "1111", 10);
		Activity write = openWrite(group, GroupPostFragmentTest.tab(group, GroupPostAdapter.GROUP_POST_LIST_TYPE));
		write.findViewById(R.id.group_post_write_camera).performClick();
		GroupPostDetailActivityTest.press(R.id.group_post_dialog_album);
		Intent pick = TestHost.nextStarted();
		ArrayList<Uri> items = new ArrayList<Uri>();
		// Eleven items is one more than the cap of 10. The whole pick is refused with the warning,
		// and the photo area stays GONE, so no photo is kept.
		for (int i = 0; i < 11; i++) {
			items.add(Uri.parse("/sdcard/p" + i + ".jpg"));
		}
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedItems", items));
		assertEquals(write.getString(R.string.group_post_max_photo_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, write.findViewById(R.id.group_post_write_photo).getVisibility());

		write.findViewById(R.id.group_post_write_upload).performClick();
		Intent picker = TestHost.nextStarted();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			names.add("f" + i + ".txt");
		}
		// The picker's result is built directly as an ExFilePickerParcelObject keyed by its
		// canonical class name, so the picker screen is never shown. Six names exceed the file
		// cap, and the file area stays GONE.
		shadowOf(write).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
				ru.bartwell.exfilepicker.ExFilePickerParcelObject.class.getCanonicalName(),
				new ru.bartwell.exfilepicker.ExFilePickerParcelObject("/sdcard/", names, names.size())));
		assertEquals(write.getString(R.string.group_post_max_file_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, write.findViewById(R.id.group_post_write_file).getVisibility());
	}
}
