/*
 * Startup screen that prepares app state and then routes to either the login screen or the main
 * screen. onCreate resets version-dependent sync times and per-launch flags and registers a sync
 * listener. When a user id is known, it reports the device access time to the server before
 * calling CheckLogin. CheckLogin sends users without an access key to LoginActivity and otherwise
 * starts a data sync. The sync result arrives in mSyncListener.onFinished, which either opens
 * MainActivity or shows a message and closes this screen once the dialog is dismissed.
 */
package com.lorsatix.newcllay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.SyncDataController;
import com.lorsatix.newcllay.net.ApiModifyLastDeviceAccessTime;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.util.sharedPreferences.CSharedPreferencesHelper;
import com.lorsatix.newcllay.view.dialog.DialogInd;
import com.lorsatix.newcllay.view.dialog.DialogMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TTTalkIntro extends Activity {

	public static final String TAG = TTTalkIntro.class.getSimpleName();
	public boolean isGoHome = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		if(Log.DEBUG) Log.d(TAG, "onCreate - create TTTalkIntro");
		
		// A stored version that differs from the running version code (a missing entry reads as 1)
		// resets the group and profile sync times to 0 and saves the new version, so this runs
		// once per version change.
		int versionCode = Util.getAppVersionCode(mContext);
		if(CSharedPreferencesHelper.getValue(mContext, "INIT", "VERSION", 1) != versionCode) {
			CSharedPreferencesHelper.setValue(mContext, "INIT", "VERSION", versionCode);
			AppData.setGroupSyncTime(mContext, 0);
			AppData.setProfileSyncTime(mContext, 0);
		}
		
		// Login and pass-lock flags are cleared on every launch before any server or sync work
		// begins.
		AppData.setLogin(this, false);
        
        // The listener must be registered before CheckLogin can start a sync, because the sync
        // result reaches this activity only through mSyncListener.onFinished.
        mSyncDataController = SyncDataController.getInstance(this);
        mSyncDataController.initialize();
		mSyncDataController.addSyncListener(mSyncListener);

	    AppData.setPassLockClear(this, false);
		
		TTTalkApplication.postInitApplication();

		// -1 is written on each launch and replaced by the current time only when the access-time
		// request below succeeds.
		AppData.setLastTimeAppUse(mContext, -1);
		AppData.setLastTimeAppUseTenMinute(mContext, -1);
		
	    // With a user id, the access-time request runs first, and both of its outcomes hide the
	    // progress indicator and go on to CheckLogin, so a failed request does not stop startup.
	    // Without a user id, CheckLogin runs at once.
	    if (!TextUtils.isEmpty(TTTalkApplication.getUserId_2())) {
    		ApiModifyLastDeviceAccessTime api = new ApiModifyLastDeviceAccessTime(this);
    		Map<String,String> Request = new HashMap<String,String>();	
    		Request.put("user_id", TTTalkApplication.getUserId_2());
    		api.setRequest(Request);
    		api.setCallback(new IServerResponseCallback() {
    			
    			@Override
    			public void onRequestSucceed(ServerTask parser, ServerResult result) {
    				AppData.setLastTimeAppUse(mContext, System.currentTimeMillis());
    				Util.HideProgress();
    				CheckLogin();
    			}
    			
    			@Override
    			public void onRequestFailed(ServerTask parser, ServerResult result) {
    				Util.HideProgress();
    				CheckLogin();
    			}
    		});
    		TalkData.runOnForegroundThread(api);
    		Util.ShowProgress(mContext);
	    } else {
	    	CheckLogin();
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener added in onCreate so a later sync result does not call back into a
		// destroyed activity.
		mSyncDataController.removeSyncListener(mSyncListener);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	private Context mContext;
	
	/**
	 * CheckLogin
	 * 로그인 상태 체크
	 */
	public void CheckLogin() {
		// Copies the stored access key into TalkData and stamps the current user id onto the
		// cached own profile before deciding where to go.
		TalkData.ACCESSKEY = AppData.getAccesskey(this);
		GroupMember gm = TalkData.getInstance().getMyProfile();
		gm.userId = TTTalkApplication.getUserId_2();

		// With no access key, the login screen replaces the whole task with no transition.
		// Otherwise a data sync starts and navigation waits for onFinished.
		if(Util.isNull(TalkData.ACCESSKEY)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			((Activity)mContext).overridePendingTransition(0, 0);
		
		} else {
			mSyncDataController.doSyncData();
		}
	}
		
	/**
	 * Marks the app as running and opens MainActivity; each caller finishes this activity right
	 * after.
	 */
	public void GoMain() {
		isGoHome = true;
		TalkData.getInstance().setAppRunning(true);
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
	}	
	

	private SyncDataController mSyncDataController = null;
	private SyncDataController.OnSyncListener mSyncListener = new SyncDataController.OnSyncListener() {
		
		@Override
		public void onFinished(int result) {
			// Empty user data always ends in a message and closing. A network or sync error goes
			// on to the main screen only if cached users exist. Any other result goes straight to
			// the main screen.
			if(result == SyncDataController.SYNC_DATA_EMPTY) {
				// 사용자 데이터가 없음
				final DialogInd dialog = DialogMessage.createDialog(TTTalkIntro.this, 0xff000000L, R.string.dialog_app_push_title, R.string.toast_no_user_data, new DialogMessage.OnDialogClickListener() {
					public void onDialogClick(DialogInterface dialog, int buttonId) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// The dismiss listener closes this activity however the dialog is dismissed,
				// including through the button handler above.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialogInterface) {
						TTTalkIntro.this.finish();
					}
				});
				
			} else if(result == SyncDataController.SYNC_NETWORK || result == SyncDataController.SYNC_ERROR) {
				// 네트웍 또는 동기화 오류 --> 캐쉬된 자료가 있을때에만 접속가능
				ArrayList<TTTalkContent.User> user = TTTalkContent.TTTalkDataSet.getInstance().getAllUsers();
				if(user.size() < 1) {
					final DialogInd dialog = DialogMessage.createDialog(TTTalkIntro.this, 0xff000000L, R.string.dialog_app_push_title, R.string.toast_no_caching_data, new DialogMessage.OnDialogClickListener() {
						public void onDialogClick(DialogInterface dialog, int buttonId) {
							dialog.dismiss();
						}
					});
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialogInterface) {
							TTTalkIntro.this.finish();
						}
					});
					
				} else {
					GoMain();
					TTTalkIntro.this.finish();
				}		
			
			} else {
				GoMain();
				TTTalkIntro.this.finish();
			}
		}

		// Group and member change notifications are ignored on this screen.
		@Override
		public void onDataGroupChanged(ArrayList<Group> groupList) {
		}

		@Override
		public void onDataMemberChanged(ArrayList<TTTalkContent.User> userList,
				ArrayList<TTTalkContent.UserGroup> userGroup) {
			
		}
	};
	
}
