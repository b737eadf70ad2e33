/*
 * Shows and edits one group's notification settings (new posts, comments, chat) and, for the
 * group's leader, whether member birthdays and phone numbers are shown. onCreate reads the mode
 * and group id from the intent, finds the group, may promote the setting mode to leader mode, and
 * then fills the screen through initData. Row clicks change fields on mGroup and the checkboxes
 * only; nothing is sent until onPause calls saveData. Server replies come back to onRequestSucceed
 * and onRequestFailed, which tell the requests apart by API id.
 */
package com.lorsatix.newcllay.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiMemberProfile;
import com.lorsatix.newcllay.net.ApiSetting;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import java.util.HashMap;
import java.util.Map;

public class GroupAlarmDetailActivity extends TalkActivity implements IServerResponseCallback{

	public static final String TAG = GroupAlarmDetailActivity.class.getSimpleName();

	public static final String EXTRA_KEY_GROUP_ID = "extra_key_group_id";
	public static final String EXTRA_KEY_LAYER_TYPE = "EXTRA_KEY_mode_on_start";

	/**
	 * Screen modes, passed in through EXTRA_KEY_LAYER_TYPE. In this code TYPE_GROUP_LEADER is also
	 * reached by promoting TYPE_GROUP_SETTING when the current user leads the group.
	 */
	public static final int TYPE_NORMAL = 9646593;
	public static final int TYPE_GROUP_SETTING = 9646594;
	public static final int TYPE_GROUP_LEADER = 9646595;

	private Context mContext;

	private View mTitleBarLayout;
	private TextView mTitleBarTitleName = null;
	private TextView mTitleBarLeftText = null;
	private TextView mTitleBarRightText = null;

	private TTTalkContent.TTTalkDataSet mTTTalkDataSet = TTTalkContent.TTTalkDataSet.getInstance();

	private int mGroupId;
	private Group mGroup;

	/**
	 * Starts as the intent's mode. onCreate may change it to TYPE_GROUP_LEADER, and saveData and
	 * ChangeLayer read the result.
	 */
	private int mLayerType = TYPE_NORMAL;

	private LinearLayout mGroupMemberLayer, mLeaderLayer;
	private RelativeLayout mBtnNewAlarm, mBtnPersonalSet, mBtnSetGroupImage, mBtnShowMemberBirthday, mBtnShowMemberPhone, mBtnExit;
	private CheckBox mCbShowMemberBirthday, mCbShowMemberPhone;

	private CheckBox mNewAlarmCheckBox;


	private RelativeLayout mBtnCommentOn, mBtnCommentJoin, mBtnCommentOff;

	private CheckBox mCbCommentOn, mCbCommentJoin, mCbCommentOff;

	private RelativeLayout mBtnChatOn, mBtnChatNoSound, mBtnChatOff;

	private CheckBox mCbChatOn, mCbChatNoSound, mCbChatOff;

	/**
	 * Leader flags as last loaded or saved. isNeedSaveLeaderData compares mGroup against them so
	 * an unchanged screen sends no leader update.
	 */
	private boolean preIsOpenBirthday = false;
	private boolean preIsOpenCellphone = false;

	/**
	 * Both title buttons just close the screen. Which one is visible depends on the mode chosen in
	 * setInitDefaultTtitleBar.
	 */
	private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if( view.getId() == R.id.btn_title_left || view.getId() == R.id.btn_title_right ) {
				GroupAlarmDetailActivity.this.finish();
			}
		}
	};

	/**
	 * Normal mode keeps the left button. Other modes show a right button labelled close instead.
	 * It must run after setContentView, because the views it binds are also needed for the title
	 * bar colour set later in onCreate.
	 */
	private void setInitDefaultTtitleBar(int type) {
		mTitleBarLayout = (View)findViewById(R.id.layout_title_bar);
		mTitleBarTitleName = (TextView)findViewById(R.id.text_title_name);
		mTitleBarLeftText = (TextView)findViewById(R.id.btn_title_left);
		mTitleBarRightText = (TextView)findViewById(R.id.btn_title_right);

		mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
		mTitleBarRightText.setOnClickListener(mOnTitleBarListener);

		if( type == TYPE_NORMAL ) {
			mTitleBarLeftText.setVisibility(View.VISIBLE);
			mTitleBarRightText.setVisibility(View.GONE);
		} else {
			mTitleBarLeftText.setVisibility(View.GONE);
			mTitleBarRightText.setVisibility(View.VISIBLE);
			mTitleBarRightText.setText(R.string.menu_close);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mLayerType = getIntent().getIntExtra(EXTRA_KEY_LAYER_TYPE, TYPE_NORMAL);
		setContentView(R.layout.group_alarm_detail);
		
		if( Log.DEBUG ) Log.d(TAG, "onCreate - create, mLayerType=" + mLayerType);
		
		
		setInitDefaultTtitleBar(mLayerType);

		// Defaults to 0 when the extra is missing. The group lookups below then decide whether the
		// screen can go on.
		mGroupId = getIntent().getIntExtra(EXTRA_KEY_GROUP_ID, 0);

		
		mGroupMemberLayer = (LinearLayout) findViewById(R.id.group_setting_layer );
		mLeaderLayer = (LinearLayout)findViewById(R.id.group_setting_leader_layer);

		mBtnNewAlarm = (RelativeLayout)findViewById(R.id.group_alarm_new_writing_on);
		mBtnPersonalSet = (RelativeLayout)findViewById(R.id.group_setting_personal_set);

		mBtnSetGroupImage = (RelativeLayout)findViewById(R.id.group_setting_leader_menu_set_group_image);
		mBtnShowMemberBirthday = (RelativeLayout)findViewById(R.id.group_setting_leader_menu_show_member_birthday);
		mBtnShowMemberPhone = (RelativeLayout)findViewById(R.id.group_setting_leader_menu_show_member_phone);
		mBtnExit = (RelativeLayout)findViewById(R.id.group_setting_leader_menu_exit);

		mBtnPersonalSet.setOnClickListener(this);
		mBtnSetGroupImage.setOnClickListener(this);
		mBtnShowMemberBirthday.setOnClickListener(this);
		mBtnShowMemberPhone.setOnClickListener(this);
		mBtnExit.setOnClickListener(this);

		mCbShowMemberBirthday = (CheckBox)findViewById(R.id.group_setting_leader_menu_show_member_birthday_checkbox);
		mCbShowMemberPhone = (CheckBox)findViewById(R.id.group_setting_leader_menu_show_member_phone_checkbox);

		mNewAlarmCheckBox = (CheckBox)findViewById(R.id.alarm_new_checkbox);

		mBtnCommentOn = (RelativeLayout)findViewById(R.id.alarm_comment_on);
		mBtnCommentJoin = (RelativeLayout)findViewById(R.id.alarm_comment_join);
		mBtnCommentOff = (RelativeLayout)findViewById(R.id.alarm_comment_off);
		mBtnChatOn = (RelativeLayout)findViewById(R.id.alarm_chat_on);
		mBtnChatNoSound = (RelativeLayout)findViewById(R.id.alarm_chat_no_sound);
		mBtnChatOff = (RelativeLayout)findViewById(R.id.alarm_chat_off);


		mCbCommentOn = (CheckBox)findViewById(R.id.alarm_comment_on_checkbox);
		mCbCommentJoin = (CheckBox)findViewById(R.id.alarm_comment_join_checkbox);
		mCbCommentOff = (CheckBox)findViewById(R.id.alarm_comment_off_checkbox);
		mCbChatOn = (CheckBox)findViewById(R.id.alarm_chat_on_checkbox);
		mCbChatNoSound = (CheckBox)findViewById(R.id.alarm_chat_no_sound_checkbox);
		mCbChatOff = (CheckBox)findViewById(R.id.alarm_chat_off_checkbox);

		mBtnCommentOn.setOnClickListener(this);
		mBtnCommentJoin.setOnClickListener(this);
		mBtnCommentOff.setOnClickListener(this);

		mBtnChatOn.setOnClickListener(this);
		mBtnChatNoSound.setOnClickListener(this);
		mBtnChatOff.setOnClickListener(this);

		mBtnNewAlarm.setOnClickListener(this);

		// The exit row is hidden here in every mode.
		mBtnExit.setVisibility(View.GONE);

		mGroup = TalkData.getInstance().getGroup(mGroupId);
		if( mGroup == null ) {
			Log.e(TAG, "Current group is null.. ");
			// Normal mode falls back to the fixed title bar colour. Setting modes use the colour
			// returned by loadTempGroupInfo.
			if(mLayerType == TYPE_NORMAL ) {
				GROUP_COLOR = this.getResources().getColor( R.color.title_bar_color );
				this.mTitleBarLayout.setBackgroundColor(GROUP_COLOR);
				setStatusBarColor(GROUP_COLOR);
			} else {
				int color = this.loadTempGroupInfo();
				this.mTitleBarLayout.setBackgroundColor(color);
				setStatusBarColor(color);
			}
			// The group is looked up again after loadTempGroupInfo. Only if it is still missing
			// does the screen give up.
			mGroup = TalkData.getInstance().getGroup(mGroupId);
			// A group that is neither cached nor stored leaves nothing to show or save.
			if( mGroup == null ) {
				finish();
				return;
			}

			// In this branch leadership comes from mGroup.isLeader. The other branch reads the
			// stored member record instead, and a missing record leaves the mode at
			// TYPE_GROUP_SETTING.
			if(mLayerType == TYPE_GROUP_SETTING ) {
				if( mGroup.isLeader(AppData.getUserID(this)) ) {
					mLayerType = TYPE_GROUP_LEADER;
					// loadData starts before initData. Its reply calls initData again with the
					// leader flags fetched from the server.
					this.loadData();
				}
			}

			this.initData();

		} else {
			if( this.mLayerType == TYPE_GROUP_SETTING ) {
				String groupId = mGroup.IdToString();
				String userId = AppData.getUserID(this);
				GroupMember member = mTTTalkDataSet.getGroupMember(groupId, userId);
				if( member != null ) {
					if( member.isLeader() ) {
						mLayerType = TYPE_GROUP_LEADER;
						this.loadData();
					}
				}
			}
			this.mTitleBarLayout.setBackgroundColor(getGroupColor());
			setStatusBarColor(getGroupColor());
			this.initData();
		}
	}

	@Override
	public void initData() {

		super.initData();

		// Copies the stored alarm values into mGroup, so saveData sends these values even if the
		// user touches nothing.
		TTTalkContent.GroupAlarm alarm = mTTTalkDataSet.getGroupAlarm(mGroupId);

		mGroup.newAlarm = alarm.mNewPostAlarm;
		mGroup.chatAlarm = alarm.mChattAlarm;
		mGroup.commentAlarm = alarm.mReplyAlarm;
		
		// Any new-post value other than 1 counts as off. onClick writes 9 for off.
		if( alarm.mNewPostAlarm == 1 ) {
			mNewAlarmCheckBox.setChecked(true);
		} else {
			mNewAlarmCheckBox.setChecked(false);
		}

		// Comment codes: 2 is join, 1 is on, anything else is off. A stored 9, for example,
		// selects the off row.
		if( alarm.mReplyAlarm == 2 ) {
			CheckRadioButton(R.id.alarm_comment_join);
		} else if( alarm.mReplyAlarm == 1 ) {
			CheckRadioButton(R.id.alarm_comment_on);
		} else {
			CheckRadioButton(R.id.alarm_comment_off);
		}

		// Chat codes: 1 is on, 2 is no sound, anything else is off.
		if( alarm.mChattAlarm == 1 ) {
			CheckRadioButton( R.id.alarm_chat_on );
		} else if( alarm.mChattAlarm == 2) {
			CheckRadioButton( R.id.alarm_chat_no_sound );
		} else {
			CheckRadioButton( R.id.alarm_chat_off );
		}

		// Resets the baseline here. After the leader-settings reply re-runs initData, the server's
		// values become what later edits are compared against.
		preIsOpenBirthday = mGroup.isOpenBirthday;
		preIsOpenCellphone = mGroup.isOpenCellphone;

		mCbShowMemberBirthday.setChecked(mGroup.isOpenBirthday);
		mCbShowMemberPhone.setChecked(mGroup.isOpenCellphone);
		// Runs last because the normal mode title reads mGroup.name.
		this.ChangeLayer(this.mLayerType);
	}
	
	@Override
	public void loadData() {
		super.loadData(); 
		// Asks the server for the group's leader settings and shows a progress indicator.
		// onRequestSucceed stores the flags and hides it.
		ApiSetting mApiSetting = new ApiSetting(this, R.string.api_get_setting_group_leader);
		Map<String,String> Request = new HashMap<String,String>();
		TalkData.getInstance().getMyProfile();
		Request.put("group_id", mGroup.IdToString() );
		mApiSetting.setRequest(Request);
		mApiSetting.setCallback(this);
		TalkData.runOnForegroundThread(mApiSetting); 

		Util.ShowProgress(this);
	}

	/**
	 * Requests the current user's profile for this group. The reply opens a ProfileDialog in
	 * onRequestSucceed. It relies on getMyProfile returning a profile.
	 */
	public void GetMyProfile() {
		ApiMemberProfile mApiMemberProfile = new ApiMemberProfile(this, R.string.api_get_member_profile);
		Map<String,String> Request = new HashMap<String,String>();
		TalkData talkData = TalkData.getInstance();
		GroupMember myProfile = talkData.getMyProfile();
		Request.put("user_id", myProfile.userId);
		Request.put("group_id", mGroup.IdToString() );
		mApiMemberProfile.setRequest(Request);
		mApiMemberProfile.setCallback(this);
		TalkData.runOnForegroundThread(mApiMemberProfile); 
		Util.ShowProgress(this);
	}

	/**
	 * Normal mode hides both option layers and leaves only the alarm rows. Setting mode adds the
	 * member layer. Leader mode adds the leader layer on top of that.
	 */
	private void ChangeLayer(int layerType) {
		switch(layerType) {
			case TYPE_NORMAL: {
				mGroupMemberLayer.setVisibility(View.GONE);
				mLeaderLayer.setVisibility( View.GONE);
				
				this.mTitleBarTitleName.setText(mGroup.name);
				this.mTitleBarLeftText.setText(R.string.setting_title);
				
				break;
			}
			case TYPE_GROUP_SETTING: {
				mGroupMemberLayer.setVisibility(View.VISIBLE );
				mLeaderLayer.setVisibility(View.GONE);
				
				this.mTitleBarTitleName.setText(R.string.group_setting_title);
				this.mTitleBarLeftText.setText("그룹명");
				
				break;
			}
			case TYPE_GROUP_LEADER: {
				mGroupMemberLayer.setVisibility(View.VISIBLE );
				mLeaderLayer.setVisibility(View.VISIBLE);
				
				this.mTitleBarTitleName.setText(R.string.group_setting_title);
				this.mTitleBarLeftText.setText("그룹명");
				
				break;
			}
		}

	}
	@Override
	public void saveData() {
		super.saveData();
		if( mLayerType == TYPE_GROUP_LEADER ) {
			saveLeaderData();
		} 
		
			GroupMember myProfile = TalkData.getInstance().getMyProfile();
			ApiSetting mApiSetting = new ApiSetting(this, R.string.api_set_setting_alarm_group);
			Map<String,String> Request = new HashMap<String,String>();

			Request.put("user_id", myProfile.userId);
			Request.put("group_id", mGroup.IdToString());

			// Values come from initData or from clicks, for example 1, 2 or 9.
			String post = String.valueOf(mGroup.newAlarm);
			String chat = String.valueOf(mGroup.chatAlarm);
			String comment = String.valueOf(mGroup.commentAlarm);

			Request.put("post", post);
			Request.put("chat", chat);
			Request.put("comment", comment );

			mApiSetting.setRequest(Request);
			mApiSetting.setCallback(null);
			TalkData.runOnForegroundThread(mApiSetting); 

	}

	/**
	 * Writes the new flags to the local group table before the request, then moves the baseline.
	 * If the request fails, the callback writes the old flags back to the table. Example: birthday
	 * turned on stores openBirthday 1, and a failed request rewrites 0.
	 */
	public void saveLeaderData() {
		if( isNeedSaveLeaderData() ) {
			String groupId = String.valueOf(mGroupId);
			int openBirthday = mGroup.isOpenBirthday?1:0;
			int openPhone = mGroup.isOpenCellphone?1:0;
			// Argument order here is phone first, then birthday.
			TTTalkContent.TTTalkDataSet.getInstance().updateGroupTable(groupId, openPhone, openBirthday ) ;
			// The old values are captured in finals so the failure callback can restore them after
			// the baseline fields have moved on.
			final boolean oldIsOpenBirthday = preIsOpenBirthday;
			final boolean oldIsOpenCellphone = preIsOpenCellphone;
			preIsOpenBirthday = mGroup.isOpenBirthday;
			preIsOpenCellphone = mGroup.isOpenCellphone;
			
			TalkData.getInstance().getGroupMemberList().clear();

				ApiSetting mApiSetting = new ApiSetting(this, R.string.api_set_setting_group_leader);
				Map<String,String> Request = new HashMap<String,String>();
				Request.put("group_id", mGroup.IdToString());
				Request.put("open_birthday", Util.boolToString(mGroup.isOpenBirthday));
				Request.put("open_cell_phone", Util.boolToString(mGroup.isOpenCellphone));
				mApiSetting.setRequest(Request);
				mApiSetting.setCallback(new IServerResponseCallback() {

					@Override
					public void onRequestSucceed(ServerTask parser, ServerResult result) {
						
					}

					// Restores the previous leader settings in the local table
					@Override
					public void onRequestFailed(ServerTask parser, ServerResult result) {
						String groupId = String.valueOf(mGroupId);
						int openBirthday = oldIsOpenBirthday?1:0;
						int openPhone = oldIsOpenCellphone?1:0;
						Log.d(TAG, "saveLeaderData - onRequestFailed - group_set_leader" );
						TTTalkContent.TTTalkDataSet.getInstance().updateGroupTable(groupId, openPhone, openBirthday ) ;
					}
					
				});
				TalkData.runOnForegroundThread(mApiSetting); 
			
		}		
	}


	/**
	 * True when either leader flag differs from the baseline taken in initData or the last save.
	 */
	public boolean isNeedSaveLeaderData() {
		if( preIsOpenBirthday != mGroup.isOpenBirthday ) {
			return true;
		} else if( preIsOpenCellphone != mGroup.isOpenCellphone ) {
			return true;
		} 

		return false;
	}

	@Override
	protected void onPause() {
		// Saving comes before super.onPause. A finish() inside onCreate skips onPause, so saveData
		// never runs there with a null group.
		this.saveData();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {

		// The rows act as toggles. Each click flips its own checkbox and records the code on
		// mGroup, which is sent on the next pause.
		int id = v.getId();
		switch( id ) {

			case R.id.group_alarm_new_writing_on: {
				// The checkbox is flipped first and then read back: checked stores 1, unchecked
				// stores 9.
				mNewAlarmCheckBox.setChecked(!mNewAlarmCheckBox.isChecked());
				
				if( mNewAlarmCheckBox.isChecked() ) {
					this.mGroup.newAlarm = 1;	
				} else {
					this.mGroup.newAlarm = 9;
				}
				
				break;
			}

			case R.id.alarm_comment_on: {
				CheckRadioButton(id);
				this.mGroup.commentAlarm = 1;
				break;
			}
			case R.id.alarm_comment_join: {
				CheckRadioButton(id);
				this.mGroup.commentAlarm = 2;
				break;
			}
			case R.id.alarm_comment_off: {
				CheckRadioButton(id);
				this.mGroup.commentAlarm = 9;
				break;
			}
			case R.id.alarm_chat_on: {
				CheckRadioButton(id);
				this.mGroup.chatAlarm = 1;
				break;
			}
			case R.id.alarm_chat_no_sound: {
				CheckRadioButton(id);
				this.mGroup.chatAlarm = 2;
				break;
			}
			case R.id.alarm_chat_off: {
				CheckRadioButton(id);
				this.mGroup.chatAlarm = 9;
				break;
			}

			// Fetches the user's profile, and the reply opens the profile dialog.
			case R.id.group_setting_personal_set: {
				GetMyProfile();
				break;
			}
			case R.id.group_setting_leader_menu_set_group_image : {
				Util.GoToActivity(this, GroupImageSettingActivity.class);
				break;
			}
			// Only mGroup and the checkbox change here. saveLeaderData sends the change on pause
			// if it differs from the baseline.
			case R.id.group_setting_leader_menu_show_member_birthday: {	
				mCbShowMemberBirthday.setChecked(!mCbShowMemberBirthday.isChecked());
				
				if( mCbShowMemberBirthday.isChecked() == true ) {
					mGroup.isOpenBirthday = true;
				} else {
					mGroup.isOpenBirthday = false;
				}
				break;
			}
			case R.id.group_setting_leader_menu_show_member_phone: {
				mCbShowMemberPhone.setChecked(!mCbShowMemberPhone.isChecked());
			
				if(mCbShowMemberPhone.isChecked() == true ) {
					mGroup.isOpenCellphone = true;
				} else {
					mGroup.isOpenCellphone = false;
				}
				break;
			}

			default: {
				break;
			}

		}

	}

	/**
	 * Makes two independent sets of three checkboxes behave like radio groups, one set for
	 * comments and one for chat. An id outside these six leaves every checkbox as it is.
	 */
	public void CheckRadioButton( int resId ) {
		switch( resId) {
			case R.id.alarm_comment_on: {
				mCbCommentOn.setChecked(true);
				mCbCommentJoin.setChecked(false);
				mCbCommentOff.setChecked(false);
				break;
			}
			case R.id.alarm_comment_join: {
				mCbCommentOn.setChecked(false);
				mCbCommentJoin.setChecked(true);
				mCbCommentOff.setChecked(false);
				break;
			}
			case R.id.alarm_comment_off: {
				mCbCommentOn.setChecked(false);
				mCbCommentJoin.setChecked(false);
				mCbCommentOff.setChecked(true);
				break;
			}

			case R.id.alarm_chat_on: {
				mCbChatOn.setChecked(true);
				mCbChatNoSound.setChecked(false);
				mCbChatOff.setChecked(false);						
				break;
			}
			case R.id.alarm_chat_no_sound: {
				mCbChatOn.setChecked(false);
				mCbChatNoSound.setChecked(true);
				mCbChatOff.setChecked(false);						
				break;
			}
			case R.id.alarm_chat_off: {
				mCbChatOn.setChecked(false);
				mCbChatNoSound.setChecked(false);
				mCbChatOff.setChecked(true);					
				break;
			}

		}
	}


	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		// The leader-settings reply overwrites the flags, then re-runs initData. That reloads the
		// alarms from the table, resets the baseline and shows the leader layer.
		if(parser.getApiId() == R.string.api_get_setting_group_leader) {
			mGroup.isOpenBirthday = ((ApiSetting)parser).IsOpenBirthday();
			mGroup.isOpenCellphone = ((ApiSetting)parser).IsOpenCellPhone();
			this.initData();
			Util.HideProgress();
		} else if( parser.getApiId() == R.string.api_set_setting_group_leader) {
			Util.HideProgress();
		} else if( parser.getApiId() == R.string.api_set_setting_alarm_group) {
			Util.HideProgress();
		} else if( parser.getApiId() == R.string.api_get_member_profile) {
			// Tags the user's profile with this group's id and makes it the current group member
			// before showing the dialog.
			Util.HideProgress();
			GroupMember myProfile = TalkData.getInstance().getMyProfile();
			myProfile.groupId = mGroupId;
			TalkData.getInstance().setCurrentGroupMember(myProfile);
			ProfileDialog profileDialog = new ProfileDialog(this);
			profileDialog.show();

		}
	}
	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		// Every failure reported here only hides the progress indicator. The leader save uses its
		// own callback, which handles failure by restoring the local table.
		Util.HideProgress();

	}

	
}
