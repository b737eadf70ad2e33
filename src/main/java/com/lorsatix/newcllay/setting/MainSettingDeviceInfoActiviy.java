/*
 * Shows this device's model and the last access time the server reports for it. onCreate fills
 * both texts through initData, using mAccessTime, which is 0 at that point. It then calls
 * loadData, which sends the user and device ids in an ApiSetting request and shows a progress
 * indicator. On success the callback stores the returned time and calls initData again to redraw
 * the date. On failure it only hides the progress, so the date stays formatted from time zero.
 */
package com.lorsatix.newcllay.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiSetting;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainSettingDeviceInfoActiviy extends TalkActivity implements
		IServerResponseCallback {
	@SuppressWarnings("unused")
	private static final String TAG = "MainSettingDeviceInfoActiviy";

	private View mTitleBarLayout = null; // Title Bar 整體區塊
	private TextView mTitleBarTitleName = null; // Title Bar 上的標題字
	private TextView mTitleBarLeftText = null; // Title Bar 按鈕
	private TextView mDeviceInfo, mDeviceInfoDate;

	/**
	 * Access time in milliseconds, as passed to new Date; it stays 0 until a successful server
	 * reply.
	 */
	private long mAccessTime = 0;

	private void setInitDefaultTtitleBar() {

		mTitleBarLayout = (View) findViewById(R.id.layout_title_bar);
		mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
		mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
		mTitleBarLeftText.setVisibility(View.VISIBLE);
		mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);

	}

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

		setContentView(R.layout.main_setting_device_info);
		if (Log.DEBUG)
			Log.d(TAG, "onCreate - create");

		setInitDefaultTtitleBar(); // Title Bar 基本動作

		mTitleBarLayout.setBackgroundColor(this.getGroupColor());
		setStatusBarColor(this.getGroupColor());
		mTitleBarTitleName.setText(R.string.setting_device_info);
		mTitleBarLeftText.setText(R.string.setting_title);

		mDeviceInfo = (TextView) findViewById(R.id.device_info);
		mDeviceInfoDate = (TextView) findViewById(R.id.device_info_date);
		// initData comes before loadData so both texts are filled while the request is still
		// pending.
		initData();
		loadData();
	}

	@Override
	public void initData() {
		super.initData();
		mDeviceInfo.setText(Util.getDeviceModel(this));
		// The date is formatted with Util.DATE_PARSE_TIME's sibling Util.DATE_PARSE and placed
		// into the setting_device_info_comment string.
		mDeviceInfoDate.setText(getString(R.string.setting_device_info_comment,
				Util.DATE_PARSE.format(new Date(mAccessTime))));
	}

	@Override
	public void loadData() {
		super.loadData();
		// The string resource selects which API call the ApiSetting task makes. Passing this as
		// the callback brings the reply back to onRequestSucceed or onRequestFailed.
		ApiSetting task = new ApiSetting(this,
				R.string.api_get_setting_access_time_device);
		Map<String, String> Request = new HashMap<String, String>();
		Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
		Request.put("device_id", TalkData.DEVICE_ID);
		task.setRequest(Request);
		task.setCallback(this);
		TalkData.runOnForegroundThread(task);
		// The progress shown here is hidden in both callbacks.
		Util.ShowProgress(this);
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
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		// The cast holds because loadData creates the only task in this class whose callback is
		// this activity, and it is an ApiSetting.
		mAccessTime = ((ApiSetting) parser).getAccessTime();
		initData();
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
}
