/*
 * Runs the app in Robolectric from its launcher intent and prints the class name and visible texts
 * of the screen it ends on. It also supplies launch, follow and idle to the other tests. launch
 * builds and resumes the activity an intent names. follow keeps launching whatever the current
 * activity started next. screenText walks the decor view depth first.
 */
package com.lorsatix.newcllay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=Start` launches the manifest's launcher activity as the host would,
 * follows it to the screen it leads to and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity screen = follow(launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())));
		System.out.println("[" + screen.getClass().getSimpleName() + "]");
		System.out.println(screenText(screen));
	}

	/** Builds the activity the intent names, runs it to resumed and lets the main looper idle. */
	public static Activity launch(Intent intent) {
		// Class.forName loads the activity the intent names; a class that is not an Activity fails
		// asSubclass with ClassCastException.
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup drives the activity through create, start, post-create and resume and makes it
			// visible.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Runs work the activity posted while starting, so callers see its first screen filled
			// in.
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an unchecked one so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Launches each activity the current one starts, until one starts no other; returns the last. */
	public static Activity follow(Activity activity) {
		Intent next;
		// Takes started intents from Robolectric's queue one at a time; an empty queue or an
		// intent with no component, such as an implicit one, ends the walk.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next.getComponent() != null) {
			activity = launch(next);
		}
		return activity;
	}

	/** Runs what was posted to the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of the screen, one view a line. */
	public static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		walk(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void walk(View view, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree, so the method returns before the
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint; e.g. an empty field with hint "Search" prints as
			// "EditText: Search".
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				walk(group.getChildAt(i), out);
			}
		}
	}
}
