/*
 * Shows a full-screen profile card for one group member and lets the user act on it. The
 * constructor inflates the layout, wires each clickable view to onClick, then calls initData.
 * initData picks the member, decides whether it is the user's own profile, and fills the name,
 * depature, phone and photo views according to the group's and member's visibility settings. On
 * the own profile the OK button runs SaveData, which stores the two checkbox choices locally and
 * sends them to the server; onRequestSucceed then hides the progress indicator and closes the
 * dialog. For other members, onClick offers call, SMS, saving a contact and starting a two-person
 * chat.
 */
package com.lorsatix.newcllay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.activity.GalleryView;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.data.InviteMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiMemberProfile;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileDialog extends Dialog implements View.OnClickListener  , IServerResponseCallback{
	
    public static final String TAG = ProfileDialog.class.getSimpleName() ;
    
    /**
     * Kinds chosen in initData: MY and LEADER produce the same layout with the checkboxes and
     * OK/Cancel bar, while YOUR shows the other-member action row and hides that bar.
     */
    public static final int PROFILE_TYPE_MY = 626945 ;
    public static final int PROFILE_TYPE_YOUR = 626946 ;
    public static final int PROFILE_TYPE_LEADER = 626947 ;

    /**
     * Member actually displayed, set by initData; every click handler and SaveData read it, so
     * they rely on initData having found a member.
     */
    private GroupMember mMember ;
    private int mProfileType = PROFILE_TYPE_MY ;
    
    private Context mContext ;
    
    private ImageView mProfileImage ;
    private Button mBtnClose, mBtnOk, mBtnCancle;
    private TextView mName, mDepature, mPhone ;
    private CheckBox mCheckBox1, mCheckBox2 ;
    private LinearLayout mMyLayout, mYourLayout, mBtnCall, mBtnSms, mBtnSave, mBtnChat, mBottom ;
    
    private LinearLayout mBirthdayLyt ;
    private LinearLayout mCellphoneLyt ;

    /**
     * Member passed to the constructor; initData uses it only when its realName is non-empty.
     */
    private GroupMember mSelectGroup = null;
    private TTTalkContent.TTTalkDataSet mTTTalkDataSet;
    private TTTalkContent.User mUser;
    
    /**
     * With no member passed, initData falls back to TalkData's current group member.
     */
    public ProfileDialog(Context context) {
        this(context, null);
    }
    
	public ProfileDialog(Context context, GroupMember member) {
		super(context);
		this.mTTTalkDataSet = TTTalkContent.TTTalkDataSet.getInstance();
		mContext = context;
		this.mSelectGroup = member;
		// Provisional value; initData replaces it by comparing userIds.
		mProfileType = PROFILE_TYPE_YOUR;
        // A transparent background and no title bar leave only the layout's own frame visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_view);
        
        mProfileImage = (ImageView)findViewById(R.id.profile_image) ;
        mBtnClose = (Button)findViewById(R.id.btnClose) ;
        mBtnOk = (Button)findViewById(R.id.btnOk) ;
        mBtnCancle = (Button)findViewById(R.id.btnCancel) ;
        mName = (TextView)findViewById(R.id.profile_name) ;
        mDepature = (TextView)findViewById(R.id.profile_info) ;
        mPhone = (TextView)findViewById(R.id.profile_phone) ;
        mCheckBox1 = (CheckBox)findViewById(R.id.CheckBox1) ;
        mCheckBox2 = (CheckBox)findViewById(R.id.CheckBox2) ;
        mMyLayout = (LinearLayout)findViewById(R.id.myLayout) ;
        mYourLayout = (LinearLayout)findViewById(R.id.yourLayout) ;
        mBtnCall = (LinearLayout)findViewById(R.id.btnCall) ;
        mBtnSms = (LinearLayout)findViewById(R.id.btnSms) ;
        mBtnSave = (LinearLayout)findViewById(R.id.btnSave) ;
        mBtnChat = (LinearLayout)findViewById(R.id.btnChat) ;
        mBottom = (LinearLayout)findViewById(R.id.bottomButtonLayout) ;
        
        mBirthdayLyt = (LinearLayout)findViewById(R.id.birthday_lyt) ;
        mCellphoneLyt = (LinearLayout)findViewById(R.id.cellphone_lyt) ;
        
        mProfileImage.setOnClickListener(this) ;  
        mBtnClose.setOnClickListener(this) ;
        mBtnCall.setOnClickListener(this) ;
        mBtnSms.setOnClickListener(this) ;
        mBtnSave.setOnClickListener(this) ;
        mBtnChat.setOnClickListener(this) ;
        mBtnOk.setOnClickListener(this) ;
        mBtnCancle.setOnClickListener(this) ;
        
        // 다이얼로그를 전체 화면 크기로 설정

        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        
        // Copying the current attributes first keeps every other window setting; only the size,
        // set to fill the screen, and the 80% dimming of what lies behind are overridden.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        lp.dimAmount = 0.8f ;
        getWindow().setAttributes(lp) ;
        
        // Must run after all findViewById calls, because it writes into those views.
        initData() ;
        
        // initData leaves mMember null when no member is available; the dialog is not showing yet
        // at this point, so initData just returns and this block is skipped.
        if(mMember != null) {
            GroupMember target = TTTalkContent.TTTalkDataSet.getInstance().getGroupMember(mMember.groupId + "", mMember.userId);
            // A member who has not agreed to chat gets the refusal icon; onClick repeats the same
            // lookup before opening a chat.
            if (target != null && !target.isAgreeChat) {
                ImageView chat = (ImageView) findViewById(R.id.imgChat);
                chat.setImageResource(R.drawable.chat_b_refusal);
            }
        }
	}
	
	/**
	 * Works only after construction, since the button is looked up in the constructor.
	 */
	public void setHideChat() {
	    mBtnChat.setVisibility(View.GONE);
	}
	
	public void initData() {
	    
	    // Example: a passed member whose realName is empty is ignored, and the current member is
	    // shown instead.
	    if(mSelectGroup != null && !TextUtils.isEmpty(mSelectGroup.realName)) {
	        mMember = mSelectGroup ;
	    } else {
	        mMember = TalkData.getInstance().getCurrentGroupMember() ;
	    }
	    
		if(mMember == null) {
			if(isShowing()) {
				dismiss() ;
			}
			return ;
		}

		Group group = TalkData.getInstance().getGroup(mMember.groupId) ;
		GroupMember mp = TalkData.getInstance().getMyProfile() ;

		if (Log.DEBUG) Log.d(TAG, "initData - member=" + mMember.toString()) ;

		// Own profile is detected by matching userId with getMyProfile; if that user also leads
		// the member's group, the type becomes LEADER.
		if(mMember.userId.equals(mp.userId)) {
			mProfileType = PROFILE_TYPE_MY ;
			if(group != null && group.isLeader(mMember.userId)) {

				mProfileType = PROFILE_TYPE_LEADER ;
			}
			
		} else {
		    mProfileType = PROFILE_TYPE_YOUR ;
		}
		
		if(group != null) {
		    // INVISIBLE rather than GONE, so the hidden rows keep their space in the layout.
		    if(!group.isOpenBirthday) {
		        mBirthdayLyt.setVisibility(View.INVISIBLE) ;
		    }
		    
		    if(!group.isOpenCellphone) {
		        mCellphoneLyt.setVisibility(View.INVISIBLE) ;
		        // This clears cellPhone on the member object itself, which may be the caller's or
		        // TalkData's instance, not just the display.
		        mMember.cellPhone = "" ;
		    }
		}
		mCellphoneLyt.setVisibility(View.VISIBLE);


		mName.setText(mMember.realName);
		mDepature.setText(mMember.depature);
		// The phone text starts empty, so the emptiness test below depends only on the group
		// setting.
		mPhone.setText("");
		
		boolean isOpenPhone = (group != null && group.isOpenCellphone) ? true : false;
		// When the group opens phones, the number comes from the stored user record and is shown
		// only if the member also opted in. Otherwise the member's own cellPhone is used when
		// opted in; if the group hid phones, that value was blanked above and the field stays
		// empty.
		if (isOpenPhone && TextUtils.isEmpty(mPhone.getText().toString())) {
			TTTalkContent.TTTalkDataSet dataSet = TTTalkContent.TTTalkDataSet.getInstance();
			mUser = dataSet.getUser(mMember.userId);
			
			if (mMember.isOpenCellPhone && mUser != null && !TextUtils.isEmpty(mUser.mPhoneNumber)) {
				mPhone.setText(mUser.mPhoneNumber);
			}
		} else if(mMember.isOpenCellPhone) {
			mPhone.setText(mMember.cellPhone);
		}
		
		// 눌한 멤버의 정보 불러와서 보여줌
		switch(mProfileType) {
		    case PROFILE_TYPE_MY:
		        mYourLayout.setVisibility(View.GONE) ;
		        mMyLayout.setVisibility(View.VISIBLE) ;
		        mBottom.setVisibility(View.VISIBLE) ;
		        mCheckBox1.setChecked(mMember.isOpenBirthday) ;
		        mCheckBox2.setChecked(mMember.isOpenCellPhone) ;
		        break ;
		        
		    case PROFILE_TYPE_YOUR:
		        mMyLayout.setVisibility(View.GONE) ;
		        mBottom.setVisibility(View.GONE) ;
		        mYourLayout.setVisibility(View.VISIBLE) ;
		        break ;  
		        
		    case PROFILE_TYPE_LEADER:
		        mYourLayout.setVisibility(View.GONE) ;
		        mMyLayout.setVisibility(View.VISIBLE) ;
		        mBottom.setVisibility(View.VISIBLE) ;
		        mCheckBox1.setChecked(mMember.isOpenBirthday) ;
		        mCheckBox2.setChecked(mMember.isOpenCellPhone) ;
		        break ;
		}

		// With no picture URL, an empty string is passed to the loader instead of a server
		// address.
		if (!Util.isNull(mMember.profileImageUrl)) {
			ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(mMember.profileImageUrl), mProfileImage);
		} else {
			ImageLoader.getInstance().displayImage("", mProfileImage);
		}

	}
	
	/**
	 * The checkbox choices are copied into mMember before the request, so the in-memory member
	 * changes even if the server call fails.
	 */
	public void SaveData() {

		mMember.isOpenBirthday = mCheckBox1.isChecked() ;
		mMember.isOpenCellPhone = mCheckBox2.isChecked() ;
		if (Log.DEBUG) Log.d(TAG, "SaveData - save, isOpenBirthday=" + mMember.isOpenBirthday +
		        ", isOpenCellPhone=" + mMember.isOpenCellPhone);

		ApiMemberProfile api = new ApiMemberProfile(mContext, R.string.api_set_member_profile) ;
	
		Map<String, String> Request = new HashMap<String, String>();
		
		Group group = TalkData.getInstance().getGroup(mMember.groupId);
        if (group != null) {
            Request.put("group_id", group.IdToString());

            String groupId = group.IdToString();
            String userId = mMember.userId;

            // The local UserGroup row is changed only when one exists and has already been saved;
            // no new row is created here.
            TTTalkContent.UserGroup userGroup = this.mTTTalkDataSet.getUserGroup(userId, groupId);
            if(userGroup != null) {
                userGroup.mIsOpenBirthDay = mCheckBox1.isChecked() ;
                userGroup.mIsOpenPhoneNumber = mCheckBox2.isChecked() ;
                if(userGroup.isSaved()) {
                    userGroup.update(mContext, userGroup.toContentValues());
                    if(Log.DEBUG) Log.d(TAG, "SaveData - UserGroup is updated !!!");
                }
            }
            
        } else {
            // Without a loaded Group, the id is taken straight from the member's groupId.
            Request.put("group_id", mMember.groupId + "");
        }
		api.setProfile(mMember);
		api.setRequest(Request);
		api.setCallback(this) ;
		
		// Progress is shown after the request is queued; onRequestSucceed and onRequestFailed both
		// hide it.
		TalkData.runOnForegroundThread(api) ;
		Util.ShowProgress(mContext) ;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		    case R.id.btnSave:
		        String name = null ;
		        String phone = null ;
		        
		        if(!TextUtils.isEmpty(mName.getText().toString())) {
		            // \p{So} strips Unicode "other symbol" characters such as emoji before
		            // trimming; a name made only of such characters becomes empty and is rejected
		            // below.
		            name = Util.getTrimmedString(mName.getText().toString().replaceAll("\\p{So}+", "")) ;
		        }
		        
		        if(!TextUtils.isEmpty(mPhone.getText().toString())) {
		            phone = Util.getTrimmedString(mPhone.getText().toString()) ;
		        }
		        
                if(TextUtils.isEmpty(name)) {
                	Util.showToast(mContext, R.string.profile_no_name) ;
                	return ;
                }
                if(TextUtils.isEmpty(phone)) {
                	Util.showToast(mContext, R.string.profile_no_phone_number) ;
                	return ;
                }
		        // The contact is added only after both name and phone pass the checks above.
		        Util.addContact(mContext, name, phone, null) ;
		        break ;
		        
		    case R.id.btnSms:
		        // Reads the displayed phone text, so a number hidden by group or member settings
		        // leads to the no-number toast.
		        if(!TextUtils.isEmpty(mPhone.getText().toString().trim())) {
		            Util.SMS(mContext, mPhone.getText().toString().trim().trim());
                } else {
                    Util.showToast(mContext, R.string.toast_no_phone_number) ;
                }
		        break ;
		        
		    case R.id.btnCall:
                if(!TextUtils.isEmpty(mPhone.getText().toString())) {
                    Util.Call(mContext, mPhone.getText().toString()) ;
                } else {
                    Util.showToast(mContext, R.string.toast_no_phone_number) ;
                }
		        break ;
		        
		    case R.id.btnClose:
		        dismiss() ;
		        break ;
		        
		    case R.id.btnOk:
		        SaveData() ;
		        break ;
		        
		    case R.id.btnCancel:
		        dismiss() ;
		        break ;
		        
            case R.id.btnChat:
			    
            	// Consent is checked again at click time from TTTalkDataSet, the same source the
            	// constructor used for the icon.
            	GroupMember target = TTTalkContent.TTTalkDataSet.getInstance().getGroupMember(mMember.groupId + "", mMember.userId);
            	if (target != null && !target.isAgreeChat) {
            		Util.showToast(mContext, R.string.toast_no_chatt);
            		return;
            	}
            	
			    // The room gets two invitees, the shown member and the current user, so the count
			    // passed is 2 and the room is titled with the member's name.
			    ArrayList<InviteMember> list = new ArrayList<InviteMember>();
			    list.add(new InviteMember(mMember.userId, mMember.realName));
				list.add(new InviteMember(AppData.getUserID(mContext), AppData.getUserRealName(mContext)));

			    ChattRoomActivity.startCreateRoom(mContext, list, list.size(), mMember.realName, 20) ;

                dismiss();


                break;
            case R.id.profile_image:
            	// Tapping the photo opens the gallery view only when a picture URL exists.
            	if( !Util.isNull(mMember.profileImageUrl)) {
            		GalleryView.startGalleryViewActivity(mContext, mMember.profileImageUrl, true);
            	}
            	break;
		}
	}

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        Util.HideProgress() ;
        
        // Progress is hidden for any response, but only the profile-save request closes the
        // dialog.
        if(parser.getApiId() == R.string.api_set_member_profile) {
            dismiss() ;
        }
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        // A failed save leaves the dialog open, with the checkbox state already copied into
        // mMember.
        Util.HideProgress() ;
        
        parser.getApiId() ;
    }

}
