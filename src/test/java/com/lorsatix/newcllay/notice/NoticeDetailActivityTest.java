/*
 * Drives the notice detail screen through the UI of a logged-in user. It loads a notice and its
 * comments, adds, edits and deletes comments through the long-press menu, copies text and
 * downloads an attachment. Shared helpers read the comment list, whose adapter puts a header at
 * position 0, so comment indexes are shifted by one everywhere. Each test starts from
 * TestHost.reset() and waits with TestHost.waitFor, because loads and server calls finish after
 * the click that starts them.
 */
package com.lorsatix.newcllay.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.activity.GalleryView;
import com.lorsatix.newcllay.data.PostComment;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupPostDialog;
import com.lorsatix.newcllay.group.GroupPostReplyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** Main screen, notice tab, the row of notice 401 (the older one, second row). */
	public static NoticeDetailActivity openNotice401(String id, String password) {
		// The tab list must reach exactly two rows before the click, or position 1 would not yet
		// exist.
		MainActivity main = TestHost.login(id, password);
		main.findViewById(R.id.btn_title_right_notice).performClick();
		ListView list = (ListView) main.findViewById(R.id.notice_list);
		TestHost.waitFor("the notice list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		// The detail screen only receives an intent, so Start.launch has to build it from the
		// intent the list row started.
		NoticeDetailActivity detail = (NoticeDetailActivity) Start.launch(TestHost.nextStarted());
		TestHost.waitFor("the notice", () -> Start.screenText(detail).contains("12월 1일 새벽 2시부터 4시까지 점검합니다."));
		return detail;
	}

	/**
	 * The comment list, whose item 0 is a header rather than a comment.
	 */
	private static ListView comments(Activity detail) {
		return (ListView) detail.findViewById(R.id.group_post_detail_commentList);
	}

	/** Comment i (0 = oldest) as the list holds it after its header. */
	private static PostComment comment(Activity detail, int i) {
		// Skips the header, so i = 0 reads adapter item 1.
		return (PostComment) comments(detail).getAdapter().getItem(i + 1);
	}

	private static String countText(Activity detail) {
		return ((TextView) detail.findViewById(R.id.group_post_detail_reply_count_text)).getText().toString();
	}

	private static int commentCount(Activity detail) {
		// Subtracts the header row; a list holding only the header gives 0.
		return comments(detail).getAdapter().getCount() - 1;
	}

	private static void addComment(NoticeDetailActivity detail, String text) {
		// The count is taken before sending, so the wait below can tell when the server reply has
		// added exactly one row.
		int before = commentCount(detail);
		((EditText) detail.findViewById(R.id.group_post_detail_edit_reply)).setText(text);
		detail.findViewById(R.id.group_post_detail_reply_send_button).performClick();
		TestHost.waitFor("the comment added", () -> commentCount(detail) == before + 1);
	}

	/** Long-press of the comment row at list position (the header is position 0). */
	private static GroupPostDialog longPress(NoticeDetailActivity detail, int position) {
		ListView list = comments(detail);
		// Calls the listener directly with a null view and the position also used as the id; the
		// menu it opens is taken as the latest dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return (GroupPostDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void noticeTabOpensTheNoticeWithItsCommentsAndAddsOne() {
		NoticeDetailActivity detail = openNotice401("kim", "1111");
		assertTrue(Start.screenText(detail).contains("김민수"));
		assertTrue(Start.screenText(detail).contains("박지훈"));
		// Notice 401 starts with a single comment.
		assertEquals(1, commentCount(detail));
		assertEquals("확인했습니다.", comment(detail, 0).body);

		addComment(detail, "잘 봤습니다.");
		assertEquals("잘 봤습니다.", comment(detail, 1).body);
		// After a successful send the input field must be emptied.
		assertEquals("", ((EditText) detail.findViewById(R.id.group_post_detail_edit_reply)).getText().toString());

		// The notice's menu copies its text.
		detail.findViewById(R.id.group_post_detail_body).performLongClick();
		// Start.idle() lets the click's posted work run before the clipboard is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.group_post_dialog_copy).performClick();
		Start.idle();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("12월 1일 새벽 2시부터 4시까지 점검합니다.", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void commentMenuActsOnThePressedCommentAndOffersOthersCopyOnly() {
		NoticeDetailActivity detail = openNotice401("park", "3333");
		addComment(detail, "두 번째 댓글");
		// The count label uses the "(n)" form: kim's comment plus the one just added.
		assertEquals("(2)", countText(detail));

		// kim's comment: copy only.
		GroupPostDialog menu = longPress(detail, 1);
		assertEquals(View.GONE, menu.findViewById(R.id.group_post_dialog_modify).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.group_post_dialog_delete).getVisibility());
		menu.findViewById(R.id.group_post_dialog_copy).performClick();
		Start.idle();
		assertEquals(detail.getString(R.string.group_post_copy_clipboard), ShadowToast.getTextOfLatestToast());

		// Modify park's own (last) comment through the reply screen.
		longPress(detail, 2).findViewById(R.id.group_post_dialog_modify).performClick();
		Intent started = TestHost.nextStarted();
		GroupPostReplyActivity reply = (GroupPostReplyActivity) Start.launch(started);
		EditText edit = (EditText) reply.findViewById(R.id.group_post_reply_edit);
		assertEquals("두 번째 댓글", edit.getText().toString());
		edit.setText("고친 댓글");
		reply.findViewById(R.id.btn_title_right).performClick();
		TestHost.waitFor("the reply screen to close", reply::isFinishing);
		// The reply screen's result is handed back by hand with its own result code and intent, so
		// the detail's result handler updates the comment.
		shadowOf(detail).receiveResult(started, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		assertEquals("고친 댓글", comment(detail, 1).body);

		// Delete it.
		longPress(detail, 2).findViewById(R.id.group_post_dialog_delete).performClick();
		// Deleting must bring the list back to the single original comment.
		TestHost.waitFor("the comment deleted", () -> commentCount(detail) == 1);
		assertEquals("확인했습니다.", comment(detail, 0).body);
		assertEquals("(1)", countText(detail));
	}

	@Test
	public void notificationOpensTheNoticeWithItsPhotoAndFileToDownload() {
		TestHost.login("lee", "2222");
		// A tap on the notification starts only the detail: the notice tab has loaded nothing.
		TestHost.waitFor("the notice tab's load", () -> TalkData.getInstance().getNoticeList().size() == 2);
		TalkData.getInstance().getNoticeList().clear();
		Context app = RuntimeEnvironment.getApplication();
		MainActivity.startFromNotificationToNotice(app, null, "402", null);
		Intent intent;
		// The notification start can launch other screens first, so started intents are skipped
		// until the detail screen's intent appears.
		do {
			intent = TestHost.nextStarted();
		} while (!NoticeDetailActivity.class.getName().equals(intent.getComponent().getClassName()));
		NoticeDetailActivity detail = (NoticeDetailActivity) Start.launch(intent);
		TestHost.waitFor("the notice", () -> Start.screenText(detail).contains("채팅방에서 사진을 보낼 수 있습니다."));

		detail.findViewById(R.id.group_post_detail_image).performClick();
		Intent gallery = TestHost.nextStarted();
		assertEquals(GalleryView.class.getName(), gallery.getComponent().getClassName());
		// The gallery gets the notice photo's path as an extra; the intent is kept and launched at
		// the end of the test.
		assertEquals("/files/n402.jpg", gallery.getStringExtra("gallery_photo_url"));

		ListView files = (ListView) detail.findViewById(R.id.group_post_detail_file_list);
		assertEquals(1, files.getAdapter().getCount());
		files.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.group_post_dialog_download).performClick();
		Start.idle();
		DownloadManager dm = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The shadow DownloadManager does not expose the id it handed out, so ids are tried from 0
		// upward. One request was asserted, so the loop stops.
		long id = 0;
		while (shadowOf(dm).getRequest(id) == null) id++;
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertTrue(shadowOf(request).getUri().toString().endsWith("/files/n402.pdf"));
		assertEquals("사용 안내.pdf", shadowOf(request).getTitle().toString());

		// Marks the download as successful before broadcasting completion with the same id, so the
		// screen's receiver reports success.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Start.idle();
		assertEquals(detail.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());

		addComment(detail, "좋네요");
		longPress(detail, 1).findViewById(R.id.group_post_dialog_modify).performClick();
		GroupPostReplyActivity reply = (GroupPostReplyActivity) Start.launch(TestHost.nextStarted());
		assertEquals("좋네요", ((EditText) reply.findViewById(R.id.group_post_reply_edit)).getText().toString());
		// Editing a comment on a notice opened from a notification still leaves the tab's list
		// empty.
		assertTrue(TalkData.getInstance().getNoticeList().isEmpty());
		// the viewer shows the notice's own photo
		assertEquals("1/1", ((TextView) Start.launch(gallery).findViewById(R.id.photo_title)).getText().toString());
	}

	@Test
	public void failedLoadHidesTheCommentInputButAFailedRefreshKeepsIt() {
		NoticeDetailActivity detail = openNotice401("kim", "1111");
		View input = detail.findViewById(R.id.group_post_detail_input_lyt);
		assertEquals(View.VISIBLE, input.getVisibility());

		// Id 999 is one the server has no notice for, so the load fails with that toast.
		NoticeDetailActivity missing = (NoticeDetailActivity) Start.launch(
				new Intent(detail, NoticeDetailActivity.class).putExtra(NoticeDetailActivity.EXTRA_KEY_PUSH_ID, 999));
		TestHost.waitFor("the failed load", () -> "없는 공지입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, missing.findViewById(R.id.group_post_detail_input_lyt).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the refresh cannot reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) detail.findViewById(R.id.swipe_refresh);
		// The spinner is turned on by hand because onRefresh is called directly rather than
		// through a swipe; the wait ends when the screen turns it off.
		swipe.setRefreshing(true);
		detail.onRefresh();
		TestHost.waitFor("the refresh to end", () -> !swipe.isRefreshing());
		// A failed refresh must leave the input that the earlier successful load showed, unlike
		// the failed first load above.
		assertEquals(View.VISIBLE, input.getVisibility());
	}
}
