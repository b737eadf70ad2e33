/*
 * Shows and stores notification style settings: a master alarm switch, sound, vibrate and preview
 * toggles, two popup-mode choices and four ringtone choices. isAlarmlayer is read from AppData
 * once in onCreate and then holds the screen's master-switch state. initData runs on each resume
 * and after each master toggle. It shows or hides the detail layer and, when the switch is on,
 * reloads every detail value from AppData. Toggles write to AppData on each click, and popup
 * choices are written from a list dialog. Ringtone choices come back from RingtonePickerActivity
 * through onActivityResult, matched by request code.
 */
package com.lorsatix.newcllay.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.activity.RingtonePickerActivity;
import com.lorsatix.newcllay.log.Log;

public class MainSettingAlarmStyle extends TalkActivity {
    private static final String TAG = "MainSettingAlarmStyle";
    /**
     * Request codes tie each ringtone picker launch to the field it updates in onActivityResult.
     * The four values must stay distinct, or a result would update the wrong ringtone.
     */
    public static final int ACTIVITY_REQUEST_CODE_POST = 5;
    public static final int ACTIVITY_REQUEST_CODE_COMMENT = 6;
    public static final int ACTIVITY_REQUEST_CODE_CHAT = 7;
    public static final int ACTIVITY_REQUEST_CODE_PUSH = 8;

    private View mTitleBarLayout;
    private TextView mTitleBarTitleName = null;
    private TextView mTitleBarLeftText = null;
    private LinearLayout mAlarmLayer;
    private RelativeLayout mBtnAlarm;
    private RelativeLayout mBtnChatPop;
    private RelativeLayout mBtnPostPop;
    private TextView mTvChatPop;
    private TextView mTvPostPop;
    private RelativeLayout mBtnPost;
    private RelativeLayout mBtnComment;
    private RelativeLayout mBtnChat;
    private RelativeLayout mBtnPush;
    private RelativeLayout mBtnSound;
    private RelativeLayout mBtnVibrate;
    private RelativeLayout mBtnPushPreview;
    private CheckBox mCheckBoxAlarm;
    private CheckBox mCheckBoxSound;
    private CheckBox mCheckBoxVibrate;
    private CheckBox mCheckBoxPushPreview;
    /**
     * The dialog lists setting_alarm_style_popup_list, while the row text comes from mPopupSubList
     * at the same index. Both arrays need the same order, and mPopupSubList needs at least four
     * entries to cover every DataToIdx result.
     */
    private String [] mPopupList;
    private String [] mPopupSubList;

    /**
     * Current ringtone URIs, passed to the picker as its starting choice. An empty string means
     * nothing is stored or the picker returned no URI.
     */
    private String mPostUrl = "";
    private String mCommentUrl = "";
    private String mChatUrl = "";
    private String mPushUrl = "";

    /**
     * Master alarm state. It is changed only in onCreate and by the title row, and is written back
     * to AppData on each toggle.
     */
    private boolean isAlarmlayer = false;

    private void setInitDefaultTtitleBar() {
        mTitleBarLayout = findViewById(R.id.layout_title_bar);
        mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
        mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);

        mTitleBarLeftText.setVisibility(View.VISIBLE);
        mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
    }

    private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_title_left) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitleBarColorDefault();
        setContentView(R.layout.main_setting_alarm_style);

        if (Log.DEBUG) {
            Log.d(TAG, "onCreate - create");
        }
        setInitDefaultTtitleBar();
        mTitleBarLayout.setBackgroundColor(getGroupColor());
        setStatusBarColor(this.getResources().getColor(R.color.title_bar_color));
        mTitleBarTitleName.setText(R.string.setting_alarm_style);
        mTitleBarLeftText.setText(R.string.setting_title);

        mAlarmLayer = (LinearLayout)findViewById(R.id.setting_alarm_style_layer);
        mBtnAlarm = (RelativeLayout)findViewById(R.id.setting_alarm_style_title);
        mBtnChatPop = (RelativeLayout)findViewById(R.id.setting_alarm_style_chat_popup);
        mBtnPostPop = (RelativeLayout)findViewById(R.id.setting_alarm_style_post_comment_popup);
        mTvChatPop = (TextView)findViewById(R.id.setting_alarm_style_chat_popup_sub);
        mTvPostPop = (TextView)findViewById(R.id.setting_alarm_style_post_comment_popup_sub);

        mBtnPost = (RelativeLayout)findViewById(R.id.setting_alarm_style_post);
        mBtnComment = (RelativeLayout)findViewById(R.id.setting_alarm_style_comment);
        mBtnChat = (RelativeLayout)findViewById(R.id.setting_alarm_style_chat);
        mBtnPush = (RelativeLayout)findViewById(R.id.setting_alarm_style_push);

        mBtnSound = (RelativeLayout)findViewById(R.id.setting_alarm_style_sound);
        mBtnVibrate = (RelativeLayout)findViewById(R.id.setting_alarm_style_vibrate);
        mBtnPushPreview = (RelativeLayout)findViewById(R.id.setting_alarm_style_push_preview);

        mCheckBoxAlarm = (CheckBox)findViewById(R.id.setting_alarm_style_title_checkbox);
        mCheckBoxSound = (CheckBox)findViewById(R.id.setting_alarm_style_sound_CheckBox);
        mCheckBoxVibrate = (CheckBox)findViewById(R.id.setting_alarm_style_vibrate_CheckBox);
        mCheckBoxPushPreview = (CheckBox)findViewById(R.id.setting_alarm_style_push_preview_CheckBox);

        mBtnAlarm.setOnClickListener(this);
        mBtnChatPop.setOnClickListener(this);
        mBtnPostPop.setOnClickListener(this);

        mBtnPost.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mBtnChat.setOnClickListener(this);
        mBtnPush.setOnClickListener(this);

        mBtnSound.setOnClickListener(this);
        mBtnVibrate.setOnClickListener(this);
        mBtnPushPreview.setOnClickListener(this);

        // Read only here. initData in onResume uses this cached value rather than reading
        // AppData.getAlarm again.
        isAlarmlayer = AppData.getAlarm(this);
        mPopupList = getResources().getStringArray(R.array.setting_alarm_style_popup_list);
        mPopupSubList = getResources().getStringArray(R.array.setting_alarm_style_popup_sub_list);
    }

    public void initData() {
        super.initData();

        // When on, every child control is refreshed from AppData. When off, only the layer is
        // hidden; the child checkboxes and URIs keep their previous values.
        if(isAlarmlayer == true) {
            mAlarmLayer.setVisibility(View.VISIBLE);
            mCheckBoxAlarm.setChecked(true);
            mCheckBoxSound.setChecked(AppData.getAlarmStyleSound(this));
            mCheckBoxVibrate.setChecked(AppData.getAlarmStyleVibrate(this));
            mCheckBoxPushPreview.setChecked(AppData.getAlarmStylePushPreview(this));

            // Stored popup modes are codes, not positions. DataToIdx turns code 3 into position 2
            // to pick the sub text.
            mTvChatPop.setText(mPopupSubList[DataToIdx(AppData.getAlarmStyleChatPopup(this))]);
            mTvPostPop.setText(mPopupSubList[DataToIdx(AppData.getAlarmStylePostPopup(this))]);

            mPostUrl = AppData.getAlarmStylePost(this);
            mCommentUrl = AppData.getAlarmStyleComment(this);
            mChatUrl = AppData.getAlarmStyleChat(this);
            mPushUrl = AppData.getAlarmStylePush(this);

        } else {
            mAlarmLayer.setVisibility(View.GONE);
            mCheckBoxAlarm.setChecked(false);
        }
    }

    /**
     * Maps a stored popup code to a list position: 2 gives 1, 3 gives 2 and 9 gives 3. Code 1, or
     * any unknown code, gives 0. For these four codes it is the inverse of IdxToData.
     */
    public int DataToIdx(int data) {
        int i = 0;
        switch(data) {
            case 2:
                i = 1;
                break;
            case 3:
                i = 2;
                break;
            case 9:
                i = 3;
                break;
        }
        return i;
    }

    /**
     * Maps a dialog position back to the stored code: 0 gives 1, 1 gives 2, 2 gives 3 and 3 gives
     * 9. Any other position gives 1. For example, tapping the fourth item stores 9, which
     * DataToIdx later reads back as position 3.
     */
    public int IdxToData(int idx) {
        int i = 1;
        switch(idx) {
            case 1:
                i = 2;
                break;
            case 2:
                i = 3;
                break;
            case 3:
                i = 9;
                break;
        }
        return i;
    }

    /**
     * The clicked row id, captured as final, decides which label and which AppData popup setting
     * the chosen item updates. The label is set at once, so the screen matches the stored value
     * before the next initData.
     */
    private void ShowListView(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.setting_alarm_style_popup_list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(id == R.id.setting_alarm_style_chat_popup) {
                    mTvChatPop.setText(mPopupSubList[item]);
                    AppData.setAlarmStyleChatPopup(MainSettingAlarmStyle.this,IdxToData(item));
                }
                else if(id == R.id.setting_alarm_style_post_comment_popup) {
                    mTvPostPop.setText(mPopupSubList[item]);
                    AppData.setAlarmStylePostPopup(MainSettingAlarmStyle.this,IdxToData(item));
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Refreshes before super.onResume, so the screen shows values stored while it was hidden.
        initData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.setting_alarm_style_title:
                // Flips, caches and redraws before saving. initData does not read
                // AppData.getAlarm, so this order still shows the new state, and turning the
                // switch on reloads all child values.
                mCheckBoxAlarm.setChecked(mCheckBoxAlarm.isChecked() != true);
                isAlarmlayer = mCheckBoxAlarm.isChecked();
                initData();
                AppData.setAlarm(this,isAlarmlayer);
                break;

            case R.id.setting_alarm_style_sound:
                // The row, not the checkbox, has the click listener. So each toggle row flips its
                // own checkbox by hand, then stores the new state.
                mCheckBoxSound.setChecked(mCheckBoxSound.isChecked() != true);
                AppData.setAlarmStyleSound(this,mCheckBoxSound.isChecked());
                break;

            case R.id.setting_alarm_style_vibrate:
                mCheckBoxVibrate.setChecked(mCheckBoxVibrate.isChecked() != true);
                AppData.setAlarmStyleVibrate(this,mCheckBoxVibrate.isChecked());
                break;

            case R.id.setting_alarm_style_chat_popup:
            case R.id.setting_alarm_style_post_comment_popup:
                ShowListView(id);
                break;

            case R.id.setting_alarm_style_push_preview:
                mCheckBoxPushPreview.setChecked(mCheckBoxPushPreview.isChecked() != true);
                AppData.setAlarmStylePushPreview(this,mCheckBoxPushPreview.isChecked());
                break;

            case R.id.setting_alarm_style_post:
                // Each ringtone row opens the picker with its own title, request code and current
                // URI.
                startActivityRingrone(R.string.setting_alarm_style_post, ACTIVITY_REQUEST_CODE_POST, mPostUrl);
                break;

            case R.id.setting_alarm_style_comment:
                startActivityRingrone(R.string.setting_alarm_style_comment, ACTIVITY_REQUEST_CODE_COMMENT, mCommentUrl);
                break;

            case R.id.setting_alarm_style_chat:
                startActivityRingrone(R.string.setting_alarm_style_chat, ACTIVITY_REQUEST_CODE_CHAT, mChatUrl);
                break;

            case R.id.setting_alarm_style_push:
                startActivityRingrone(R.string.setting_alarm_style_push, ACTIVITY_REQUEST_CODE_PUSH, mPushUrl);
                break;

            default:
                break;
        }
    }

    /** ACTIVITY_REQUEST_CODE_POST, ACTIVITY_REQUEST_CODE_COMMENT, ACTIVITY_REQUEST_CODE_CHAT, ACTIVITY_REQUEST_CODE_PUSH 사용 */
    private void startActivityRingrone(int titleId, int RequestCode, String uri) {
        // The picker is started for a result, and the chosen URI is read back under the same
        // ringtone_uri_key in onActivityResult. The home title passes this screen's title string.
        Intent intent = new Intent(getApplicationContext(), RingtonePickerActivity.class);
        Bundle b = new Bundle();
        b.putInt("activity_title_key", titleId);
        b.putInt("activity_home_title_key", R.string.setting_alarm_style);
        b.putString("ringtone_uri_key", uri);
        intent.putExtras(b);
        startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK result is applied. A cancelled picker leaves the field and AppData
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // A missing uri extra is stored as an empty string, so the fields and AppData never
            // hold null. The request code picks which of the four fields and AppData keys receives
            // it.
            String uri = intent.getStringExtra("ringtone_uri_key");

            if (requestCode == ACTIVITY_REQUEST_CODE_POST) {
                if(uri != null) mPostUrl = uri.toString();
                else mPostUrl = "";

                AppData.setAlarmStylePost(this, mPostUrl);
            } else if (requestCode == ACTIVITY_REQUEST_CODE_COMMENT) {
                if(uri != null) mCommentUrl = uri.toString();
                else mCommentUrl = "";

                AppData.setAlarmStyleComment(this, mCommentUrl);
            } else if (requestCode == ACTIVITY_REQUEST_CODE_CHAT) {
                if(uri != null) mChatUrl = uri.toString();
                else mChatUrl = "";

                AppData.setAlarmStyleChat(this, mChatUrl);
            } else if (requestCode == ACTIVITY_REQUEST_CODE_PUSH) {
                if(uri != null) mPushUrl = uri.toString();
                else mPushUrl = "";

                AppData.setAlarmStylePush(this, mPushUrl);
            }
        }
    }
}
