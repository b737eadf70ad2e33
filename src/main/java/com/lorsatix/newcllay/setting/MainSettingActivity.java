/*
 * Shows the app's main settings screen: a list of rows that each open a sub-screen, with summary
 * text under four of them. On creation it wires up the title bar and the rows. Then loadData sends
 * one settings request for the current user through ApiSetting on the foreground thread and shows
 * a progress indicator. Either server callback hides the progress and calls initData, which
 * rebuilds the summary text from values stored in AppData. onResume also calls initData, so the
 * summaries pick up changes made in a sub-screen. The isLoad flag stops the request from being
 * sent again once one has succeeded.
 */
package com.lorsatix.newcllay.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.activity.TalkWebview;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiSetting;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the settings request result through IServerResponseCallback. Row clicks reach onClick
 * because each row registers this activity as its listener.
 */
public class MainSettingActivity extends TalkActivity implements IServerResponseCallback {
    private static final String TAG = "MainSettingActivity";

    private View mTitleBarLayout;
    private TextView mTitleBarTitleName = null;
    private TextView mTitleBarRightText = null;

    private TextView mNotDisturbSub;
    private TextView mAttachPictureSizeSub;
    private TextView mFontSizeSub;
    private TextView mPictureQualitySub;

    private RelativeLayout mAlarmSet;
    private RelativeLayout mNotDisturb;
    private RelativeLayout mAlarmStyle;
    private RelativeLayout mGroupAlarm;
    private RelativeLayout mAttachPictureSize;
    private RelativeLayout mFontSize;
    private RelativeLayout mPictureQuality;
    private RelativeLayout mDeviceInfo;
    private RelativeLayout mPasswordLock;
    private RelativeLayout mAgreementOfUtillzation;
    private RelativeLayout mPersonalInformation;
    private RelativeLayout mFag;

    /**
     * Set only when a settings request succeeds. A failure leaves it false, so a later loadData
     * call sends the request again.
     */
    private boolean isLoad = false;

    /**
     * Finds the shared title bar views and turns the right-hand text into a visible close button.
     */
    private void setInitDefaultTtitleBar() {
        mTitleBarLayout = findViewById(R.id.layout_title_bar);
        mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
        mTitleBarRightText = (TextView) findViewById(R.id.btn_title_right);

        mTitleBarRightText.setVisibility(View.VISIBLE);
        mTitleBarRightText.setOnClickListener(mOnTitleBarListener);
    }

    /**
     * Only the right title button finishes the activity. Clicks from any other view id are
     * ignored.
     */
    private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_title_right) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitleBarColorDefault();
        setContentView(R.layout.main_setting);

        if (Log.DEBUG) {
            Log.d(TAG, "onCreate - create");
        }
        // Must follow setContentView, otherwise the findViewById lookups inside it find no views.
        setInitDefaultTtitleBar();
        setStatusBarColor(this.getResources().getColor(R.color.title_bar_color));
        GROUP_COLOR = this.getResources().getColor(R.color.title_bar_color);
        mTitleBarTitleName.setText(R.string.setting_title);
        mTitleBarRightText.setText(R.string.menu_close);

        mNotDisturbSub = (TextView)findViewById(R.id.setting_not_disturb_sub);
        mAttachPictureSizeSub = (TextView)findViewById(R.id.setting_attach_picture_size_sub);
        mFontSizeSub = (TextView)findViewById(R.id.setting_font_size_sub);
        mPictureQualitySub = (TextView)findViewById(R.id.setting_picture_quality_sub);

        mAlarmSet = (RelativeLayout)findViewById(R.id.setting_profile_set);
        mNotDisturb = (RelativeLayout)findViewById(R.id.setting_not_disturb);
        mAlarmStyle = (RelativeLayout)findViewById(R.id.setting_alarm_style);
        mGroupAlarm = (RelativeLayout)findViewById(R.id.setting_group_alarm);
        mAttachPictureSize = (RelativeLayout)findViewById(R.id.setting_attach_picture_size);
        mFontSize = (RelativeLayout)findViewById(R.id.setting_font_size);
        mPictureQuality = (RelativeLayout)findViewById(R.id.setting_picture_quality);
        mDeviceInfo = (RelativeLayout)findViewById(R.id.setting_device_info);
        mPasswordLock = (RelativeLayout)findViewById(R.id.setting_password_lock);
        mAgreementOfUtillzation = (RelativeLayout)findViewById(R.id.setting_agreement_of_utillzation);
        mPersonalInformation = (RelativeLayout)findViewById(R.id.setting_personal_information);
        mFag = (RelativeLayout)findViewById(R.id.setting_faq);

        mAlarmSet.setOnClickListener(this);
        mNotDisturb.setOnClickListener(this);
        mAlarmStyle.setOnClickListener(this);
        mGroupAlarm.setOnClickListener(this);
        mAttachPictureSize.setOnClickListener(this);
        mFontSize.setOnClickListener(this);
        mPictureQuality.setOnClickListener(this);
        mDeviceInfo.setOnClickListener(this);
        mPasswordLock.setOnClickListener(this);
        mAgreementOfUtillzation.setOnClickListener(this);
        mPersonalInformation.setOnClickListener(this);
        mFag.setOnClickListener(this);

        // Starts the first server request. onResume also fills the summaries right after creation,
        // so they show stored values before the request returns.
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();

        // Guarded so a repeat call after a success sends nothing. The request body holds only the
        // current user's id. With this activity as the callback, onRequestSucceed or
        // onRequestFailed follows.
        if (!isLoad) {
            ApiSetting apiSetting = new ApiSetting(this, R.string.api_get_setting_alarm_blockdevice);
            Map<String, String> Request = new HashMap<>();
            Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
            apiSetting.setRequest(Request);
            apiSetting.setCallback(this);
            TalkData.runOnForegroundThread(apiSetting);
            // The progress indicator is shown after the task is queued and is hidden in both
            // callbacks.
            Util.ShowProgress(this);
        }
    }

    public void initData() {
        super.initData();
        // An active "do not disturb now" setting takes priority over the repeating schedule. The
        // repeat range shows when the one-off setting is off or its end time has passed.
        if(AppData.getNotDisturb(this) == true && AppData.getNotDisturbNowTime(this) > System.currentTimeMillis()) {
            // The stored end time is in epoch milliseconds. It goes through Calendar only to get a
            // Date for the shared DATE_PARSE_TIME formatter.
            long now = AppData.getNotDisturbNowTime(this);
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(now);
            String remainTime = Util.DATE_PARSE_TIME.format(date.getTime());
            mNotDisturbSub.setText(getString(R.string.setting_not_disturb_now_time_sub,remainTime));
        } else if(AppData.getNotDisturbRepeat(this) == true) {
            // Repeat start and end are also stored in epoch milliseconds. They are formatted the
            // same way, then inserted into the repeat summary string.
            String startDate = Util.DATE_PARSE_TIME.format(new Date(AppData.getNotDisturbRepeatStart(this)));
            String endDate = Util.DATE_PARSE_TIME.format(new Date(AppData.getNotDisturbRepeatEnd(this)));
            String subText = getString(R.string.setting_not_disturb_repeat_sub,startDate,endDate);
            mNotDisturbSub.setText(subText);
        } else {
            // When neither mode is active, the summary is cleared rather than left over from an
            // earlier display.
            mNotDisturbSub.setText("");
        }
        // Stored picture size, font size and quality are 1-based positions in their string arrays.
        // A stored 1 shows element 0 and a stored 3 shows element 2. A stored 0, or a value past
        // the array length, throws ArrayIndexOutOfBoundsException.
        String[] picSizeList = getResources().getStringArray(R.array.setting_attach_picture_size_list);
        mAttachPictureSizeSub.setText(picSizeList[AppData.getPicSize(this)-1]);
        String [] fontSizeList = getResources().getStringArray(R.array.setting_font_size_list);
        mFontSizeSub.setText(fontSizeList[AppData.getFontSize(this)-1]);
        String [] picQualityList = getResources().getStringArray(R.array.setting_picture_quality_list);
        mPictureQualitySub.setText(picQualityList[AppData.getPicQuality(this)-1]);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Refreshes the summaries before super.onResume, so a value changed in a sub-screen shows
        // on return.
        initData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each handled row id opens its sub-screen through Util.GoToActivity. Ids without a case
        // do nothing.
        int id = v.getId();
        switch(id) {
            case R.id.setting_profile_set:
                Util.GoToActivity(this, MainSettingProfileActivity.class);
                break;

            case R.id.setting_not_disturb:
                Util.GoToActivity(this, MainSettingNotDisturb.class);
                break;

            case R.id.setting_alarm_style:
                Util.GoToActivity(this, MainSettingAlarmStyle.class);
                break;

            case R.id.setting_group_alarm:
                Util.GoToActivity(this, GroupAlarmListActivity.class);
                break;

            case R.id.setting_attach_picture_size:
                Util.GoToActivity(this, MainSettingAttachPictureSizeActivity.class);
                break;

            case R.id.setting_font_size:
                Util.GoToActivity(this, MainSettingFontSizeActivity.class);
                break;

            case R.id.setting_picture_quality:
                Util.GoToActivity(this, MainSettingPictureQualityActivity.class);
                break;
            case R.id.setting_device_info:
                Util.GoToActivity(this, MainSettingDeviceInfoActiviy.class);
                break;

            case R.id.setting_password_lock:
                Util.GoToActivity(this, MainSettingPasswordLockActiviy.class);
                break;

            case R.id.setting_faq:
                // This row shows the installed app version in a toast instead of opening a screen.
                Util.showToast(this, "현재 버전은 "+ Util.getAppVersion(getApplicationContext()) + " 입니다.");
                break;

            default:
                break;
        }
    }

    private void ShowWebView(int titleId,String uri) {
        Intent intent = new Intent(getApplicationContext(), TalkWebview.class);
        Bundle b = new Bundle();
        b.putInt("activity_title_key", titleId);
        b.putString("webview_url", uri);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        // Marks the load as done before refreshing, so later loadData calls skip the request. The
        // result object is not read here; initData reads only AppData.
        isLoad = true;

        Util.HideProgress();
        initData();
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        // A failure still refreshes from whatever AppData holds, and leaves isLoad false so the
        // request can be retried.
        Util.HideProgress();
        initData();
    }
}
