/*
 * Shows an incoming push message as a dialog on top of a transparent, title-less activity that can
 * wake the screen and appear over the lock screen, and closes it after ten seconds unless the user
 * answers first. Both onCreate and onNewIntent pass their intent to showDialog, which reads the
 * message and app URN extras and either creates a DisplayPopupDialog or refreshes the one already
 * showing. The dialog calls back into ok or close. ok splits the app URN on slashes, fills an
 * intent for TTTalkIntro, starts it, then dismisses and finishes. mDialog and msgCloseHandler are
 * shared, and every showDialog call reschedules message 1.
 */
package com.lorsatix.newcllay.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.activity.TTTalkIntro;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.util.Util;

public class DisplayPopup extends Activity implements PopupMessage {
    private static final String TAG = PopupMessage.class.getSimpleName();
    Intent mainintent;
    private DisplayPopupDialog mDialog;

    /**
     * Auto-close timer: a message dismisses the dialog and finishes the activity only while the
     * dialog is still showing; once the dialog has been dismissed the message has no effect.
     */
    Handler msgCloseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                    finish();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("cc", "====show popup View====");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fully transparent background, so only the dialog is visible over whatever lies behind
        // the activity.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        showDialog(getIntent());
    }

    /**
     * Cancels the notification posted under the app-name tag with this id; the tag and id must
     * both match the ones used when it was posted, or nothing is removed.
     */
    public static void removeNotification(Context context, int noticeId) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(context.getString(R.string.app_name), noticeId);
    }

    /**
     * A new push delivered to the running activity takes the same path as creation, so an open
     * dialog is updated in place instead of a second one being stacked.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showDialog(intent);
    }

    protected void onDestroy() {
        super.onDestroy();

        if (mDialog != null || mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog.cancel();

            msgCloseHandler.removeMessages(1);
        }
    }

    protected void onStop() {
        super.onStop();
    }

    private void showDialog(Intent intent) {

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // When the device is locked or Util.isAppScreenOn reports false, the window also dims what
        // is behind it; in both branches it shows over the lock screen and turns the screen on.
        if (km.inKeyguardRestrictedInputMode() || Util.isAppScreenOn(getApplicationContext()) == false) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN |
                                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            // Cleared explicitly because addFlags only adds, so a dim set by an earlier call that
            // took the locked branch would otherwise remain.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }


        String appUrn = intent.getStringExtra("com.lorsatix.newcllay.mqtt.PUBLISH_MSG_APPURN");
        String msg = intent.getStringExtra("com.lorsatix.newcllay.mqtt.SENDMSG_MSG");

        // A new dialog is built when none exists or the previous one was dismissed; otherwise the
        // pending close is cancelled and the showing dialog just receives the new text and URN.
        if (mDialog == null || mDialog.isShowing() == false) {
            Log.d(TAG, "팝업창 띄움");
            mDialog = new DisplayPopupDialog(DisplayPopup.this, msg, appUrn, DisplayPopup.this);
            mDialog.show();
        } else {
            Log.d(TAG, "이미 열려있음");
            msgCloseHandler.removeMessages(1);
            mDialog.setContet(msg, appUrn);
        }
        Log.d(TAG, "전달받은 appurn " + appUrn);
        Log.d(TAG, "전달받은 msg " + msg);
        mDialog.setCancelable(false);
        // Each call restarts the 10000 ms countdown, so a run of pushes keeps the popup open until
        // ten seconds after the last one.
        msgCloseHandler.sendEmptyMessageDelayed(1, 10000);
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Every activity start from here, including the TTTalkIntro launch in ok, plays the fade-in
     * animation over a held previous screen.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.hold);
    }

    @Override
    public void ok(String appurn) {

        Log.d(TAG, "app url : " + appurn);
        // A leading slash yields an empty first element, so the type sits at index 1:
        // "/chat/r/a/b/c" gives ["", "chat", "r", "a", "b", "c"]. A null URN, or one without a
        // slash, gives fewer than two parts and the popup just closes.
        String[] appUrn = appurn == null ? new String[0] : appurn.split("/");
        if (appUrn.length < 2) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                finish();
            } else {
                finish();
            }
            return;
        }

        for (int i = 0; i < appUrn.length; i++) {
            Log.d("push", " String Splite  " + i + " : " + appUrn[i]);
        }

        int group_id;
        int posting_type;
        int post_id;
        int comment_id;
        int msg_id;
        String topic;
        Intent intent = new Intent(this, TTTalkIntro.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);


        // Six parts mark a group chat whose topic is the last three parts joined, "a/b/c" in the
        // example above; a chat URN of any other length is treated as one-to-one.
        if (appUrn[1].equals(PopupMessage.TYPE_CHAT) && appUrn.length == 6) {
            topic = appUrn[3] + "/" + appUrn[4] + "/" + appUrn[5];
            intent.setAction(PopupMessage.ACTION_GROUP_CHATT);
            intent.putExtra(PopupMessage.EXTRA_TOPIC, topic);

            startActivity(intent);

        } else if (appUrn[1].equals(PopupMessage.TYPE_CHAT)) {
            // The private chat topic keeps a leading slash, so "/chat/r/a/b" becomes "/a/b".
            topic = "/" + appUrn[3] + "/" + appUrn[4];

            intent.setAction(PopupMessage.ACTION_PRIVATE_CHATT);
            intent.putExtra(PopupMessage.EXTRA_TOPIC, topic);
            startActivity(intent);

        } else if (appUrn[1].equals(PopupMessage.TYPE_POST)) {

            // Post segments are key=value pairs: index 2 is the posting type, 3 the group and 4
            // the post, so "type=10" yields 10. A non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            group_id = Integer.valueOf(getValue(appUrn[3]));
            posting_type = Integer.valueOf(getValue(appUrn[2]));
            post_id = Integer.valueOf(getValue(appUrn[4]));
            // A posting type of 30 launches nothing, yet the popup still closes below.
            if (posting_type != 30) {
                intent.setAction(PopupMessage.ACTION_BBS_POST);
                intent.putExtra(PopupMessage.EXTRA_GROUP_ID, group_id);
                intent.putExtra(PopupMessage.EXTRA_POSTING_TYPE, posting_type);
                intent.putExtra(PopupMessage.EXTRA_POST_ID, post_id);

                startActivity(intent);
            }

        } else if (appUrn[1].equals(PopupMessage.TYPE_COMMENT)) {
            // Comments use the same positions as posts, plus the comment id at index 5.
            group_id = Integer.valueOf(getValue(appUrn[3]));
            posting_type = Integer.valueOf(getValue(appUrn[2]));
            post_id = Integer.valueOf(getValue(appUrn[4]));
            comment_id = Integer.valueOf(getValue(appUrn[5]));


            intent.setAction(PopupMessage.ACTION_BBS_COMMENT);
            intent.setAction(PopupMessage.ACTION_BBS_POST);
            intent.putExtra(PopupMessage.EXTRA_GROUP_ID, group_id);
            intent.putExtra(PopupMessage.EXTRA_POSTING_TYPE, posting_type);
            intent.putExtra(PopupMessage.EXTRA_POST_ID, post_id);
            intent.putExtra(PopupMessage.EXTRA_COMMENT_ID, comment_id);

            startActivity(intent);
        } else if (appUrn[1].equals(PopupMessage.TYPE_PUSH)) {
            // Legacy push messages carry only a message id, found at index 2.
            msg_id = Integer.valueOf(getValue(appUrn[2]));

            intent.setAction(PopupMessage.ACTION_LEGACY);
            intent.putExtra(PopupMessage.EXTRA_PUSH_MSG_ID, msg_id);

            startActivity(intent);
        }

        // Whichever branch ran, including one that started nothing, the dialog is dismissed if
        // showing and the activity finishes.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void close() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Returns the text after the first '=', so "group=12" gives "12"; with no '=' indexOf returns
     * -1 and the whole string comes back.
     */
    private String getValue(String str) {
        return str.substring(str.indexOf("=") + 1, str.length());
    }
}
