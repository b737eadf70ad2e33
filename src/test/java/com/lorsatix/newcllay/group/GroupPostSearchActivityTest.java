/*
 * Tests the post search screen opened from a group's title-bar search button. openSearch selects
 * the pager page first, and the page decides whether board or notice posts are searched. search
 * types a query, presses search and waits until rows appear or a toast shows. ShadowToast is reset
 * before each search, so a toast from an earlier step cannot end that wait. The tests cover
 * opening, copying, editing and deleting results, notice results, and the input rules of the query
 * field.
 */
package com.lorsatix.newcllay.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupPostSearchActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** Group 10 from the main grid, the given tab, then the title bar's search button. */
	private static GroupPostSearchActivity openSearch(int tab) {
		GroupActivity group = TestHost.openGroup(TestHost.login("kim", "1111"), "등산 동호회");
		((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(tab);
		Start.idle();
		group.findViewById(R.id.btn_title_right_search).performClick();
		// The search button's intent is recorded, so the search screen is launched by hand from
		// it.
		return (GroupPostSearchActivity) Start.launch(TestHost.nextStarted());
	}

	private static ListView search(GroupPostSearchActivity screen, String text) {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.TextSearch)).setText(text);
		screen.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) screen.findViewById(R.id.group_post_list);
		// Either outcome ends the wait: rows for a match, or a toast for no match.
		TestHost.waitFor("the search result", () -> list.getChildCount() > 0 || ShadowToast.getLatestToast() != null);
		return list;
	}

	@Test
	public void boardSearchFindsPostAndRowOpensDetail() {
		GroupPostSearchActivity screen = openSearch(GroupActivity.PAGE_GROUP_POST);
		ListView list = search(screen, "북한산");
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Start.screenText(screen).contains("이번 주 토요일 북한산 갑니다."));
		// a tap on the body area opens the post
		list.getChildAt(0).findViewById(R.id.group_post_lyt).performClick();
		Intent detail = TestHost.nextStarted();
		assertEquals(GroupPostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, detail.getIntExtra("extra_key_post_id", 0));
		// a long-press there opens the post menu; copy puts the body on the clipboard
		assertTrue(list.getChildAt(0).findViewById(R.id.group_post_lyt).performLongClick());
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.group_post_dialog_copy).performClick();
		Start.idle();
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("이번 주 토요일 북한산 갑니다.", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void modifyAndDeleteFromTheResults() {
		GroupPostSearchActivity screen = openSearch(GroupActivity.PAGE_GROUP_POST);
		ListView list = search(screen, "북한산");
		list.getChildAt(0).findViewById(R.id.group_post_lyt).performLongClick();
		GroupPostDetailActivityTest.press(R.id.group_post_dialog_modify);
		Intent write = TestHost.nextStarted();
		assertEquals(GroupPostWriteActivity.class.getName(), write.getComponent().getClassName());
		// From the search results the write screen uses write id 1002, the same as from the board,
		// and carries post id 101.
		assertEquals(1002, write.getIntExtra("extra_key_post_write_id", 0));
		assertEquals(101, write.getIntExtra("extra_key_post_id", 0));
		// delete: the search runs again and the server no longer finds the post
		ShadowToast.reset();
		list.getChildAt(0).findViewById(R.id.group_post_lyt).performLongClick();
		GroupPostDetailActivityTest.press(R.id.group_post_dialog_delete);
		TestHost.waitFor("the no-result toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(screen.getString(R.string.group_post_search_no_result), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void noticeSearchRowTapOpensNoticeDetail() {
		GroupPostSearchActivity screen = openSearch(GroupActivity.PAGE_GROUP_NOTICE);
		ListView list = search(screen, "회비");
		assertEquals(1, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.group_news_text).performClick();
		Intent detail = TestHost.nextStarted();
		assertEquals(102, detail.getIntExtra("extra_key_post_id", 0));
		assertEquals(101, detail.getIntExtra("extra_key_from_type", 0));
	}

	@Test
	public void queryRulesAndNoResult() {
		GroupPostSearchActivity screen = openSearch(GroupActivity.PAGE_GROUP_POST);
		EditText text = (EditText) screen.findViewById(R.id.TextSearch);
		View clear = screen.findViewById(R.id.btnCancel);
		// blank: nothing is asked, nothing said
		ShadowToast.reset();
		screen.findViewById(R.id.btn_search).performClick();
		Start.idle();
		// A blank query produces no toast at all.
		assertNull(ShadowToast.getLatestToast());
		// one letter: a warning, no request
		text.setText("북");
		screen.findViewById(R.id.btn_search).performClick();
		Start.idle();
		// A single letter gets the length warning.
		assertEquals(screen.getString(R.string.toast_search_warn_length), ShadowToast.getTextOfLatestToast());
		// symbols are refused whole, the length stops at 20
		text.append("a#b");
		// Appending a#b leaves the field unchanged, so the whole insert is rejected, letters
		// included, and the special-character toast is shown.
		assertEquals("북", text.getText().toString());
		assertEquals(screen.getString(R.string.toast_not_allowed_special_character), ShadowToast.getTextOfLatestToast());
		text.setText("abcdefghijklmnopqrstuvwxyz");
		// The 26 letters are cut to 20.
		assertEquals(20, text.length());
		// the clear button stays while text is left, and clears it
		text.getText().delete(19, 20);
		// Deleting one character leaves 19, so the clear button stays visible; clicking it empties
		// the field and hides the button.
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals(0, text.length());
		assertFalse(clear.getVisibility() == View.VISIBLE);
		// no match: the server's error 4 gives the no-result toast
		ListView list = search(screen, "없는내용");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(screen.getString(R.string.group_post_search_no_result), ShadowToast.getTextOfLatestToast());
	}
}
