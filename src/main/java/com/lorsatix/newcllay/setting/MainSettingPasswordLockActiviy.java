/*
 * Settings screen that turns the app's password lock on or off and opens the password screen to
 * set or change it. onCreate binds the title bar and rows and makes the activity itself the click
 * listener. onResume redraws the checkbox, change row and info text from the stored lock flag
 * through ChangeView. Turning the lock on only starts PasswordLockActivity, while turning it off
 * writes both stored flags to false here.
 */
package com.lorsatix.newcllay.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.activity.PasswordLockActivity;
import com.lorsatix.newcllay.log.Log;

public class MainSettingPasswordLockActiviy extends TalkActivity {

	private static final String TAG = "MainSettingPasswordLockActiviy";

	private TextView 			mTitleBarTitleName = null;
	private TextView 			mTitleBarLeftText = null;

    private RelativeLayout 		mBtnPasswordLock;
    private RelativeLayout 		mBtnPasswordChange;
    private RelativeLayout 		mInfo;

    private CheckBox 			mOnOff;

	private View 				mTitleBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarColorDefault();
		setContentView(R.layout.main_setting_password_lock);

		if (Log.DEBUG) Log.d(TAG, "onCreate - create");

		// Must run before the next lines, since it assigns mTitleBarLayout and the two title
		// TextViews they dereference.
		setInitDefaultTtitleBar();
		mTitleBarLayout.setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		mTitleBarTitleName.setText(R.string.setting_password_lock);
		mTitleBarLeftText.setText(R.string.setting_title);
		
		mOnOff = (CheckBox) findViewById(R.id.setting_password_lock_checkbox);

		mBtnPasswordLock = (RelativeLayout)findViewById(R.id.setting_password_lock);
		mBtnPasswordChange = (RelativeLayout)findViewById(R.id.btnPasswordChange);
		mInfo = (RelativeLayout)findViewById(R.id.infoText);

		mBtnPasswordChange.setOnClickListener(this);
		mBtnPasswordLock.setOnClickListener(this);
	}
	 /**
	  * Keeps the three views consistent: with the lock on, the checkbox is ticked and the
	  * change-password row shown; with it off, the row is hidden and the info text shown instead.
	  */
	 public void ChangeView(boolean value)
	 {
		 if(value)
		 {
	 		mOnOff.setChecked(true);
	 		mBtnPasswordChange.setVisibility(View.VISIBLE);
	 		mInfo.setVisibility(View.GONE);
		 }
		 else
		 {
		 	mOnOff.setChecked(false);
		 	mBtnPasswordChange.setVisibility(View.GONE);
			mInfo.setVisibility(View.VISIBLE);
		 }
	 }
	 
	private void setInitDefaultTtitleBar() {

		mTitleBarLayout = findViewById(R.id.layout_title_bar);

		mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);

		mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
		mTitleBarLeftText.setVisibility(View.VISIBLE);
		mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
		
	}
	
	/**
	 * Built by a field initializer during construction, so it is already set when onCreate
	 * registers it.
	 */
	private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_title_left:
					finish();
					break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, for example back from PasswordLockActivity, so
		// the screen follows the stored flag rather than the last checkbox tap.
		ChangeView(AppData.getPassLock(this));
	}


	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.setting_password_lock: 
			// The whole row toggles the checkbox, so the box itself need not be hit.
			mOnOff.setChecked(!mOnOff.isChecked());
			if(mOnOff.isChecked())
			{
				// Lock enabled: open the lock screen to enter a new password
				Intent i = new Intent(getApplicationContext(),PasswordLockActivity.class);
				// NO_HISTORY keeps the password screen off the back stack once it is left, and
				// SINGLE_TOP avoids a second copy if it is already on top. Nothing is saved here:
				// onResume resets the checkbox from the stored flag, so it stays ticked only if
				// that flag is true by then.
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.putExtra("mode_password", 603138);
				startActivity(i);
			}else{
				ChangeView(mOnOff.isChecked());
				// Disabling is applied at once, clearing both the lock flag and the clear flag.
				AppData.setPassLock(this,false);
				AppData.setPassLockClear(this,false);
			}
			break;

		case R.id.btnPasswordChange:
			Intent i = new Intent(getApplicationContext(),PasswordLockActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.putExtra("mode_password", 603138);
			startActivity(i);
			break;

		default: break;
		}
	}
}
