/*
 * Manages two do-not-disturb modes kept in AppData: a temporary one that lasts until a stored end
 * time, and a daily repeat window with a start and an end time. initData rebuilds the screen from
 * those stored values and turns off a temporary mode whose end time has already passed. Taps in
 * onClick, the time pickers and the duration list all write to AppData as soon as they happen.
 * onPause calls saveData, which sends only the repeat settings to the server and ignores the
 * reply. The temporary mode is never sent by this class.
 */
package com.lorsatix.newcllay.setting;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiSetting;
import com.lorsatix.newcllay.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainSettingNotDisturb extends TalkActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "MainSettingNotDisturb";

	private View mTitleBarLayout = null; // Title Bar 整體區塊
	private TextView mTitleBarTitleName = null; // Title Bar 上的標題字
	private TextView mTitleBarLeftText = null; // Title Bar 按鈕
	private RelativeLayout mBtnNow, mBtnNowTime, mBtnRepeat, mBtnRepeatStart,
			mBtnRepeatEnd;
	private LinearLayout mNowLayer, mRepeatLayer;
	private CheckBox mCheckBoxNow, mCheckBoxRepeat;
	private TextView mNowText, mRepeatStart, mRepeatEnd;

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

		setContentView(R.layout.main_setting_not_disturb);
		if (Log.DEBUG)
			Log.d(TAG, "onCreate - create");

		setInitDefaultTtitleBar(); // Title Bar 基本動作

		mTitleBarLayout.setBackgroundColor(this.getGroupColor());
		setStatusBarColor(this.getGroupColor());
		mTitleBarTitleName.setText(R.string.setting_not_disturb);
		mTitleBarLeftText.setText(R.string.setting_title);

		mBtnNow = (RelativeLayout) findViewById(R.id.setting_not_disturb_now);
		mBtnNowTime = (RelativeLayout) findViewById(R.id.setting_not_disturb_now_time);
		mBtnRepeat = (RelativeLayout) findViewById(R.id.setting_not_disturb_repeat);
		mBtnRepeatStart = (RelativeLayout) findViewById(R.id.setting_not_disturb_start_time);
		mBtnRepeatEnd = (RelativeLayout) findViewById(R.id.setting_not_disturb_end_time);
		mNowLayer = (LinearLayout) findViewById(R.id.setting_not_disturb_now_layer);
		mRepeatLayer = (LinearLayout) findViewById(R.id.setting_not_disturb_repeat_layer);
		mNowText = (TextView) findViewById(R.id.setting_not_disturb_now_time_sub);
		mRepeatStart = (TextView) findViewById(R.id.setting_not_disturb_start_time_sub);
		mRepeatEnd = (TextView) findViewById(R.id.setting_not_disturb_end_time_sub);
		mCheckBoxNow = (CheckBox) findViewById(R.id.setting_not_disturb_now_CheckBox);
		mCheckBoxRepeat = (CheckBox) findViewById(R.id.setting_not_disturb_repeat_CheckBox);
		mBtnNow.setOnClickListener(this);
		mBtnNowTime.setOnClickListener(this);
		mBtnRepeat.setOnClickListener(this);
		mBtnRepeatStart.setOnClickListener(this);
		mBtnRepeatEnd.setOnClickListener(this);
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		// Clearing the texts matters because onClick checks whether mRepeatStart is empty to
		// decide when to fill in default repeat times.
		mNowText.setText("");
		mRepeatStart.setText("");
		mRepeatEnd.setText("");
		// The stored temporary end time is compared with the current moment. If it was an hour
		// ago, or is the stored -1, it does not count as after now, so the checkbox is cleared and
		// the time is reset to -1.
		if (AppData.getNotDisturb(this)) {
			long now = AppData.getNotDisturbNowTime(this);
			Calendar ToDay = Calendar.getInstance();
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(now);
			if (!date.after(ToDay)) {
				mCheckBoxNow.setChecked(false);
				mNowLayer.setVisibility(View.GONE);
				AppData.setNotDisturbNowTime(this, -1L);
			} else {
				// The end time still lies ahead, so it is formatted and shown in the sub text
				// beside the checked box.
				String remainTime = Util.DATE_PARSE_TIME
						.format((java.util.Date) date.getTime());
				mCheckBoxNow.setChecked(true);
				mNowLayer.setVisibility(View.GONE);
				mNowText.setText(getString(R.string.setting_not_disturb_now_time_sub, remainTime));
			}
		} else {
			mCheckBoxNow.setChecked(false);
			mNowLayer.setVisibility(View.GONE);
		}
		if (AppData.getNotDisturbRepeat(this)) {
			mRepeatLayer.setVisibility(View.VISIBLE);
			mCheckBoxRepeat.setChecked(true);
			// Start and end are stored as full millisecond timestamps and formatted here for
			// display.
			mRepeatStart.setText(Util.DATE_PARSE_TIME.format(new Date(AppData
					.getNotDisturbRepeatStart(this))));
			mRepeatEnd.setText(Util.DATE_PARSE_TIME.format(new Date(AppData
					.getNotDisturbRepeatEnd(this))));
		} else {
			mRepeatLayer.setVisibility(View.GONE);
			mCheckBoxRepeat.setChecked(false);
		}
	}

	@Override
	public void saveData() {
		super.saveData();
		ApiSetting task = new ApiSetting(this,
				R.string.api_set_setting_alarm_blockdevice);
		Map<String, String> Request = new HashMap<String, String>();
		Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
		String OnOff = "0";
		if (AppData.getNotDisturbRepeat(this))
			OnOff = "1";
		String start = String.valueOf(AppData.getNotDisturbRepeatStart(this));
		String end = String.valueOf(AppData.getNotDisturbRepeatEnd(this));
		Request.put("is_daily_block_on", OnOff);
		Request.put("block_start_at", start);
		Request.put("block_end_at", end);
		task.setRequest(Request);
		task.setCallback(null);
		TalkData.runOnForegroundThread(task);
	}

	@Override
	protected void onPause() {
		// Saving before super.onPause sends the latest repeat settings each time the screen leaves
		// the foreground.
		saveData();
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Builds today's date with the chosen hour and minute, leaving seconds and milliseconds at
	 * their current values, and stores it as the repeat start.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener1 = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			Calendar date = Calendar.getInstance();
			date.set(Calendar.HOUR_OF_DAY, hourOfDay);
			date.set(Calendar.MINUTE, minute);
			
			String str = Util.DATE_PARSE_TIME.format((java.util.Date) date.getTime());
			mRepeatStart.setText(str);
			AppData.setNotDisturbRepeatStart(MainSettingNotDisturb.this, date.getTimeInMillis());
		}
	};
	
	/**
	 * Same as the start listener but for the repeat end; nothing here checks that end comes after
	 * start, so a window like 22:00 to 07:00 is stored as is.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			Calendar date = Calendar.getInstance();
			date.set(Calendar.HOUR_OF_DAY, hourOfDay);
			date.set(Calendar.MINUTE, minute);
			String str = Util.DATE_PARSE_TIME.format((java.util.Date) date.getTime());
			mRepeatEnd.setText(str);
			AppData.setNotDisturbRepeatEnd(MainSettingNotDisturb.this, date.getTimeInMillis());
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_not_disturb_now:
			// The row, not the checkbox, receives the tap, so the checkbox is toggled by hand.
			mCheckBoxNow.setChecked(!mCheckBoxNow.isChecked());
			if (mCheckBoxNow.isChecked()) {
				mNowLayer.setVisibility(View.GONE);
				Calendar date = Calendar.getInstance();
				// Defaults the temporary mode to one hour from now; for example, a tap at 14:20
				// stores and shows 15:20.
				date.add(Calendar.HOUR_OF_DAY, 1);
				String remainTime = Util.DATE_PARSE_TIME
						.format((java.util.Date) date.getTime());
				mNowText.setText(getString(R.string.setting_not_disturb_now_time_sub,remainTime));
				AppData.setNotDisturbNowTime(this, date.getTimeInMillis());
			} else {
				mNowLayer.setVisibility(View.GONE);
				AppData.setNotDisturbNowTime(this, -1L);
			}
			// The flag always mirrors the checkbox after either branch.
			AppData.setNotDisturb(this, mCheckBoxNow.isChecked());
			break;
		case R.id.setting_not_disturb_now_time:
			// Opens the duration list; this changes only the stored end time and text, not the
			// checkbox or the flag.
			ShowTimeListView();
			break;
		case R.id.setting_not_disturb_repeat:
			mCheckBoxRepeat.setChecked(!mCheckBoxRepeat.isChecked());
			if (mCheckBoxRepeat.isChecked()) {
				// Defaults are set only when no start text is shown yet, which happens when repeat
				// was off when initData ran. Turning repeat off and on again later in the same
				// session keeps the earlier times.
				if (mRepeatStart.getText() == null
						|| mRepeatStart.getText().toString().isEmpty()) {
					Calendar date = Calendar.getInstance();
					
					// Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next
					// day. getTime() then fixes that day, so the later set to hour 8 gives 08:00
					// of that same next day.
					date.set(Calendar.HOUR_OF_DAY, 24);
					date.set(Calendar.MINUTE, 0);
					String str = Util.DATE_PARSE_TIME.format((java.util.Date) date.getTime());
					AppData.setNotDisturbRepeatStart(this, date.getTimeInMillis());
					mRepeatStart.setText(str);
					
					date.set(Calendar.HOUR_OF_DAY, 8);
					str = Util.DATE_PARSE_TIME.format((java.util.Date) date.getTime());
					mRepeatEnd.setText(str);
					AppData.setNotDisturbRepeatEnd(this, date.getTimeInMillis());
				}
				mRepeatLayer.setVisibility(View.VISIBLE);
			} else {
				mRepeatLayer.setVisibility(View.GONE);
			}
			// Saved right away; the server learns of it in saveData when the screen pauses.
			AppData.setNotDisturbRepeat(this, mCheckBoxRepeat.isChecked());
			break;
		case R.id.setting_not_disturb_start_time:
			Util.showTimePickerDialog(this, mTimeSetListener1);
			break;
		case R.id.setting_not_disturb_end_time:
			Util.showTimePickerDialog(this, mTimeSetListener2);
			break;
		}
	}

	/**
	 * Item 0 adds one hour and item 1 adds three. Any other item leaves the date at the current
	 * moment, and initData would treat that stored time as already passed.
	 */
	private void ShowTimeListView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.setting_not_disturb_now_time_list,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						Calendar date = Calendar.getInstance();
						if (item == 0) {
							date.add(Calendar.HOUR_OF_DAY, 1);
						} else if (item == 1) {
							date.add(Calendar.HOUR_OF_DAY, 3);
						}
						String remainTime = Util.DATE_PARSE_TIME
								.format((java.util.Date) date.getTime());
						mNowText.setText(getString(
								R.string.setting_not_disturb_now_time_sub,
								remainTime));
						AppData.setNotDisturbNowTime(MainSettingNotDisturb.this, date.getTimeInMillis());
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
