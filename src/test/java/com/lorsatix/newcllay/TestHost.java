package com.lorsatix.newcllay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the job tests share: the stand-in server, waiting for the app's worker threads, and a login from the start. */
public final class TestHost {

	private TestHost() {
	}

	/** Puts the stand-in server (running in the system class loader) back to its seed data; drops all sessions. */
	public static void resetServer() {
		try {
			ClassLoader.getSystemClassLoader().loadClass("com.lorsatix.stub.StubServer").getMethod("reset").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Forgets the app's stored settings: AppData keeps the first test's preferences in a static field. */
	public static void resetAppData() {
		try {
			java.lang.reflect.Field prefs = AppData.class.getDeclaredField("mPreference");
			prefs.setAccessible(true);
			prefs.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (server calls and MQTT run on other threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Start.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the app starts an activity and returns its intent. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The launcher intent, as the host starts the app. */
	public static Intent launcher() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** From the start: the login screen, the user's id and password, the login button; returns the main screen. */
	public static MainActivity login(String id, String password) {
		resetAppData();
		Activity login = Start.follow(Start.launch(launcher()));
		((TextView) login.findViewById(R.id.editTextId)).setText(id);
		((TextView) login.findViewById(R.id.editTextPw)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return (MainActivity) Start.launch(nextStarted());
	}
}
