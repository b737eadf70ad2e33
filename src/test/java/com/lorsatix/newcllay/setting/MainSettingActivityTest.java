/*
 * Tests the main settings screen and provides helpers that other setting tests reuse. These
 * helpers log in and open settings, tap a row and start the screen it opens, and read one raw
 * record from the server's stores. Screens are started as ActivityControllers, so a test can pause
 * and resume them to make them save or reload. The tests check that each row opens its screen and
 * that size, font and quality choices are stored, shown and applied.
 */
package com.lorsatix.newcllay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}
	/** Logs in as kim and opens the settings screen with the main screen's menu button. */
	public static ActivityController<? extends Activity> openSettings() {
		MainActivity main = TestHost.login("kim", "1111");
		main.findViewById(R.id.btn_title_left_menu).performClick();
		return start(TestHost.nextStarted());
	}

	/** Taps a row and starts the screen it opens; the controller lets a test leave it (pause). */
	public static ActivityController<? extends Activity> tap(Activity from, int rowId) {
		from.findViewById(rowId).performClick();
		return start(TestHost.nextStarted());
	}

	public static ActivityController<? extends Activity> start(Intent intent) {
		try {
			// The activity class is taken from the intent's component name. setup() brings it to
			// the resumed state, and the idle that follows lets its posted work run.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			Start.idle();
			return c;
		} catch (ClassNotFoundException e) {
			// An unknown class name is rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** The stand-in server's record (JSON text) of one entry of a store: users, groups, sessions. */
	public static String server(String store, int id) {
		try {
			// The class is loaded through the system class loader by name, and the field name is
			// taken as given.
			Field f = ClassLoader.getSystemClassLoader().loadClass("com.lorsatix.stub.StubServer").getDeclaredField(store);
			f.setAccessible(true);
			Class<?> lock = f.getDeclaringClass();
			// The class's monitor is held while the static map is read.
			synchronized (lock) {
				// The id is boxed to an Integer key; a missing entry comes back as the text
				// "null".
				return String.valueOf(((Map<?, ?>) f.get(null)).get(id));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void menuOpensSettingsShowingValuesAndEveryRowOpensItsScreen() {
		Activity settings = openSettings().get();
		TestHost.waitFor("the settings screen", () -> Start.screenText(settings).contains("암호 잠금"));
		String text = Start.screenText(settings);
		assertTrue(text, text.contains("크게") && text.contains("보통") && text.contains("고화질"));

		// rows and screens are parallel arrays: tapping rows[i] must start screens[i].
		int[] rows = {R.id.setting_profile_set, R.id.setting_not_disturb, R.id.setting_alarm_style,
				R.id.setting_group_alarm, R.id.setting_attach_picture_size, R.id.setting_font_size,
				R.id.setting_picture_quality, R.id.setting_device_info, R.id.setting_password_lock};
		Class<?>[] screens = {MainSettingProfileActivity.class, MainSettingNotDisturb.class, MainSettingAlarmStyle.class,
				GroupAlarmListActivity.class, MainSettingAttachPictureSizeActivity.class, MainSettingFontSizeActivity.class,
				MainSettingPictureQualityActivity.class, MainSettingDeviceInfoActiviy.class, MainSettingPasswordLockActiviy.class};
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), TestHost.nextStarted().getComponent().getClassName());
		}
		settings.findViewById(R.id.setting_faq).performClick();
		// The FAQ row starts no screen; it only shows the app version in a toast.
		assertEquals("현재 버전은 " + Util.getAppVersion(settings) + " 입니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void attachSizeFontSizeAndQualityAreStoredShownAndApplied() {
		ActivityController<? extends Activity> c = openSettings();
		Activity settings = c.get();
		// Each choice is made on the screen the row opened, and a click stores the value.
		tap(settings, R.id.setting_attach_picture_size).get().findViewById(R.id.setting_attach_picture_size_more_large).performClick();
		tap(settings, R.id.setting_font_size).get().findViewById(R.id.setting_font_size_large).performClick();
		tap(settings, R.id.setting_picture_quality).get().findViewById(R.id.setting_picture_quality_low).performClick();
		// Pausing and resuming settings makes it re-read the stored values into its labels.
		c.pause().resume();
		String text = Start.screenText(settings);
		assertTrue(text, text.contains("아주 크게") && text.contains("보통 화질"));
		// The "more large" attach size is expected to give 1920 pixels.
		assertEquals(1920, AppData.getPicSizePx(settings));
		assertEquals(settings.getResources().getDimensionPixelSize(R.dimen.large_font_size), AppData.getFontSizePx(settings));
	}
}
