/*
 * A full-screen, dimmed dialog that shows one user's profile and offers call, SMS, save-contact
 * and chat actions. The constructor inflates the layout and routes every button to the shared
 * click listener. show() first looks up the user, and the user's group settings when a group id
 * was given, on a background thread. It then fills the views on the UI thread and only after that
 * opens the dialog. The click handler reads the same mUser and mGroup fields, so its actions
 * depend on show() having finished loading them. The group flags decide whether the birthday row
 * is visible and whether the phone number can be seen, called or texted.
 */
package com.lorsatix.newcllay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.activity.GalleryView;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.data.InviteMember;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChattProfileDialog extends Dialog {
	private Context mContext;
	private String mUserId;
	private String mGroupId;
	private TTTalkContent.User mUser;
	private TTTalkContent.UserGroup mGroup;
	private ImageView mImageProfile;
	private Button mBtnClose;
	private Button mBtnOk;
	private Button mBtnCancle;
    private TextView mTextName;
    private TextView mTextDepature;
    private TextView mTextPhone;
    
    private View mBtnCall;
    private View mBtnSms;
    private View mBtnSave;
    private View mBtnChat;
    
    private View mBirthdayLyt;
    private View mCellphoneLyt;
    
    private View mMyLayout;
    private View mYourLayout;
    private View mBottom;
    
	/**
	 * personal profile pop up
	 */
	public ChattProfileDialog(Context context, String userId) {
		// With a null group id, show() skips the group lookup, so the phone number is treated as
		// open.
		this(context, userId, null);
	}
	
	/**
	 * member profile pop up
	 */
	public ChattProfileDialog(Context context, String userId, String groupId) {
		super(context);
		
        // ColorDrawable(0) is a fully transparent color, so only the inflated layout draws
        // anything.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mContext = context;
        mUserId = userId;
        mGroupId = groupId;
        
        // This request has to come before setContentView, because Android rejects window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_view);
        
        mImageProfile = (ImageView) findViewById(R.id.profile_image);
		mBtnClose = (Button) findViewById(R.id.btnClose);
		mBtnOk = (Button) findViewById(R.id.btnOk);
		mBtnCancle = (Button) findViewById(R.id.btnCancel);
        mTextName = (TextView) findViewById(R.id.profile_name);
        mTextDepature = (TextView) findViewById(R.id.profile_info);
        mTextPhone = (TextView) findViewById(R.id.profile_phone);
        
        mBtnCall = findViewById(R.id.btnCall);
        mBtnSms = findViewById(R.id.btnSms);
        mBtnSave = findViewById(R.id.btnSave);
        mBtnChat = findViewById(R.id.btnChat);
        
        mImageProfile.setOnClickListener(mOnClickListener);
		mBtnClose.setOnClickListener(mOnClickListener);
		mBtnCall.setOnClickListener(mOnClickListener);
		mBtnSms.setOnClickListener(mOnClickListener);
		mBtnSave.setOnClickListener(mOnClickListener);
		mBtnChat.setOnClickListener(mOnClickListener);
		mBtnOk.setOnClickListener(mOnClickListener);
		mBtnCancle.setOnClickListener(mOnClickListener);
		
	    View myLayout = findViewById(R.id.myLayout);
		View yourLayout = findViewById(R.id.yourLayout);
		View bottom = findViewById(R.id.bottomButtonLayout);
		
		View checkBox1 = findViewById(R.id.CheckBox1);
		View checkBox2 = findViewById(R.id.CheckBox2);
		
		// Every instance uses the "your" layout variant and hides the bottom buttons and both
		// checkboxes, whoever the user id belongs to.
		myLayout.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
	    yourLayout.setVisibility(View.VISIBLE);
	    
		checkBox1.setVisibility(View.GONE);
		checkBox2.setVisibility(View.GONE);
	    
        mBirthdayLyt = findViewById(R.id.birthday_lyt);
        mCellphoneLyt = findViewById(R.id.cellphone_lyt);
        
        // INVISIBLE keeps the row's space in the layout. onPostExecute makes the row visible only
        // when the group opens the birthday.
        mBirthdayLyt.setVisibility(View.INVISIBLE);
        
        // Copying the current attributes keeps everything else as it was and changes only the
        // full-screen size and the 0.8 dim amount.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
	}
	
    /**
     * This swaps the icon and disables the click. Nothing in show() turns clicking back on, so the
     * change lasts for the life of this dialog.
     */
    public void hideChatIcon()
    {
        ImageView imgIcon = (ImageView) findViewById(R.id.imgChat);
        imgIcon.setImageResource(R.drawable.chat_b_refusal);
        mBtnChat.setClickable(false);
    }
    
    @Override
    public void show()
    {
        // Each call starts a new task. The lookup runs in doInBackground, the views are filled in
        // onPostExecute on the UI thread, and the dialog becomes visible only at the end of that.
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                final TTTalkContent.TTTalkDataSet dataSet = TTTalkContent.TTTalkDataSet.getInstance();
                mUser = dataSet.getUser(mUserId);
                
                // The group is looked up only when the user exists and a group id is set.
                // Otherwise mGroup keeps its earlier value, which is null on the first show.
                if (!(mUser == null) && !TextUtils.isEmpty(mGroupId)) {
					mGroup = dataSet.getUserGroup(mUserId, mGroupId);
				}
                return true;
            }
            
            @Override
            protected void onPostExecute(Boolean result)
            {
                // The default is true, so with no group the number is shown. A group with
                // mIsOpenPhoneNumber false changes it to false, and the phone text is then set to
                // "".
                boolean isOpenPhoneNum = true;
            	
            	if (!(mGroup == null)) {

					if (mGroup.mIsOpenBirthDay) {
						mBirthdayLyt.setVisibility(View.VISIBLE);
					}

					if (!mGroup.mIsOpenPhoneNumber) {
						isOpenPhoneNum = false;
                    }
                    else {
                    	mCellphoneLyt.setVisibility(View.VISIBLE);
                    }
				}
            	
            	// always show the phone number row
            	mCellphoneLyt.setVisibility(View.VISIBLE);
            	
                if (mUser != null)
                {
                    mTextName.setText(mUser.mUserName);
                    mTextDepature.setText(mUser.mDepature);
                    
                    final String phoneNumber = mUser.mPhoneNumber;
                    // The number appears only when it is non-empty and open. Every other case
                    // clears the field.
                    if (!(phoneNumber == null) && !TextUtils.isEmpty(phoneNumber))
                    {
                        if (isOpenPhoneNum) {

                        	mTextPhone.setText(phoneNumber);
                        }
                        else {
                        	mTextPhone.setText("");
                        }                    	
                    }
                    else
                        mTextPhone.setText("");
                    
                    // The stored image URL is passed through ApiUrl.getApiUrl before the loader
                    // displays it.
                    final String userImageUrl = mUser.mImageUrl;
                    if (!TextUtils.isEmpty(userImageUrl))
                    {
                        ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(userImageUrl), mImageProfile);
                    }
                    else
                    {
                        ImageLoader.getInstance().displayImage("", mImageProfile);
                    }
                }
                else
                {
                    mTextName.setText("");
                    mTextDepature.setText("");
                    mTextPhone.setText("");
                    ImageLoader.getInstance().displayImage("", mImageProfile);
                }
                
                // Only the value 0 swaps the icon here, while the chat click accepts only 1. For
                // example, mChattAllow 2 keeps the normal icon, but a tap still shows the refusal
                // toast.
                if (mUser != null && mUser.mChattAllow == 0)
                {
                    ImageView imgIcon = (ImageView) findViewById(R.id.imgChat);
                    imgIcon.setImageResource(R.drawable.chat_b_refusal);
                }
                
                // The qualified super call is needed because a plain super here would refer to
                // AsyncTask. Calling show() instead would start another task and never open the
                // dialog.
                ChattProfileDialog.super.show();
            }
        }.execute();
    }
    
    /**
     * Field initializers run before the rest of the constructor body, so this listener already
     * exists when the constructor registers it on each button.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.profile_image:
                    if (mUser != null && !TextUtils.isEmpty(mUser.mImageUrl))
                        GalleryView.startGalleryViewActivity(mContext, mUser.mImageUrl, true);
                    break;
                case R.id.btnCancel:
                    dismiss();
                    break;
                case R.id.btnClose:
                    dismiss();
                    break;
                case R.id.btnCall:
                    // Calling and texting follow the same rule as the number display. There must
                    // be a loaded user with a non-empty number, and either no group or a group
                    // that opens the number.
                    if ((mUser != null) && !TextUtils.isEmpty(mUser.mPhoneNumber) && (mGroup == null || mGroup.mIsOpenPhoneNumber))
                        Util.Call(mContext, mUser.mPhoneNumber.trim());
                    else
                        Util.showToast(mContext, R.string.toast_no_phone_number);
                    break;
                case R.id.btnSms:
                    if ((mUser != null) && !TextUtils.isEmpty(mUser.mPhoneNumber) && (mGroup == null || mGroup.mIsOpenPhoneNumber))
                        Util.SMS(mContext, mUser.mPhoneNumber.trim());
                    else
                        Util.showToast(mContext, R.string.toast_no_phone_number);
                    break;
                case R.id.btnSave:
                    String userName = null;
                    String phoneNumber = null;
                    // \p{So} removes Unicode "other symbol" characters, a category that covers
                    // many emoji, before the name is saved as a contact.
                    if (mUser != null && !TextUtils.isEmpty(mUser.mUserName))
                        userName = Util.getTrimmedString(mUser.mUserName.replaceAll("\\p{So}+", ""));
                    
                    if (mUser != null && !TextUtils.isEmpty(mUser.mPhoneNumber))
                        phoneNumber = Util.getTrimmedString(mUser.mPhoneNumber);
                    
                    // The name is checked first, so a user with neither a name nor a number sees
                    // only the missing-name toast.
                    if (TextUtils.isEmpty(userName))
                        Util.showToast(mContext, R.string.profile_no_name);
                    else if (TextUtils.isEmpty(phoneNumber))
                        Util.showToast(mContext, R.string.profile_no_phone_number);
                    else
                        Util.addContact(mContext, userName, phoneNumber, null);
                    break;
                case R.id.btnChat:
                    // Chatting needs mChattAllow to be exactly 1. A missing user or any other
                    // value shows the refusal toast.
                    if (mUser != null && mUser.mChattAllow == 1)
                    {
                        final ArrayList<InviteMember> chattRooms = new ArrayList<InviteMember>();
                        
                        // The room list holds the profile user first and the signed-in user
                        // second, and its size, 2, is passed as the member count. The dialog
                        // closes once the room activity has been started.
                        chattRooms.add(new InviteMember(mUser.mUserId, mUser.mUserName));
                        chattRooms.add(new InviteMember(AppData.getUserID(mContext),
                                AppData.getUserRealName(mContext)));
                        
                        ChattRoomActivity.startCreateRoom(mContext, chattRooms, chattRooms.size(), mUser.mUserName, 20);
                        dismiss();
                    }
                    else
                    {
                        Util.showToast(mContext, R.string.toast_no_chatt);
                    }
                    break;
                    
                default:
                    break;
            }
        }
    };
}
