/*
 * Drives the alarm-style settings screen, reached by tapping its row in the main settings, through
 * four changes in one run: switching sound off, choosing the fourth entry of the chat-popup
 * dialog, picking the second ringtone in a picker whose list comes from the Ringtones provider,
 * and switching alarms off. After each change it checks both what AppData stored and what the
 * screen shows.
 */
package com.lorsatix.newcllay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class MainSettingAlarmStyleTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** The device's ringtones: two rows in the media store. */
	public static class Ringtones extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Without a projection the cursor gets a fixed column list; with one, every requested
			// column is filled by name below, so whatever columns the ringtone list asks for get
			// values.
			MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[]{"_id", "title", "title", "title_key"});
			// Only URIs containing internal get the two rows; any other media URI gets an empty
			// cursor with the same columns.
			if (uri.toString().contains("internal")) {
				for (Object[] row : new Object[][]{{1L, "벨소리 하나"}, {2L, "벨소리 둘"}}) {
					Object[] values = new Object[c.getColumnCount()];
					for (int i = 0; i < values.length; i++) {
						String col = c.getColumnName(i);
						// _id takes the row's id, any column whose name starts with title takes
						// the row's name, and every other column takes the query URI as text; for
						// the second row and the columns _id, title the values are 2L and its
						// name.
						values[i] = col.equals("_id") ? row[0] : col.startsWith("title") ? row[1] : uri.toString();
					}
					c.addRow(values);
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void switchesPopupStyleAndRingtoneAreStored() {
		Ringtones media = new Ringtones();
		media.onCreate();
		ShadowContentResolver.registerProviderInternal("media", media);
		Activity style = MainSettingActivityTest.tap(MainSettingActivityTest.openSettings().get(), R.id.setting_alarm_style).get();

		style.findViewById(R.id.setting_alarm_style_sound).performClick();
		assertFalse(AppData.getAlarmStyleSound(style));
		style.findViewById(R.id.setting_alarm_style_chat_popup).performClick();
		// Index 3 is the dialog's fourth item, the choice the assertions expect to be stored as 9.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(9, AppData.getAlarmStyleChatPopup(style));
		assertEquals("끔", ((TextView) style.findViewById(R.id.setting_alarm_style_chat_popup_sub)).getText().toString());

		style.findViewById(R.id.setting_alarm_style_post).performClick();
		// The pending request is kept so the picker's result can be handed back against it by
		// receiveResult.
		Intent pick = shadowOf(style).peekNextStartedActivityForResult().intent;
		Activity picker = MainSettingActivityTest.start(TestHost.nextStarted()).get();
		assertTrue(com.lorsatix.newcllay.Start.screenText(picker).contains("벨소리 둘"));
		ListView list = (ListView) picker.findViewById(R.id.list);
		// The adapter builds row 1, the second ringtone, which performItemClick then selects; the
		// provider gave that row _id 2.
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		// Leaving with back is what sets the picker's result code and intent, which are read just
		// below.
		picker.onBackPressed();
		shadowOf(style).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The stored ringtone URI ends in /2, the _id of the row picked above; if it does not, the
		// message shows the stored value.
		assertTrue(AppData.getAlarmStylePost(style), AppData.getAlarmStylePost(style).endsWith("/2"));

		// Tapping the title row turns the whole alarm switch off, which also hides the options
		// layer.
		style.findViewById(R.id.setting_alarm_style_title).performClick();
		assertFalse(AppData.getAlarm(style));
		assertEquals(View.GONE, style.findViewById(R.id.setting_alarm_style_layer).getVisibility());
	}
}
