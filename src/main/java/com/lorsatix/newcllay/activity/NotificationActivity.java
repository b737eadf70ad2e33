/*
 * Handles a notification tap with no screen of its own. It reads the intent action, picks the
 * matching extras for chat, post, comment, notice or alert, and hands them to the matching
 * MainActivity starter. It always finishes afterwards, so it never stays in the back stack.
 */
package com.lorsatix.newcllay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsatix.newcllay.MainActivity;

public class NotificationActivity extends Activity {
    public static final String TAG = "NotificationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        // The literal is the receiver of equals, so a null action matches no branch and the
        // activity simply finishes.
        if ("com.lorsatix.newcllay.action.CHAT".equals(intentAction)) {
            String chatTopic = intent.getStringExtra("com.lorsatix.newcllay.extra.CHAT_TOPIC");
            MainActivity.startFromNotificationToChat(this, chatTopic);
        } else if ("com.lorsatix.newcllay.action.POST".equals(intentAction)) {
            String groupId = intent.getStringExtra("com.lorsatix.newcllay.extra.GROUP_ID");
            String postId = intent.getStringExtra("com.lorsatix.newcllay.extra.POST_ID");
            MainActivity.startFromNotificationToPost(this, groupId, postId);
        } else if ("com.lorsatix.newcllay.action.COMMENT".equals(intentAction)) {
            String groupId = intent.getStringExtra("com.lorsatix.newcllay.extra.GROUP_ID");
            // Comment and notice taps both carry a parent id and a child id, and both are
            // forwarded in that order.
            String commentId = intent.getStringExtra("com.lorsatix.newcllay.extra.PARENT_COMMENT_ID");
            String compareCommentId = intent.getStringExtra("com.lorsatix.newcllay.extra.CHILD_COMMENT_ID");
            MainActivity.startFromNotificationToComment(this, groupId, commentId, compareCommentId);
        } else if ("com.lorsatix.newcllay.action.NOTICE".equals(intentAction)) {
            String groupId = intent.getStringExtra("com.lorsatix.newcllay.extra.GROUP_ID");
            String parentNoticeId = intent.getStringExtra("com.lorsatix.newcllay.extra.PARENT_NOTICE_ID");
            String childNoticeId = intent.getStringExtra("com.lorsatix.newcllay.extra.CHILD_NOTICE_ID");
            MainActivity.startFromNotificationToNotice(this, groupId, parentNoticeId, childNoticeId);
        } else if ("com.lorsatix.newcllay.action.ALERT".equals(intentAction)) {
            String groupId = intent.getStringExtra("com.lorsatix.newcllay.extra.GROUP_ID");
            String parentalertId = intent.getStringExtra("com.lorsatix.newcllay.extra.ALERT_ID");
            String childAlertId = intent.getStringExtra("com.lorsatix.newcllay.extra.ALERT_CHILD_ID");
            MainActivity.startFromNotificationToAlert(this, groupId, parentalertId, childAlertId);
        }
        // Runs for every action, including unrecognised ones, right after any MainActivity start
        // request.
        finish();
    }
}
