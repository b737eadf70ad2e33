/*
 * Shared setup and waiting for the app tests. reset rebuilds the app's static singletons by
 * reflection through set, then initializes sync and reseeds the server, so it must run before each
 * test builds any screen. Every wait goes through waitFor, which drains the main looper and polls
 * a condition; nextStarted, login and openGroup are built on it, and login drives the launcher and
 * login screen to reach the main screen.
 */
package com.lorsatix.newcllay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsatix.newcllay.chatt.ChattRoomState;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupActivity;
import com.lorsatix.newcllay.mqtt.chat.ChattFileDownloader;
import com.lorsatix.newcllay.mqtt.chat.ChattFileUploader;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController;
import com.lorsatix.newcllay.mqtt.chat.NotificationController;
import com.lorsatix.newcllay.mqtt.chat.SyncDataController;
import com.lorsatix.newcllay.sql.TTTalkContent.TTTalkDataSet;
import com.lorsatix.newcllay.sql.TTTalkDBProvider;

import org.acra.ACRA;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the job tests share: the stand-in server, waiting for the app's worker threads, and a login from the start. */
public final class TestHost {

	private TestHost() {
	}

	/** Puts the stand-in server (running in the system class loader) back to its seed data; drops all sessions. */
	public static void resetServer() {
		try {
			// The class is looked up by name in the system class loader and its static reset is
			// called by reflection; a missing class or method surfaces as IllegalStateException.
			ClassLoader.getSystemClassLoader().loadClass("com.lorsatix.stub.StubServer").getMethod("reset").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each test as a fresh install in a new process, against a fresh server: the app's singletons, which outlive a
	 * test (one sandbox per JVM), are dropped and made again as TTTalkApplication.onCreate makes them.
	 */
	public static void reset() {
		TTTalkApplication app = (TTTalkApplication) RuntimeEnvironment.getApplication();
		// An earlier test's leftover worker (its database closed) may die; ACRA would end the whole JVM (exit 10) for it.
		ACRA.getErrorReporter().setEnabled(false);
		// Such a worker may also have made the database provider between two tests, with no context.
		Robolectric.setupContentProvider(TTTalkDBProvider.class);
		try {
			// The old controller is taken out first and, if still connected, disconnected, so its
			// connection from an earlier test does not stay open beside the new one.
			MQTTNController old = (MQTTNController) set(MQTTNController.class, null, "THIS", null);
			if (old != null && old.isConnected()) old.disconnect();
			// Clearing each THIS field makes the next getInstance call build a new object instead
			// of returning the one an earlier test left.
			for (Class<?> c : new Class<?>[]{NotificationController.class, SyncDataController.class, TTTalkDataSet.class,
					ChattRoomState.class, ShowViewState.class, ChattFileUploader.class, ChattFileDownloader.class}) {
				set(c, null, "THIS", null);
			}
			set(PhotoViewer.class, null, "sInstance", null);
			set(AppData.class, null, "mPreference", null);
			// TalkData gets a new object right away, not null, made through its declared
			// no-argument constructor once that is made accessible.
			Constructor<TalkData> talkData = TalkData.class.getDeclaredConstructor();
			talkData.setAccessible(true);
			set(TalkData.class, null, "THIS", talkData.newInstance());
			TalkData.NoticeCount = TalkData.NewsCount = 0;
			set(TTTalkApplication.class, null, "applicationInited", false);
			// These run after every field above is cleared, so getInstance builds new controllers,
			// and the application's field then holds the same SyncDataController that initialize
			// runs on below.
			NotificationController.getInstance(app);
			set(TTTalkApplication.class, app, "mSyncDataController", SyncDataController.getInstance(app));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		SyncDataController.getInstance(app).initialize();
		resetServer();
	}

	/**
	 * Swaps a declared field's value and returns the previous one; target is null for static
	 * fields. Only fields declared on cls itself are found, so an inherited field throws
	 * NoSuchFieldException.
	 */
	private static Object set(Class<?> cls, Object target, String name, Object value) throws ReflectiveOperationException {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(target);
		f.set(target, value);
		return old;
	}

	/** Runs the main looper until the condition holds (server calls and MQTT run on other threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Twenty seconds in total; each round runs the main looper first, so results that worker
		// threads posted there are handled before the condition is checked.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Start.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after a failed check, so a condition that turned true
			// at the last moment still passes.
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
		// The array carries the intent out of the lambda; getNextStartedActivity takes the intent
		// off the queue, so each call consumes one start.
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits until the app starts the given activity and returns its intent; others started meanwhile (a push popup) are passed over. */
	public static Intent nextStarted(Class<? extends Activity> cls) {
		Intent next;
		// Each round consumes one started intent, and one with no component or another class is
		// dropped for good. If the wanted activity never starts, the inner wait fails after its 20
		// seconds.
		while ((next = nextStarted()).getComponent() == null || !next.getComponent().getClassName().equals(cls.getName())) {
		}
		return next;
	}

	/** The launcher intent, as the host starts the app. */
	public static Intent launcher() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** From the start: the login screen, the user's id and password, the login button; returns the main screen. */
	public static MainActivity login(String id, String password) {
		Activity login = Start.follow(Start.launch(launcher()));
		((TextView) login.findViewById(R.id.editTextId)).setText(id);
		((TextView) login.findViewById(R.id.editTextPw)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		MainActivity main = (MainActivity) Start.launch(nextStarted());
		// the main screen clears the task, which ends the login screen and with it its sync listener
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(login);
		instrumentation.callActivityOnStop(login);
		instrumentation.callActivityOnDestroy(login);
		return main;
	}

	/** On the main screen's group grid, a tap on the named group; returns the group screen. */
	public static GroupActivity openGroup(MainActivity main, String groupName) {
		waitFor("the group grid", () -> Start.screenText(main).contains(groupName));
		GridView grid = (GridView) main.findViewById(R.id.mainGrid);
		// Only the grid's current child views are scanned, and the child index is used as the item
		// position; a name with no visible cell clicks nothing, and the later wait for a started
		// screen times out.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (((TextView) cell.findViewById(R.id.group_name)).getText().toString().equals(groupName)) {
				grid.performItemClick(cell, i, grid.getItemIdAtPosition(i));
				break;
			}
		}
		return (GroupActivity) Start.launch(nextStarted());
	}
}
