/*
 * Settings screen for choosing low or high picture quality. onCreate binds the two rows and their
 * radio buttons, then initData ticks the radio that matches the stored value. Tapping a row stores
 * its value through AppData at once and moves the tick with CheckRadioButton. The stored value is
 * read only in onCreate, not again in onResume.
 */
package com.lorsatix.newcllay.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.log.Log;

public class MainSettingPictureQualityActivity extends TalkActivity {

	private static final String TAG = "MainSettingPictureQualityActivity";

	private TextView mTitleBarTitleName = null;
	private TextView mTitleBarLeftText = null;

	
    private RelativeLayout mLow;
    private RelativeLayout mHigh;

    private RadioButton mRlow;
    private RadioButton mRhigh;

	private View mTitleBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarColorDefault();
		setContentView(R.layout.main_setting_picture_quality);

		if (Log.DEBUG)Log.d(TAG, "onCreate - create");

		setInitDefaultTtitleBar();
		mTitleBarLayout.setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		mTitleBarTitleName.setText(R.string.setting_picture_quality);
		mTitleBarLeftText.setText(R.string.setting_title);
		

		mLow = (RelativeLayout)findViewById(R.id.setting_picture_quality_low);
		mHigh = (RelativeLayout)findViewById(R.id.setting_picture_quality_high);

		mLow.setOnClickListener(this);
		mHigh.setOnClickListener(this);

		mRlow = (RadioButton) findViewById(R.id.RadioButton1);
		mRhigh = (RadioButton) findViewById(R.id.RadioButton2);

		// Must follow the findViewById calls above, as CheckRadioButton dereferences mRlow and
		// mRhigh.
		initData();
	}
	public void initData()
	{
		super.initData();
		// 1 = low quality, 2 = high quality
		switch(AppData.getPicQuality(this))
		{
			case 1:
				CheckRadioButton(R.id.setting_picture_quality_low);
				break;
			case 2:
				CheckRadioButton(R.id.setting_picture_quality_high);
				break;
			default:
				break;
		}
	}
	private void setInitDefaultTtitleBar() {

		mTitleBarLayout = findViewById(R.id.layout_title_bar);

		mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);

		mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
		mTitleBarLeftText.setVisibility(View.VISIBLE);
		mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
		
	}
	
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
	}


	public void onClick(View v) {

		final int id= v.getId();
		
		switch (id) {

		case R.id.setting_picture_quality_low:
			// The choice is persisted before the UI updates, and tapping the already selected row
			// just writes the same value again.
			AppData.setPicQuality(this,1);
			CheckRadioButton(id);
			break;
			
		case R.id.setting_picture_quality_high:
			AppData.setPicQuality(this,2);
			CheckRadioButton(id);
			break;
			
		default: break;
		}
	}

	/**
	 * Clears both radios first so at most one stays ticked, and an id other than the two row ids
	 * leaves both cleared. For example, after a tap on the high row mRlow ends false and mRhigh
	 * true.
	 */
	public void CheckRadioButton(int id){
		mRlow.setChecked(false);
		mRhigh.setChecked(false);
		
		switch(id)
		{
			case R.id.setting_picture_quality_low:
				mRlow.setChecked(true);		
				break;
				
			case R.id.setting_picture_quality_high:
				mRhigh.setChecked(true);
				break;
			default:
				break;
		}
	}
}
