/*
 * Tests the board and notice tabs of the group screen, each a GroupPostFragment found through its
 * list_type argument. openGroup sets the current group in TalkData before launching, so the screen
 * opens on that group without going through the main grid. row maps a list position to its
 * on-screen child. addPost sends posts through the app's own HTTP client, which gives the refresh
 * and paging test 22 posts. The remaining tests cover read marks, likes and which menu options
 * appear.
 */
package com.lorsatix.newcllay.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.net.RequestPostHttp;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.GroupPostAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupPostFragmentTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	static GroupActivity openGroup(String id, String pw, int groupId) {
		MainActivity main = TestHost.login(id, pw);
		TalkData.getInstance().setCurrentGroup(main, groupId);
		return (GroupActivity) Start.launch(new Intent(main, GroupActivity.class));
	}

	static GroupPostFragment tab(GroupActivity group, int listType) {
		for (android.support.v4.app.Fragment f : group.getSupportFragmentManager().getFragments()) {
			// The first fragment whose list_type matches is returned; if none matches, the helper
			// throws an AssertionError.
			if (f instanceof GroupPostFragment && f.getArguments().getInt("list_type") == listType) {
				return (GroupPostFragment) f;
			}
		}
		throw new AssertionError("no tab " + listType);
	}

	static ListView list(GroupPostFragment tab) {
		return (ListView) tab.getView().findViewById(R.id.group_post_list);
	}

	/** The row view of list position i. */
	static View row(ListView list, int i) {
		// For example, with first visible position 18, list position 21 is child 3; a position off
		// screen gives null from getChildAt.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Scrolls to the last row and lets the scroll come to rest, as a fling does. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		Start.idle();
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Unlike the gallery helper, only the idle state is reported here, with no onScroll call.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A board post of group 10 by the logged-in user, sent with the app's own client. */
	static void addPost(String body) throws Exception {
		JSONObject post = new JSONObject();
		post.put("group_id", "10");
		post.put("posting_type", "10");
		post.put("body", body);
		RequestPostHttp.execute(ApiUrl.getApiUrl("group/postDetail/addPostDetail.json"), post);
	}

	@Test
	public void tabsListPostsAndTapOpensDetail() {
		// lee has read post 101 (board) but not 102 (notice).
		GroupActivity group = openGroup("lee", "2222", 10);
		ListView board = list(tab(group, GroupPostAdapter.GROUP_POST_LIST_TYPE));
		ListView notices = list(tab(group, GroupPostAdapter.GROUP_POST_NEWS_LIST_TYPE));
		// Each list holds one post: 101 on the board and 102 among the notices.
		TestHost.waitFor("both lists", () -> board.getCount() == 1 && notices.getCount() == 1);
		assertEquals(101, ((GroupPost) board.getItemAtPosition(0)).postId);
		// The read mark is hidden for the post lee has read and shown for the unread notice; after
		// opening the notice and idling, it is hidden too.
		assertEquals(View.GONE, row(board, 0).findViewById(R.id.group_post_is_read).getVisibility());
		View notice = row(notices, 0);
		assertEquals(View.VISIBLE, notice.findViewById(R.id.group_post_is_read).getVisibility());

		notice.findViewById(R.id.group_news_text).performClick();
		Intent detail = TestHost.nextStarted();
		assertEquals(GroupPostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getIntExtra("extra_key_post_id", 0));
		// A tap on a notice passes from-type 101, while the detail test's board path passes 102.
		assertEquals(101, detail.getIntExtra("extra_key_from_type", 0));
		Start.idle();
		assertEquals(View.GONE, row(notices, 0).findViewById(R.id.group_post_is_read).getVisibility());
	}

	@Test
	public void refreshAndPaging() throws Exception {
		GroupActivity group = openGroup("kim", "1111", 10);
		GroupPostFragment tab = tab(group, GroupPostAdapter.GROUP_POST_LIST_TYPE);
		ListView board = list(tab);
		TestHost.waitFor("the board", () -> board.getCount() == 1);
		// The existing post plus 21 new ones makes 22. The first page holds 20, newest first, so
		// position 0 is 글 21, and the second page brings the count to 22.
		for (int i = 1; i <= 21; i++) {
			addPost("글 " + i);
		}
		tab.onRefresh();
		TestHost.waitFor("the first page", () -> board.getCount() == 20);
		assertEquals("글 21", ((GroupPost) board.getItemAtPosition(0)).body);

		scrollToEnd(board);
		// A second fling before the page is back does not ask for it again.
		AbsListView.OnScrollListener fling = ReflectionHelpers.getField(board, "mOnScrollListener");
		fling.onScrollStateChanged(board, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestHost.waitFor("the second page", () -> board.getCount() == 22);
		scrollToEnd(board);
		// bNoMorePost is read by reflection; the third scroll gets an empty page, which sets it,
		// and the count stays at 22.
		TestHost.waitFor("the end of the board", () -> (Boolean) ReflectionHelpers.getField(tab, "bNoMorePost"));
		assertEquals(22, board.getCount());
	}

	@Test
	public void likeFromTheBoard() {
		GroupActivity group = openGroup("kim", "1111", 10);
		ListView board = list(tab(group, GroupPostAdapter.GROUP_POST_LIST_TYPE));
		TestHost.waitFor("the board", () -> board.getCount() == 1);
		// One like goes to two: both the row's count text and the cached post in TalkData are
		// checked.
		row(board, 0).findViewById(R.id.group_post_like_button).performClick();
		TestHost.waitFor("two likes", () -> "(2)".contentEquals(((TextView) row(board, 0).findViewById(R.id.group_post_like_count_text)).getText()));
		assertEquals(2, TalkData.getInstance().getGroupPost(101).likeCount);
	}

	@Test
	public void modifyAndDeleteFromTheBoard() {
		GroupActivity group = openGroup("kim", "1111", 10);
		ListView board = list(tab(group, GroupPostAdapter.GROUP_POST_LIST_TYPE));
		TestHost.waitFor("the board", () -> board.getCount() == 1);
		row(board, 0).findViewById(R.id.group_post_body).performLongClick();
		// From the board the write screen opens with write id 1002, and its result goes back to
		// the group activity that hosts the tab.
		GroupPostDetailActivityTest.modifyInWriteScreen(group, 1002, "장소가 바뀌었습니다.");
		TestHost.waitFor("the new text", () -> Start.screenText(group).contains("장소가 바뀌었습니다."));

		row(board, 0).findViewById(R.id.group_post_body).performLongClick();
		GroupPostDetailActivityTest.press(R.id.group_post_dialog_delete);
		TestHost.waitFor("the empty board", () -> board.getCount() == 0);
	}

	@Test
	public void othersPostHidesModifyAndDeleteForAPlainMember() {
		// Post 103 of group 20 is lee's; lee leads the group, kim does not.
		GroupActivity group = openGroup("kim", "1111", 20);
		ListView board = list(tab(group, GroupPostAdapter.GROUP_POST_LIST_TYPE));
		TestHost.waitFor("the board", () -> board.getCount() == 1);
		// A long-press on another member's post, by a member who does not lead the group, hides
		// modify and delete.
		row(board, 0).findViewById(R.id.group_post_body).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.group_post_dialog_modify).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.group_post_dialog_delete).getVisibility());
	}
}
