/*
 * Tests the leader-only group image screen, reached from kim's group 10 in the main grid through
 * the group's settings. A change counts as saved once the title button closes the screen. The
 * photo path starts a chooser for a result, and the test answers it directly: cancelled, or with a
 * picture written to the output file the camera intent names. Saved values are then checked in the
 * server's group record.
 */
package com.lorsatix.newcllay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.data.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GroupImageSettingActivityTest {

	/**
	 * Set by openGroupImage so a test can later check the main screen's grid for the new name.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** kim (leader of group 10): the group in the grid, its settings button, the leader's group image row. */
	private Activity openGroupImage() {
		main = TestHost.login("kim", "1111");
		GridView grid = (GridView) main.findViewById(R.id.mainGrid);
		// Waits for the grid to have child views before its adapter is searched for group 10.
		TestHost.waitFor("the group grid", () -> grid.getChildCount() > 0);
		int pos = 0;
		while (((Group) grid.getAdapter().getItem(pos)).id != 10) pos++;
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		Activity group = Start.launch(TestHost.nextStarted());
		group.findViewById(R.id.btn_title_right_setting).performClick();
		Activity detail = MainSettingActivityTest.start(TestHost.nextStarted()).get();
		// The leader layer must be visible, or the group image row below could not be tapped.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.group_setting_leader_layer).getVisibility());
		Activity gis = MainSettingActivityTest.tap(detail, R.id.group_setting_leader_menu_set_group_image).get();
		// The screen counts as loaded once the name field holds the group's current name.
		TestHost.waitFor("the group's name", () -> "등산 동호회".equals(((EditText) gis.findViewById(R.id.group_name)).getText().toString()));
		return gis;
	}

	/** Camera from the photo menu; returns the intent the camera was started with. */
	private static Intent camera(Activity gis) {
		gis.findViewById(R.id.group_setting_background_camera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_post_dialog_camera).performClick();
		Start.idle();
		// The camera choice in the menu opens a chooser, whose wrapped intent holds the capture
		// details.
		return chooser(gis);
	}

	/** The chooser the screen started for a result (the photo source). */
	static Intent chooser(Activity a) {
		Intent next;
		// Pops started-for-result intents one at a time and discards those that are not a chooser;
		// the loop body is empty because the condition does all the work.
		while (!Intent.ACTION_CHOOSER.equals((next = shadowOf(a).getNextStartedActivityForResult().intent).getAction())) {
		}
		return next;
	}

	private static void done(Activity gis) {
		gis.findViewById(R.id.btn_title_right).performClick();
		// Closing the screen marks a finished save, so the wait ends only after the save has
		// completed.
		TestHost.waitFor("the save", gis::isFinishing);
	}

	@Test
	public void leaderSetsNameIconAndColourSavedOnServerAndShownInTheGrid() {
		Activity gis = openGroupImage();
		((EditText) gis.findViewById(R.id.group_name)).setText("산악회");
		((ViewGroup) gis.findViewById(R.id.group_setting_icon_lyt)).getChildAt(2).findViewById(R.id.group_image_setting_icon).performClick();
		((ViewGroup) gis.findViewById(R.id.group_setting_group_back_lyt)).getChildAt(4).findViewById(R.id.group_image_setting_clor).performClick();
		done(gis);
		String server = MainSettingActivityTest.server("groups", 10);
		assertTrue(server, server.contains("\"group_name\":\"산악회\"") && server.contains("\"group_icon_id\":3")
				&& server.contains("\"group_lower_color\":5"));
		TestHost.waitFor("the new name in the grid", () -> Start.screenText(main).contains("산악회"));
	}

	@Test
	public void cancelledCameraDoesNotBlockTheSave() {
		Activity gis = openGroupImage();
		Intent capture = camera(gis);
		// A cancelled result with no data must leave the screen able to save.
		shadowOf(gis).receiveResult(capture, Activity.RESULT_CANCELED, null);
		((EditText) gis.findViewById(R.id.group_name)).setText("산악회");
		done(gis);
		assertTrue(MainSettingActivityTest.server("groups", 10).contains("\"group_name\":\"산악회\""));
	}

	@Test
	public void cameraPhotoIsUploadedAsTheGroupImage() throws IOException {
		Activity gis = openGroupImage();
		Intent capture = camera(gis);
		// The chooser wraps the camera intent in EXTRA_INTENT, and that intent's "output" extra is
		// the file URI the picture must be written to.
		Uri out = ((Intent) capture.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra("output");
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			// Writes a 40×40 JPEG to that file, where the camera would have put its picture.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// RESULT_OK is sent with null data, so the screen has to read the picture from the output
		// file.
		shadowOf(gis).receiveResult(capture, Activity.RESULT_OK, null);
		done(gis);
		String server = MainSettingActivityTest.server("groups", 10);
		// An uploaded picture sets group_icon_id to 0 and stores an image URL under /files/.
		assertTrue(server, server.contains("\"group_icon_id\":0") && server.contains("\"group_image_url\":\"/files/"));
	}
}
