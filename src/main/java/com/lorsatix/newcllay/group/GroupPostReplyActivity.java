/*
 * Edits the body of one existing comment on a post or a notice and sends the change to the server.
 * The comment to edit is fetched from TalkData by the index in the intent, and its body is put in
 * the editor. Done sends the text through the API that matches the reply type. The text waits in
 * mNewBody until the server answers. Only onRequestSucceed copies it into the shared comment and
 * returns a modify marker. A failure just hides the progress and keeps the screen open for another
 * try.
 */
package com.lorsatix.newcllay.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.PostComment;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.net.ApiCommentModify;
import com.lorsatix.newcllay.net.ApiNoticeComment;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits one comment. The comment is the object the calling screen's list holds (2001: the open
 * post detail's comments, 2002: the open notice detail's comments), so on success its body is changed
 * in place and the caller only redraws.
 */
public class GroupPostReplyActivity extends TalkActivity implements IServerResponseCallback {

	public static final int REPLY_POST_COMMENT = 2001;
	public static final int REPLY_NOTICE_COMMENT = 2002;

	private int mReplyId;
	private int mPostId;
	private PostComment mComment;
	private EditText mEditText;
	private String mNewBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than REPLY_NOTICE_COMMENT, including a missing extra, is handled as a
		// post comment.
		mReplyId = getIntent().getIntExtra("extra_key_post_reply_id", REPLY_POST_COMMENT);
		mPostId = getIntent().getIntExtra("extra_key_post_id", 0);
		// The index points into the detail list TalkData holds now, so that list must be unchanged
		// since the caller built its rows; get throws if the index is out of range.
		int index = getIntent().getIntExtra("extra_key_comment_index", 0);
		if (mReplyId == REPLY_NOTICE_COMMENT) {
			mComment = TalkData.getInstance().getNoticeDetail().comments.get(index);
		} else {
			mComment = TalkData.getInstance().getGroupPostDetail().postComments.get(index);
		}

		setContentView(R.layout.group_post_reply_activity);
		findViewById(R.id.layout_title_bar).setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		((TextView) findViewById(R.id.text_title_name)).setText(R.string.group_post_reply_modify);
		TextView left = (TextView) findViewById(R.id.btn_title_left);
		TextView right = (TextView) findViewById(R.id.btn_title_right);
		left.setText(R.string.btn_cancel);
		right.setText(R.string.menu_done);
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.group_post_reply_edit);
		Util.setEditTextFontSize(this, mEditText);
		mEditText.setText(mComment.body);
		// Puts the cursor after the prefilled text so the user continues typing at the end.
		mEditText.setSelection(mEditText.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			modifyComment();
			break;
		}
	}

	private void modifyComment() {
		// The body is sent as typed; trimming only serves to reject whitespace-only input.
		mNewBody = mEditText.getText().toString();
		if (TextUtils.isEmpty(Util.getTrimmedString(mNewBody))) {
			Util.showToast(this, R.string.group_post_no_text);
			return;
		}
		ServerTask api;
		Map<String, String> request = new HashMap<String, String>();
		request.put("user_id", AppData.getUserID(this));
		request.put("comment_id", String.valueOf(mComment.comment_id));
		request.put("body", mNewBody);
		// Both requests carry user_id, comment_id and body; the parent id is sent as
		// push_message_id for a notice and as post_id for a post.
		if (mReplyId == REPLY_NOTICE_COMMENT) {
			api = new ApiNoticeComment(this, R.string.api_set_notice_comment_detail);
			request.put("push_message_id", String.valueOf(mPostId));
		} else {
			api = new ApiCommentModify(this);
			request.put("post_id", String.valueOf(mPostId));
		}
		api.setRequest(request);
		api.setCallback(this);
		TalkData.runOnForegroundThread(api);
		Util.ShowProgress(this);
	}

	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		// The shared comment changes only after the server accepted, so a failed request leaves
		// the caller's list as it was.
		mComment.body = mNewBody;
		Intent data = new Intent();
		// The caller reads this key's value to know an edit happened and redraws its list.
		data.putExtra("post_reply_result_key", "post_reply_result_modify");
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
	}
}
