/*
 * Exercises the post detail screen with posts 101 and 102 of group 10. open logs in, sets the
 * current group and launches the screen with the extras the board list uses, then waits until the
 * input layout is visible. press clicks a button in the latest dialog. modifyInWriteScreen follows
 * the modify choice through the write screen and hands that screen's result back to the caller by
 * hand, because started intents are only recorded. Which menu options and vote buttons appear
 * depends on which account logs in.
 */
package com.lorsatix.newcllay.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.engine.TalkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupPostDetailActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** Logs in, makes the group current and opens the post as the board list does. */
	static GroupPostDetailActivity open(String id, String pw, int groupId, int postId) {
		MainActivity main = TestHost.login(id, pw);
		TalkData.getInstance().setCurrentGroup(main, groupId);
		Intent intent = new Intent(main, GroupPostDetailActivity.class);
		intent.putExtra("extra_key_from_type", 102);
		intent.putExtra("extra_key_group_id", groupId);
		intent.putExtra("extra_key_post_id", postId);
		intent.putExtra("extra_key_move_last", 0);
		GroupPostDetailActivity detail = (GroupPostDetailActivity) Start.launch(intent);
		// The input layout becoming visible is taken as the point where the post has loaded; the
		// screen is returned only after that.
		TestHost.waitFor("the post", () -> detail.findViewById(R.id.group_post_detail_input_lyt).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Presses a button of the dialog shown last. */
	static void press(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The assertion catches a press on a dialog that is no longer showing; idle then runs the
		// work the click queued.
		assertTrue(dialog.isShowing());
		dialog.findViewById(buttonId).performClick();
		Start.idle();
	}

	/** Modify chosen in the post menu: the write screen, opened in the given mode, saves the new text and hands its result back. */
	static void modifyInWriteScreen(Activity caller, int writeId, String text) {
		press(R.id.group_post_dialog_modify);
		Intent write = TestHost.nextStarted();
		// The write id tells which mode the write screen was opened in: 1003 from this detail
		// screen, and 1002 from the board and the search results in the other tests.
		assertEquals(writeId, write.getIntExtra("extra_key_post_write_id", 0));
		Activity writeScreen = Start.launch(write);
		EditText edit = (EditText) writeScreen.findViewById(R.id.group_post_write_edit);
		// Waiting for the existing text keeps the new text from being set before the screen has
		// filled the field.
		TestHost.waitFor("the post text", () -> edit.length() > 0);
		edit.setText(text);
		writeScreen.findViewById(R.id.btn_title_right).performClick();
		TestHost.waitFor("the write screen to close", writeScreen::isFinishing);
		// receiveResult calls the caller's onActivityResult with the write screen's result code
		// and intent, completing the round trip that the recorded launch skipped.
		shadowOf(caller).receiveResult(write, shadowOf(writeScreen).getResultCode(), shadowOf(writeScreen).getResultIntent());
	}

	static String text(Activity a) {
		return Start.screenText(a);
	}

	@Test
	public void showsPostAndItsComments() {
		GroupPostDetailActivity detail = open("kim", "1111", 10, 101);
		String shown = text(detail);
		assertTrue(shown, shown.contains("이번 주 토요일 북한산 갑니다."));
		assertTrue(shown, shown.contains("저도 갈게요!"));
		assertTrue(shown, shown.contains("몇 시에 모이나요?"));
		assertTrue(shown, shown.contains("이서연"));
	}

	@Test
	public void commentAddModifyDelete() {
		GroupPostDetailActivity detail = open("lee", "2222", 10, 101);
		ListView list = (ListView) detail.findViewById(R.id.group_post_detail_commentList);
		((EditText) detail.findViewById(R.id.group_post_detail_edit_reply)).setText("새 댓글");
		detail.findViewById(R.id.group_post_detail_reply_send_button).performClick();
		// the header and three comments (the input no longer holds the text)
		TestHost.waitFor("the new comment", () -> list.getCount() == 4 && text(detail).contains("새 댓글"));

		// lee's comments are the first and the third; long-press the first row (list position 1).
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		press(R.id.group_post_dialog_modify);
		Intent reply = TestHost.nextStarted();
		// The reply screen gets comment index 0, so comment indexes do not count the header: list
		// position 1 maps to comment 0.
		assertEquals(0, reply.getIntExtra("extra_key_comment_index", -1));
		Activity replyScreen = Start.launch(reply);
		EditText edit = (EditText) replyScreen.findViewById(R.id.group_post_reply_edit);
		assertEquals("저도 갈게요!", edit.getText().toString());
		edit.setText("저도 갈게요! 고친 글");
		replyScreen.findViewById(R.id.btn_title_right).performClick();
		TestHost.waitFor("the reply screen to close", replyScreen::isFinishing);
		// The result goes back by hand, in the same way as in modifyInWriteScreen.
		shadowOf(detail).receiveResult(reply, shadowOf(replyScreen).getResultCode(), shadowOf(replyScreen).getResultIntent());
		TestHost.waitFor("the modified comment", () -> text(detail).contains("저도 갈게요! 고친 글"));

		// Delete the new comment (row 3).
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
		press(R.id.group_post_dialog_delete);
		TestHost.waitFor("the comment to go", () -> !text(detail).contains("새 댓글"));
	}

	@Test
	public void postMenuCopyModifyDelete() {
		GroupPostDetailActivity detail = open("kim", "1111", 10, 101);
		View body = detail.findViewById(R.id.group_post_detail_body);
		// The body's long-press opens the post menu, and it is opened again before each following
		// action.
		body.performLongClick();
		press(R.id.group_post_dialog_copy);
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("이번 주 토요일 북한산 갑니다.", clip.getPrimaryClip().getItemAt(0).getText().toString());

		body.performLongClick();
		modifyInWriteScreen(detail, 1003, "일요일로 바뀌었습니다.");
		TestHost.waitFor("the new text", () -> text(detail).contains("일요일로 바뀌었습니다."));

		body.performLongClick();
		press(R.id.group_post_dialog_delete);
		TestHost.waitFor("the detail to close", detail::isFinishing);
		// Deleting the post finishes the detail screen with RESULT_OK and the close marker under
		// post_detail_result_key.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("post_detail_result_close", shadowOf(detail).getResultIntent().getStringExtra("post_detail_result_key"));
	}

	@Test
	public void othersPostOffersOnlyCopy() {
		// Logged in as lee, who did not write the post, the menu keeps copy but hides modify and
		// delete.
		GroupPostDetailActivity detail = open("lee", "2222", 10, 101);
		detail.findViewById(R.id.group_post_detail_body).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.group_post_dialog_modify).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.group_post_dialog_delete).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.group_post_dialog_copy).getVisibility());
	}

	@Test
	public void likeAndSeeWhoLiked() {
		GroupPostDetailActivity detail = open("kim", "1111", 10, 101);
		LinearLayout likers = (LinearLayout) detail.findViewById(R.id.group_post_detail_like_gallery);
		// The post starts with one liker. A like from kim adds a second thumbnail and changes the
		// count text to (2).
		TestHost.waitFor("one liker", () -> likers.getChildCount() == 1);
		detail.findViewById(R.id.group_post_detail_like_button).performClick();
		TestHost.waitFor("two likers", () -> likers.getChildCount() == 2);
		assertTrue(text(detail).contains("(2)"));
		// Tapping the second thumbnail, the new liker's, makes that member the current group
		// member in TalkData.
		likers.getChildAt(1).findViewById(R.id.group_post_detail_like_thumbnail).performClick();
		assertEquals("김민수", TalkData.getInstance().getCurrentGroupMember().realName);
	}

	/**
	 * Vote rows are read by child index, so they must be laid out on screen, which the tall screen
	 * config provides.
	 */
	private static CheckBox choice(GroupPostDetailActivity detail, int row) {
		ListView votes = (ListView) detail.findViewById(R.id.group_post_detail_vote_list);
		return (CheckBox) votes.getChildAt(row).findViewById(R.id.group_post_detail_vote_checkbox);
	}

	@Test
	public void voteChooseAndChange() {
		GroupPostDetailActivity detail = open("lee", "2222", 10, 102);
		View vote = detail.findViewById(R.id.group_post_detail_vote_start_center_button);
		// Voting with nothing ticked only shows the select-an-item toast.
		vote.performClick();
		assertEquals("항목을 선택해 주세요.", ShadowToast.getTextOfLatestToast());

		// After ticking the second choice and voting, lee is listed under it with a count of 1.
		choice(detail, 1).performClick();
		vote.performClick();
		TestHost.waitFor("lee's vote", () -> text(detail).contains("1명 이서연"));
		assertTrue(choice(detail, 1).isChecked());

		// Single choice: ticking the first clears the second.
		choice(detail, 0).performClick();
		Start.idle();
		assertFalse(choice(detail, 1).isChecked());
		vote.performClick();
		// After the change, the first choice lists two voters, lee among them.
		TestHost.waitFor("the changed vote", () -> text(detail).contains("2명 김민수, 이서연"));
	}

	@Test
	public void authorEndsTheVote() {
		GroupPostDetailActivity detail = open("kim", "1111", 10, 102);
		// For the author the vote button is hidden; pressing the end button then hides the list
		// button as well.
		assertEquals(View.GONE, detail.findViewById(R.id.group_post_detail_vote_start_center_button).getVisibility());
		detail.findViewById(R.id.group_post_detail_vote_end_button).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.group_post_detail_vote_list_button).getVisibility());
	}
}
