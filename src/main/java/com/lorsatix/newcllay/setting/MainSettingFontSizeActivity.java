/*
 * Lets the user pick one of three font sizes, kept in AppData as 1 (normal), 2 (large) or 3 (more
 * large). onCreate sets up the title bar in the group color, finds the three rows and their radio
 * buttons, and calls initData to reflect the stored size. Tapping a row in onClick saves the
 * matching number and then updates the buttons through CheckRadioButton. That method is the one
 * place that changes which button is checked.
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

public class MainSettingFontSizeActivity extends TalkActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "MainSettingFontSizeActivity";

	private View	mTitleBarLayout			= null;									// Title Bar 整體區塊
	private TextView	mTitleBarTitleName		= null;								// Title Bar 上的標題字
	private TextView	mTitleBarLeftText		= null;								// Title Bar 按鈕
	private RelativeLayout mNormal,mLarge,mMoreLarge;
	private RadioButton mRnormal,mRlarge,mRmorelarge;
	/**
	 * Runs after setContentView so the title bar views can be found; the left button is made
	 * visible and closes the screen when tapped.
	 */
	private void setInitDefaultTtitleBar() {

		mTitleBarLayout = (View) findViewById(R.id.layout_title_bar);
		mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
		mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
		mTitleBarLeftText.setVisibility(View.VISIBLE);
		mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);

	}
	/**
	 * The switch acts only on btn_title_left; any other view id does nothing.
	 */
	private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {

		public void onClick(View v) {

			int id = v.getId();

			switch (id) {

			case R.id.btn_title_left:
				finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setTitleBarColorDefault();
		
		setContentView(R.layout.main_setting_font_size);
		if (Log.DEBUG) Log.d("MainSettingFontSizeActivity", "onCreate - create");
		
		setInitDefaultTtitleBar();	// Title Bar 基本動作

		// Relies on setInitDefaultTtitleBar having filled mTitleBarLayout.
		mTitleBarLayout.setBackgroundColor(this.getGroupColor());
		setStatusBarColor(this.getGroupColor());
		mTitleBarTitleName.setText(R.string.setting_font_size);
		mTitleBarLeftText.setText(R.string.setting_title);

		
		mNormal=(RelativeLayout) findViewById(R.id.setting_font_size_normal);
		mLarge=(RelativeLayout) findViewById(R.id.setting_font_size_large);
		mMoreLarge=(RelativeLayout) findViewById(R.id.setting_font_size_more_large);
		// Row taps go to this activity's onClick; the radio buttons themselves have no listener
		// here.
		mNormal.setOnClickListener(this);
		mLarge.setOnClickListener(this);
		mMoreLarge.setOnClickListener(this);
		// RadioButton1 to 3 correspond, in order, to the normal, large and more large rows.
		mRnormal=(RadioButton) findViewById(R.id.RadioButton1);
		mRlarge=(RadioButton) findViewById(R.id.RadioButton2);
		mRmorelarge=(RadioButton) findViewById(R.id.RadioButton3);

		// Must follow the radio button lookups, since it checks one of them.
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		// A stored value outside 1 to 3 checks nothing, leaving the layout's own radio state.
		switch(AppData.getFontSize(this))
		{
		case 1:CheckRadioButton(R.id.setting_font_size_normal);break;
		case 2:CheckRadioButton(R.id.setting_font_size_large);break;
		case 3:CheckRadioButton(R.id.setting_font_size_more_large);break;
		}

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
	public void onClick(View v) {
		int id=v.getId();
		// For example, a tap on the more large row stores 3 and then checks mRmorelarge.
		switch(v.getId())
		{
			case R.id.setting_font_size_normal:
				AppData.setFontSize(this, 1);
				CheckRadioButton(id);
				break;
			case R.id.setting_font_size_large:
				AppData.setFontSize(this, 2);
				CheckRadioButton(id);
				break;
			case R.id.setting_font_size_more_large:
				AppData.setFontSize(this, 3);
				CheckRadioButton(id);
				break;
		}
		
	}
	
	/**
	 * Unchecks every button and then checks only the one whose row id matches, so at most one is
	 * checked afterwards.
	 */
	public void CheckRadioButton(int id)
	{
		mRnormal.setChecked(false);
		mRlarge.setChecked(false);
		mRmorelarge.setChecked(false);
		switch(id)
		{
		case R.id.setting_font_size_normal:mRnormal.setChecked(true);break;
		case R.id.setting_font_size_large:mRlarge.setChecked(true);break;
		case R.id.setting_font_size_more_large:mRmorelarge.setChecked(true);break;
		}
	}
}
