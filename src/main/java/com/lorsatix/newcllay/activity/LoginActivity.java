/*
 * Runs the sign-in screen and the chain of server calls that follow a successful sign-in. After
 * the id and password pass a blank check, login sends the credentials, and each successful reply
 * in onRequestSucceed starts the next request in a fixed order: device token update, then
 * settings, then the group alarm list, then a data sync through SyncDataController. The sync
 * listener then opens MainActivity, or ends the screen when sync failed and no users are cached.
 * The isProgressLogin flag and the progress indicator are shared by every request in the chain,
 * and both callbacks reset them. A duplicate-login error offers a retry that sends the reconnect
 * flag.
 */
package com.lorsatix.newcllay.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.SyncDataController;
import com.lorsatix.newcllay.net.ApiGetLogin;
import com.lorsatix.newcllay.net.ApiGetUpdateDeviceToken;
import com.lorsatix.newcllay.net.ApiSetting;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.popup.DisplayPopupDialog;
import com.lorsatix.newcllay.popup.PopupMessage;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.dialog.DialogInd;
import com.lorsatix.newcllay.view.dialog.DialogMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends TalkActivity implements IServerResponseCallback {

    /**
     * Re-entry guard for login: set when a login request is sent and cleared in both callbacks,
     * whichever API replied, so a second tap while a request is pending does nothing.
     */
    private boolean isProgressLogin = false;

    private Button mBtnLogin;

    private TextView mId, mPw;

    private Context mContext;

    private TextView mBtnCancle;


    /**
     * Sent as is_logout for an ordinary sign-in; login compares its flag with the literal "1", not
     * with the reconnect field.
     */
    private final String connect = "0";
    /**
     * Value sent after the user confirms the duplicate-login popup, which calls login("1")
     * directly.
     */
    private final String reconnect = "1";

    private final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        mContext = this;

        // The listener field is set up by an instance initializer before onCreate runs, so it is
        // non-null here; it stays registered until onDestroy, after doSyncData has reported back.
        mSyncDataController = SyncDataController.getInstance(this);
        mSyncDataController.initialize();
        mSyncDataController.addSyncListener(mSyncListener);

        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mId = (TextView) findViewById(R.id.editTextId);
        mPw = (TextView) findViewById(R.id.editTextPw);
        mBtnCancle = (TextView) findViewById(R.id.btnExit);
        // Both views share the activity's onClick, which tells them apart by view id.
        mBtnLogin.setOnClickListener(this);
        mBtnCancle.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        int itemId = item.getItemId();
        // The end menu item asks the same exit confirmation as the back key and the exit button.
        if (itemId == R.id.action_end) {
            Util.showDialog(this, R.string.dialog_app_exit_confirm);
            retval = true;
        } else {
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSyncDataController.removeSyncListener(mSyncListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnLogin:
                // The trimmed values are used only for the blank checks; login re-reads both
                // fields and trims them with String.trim, so input like "   " is stopped here with
                // a toast.
                String trimStrId = Util.getTrimmedString(mId.getText()
                        .toString());
                String trimStrPw = Util.getTrimmedString(mPw.getText()
                        .toString());

                // The id is checked first, so with both fields blank only the missing-id toast
                // appears.
                if (TextUtils.isEmpty(trimStrId)) {
                    Util.showToast(mContext, R.string.login_toast_no_id);
                } else if (TextUtils.isEmpty(trimStrPw)) {
                    Util.showToast(mContext, R.string.login_toast_no_pw);
                } else {
                    login(connect);
                }

                break;
            case R.id.btnExit:
                Util.showDialog(LoginActivity.this, R.string.dialog_app_exit_confirm);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        Util.showDialog(LoginActivity.this, R.string.dialog_app_exit_confirm);
    }

    /**
     * Called only after the login reply succeeds, and it reads the user id from TalkData's profile
     * together with the application's registration id.
     */
    public void updataPushToken() {
        ApiGetUpdateDeviceToken api = new ApiGetUpdateDeviceToken(this);

        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
        Request.put("device_token", TTTalkApplication.getRegID());


        api.setRequest(Request);
        api.setCallback(this);
        TalkData.runOnForegroundThread(api);
    }

    /*
     * 로그인
     * */
    public void login(String flag) {
        // A tap while a login request is outstanding is ignored without any feedback.
        if (isProgressLogin == false) {

            isProgressLogin = true;
            Util.ShowProgress(this);
            ApiGetLogin api = new ApiGetLogin(this);

            Map<String, String> Request = new HashMap<String, String>();

            Request.put("login_id", mId.getText().toString().trim());
            Request.put("password", mPw.getText().toString().trim());

            // device_id choice, traced: flag "1" with a non-empty getDeviceId_2 sends that id;
            // flag "1" with an empty one, flag "0", or a null or empty flag all send
            // TalkData.DEVICE_ID.
            if (TextUtils.isEmpty(flag) == false) {
                if (flag.equals("1") && TextUtils.isEmpty(TTTalkApplication.getDeviceId_2()) == false) {

                    Request.put("device_id", TTTalkApplication.getDeviceId_2());
                } else {
                    Request.put("device_id", TalkData.DEVICE_ID);
                }
            } else {
                Request.put("device_id", TalkData.DEVICE_ID);
            }
            Request.put("device_model", Util.getDeviceModel(this));
            Request.put("os_name", "A");

            Request.put("locale", Util.getLocale(this));

            Request.put("app_ver", Util.getAppVersion(this));
            // The flag is forwarded unchanged, so a normal sign-in sends "0" and a confirmed retry
            // sends "1".
            Request.put("is_logout", flag);

            api.setRequest(Request);
            api.setCallback(this);
            TalkData.runOnForegroundThread(api);
        }
    }


    /* * * *
    * 설정값을 가져오기위한 API 호출
    * */
    public void getSetting() {
        // Shows the progress indicator after the request is queued; the next callback hides it
        // again at its start.
        ApiSetting api = new ApiSetting(this, R.string.api_get_setting_alarm_blockdevice);
        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", AppData.getUserID(mContext));


        api.setRequest(Request);
        api.setCallback(this);
        TalkData.runOnForegroundThread(api);

        Util.ShowProgress(mContext);
    }

    public void getGroupAlarm() {
        ApiSetting api = new ApiSetting(this, R.string.api_get_group_alarm_list_device);
        // Of the four requests in the chain, only this one is set to write its result to the
        // database.
        api.setWriteDb(true);
        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", TalkData.getInstance().getMyProfile().userId);

        api.setRequest(Request);
        api.setCallback(this);
        TalkData.runOnForegroundThread(api);
    }


    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        isProgressLogin = false;
        Util.HideProgress();
        if (parser.getApiId() == R.string.api_log_in) {
            //로그인 성공
            updataPushToken();
        } else if (parser.getApiId() == R.string.api_update_device_token) {
            getSetting();
        } else if(parser.getApiId() == R.string.api_get_setting_alarm_blockdevice ){
            getGroupAlarm();
        } else if(parser.getApiId() == R.string.api_get_group_alarm_list_device ){
            Log.d(TAG,"메인실행");
            // Last step: the stored access key is copied into TalkData before syncing, and the
            // progress indicator stays up until the sync listener hides it.
            TalkData.ACCESSKEY = AppData.getAccesskey(mContext);
            TalkData.getInstance().setAppRunning(false);
            Util.ShowProgress(mContext);
            mSyncDataController.doSyncData();
        }
    }

    private SyncDataController mSyncDataController = null;
    /**
     * Three outcomes: SYNC_DATA_EMPTY shows a dialog; SYNC_NETWORK or SYNC_ERROR falls back to
     * cached users; any other result opens the main screen.
     */
    private SyncDataController.OnSyncListener mSyncListener = new SyncDataController.OnSyncListener() {

        @Override
        public void onFinished(int result) {
            if (result == SyncDataController.SYNC_DATA_EMPTY) {
                Util.showDialog(LoginActivity.this, R.string.toast_no_group_data);
            }
            else if (result == SyncDataController.SYNC_NETWORK
                    || result == SyncDataController.SYNC_ERROR) {
                //동기화 실패시 캐시 데이터가 없으면 종료한다.
                ArrayList<TTTalkContent.User> user = TTTalkContent.TTTalkDataSet.getInstance().getAllUsers();
                // With no cached users the app cannot show anything offline, so the dialog ends
                // this screen when it closes.
                if (user.size() < 1) {
                    Util.HideProgress();
                    DialogInd dialogInd = DialogMessage.createDialog(LoginActivity.this, 0xFF000000L,
                            R.string.dialog_app_push_title, R.string.toast_no_caching_data,
                            new DialogMessage.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(DialogInterface dialog, int whichCase) {
                                    dialog.dismiss();
                                }
                            });

                    dialogInd.show();
                    // The listener is attached after show, and any dismissal, including the OK
                    // button's dismiss, finishes the activity.
                    dialogInd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });

                } else {
                    Util.HideProgress();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task, so
                    // Back from the main screen does not return to sign-in.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                }

            } else {
                Util.HideProgress();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        }

        @Override
        public void onDataGroupChanged(ArrayList<Group> list) {
        }

        @Override
        public void onDataMemberChanged(ArrayList<TTTalkContent.User> list, ArrayList<TTTalkContent.UserGroup> ulist) {
        }
    };

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        // Every failed request clears the guard, so the user can sign in again after any error in
        // the chain.
        isProgressLogin = false;
        // 7: duplicate login
        if (parser.getResponseError() == 7) {

            DisplayPopupDialog dpd = new DisplayPopupDialog(
                    mContext,
                    20,
                    mContext
                            .getResources()
                            .getString(
                                    R.string.dialog_app_duplication_login),
                    new PopupMessage() {

                        @Override
                        public void ok(String appurn) {
                            // Retries with "1", which lets login send getDeviceId_2 as device_id
                            // when it is set.
                            login("1");
                        }

                        @Override
                        public void close() {

                        }
                    }
            );
            dpd.show();
        }


        // The progress indicator is hidden for every failure, including after the duplicate-login
        // popup is shown.
        Util.HideProgress();
    }
}
