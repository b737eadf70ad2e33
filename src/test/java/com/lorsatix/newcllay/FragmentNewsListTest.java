/*
 * Robolectric test of the news list. It opens the list from the title bar and expects four items.
 * A tap on the newest item should start the post detail with extras for the post, the group,
 * move-to-last and the origin. The launched detail must then scroll its comment list until the
 * comment is in view.
 */
package com.lorsatix.newcllay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.lorsatix.newcllay.group.GroupPostDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FragmentNewsListTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/**
	 * A 300dp-high screen is set so the final scroll check has something to prove.
	 */
	@Test
	@Config(qualifiers = "h300dp")
	public void newsTabLoadsTheListAndATapOpensThePostAtTheComment() {
		MainActivity main = TestHost.login("kim", "1111");
		main.findViewById(R.id.btn_title_right_news).performClick();
		ListView list = (ListView) main.findViewById(R.id.news_list_list);
		// Waits only for the first rows to be laid out; the total is checked next.
		TestHost.waitFor("the news", () -> list.getChildCount() > 0);
		assertEquals(4, list.getAdapter().getCount());

		// newest: choi's comment on post 103 of 독서 모임 (20)
		list.getChildAt(0).findViewById(R.id.news_list_lyt).performClick();
		Intent detail = TestHost.nextStarted();
		assertEquals(GroupPostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(103, detail.getIntExtra("extra_key_post_id", 0));
		assertEquals(20, detail.getIntExtra("extra_key_group_id", 0));
		assertEquals(1, detail.getIntExtra("extra_key_move_last", 0));
		assertEquals(102, detail.getIntExtra("extra_key_from_type", 0));
		// On this short screen the post's header fills the list: the comment shows only when the list moves to it.
		ListView comments = (ListView) Start.launch(detail).findViewById(R.id.group_post_detail_commentList);
		// Passes once the list holds two entries and its last visible position has reached the
		// second of them.
		TestHost.waitFor("the comment in view", () -> comments.getCount() == 2 && comments.getLastVisiblePosition() == 1);
	}
}
