/*
 * Tests the screen a tapped notification opens: the intent action picks the kind, and the extras
 * under the X prefix give the ids. tap launches it and collects every activity it started. Each
 * kind must lead to its own screen with the ids passed on, while bad or missing ids lead to a
 * plain main screen and an empty access key leads to the intro.
 */
package com.lorsatix.newcllay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.group.GroupActivity;
import com.lorsatix.newcllay.group.GroupPostDetailActivity;
import com.lorsatix.newcllay.notice.NoticeDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

	private static final String X = "com.lorsatix.newcllay.extra.";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestHost.reset();
		// A non-empty access key counts as logged in, so taps go past the intro.
		AppData.setAccessKey(app, "key");
	}

	/** Taps a notification of that action with the extras (name, value...); returns what it started, by class. */
	private Map<Class<?>, Intent> tap(String action, String... extras) {
		Intent intent = new Intent(app, NotificationActivity.class).setAction("com.lorsatix.newcllay.action." + action);
		// Extras come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(X + extras[i], extras[i + 1]);
		Start.launch(intent);
		Map<Class<?>, Intent> started = new HashMap<>();
		Intent next;
		// Drains the queue of started activities; because the map is keyed by class, a second
		// start of the same class replaces the first.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			try {
				started.put(Class.forName(next.getComponent().getClassName()), next);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return started;
	}

	@Test
	public void eachNotificationOpensItsScreen() {
		Map<Class<?>, Intent> post = tap("POST", "GROUP_ID", "10", "POST_ID", "101");
		// A post tap starts three activities: the group screen opens on its post page, the detail
		// gets the post and group ids, and the current group is set to 10.
		assertEquals(3, post.size());
		assertEquals(GroupActivity.PAGE_GROUP_POST, post.get(GroupActivity.class).getIntExtra(GroupActivity.EXTRA_CHANGE_SCREEN, -1));
		Intent detail = post.get(GroupPostDetailActivity.class);
		assertEquals(101, detail.getIntExtra("extra_key_post_id", 0));
		assertEquals(10, detail.getIntExtra("extra_key_group_id", 0));
		assertEquals(102, detail.getIntExtra("extra_key_from_type", 0));
		assertEquals(10, AppData.getCurrentGroupId(app));

		Map<Class<?>, Intent> alert = tap("ALERT", "GROUP_ID", "20", "ALERT_ID", "102", "ALERT_CHILD_ID", "5");
		assertEquals(GroupActivity.PAGE_GROUP_NOTICE, alert.get(GroupActivity.class).getIntExtra(GroupActivity.EXTRA_CHANGE_SCREEN, -1));
		// An alert and a comment both ask the detail to move to the last entry.
		assertEquals(101, alert.get(GroupPostDetailActivity.class).getIntExtra("extra_key_from_type", 0));
		assertEquals(1, alert.get(GroupPostDetailActivity.class).getIntExtra("extra_key_move_last", 0));

		assertEquals(1, tap("COMMENT", "GROUP_ID", "10", "PARENT_COMMENT_ID", "101")
				.get(GroupPostDetailActivity.class).getIntExtra("extra_key_move_last", 0));

		Intent notice = tap("NOTICE", "PARENT_NOTICE_ID", "401").get(NoticeDetailActivity.class);
		assertEquals(401, notice.getIntExtra(NoticeDetailActivity.EXTRA_KEY_PUSH_ID, 0));

		Intent chat = tap("CHAT", "CHAT_TOPIC", "/chat/10").get(MainActivity.class);
		// A chat tap hands its action and topic on to the main screen.
		assertEquals("com.lorsatix.newcllay.action.CHAT", chat.getAction());
		assertEquals("/chat/10", chat.getStringExtra(X + "CHAT_TOPIC"));
	}

	@Test
	public void badOrMissingExtrasOpenTheMainScreenAndNoKeyTheIntro() {
		// A non-numeric id, missing ids, an empty id and a missing topic each end with one plain
		// main screen whose action is null.
		for (Map<Class<?>, Intent> started : new Map[]{tap("POST", "GROUP_ID", "x", "POST_ID", "101"), tap("ALERT"),
				tap("NOTICE", "PARENT_NOTICE_ID", ""), tap("CHAT")}) {
			assertEquals(1, started.size());
			assertNull(started.get(MainActivity.class).getAction());
		}

		// With the access key emptied, the same valid post tap opens only the intro.
		AppData.setAccessKey(app, "");
		Map<Class<?>, Intent> started = tap("POST", "GROUP_ID", "10", "POST_ID", "101");
		assertEquals(1, started.size());
		assertEquals(TTTalkIntro.class, started.keySet().iterator().next());
	}
}
