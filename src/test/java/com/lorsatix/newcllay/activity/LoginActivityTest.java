/*
 * Tests the login screen against the server: success reaches the main screen with the user's
 * groups, empty fields and a wrong password are refused, a login already held on another device
 * asks before logging in again, and a user with no groups gets one message dialog. tryLogin stops
 * right after the button press so each test can watch what follows.
 */
package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.popup.DisplayPopupDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** The login screen from the start, with the id and password typed and the login button pressed. */
	static Activity tryLogin(String id, String password) {
		Activity login = Start.follow(Start.launch(TestHost.launcher()));
		((TextView) login.findViewById(R.id.editTextId)).setText(id);
		((TextView) login.findViewById(R.id.editTextPw)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// Returns the login screen so its strings and fields can be reused.
		return login;
	}

	@Test
	public void rightPasswordLeadsToMainScreenWithTheUsersGroups() {
		MainActivity main = TestHost.login("kim", "1111");
		TestHost.waitFor("the group grid", () -> Start.screenText(main).contains("독서 모임"));
		assertTrue(Start.screenText(main).contains("등산 동호회"));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		Activity login = tryLogin("", "");
		// Idling runs the posted toast; with both fields empty only the missing id is reported,
		// and the password is checked only once the id is filled.
		Start.idle();
		assertEquals(login.getString(R.string.login_toast_no_id), ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.editTextId)).setText("kim");
		login.findViewById(R.id.btnLogin).performClick();
		Start.idle();
		assertEquals(login.getString(R.string.login_toast_no_pw), ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.editTextPw)).setText("9999");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password goes to the server, which answers on another thread, so its error text
		// is waited for; no screen may start after it.
		TestHost.waitFor("the server's error", () -> "비밀번호가 맞지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void duplicateLoginAsksThenLogsInAgainWithTheLogoutFlag() throws Exception {
		// kim is logged in on another phone
		HttpURLConnection other = (HttpURLConnection) new URL("http://service-host.example/main/logIn.json").openConnection();
		// Logs the same user in straight over HTTP with another device id, so the app's own login
		// then meets a session already held.
		other.setDoOutput(true);
		try (OutputStream out = other.getOutputStream()) {
			out.write("{\"login_id\":\"kim\",\"password\":\"1111\",\"device_id\":\"other-phone\",\"is_logout\":\"0\"}".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, other.getResponseCode());

		tryLogin("kim", "1111");
		Dialog[] popup = new Dialog[1];
		// The popup is a DisplayPopupDialog; its ok button logs in anyway and the main screen
		// starts.
		TestHost.waitFor("the duplicate-login popup", () -> (popup[0] = ShadowDialog.getLatestDialog()) instanceof DisplayPopupDialog);
		popup[0].findViewById(R.id.popup_btn_ok).performClick();
		assertEquals(MainActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void userWithoutGroupsGetsTheNoGroupMessageWithoutTheSpinner() {
		Activity login = tryLogin("jung", "5555");
		Dialog[] dialog = new Dialog[1];
		// A dialog without a message view does not count.
		TestHost.waitFor("the message", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
				&& dialog[0].findViewById(R.id.dialog_message_txt) != null);
		assertEquals(login.getString(R.string.toast_no_group_data),
				((TextView) dialog[0].findViewById(R.id.dialog_message_txt)).getText().toString());
		// Exactly one dialog still showing means the spinner was dismissed.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
	}
}
