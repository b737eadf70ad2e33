/*
 * Shows a push message as its own transparent, title-less activity built directly on the
 * push_popup layout, waking the screen and appearing over the lock screen. onCreate sets the
 * window flags, looks up and relabels the views once in initView, then setView fills them from the
 * intent. onNewIntent calls setView again, so a later push replaces the text. Each setView
 * restarts a ten-second timer on msgCloseHandler, and when it fires the activity finishes. OK
 * parses the stored app URN into an action and extras for TTTalkIntro, and cancel finishes.
 */
package com.lorsatix.newcllay.popup;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.activity.TTTalkIntro;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.util.Util;

public class PushPopup extends Activity implements View.OnClickListener {
    private static final String TAG = PopupMessage.class.getSimpleName();

    private TextView tv_message, btn_ok, btn_cancel;
    private String message, orginalAppUrn;

    /**
     * Any message finishes the activity; the only one sent is message 1, ten seconds after the
     * latest setView.
     */
    Handler msgCloseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Log.DEBUG) {
            Log.d("cc", "====show popup View====");
        }

        // requestWindowFeature must come before setContentView, and the layout must be set before
        // initView looks up its views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.push_popup);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // Dims behind only when the device is locked or the screen is reported off; otherwise the
        // dim flag is explicitly cleared, and both branches show over the lock screen and turn the
        // screen on.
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

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        initView();
        setView(getIntent());
    }

    private void initView() {
        tv_message = (TextView) findViewById(R.id.popup_msg_txt);
        btn_ok = (TextView) findViewById(R.id.popup_btn_ok);
        btn_cancel = (TextView) findViewById(R.id.popup_btn_cancel);
        btn_cancel.setVisibility(TextView.VISIBLE);
        btn_ok.setText(getResources().getString(R.string.dialog_app_see));
        btn_cancel.setText(getResources().getString(R.string.dialog_app_close));
    }

    /**
     * Cancels the notification with this id under the app-name tag; it is removed only if both tag
     * and id match the posted notification.
     */
    public static void removeNotification(Context context, int noticeId) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(context.getString(R.string.app_name), noticeId);
    }


    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setView(intent);
    }


    private void setView(Intent intent) {
        // A pending close means a popup is already on screen, so it is cancelled and the new
        // message gets a full ten seconds.
        if (msgCloseHandler.hasMessages(1)) {
            Log.d(TAG, "== 이미 푸쉬 팝업창 떠있음 ==");
            msgCloseHandler.removeMessages(1);
        }

        orginalAppUrn = intent.getStringExtra("com.lorsatix.newcllay.mqtt.PUBLISH_MSG_APPURN");
        message = intent.getStringExtra("com.lorsatix.newcllay.mqtt.SENDMSG_MSG");

        Log.d(TAG, "message : " + message);
        Log.d(TAG, "orginalAppUrn :" + orginalAppUrn);

        // A null message extra leaves the text view empty.
        tv_message.setText(message);

        msgCloseHandler.sendEmptyMessageDelayed(1, 10000);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_btn_ok:
                int group_id;
                int posting_type;
                int post_id;
                int comment_id;
                int msg_id;
                String topic;

                // Split on slashes with the type at index 1 after the empty leading element, so
                // "/push/id=7" gives ["", "push", "id=7"] and a message id of 7.
                String[] appUrn = orginalAppUrn.split("/");
                for (int i = 0; i < appUrn.length; i++) {
                    Log.d("push", " String Splite  " + i + " : " + appUrn[i]);
                }
                Intent intent = new Intent(this, TTTalkIntro.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Six parts mean group chat, where "/chat/r/a/b/c" yields topic "a/b/c"; other
                // chat URNs get a one-to-one topic, so "/chat/r/a/b" yields "/a/b".
                if (appUrn[1].equals(PopupMessage.TYPE_CHAT) && appUrn.length == 6) { //단체 방에 대한 채팅
                    topic = appUrn[3] + "/" + appUrn[4] + "/" + appUrn[5];
                    intent.setAction(PopupMessage.ACTION_GROUP_CHATT);
                    intent.putExtra(PopupMessage.EXTRA_TOPIC, topic);

                    startActivity(intent);

                } else if (appUrn[1].equals(PopupMessage.TYPE_CHAT)) {//1:1 방에 대한 채팅
                    topic = "/" + appUrn[3] + "/" + appUrn[4];

                    intent.setAction(PopupMessage.ACTION_PRIVATE_CHATT);
                    intent.putExtra(PopupMessage.EXTRA_TOPIC, topic);

                    startActivity(intent);

                } else if (appUrn[1].equals(PopupMessage.TYPE_POST)) { //게시판

                    // Index 2 holds the posting type, 3 the group and 4 the post, each as
                    // key=value read through getValue.
                    group_id = Integer.valueOf(getValue(appUrn[3]));
                    posting_type = Integer.valueOf(getValue(appUrn[2]));
                    post_id = Integer.valueOf(getValue(appUrn[4]));
                    // A posting type of 30 starts nothing.
                    if (posting_type != 30) {
                        intent.setAction(PopupMessage.ACTION_BBS_POST);
                        intent.putExtra(PopupMessage.EXTRA_GROUP_ID, group_id);
                        intent.putExtra(PopupMessage.EXTRA_POSTING_TYPE, posting_type);
                        intent.putExtra(PopupMessage.EXTRA_POST_ID, post_id);

                        startActivity(intent);
                    }

                } else if (appUrn[1].equals(PopupMessage.TYPE_COMMENT)) {// 코멘트

                    // Comment URNs use the post layout plus the comment id at index 5.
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

                } else if (appUrn[1].equals(PopupMessage.TYPE_PUSH)) {//push 처리
                    msg_id = Integer.valueOf(getValue(appUrn[2]));

                    intent.setAction(PopupMessage.ACTION_LEGACY);
                    intent.putExtra(PopupMessage.EXTRA_PUSH_MSG_ID, msg_id);

                    startActivity(intent);
                }

                // The OK branch does not finish this activity; it is closed by its timer or the
                // cancel button.
                break;
            case R.id.popup_btn_cancel:
                finish();
                break;
        }

    }

    /**
     * Returns the text after the first '=', so "id=7" gives "7"; with no '=' indexOf returns -1
     * and the whole string is returned.
     */
    private String getValue(String str) {
        return str.substring(str.indexOf("=") + 1, str.length());
    }
}
