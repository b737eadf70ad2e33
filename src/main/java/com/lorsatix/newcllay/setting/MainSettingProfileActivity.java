/*
 * Loads the signed-in user's profile from the server, shows it in editable fields, and saves the
 * changes. onCreate binds the views and calls loadData. That request comes back through
 * onRequestSucceed, which calls initData to fill the fields. A photo picked from the gallery or
 * camera goes through onActivityResult into ReSizePicTask, which stores the resized path in
 * mImageUrl. The title bar button calls saveData. It writes the edits into the profile object from
 * TalkData and sends a modify request, first uploading the photo when one was picked. A successful
 * modify refreshes the local user record and starts a data sync, and the sync's finish callback
 * closes the activity.
 */
package com.lorsatix.newcllay.setting;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupPostDialog;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.SyncDataController;
import com.lorsatix.newcllay.net.ApiFileUpload;
import com.lorsatix.newcllay.net.ApiMemberProfile;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.net.HttpRequestAPIs;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.net.http.OnHttpProgressListener;
import com.lorsatix.newcllay.net.http.OnHttpRequestListener;
import com.lorsatix.newcllay.net.response.Response;
import com.lorsatix.newcllay.net.response.ResponseFileUpload;
import com.lorsatix.newcllay.net.response.ResponseMemberModify;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.FileLoader;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.dialog.DialogInd;
import com.lorsatix.newcllay.view.dialog.DialogMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MainSettingProfileActivity extends TalkActivity implements IServerResponseCallback{

	public static final String TAG = MainSettingProfileActivity.class.getSimpleName();
	
	// 카메라촬영
	public static final int CAMERA_PICKED_WITH_DATA = 12;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the camera
	 * code above belongs with this one.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 10; // 갤러리에서 선택

	private static final int REQ_CODE_PROFILE_LOAD = 1;
	/**
	 * Tags the modify request so onHttpSendSuccess can recognise its result.
	 */
	private static final int REQ_CODE_PROFILE_MODIFY = 2;
	
	private Context mContext;

	private TextView mName, mBirthday, mPhone, mChatt, mBtnProfileImageChange;
	private CheckBox mCheckChatt;

	private ImageView mProfileImage;
	/**
	 * Profile object taken from TalkData; saveData writes the edited values into it before any
	 * request, and the HTTP callbacks read it back to refresh the local user.
	 */
	private GroupMember mMyProfile;
	
	/**
	 * Birthday parts used to reopen the date picker at the current value; mMonth is 1-based, so
	 * January is 1.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Birthday sent to the server: MMDD after a date is picked, or whatever TalkData held
	 * (YYYYMMDD or MMDD) after initData.
	 */
	private String mBirthdayString = "";
	/**
	 * Local path of the chosen or resized photo; a non-empty value is what makes saveData upload
	 * an image first.
	 */
	private String mImageUrl = null;
	private AttachFiles mImageFile = null;
	private String mFileKey = null;
	/**
	 * Store of local users; the user entry matching the profile is updated after a successful
	 * modify.
	 */
	private TTTalkContent.TTTalkDataSet mTTTalkDataSet = TTTalkContent.TTTalkDataSet.getInstance();

	// TitleBar
	private View mTitleBarLayout;
	private TextView mTitleBarTitleName = null;
	private TextView mTitleBarRightText = null;
	
	/**
	 * Receives the modify request sent from saveData, both in the plain path and after a photo
	 * upload.
	 */
	private OnHttpRequestListener mOnHttpRequestListener = new OnHttpRequestListener() {
		
		@Override
		public void onHttpSendUrl(int reqCode, String url) {
		}
		
		@Override
		public Response onHttpSendResponse(int reqCode, String url, String response) {
            // Every response on this listener is parsed as ResponseMemberModify, which is why
            // onHttpSendSuccess can cast it without checking the request code.
            Response data = Response.doParse(ResponseMemberModify.class, response);

            return data;
		}
		
		@Override
		public void onHttpSendSuccess(int reqCode, String url, Response data) {
			// The progress shown by saveData is hidden here whatever the outcome, so the sync
			// below runs without it.
			Util.HideProgress();
			switch (reqCode) {

			case REQ_CODE_PROFILE_MODIFY:
				
				ResponseMemberModify result = (ResponseMemberModify)data;
				
				if (result.isError()) {
					DialogInd mDialog = DialogMessage.createDialog(MainSettingProfileActivity.this, 0xFF000000L, "알림",
							"사용자 정보가 변경 실패", null);
					mDialog.show();
					
				} else {
					// The file id returned by the server is kept on the shared profile.
					mMyProfile.fileId = result.mFileId;
					
					TTTalkContent.User tUser = mTTTalkDataSet.getUser(mMyProfile.userId);
					
					if (tUser != null ){
					    tUser.mUserName = mMyProfile.realName;
	                    tUser.mPhoneNumber = mMyProfile.cellPhone;
	                    tUser.mChattAllow = mMyProfile.isAgreeChat?1:0;
	                    tUser.mImageUrl = mMyProfile.thumbnail;
	                    // Only a user that already has a database row is rewritten; otherwise the
	                    // new values are set on the entry but nothing is written.
	                    if (tUser.isSaved()) {
	                        tUser.update(MainSettingProfileActivity.this, tUser.toContentValues());
	                    }
	                    
					} else {
					    DialogInd mDialog = DialogMessage.createDialog(MainSettingProfileActivity.this, 
					            0xFF000000L, "알림","사용자 정보가 없습니다." ,null);
                        mDialog.show();
                        
					    // Without a local user entry the sync is skipped, so the activity stays
					    // open after the error dialog.
					    break;
					}
			        
					// The listener is attached before doSyncData, so its onFinished callback,
					// which closes this screen, reaches this activity.
					SyncDataController mSyncDataController = SyncDataController.getInstance(mContext);
	                mSyncDataController.initialize();
	                mSyncDataController.addSyncListener(mSyncListener);
	                mSyncDataController.doSyncData();		

				}			
				break;

			default:
				break;
			}
		}

		@Override
		public void onHttpSendFailure(int reqCode, int statusCode, Response data) {
			// A transport failure only hides the progress; no message is shown and the screen
			// stays open.
			Util.HideProgress();
		}
	};
	
	private SyncDataController.OnSyncListener mSyncListener = new SyncDataController.OnSyncListener() {
        
        @Override
        public void onFinished(int result) {
            if (Log.DEBUG) Log.d(TAG, "SyncDataController.onFinished - Finish User Profile, result code="+result);
            // The activity closes on any result code, not only on success; this is the last step
            // of the save flow.
            closeActivity();
        }

        @Override
        public void onDataMemberChanged(ArrayList<TTTalkContent.User> userList, ArrayList<TTTalkContent.UserGroup> userGroupList) {

        }

        @Override
        public void onDataGroupChanged(ArrayList<Group> groupList) {
        }
    };
	
    /**
     * Binds the title bar views and makes the right-hand text act as the save button.
     */
    private void setInitDefaultTtitleBar() {
        mTitleBarLayout = (View) findViewById(R.id.layout_title_bar);

        mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);

        mTitleBarRightText = (TextView) findViewById(R.id.btn_title_right);
        mTitleBarRightText.setVisibility(View.VISIBLE);

        mTitleBarRightText.setOnClickListener(mOnTitleBarListener);
    }

    private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.btn_title_right:
                saveData();
                break;
            default:
                break;
            }
        }
    };
    
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			// DatePicker reports months from 0, so one is added. For example, 5 March arrives as 2
			// and is stored as 3, giving mBirthdayString 0305 and the label 03월05일생. The year is
			// kept for reopening the picker but is not part of the saved string.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			mBirthdayString = String.format("%02d%02d", mMonth, mDay);
			
			mBirthday.setText(String.format("%02d월%02d일생", mMonth, mDay));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarColorDefault();
		setContentView(R.layout.profile_setting);
		
	       mContext = this;
		
	        if (Log.DEBUG) {
	            Log.d(TAG, "onCreate - create");
	        }
		
        setInitDefaultTtitleBar();
        mTitleBarLayout.setBackgroundColor(getGroupColor());
        setStatusBarColor(getGroupColor());
		
        mTitleBarTitleName.setText(R.string.setting_profile_set);
        mTitleBarRightText.setText(R.string.menu_done);
        
		mProfileImage = (ImageView) findViewById(R.id.profile_image);

		mName = (TextView) findViewById(R.id.profile_name);
		// rejects whitespace input in the name field
		InputFilter specialCharacterFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The pattern must match the whole inserted text, so only an insertion that is
                // exactly one space is replaced by an empty string and shows a toast. Returning
                // null keeps any other input as typed, and saveData strips the remaining spaces.
                Pattern ps = Pattern.compile(" ");
                String result = null;
                if (ps.matcher(source).matches()) {
                    Util.showToast(mContext, "공백은 입력이 제한됩니다.");
                    result = "";
                }                   
                return result;
            }
        };
	    
	    mName.setFilters(new InputFilter[] { specialCharacterFilter });
		
		mBirthday = (TextView) findViewById(R.id.profile_birthbay);
		mPhone = (TextView) findViewById(R.id.profile_phone);
		mBtnProfileImageChange = (TextView) findViewById(R.id.profile_pic_change);
		mChatt = (TextView) findViewById(R.id.profile_txt_chatt);
		mCheckChatt = (CheckBox) findViewById(R.id.profile_cb_chatt);

		// The activity itself is the click listener; onClick switches on the view id.
		mBtnProfileImageChange.setOnClickListener(this);
		mProfileImage.setOnClickListener(this);
		mName.setOnClickListener(this);
		mBirthday.setOnClickListener(this);
		mPhone.setOnClickListener(this);
		mChatt.setOnClickListener(this);

		// Views must be bound before this call, because the response ends in initData, which
		// writes into them.
		loadData();
	}
	
	@Override
	public void loadData() {
		super.loadData();
		
		// Asks the server for the current profile of the user known to TalkData; the result
		// arrives in onRequestSucceed, which calls initData for this API id.
		ApiMemberProfile mApiMemberProfile = new ApiMemberProfile(this, R.string.api_get_member_profile);
		Map<String, String> Request = new HashMap<String, String>();
		Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
		Request.put("group_id", "0");
		mApiMemberProfile.setRequest(Request);
		mApiMemberProfile.setCallback(this);

		TalkData.runOnForegroundThread(mApiMemberProfile);
		// Hidden again in onRequestSucceed or onRequestFailed.
		Util.ShowProgress(this);
	}

	@Override
	public void initData() {
		super.initData();
		// GroupMember
		mMyProfile = TalkData.getInstance().getMyProfile();
		mName.setText(mMyProfile.realName);
		mBirthdayString = mMyProfile.birthday;
		
		// Eight or more characters are read as YYYYMMDD, so 19900315 gives year 1990, month 3 and
		// day 15. Four to seven characters are read as MMDD, with the year defaulting to 1980.
		// Anything shorter leaves the label and the stored parts unchanged. The leading characters
		// are expected to be digits.
		if (mMyProfile.birthday.length() > 7) {
			String y = mBirthdayString.substring(0, 4);
			String m = mBirthdayString.substring(4, 6);
			String d = mBirthdayString.substring(6, 8);
			mBirthday.setText(String.format("%s월%s일생", m, d));
			mYear = Integer.parseInt(y);
			mMonth = Integer.parseInt(m);
			mDay = Integer.parseInt(d);
		} else if (mMyProfile.birthday.length() > 3) {
			String m = mBirthdayString.substring(0, 2);
			String d = mBirthdayString.substring(2, 4);
			mBirthday.setText(String.format("%s월%s일생", m, d));
			mYear = 1980;
			mMonth = Integer.parseInt(m);
			mDay = Integer.parseInt(d);
		}
		
		mCheckChatt.setChecked(mMyProfile.isAgreeChat);
		mPhone.setText(mMyProfile.cellPhone);
			
		// With no stored image, an empty address is given to the loader; otherwise the relative
		// path is turned into a full server address.
		if (Util.isNull(mMyProfile.profileImageUrl)) {
		    ImageLoader.getInstance().displayImage("", mProfileImage);
		} else { 
		    ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(mMyProfile.profileImageUrl), mProfileImage);
		}
	}

	@Override
	public void saveData() {
		super.saveData();

		// Reads the profile again rather than reusing the field, so the edits land on the object
		// TalkData returns now.
		mMyProfile = TalkData.getInstance().getMyProfile();

		// Spaces anywhere in the name are removed, so a name made only of spaces counts as empty
		// and nothing is saved.
		String name = mName.getText().toString().replace(" ", "");

		if (TextUtils.isEmpty(name)) {
			Util.showToast(mContext, R.string.toast_require_profile_name);
		} else {
			// The shared profile takes the edits only once the name check passed.
			mMyProfile.realName = name;
			mMyProfile.birthday = mBirthdayString;
			mMyProfile.cellPhone = mPhone.getText().toString();
			mMyProfile.isAgreeChat = mCheckChatt.isChecked();
			// The cached user entry is dropped before the request.
			mTTTalkDataSet.removeCacheUser(mMyProfile.userId);

		    // One progress indicator covers both paths; it is hidden by whichever callback ends
		    // the request chain.
		    Util.ShowProgress(this);
		    
		    // Without a new photo the modify request goes straight out. With one, the photo is
		    // uploaded first and the modify request is sent from the upload's success callback.
		    if (! hasProfileImageUpdated()) {
		        HttpRequestAPIs.requestMemberProfileModify(this, REQ_CODE_PROFILE_MODIFY, "0", mMyProfile, mOnHttpRequestListener);
		    } else {
		        String uid = mMyProfile.userId;
		        // The same file key is sent with the upload and then with the modify request that
		        // follows it.
		        final String fileKey = Util.genFileKey();
		        
		        HttpRequestAPIs.requestUploadProfileImage(this, 0, uid, fileKey, 40, ApiFileUpload.IMAGE_TYPE.PROFILE, mImageUrl, new OnHttpProgressListener() {
                    
                    @Override
                    public void onHttpSendUrl(int reqCode, String url) {
                        
                    }
                    
                    @Override
                    public Response onHttpSendResponse(int reqCode, String url, String response) {
                        Response data = Response.doParse(ResponseFileUpload.class, response);
                        return data;
                    }
                    
                    @Override
                    public void onHttpSendSuccess(int reqCode, String url, Response data) {
                        ResponseFileUpload result = (ResponseFileUpload)data;
                        
                        if (result.isError()) {
                            Util.HideProgress();
                            DialogInd mDialog = DialogMessage.createDialog(MainSettingProfileActivity.this, 0xFF000000L, "알림",
                                    "프로필 사진 업로드 실패", null);
                            mDialog.show();
                            
                        } else {
                            String thumbUrl = ApiUrl.getApiUrl(result.mThumbnailUrl);
                            
                            // reset display cache
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            // The thumbnail address can stay the same after a new upload, so the
                            // old bitmap is removed from both caches to stop it being shown again.
                            MemoryCacheUtils.removeFromCache(thumbUrl, imageLoader.getMemoryCache());
                            DiskCacheUtils.removeFromCache(thumbUrl, imageLoader.getDiskCache());
                            
                            // The new full-size and thumbnail paths go into the profile before the
                            // modify request carries it.
                            mMyProfile.profileImageUrl = result.mSavedPathUrl;
                            mMyProfile.thumbnail = result.mThumbnailUrl;
                            HttpRequestAPIs.requestMemberProfileModify(MainSettingProfileActivity.this, REQ_CODE_PROFILE_MODIFY, fileKey, "0", mMyProfile, mOnHttpRequestListener);
                        }
                    }
                    
                    @Override
                    public void onHttpSendProgress(int reqCode, String url, float progress) {
                        
                    }
                    
                    @Override
                    public void onHttpSendFailure(int reqCode, int statusCode, Response data) {
                        // An upload failure ends the flow here: the modify request is never sent,
                        // and the edits already written to the profile stay in place.
                        Util.HideProgress();
                        
                    }
                });
		    }
		}
	}
	/*
	 * resizes the picked image and shows it as the profile image
	 */
	public class ReSizePicTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
		    // Runs off the main thread and returns the path of the resized copy, which replaces
		    // mImageUrl and is what saveData uploads.
		    return Util.reSizeImagePath(MainSettingProfileActivity.this, params[0], ApiFileUpload.IMAGE_TYPE.PROFILE);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mImageUrl = result;
			if (! mImageUrl.startsWith("file://")) {
			    ImageLoader.getInstance().displayImage("file://" + mImageUrl, mProfileImage);
			} else {
			    ImageLoader.getInstance().displayImage(mImageUrl, mProfileImage);
			}
			Util.HideProgress();
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// This progress is hidden in onPostExecute once the resized image is shown.
			Util.ShowProgress(MainSettingProfileActivity.this);
			super.onPreExecute();
		}
	}
	
	private void closeActivity() {
	    finish();
	}
	
	private void profileUpload() {
		// Sends the profile through ApiMemberProfile instead of HttpRequestAPIs. Its success comes
		// back in onRequestSucceed under api_set_member_profile, which updates the local user and
		// finishes.
		ApiMemberProfile mApiMemberProfile = new ApiMemberProfile(this, R.string.api_set_member_profile);
		Map<String, String> Request = new HashMap<String, String>();
		Request.put("group_id", "0");
		Request.put("file_id", mMyProfile.fileId);
		// The file key is added to the request only when one is set.
		if (!Util.isNull(mFileKey)) Request.put("file_key", mFileKey);
		mApiMemberProfile.setProfile(mMyProfile);
		mApiMemberProfile.setRequest(Request);
		mApiMemberProfile.setCallback(this);

		TalkData.runOnForegroundThread(mApiMemberProfile);
		Util.ShowProgress(this);
	}

	private void profileImageUpload() {
		Util.ShowProgress(this);
		
		// Without an attached file nothing is uploaded and the progress just shown is hidden
		// again; a successful upload leads to profileUpload through onRequestSucceed.
		if (mImageFile != null) {
			ApiFileUpload apiFileUpload = new ApiFileUpload(this);
			apiFileUpload.fileKey = mFileKey;
			apiFileUpload.contentType = String.valueOf(mImageFile.content_type);
			apiFileUpload.filePath = mImageFile.temp_url;
			apiFileUpload.isImageReSize = false;
			apiFileUpload.imageType = ApiFileUpload.IMAGE_TYPE.PROFILE;
			apiFileUpload.setCallback(this);

			TalkData.runOnForegroundThread(apiFileUpload);
		} else {
			Util.HideProgress();
		}
	}
	
	private boolean hasProfileImageUpdated() {
	    // True once onActivityResult set a photo path; a gallery pick whose path cannot be
	    // resolved leaves it null, so no upload follows.
	    return !TextUtils.isEmpty(mImageUrl);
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
		switch (v.getId()) {
		case R.id.profile_image:
			break;

		case R.id.profile_pic_change:

			GroupPostDialog menuDialog = new GroupPostDialog(mContext, 627204);
			
			menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					GroupPostDialog menu = (GroupPostDialog) dialog;

					// The selection made in the dialog decides the source: 1 opens the gallery, 2
					// the camera, and any other value does nothing.
					switch (menu.getSelect()) {
					case 1: {
						doPickPhotoFromGallery();
						break;
					}
					case 2: {
						doPickPhotoFromCamera();
						break;
					}
					}
				}
			});

			menuDialog.show();

			break;

		case R.id.profile_name:
			break;

		case R.id.profile_birthbay:
			// The picker opens at the stored date only when the label already shows one; otherwise
			// the utility's default date is used.
			if (!TextUtils.isEmpty(mBirthday.getText().toString())) {
				Util.showDatePickerDialog(MainSettingProfileActivity.this, mYear, mMonth, mDay, mDateSetListener);
			} else {
				Util.showDatePickerDialog(MainSettingProfileActivity.this, mDateSetListener);
			}

			break;

		case R.id.profile_phone:

			break;
		case R.id.profile_txt_chatt:
			// Tapping the label toggles the checkbox, so the text behaves as part of it.
			mCheckChatt.setChecked(!mCheckChatt.isChecked());
			break;

		}
	}

	// 앨범사진 선택
	protected void doPickPhotoFromGallery() {
		Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);

        intent.setType("image/*");
        // Remote content is allowed in both branches; the single-selection extra is added only
        // when Config.isOverOSJellyBeen() is true.
        if (Config.isOverOSJellyBeen()) {
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        } else {
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
        }
                
        startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), PHOTO_PICKED_WITH_DATA);
	}

	// 카메라촬영
	private Uri mPhotoUri = null;

	private void doPickPhotoFromCamera() {
		
		try {
			String mPath = Util.getCachePath(mContext);
			// The photo is named from the current time inside the cache directory. EXTRA_OUTPUT
			// tells the camera to write there, and onActivityResult reads the path from mPhotoUri
			// rather than from the returned intent.
			String file_name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + ".jpg";
			File mfile = new File(mPath, file_name);
			mPhotoUri = Uri.fromFile(mfile);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), CAMERA_PICKED_WITH_DATA);
			
		} catch (ActivityNotFoundException e) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    
        // Cancelled or failed picks return here before the switch, so super.onActivityResult is
        // not called for them.
        if (resultCode != RESULT_OK)
            return;
		switch (requestCode) {

		case PHOTO_PICKED_WITH_DATA: {
			Uri uri = intent.getData();
            // The content address is turned into a file path. When that fails, the default profile
            // drawable is shown and mImageUrl stays null, so saving sends no photo.
            mImageUrl = FileLoader.getRealPath(uri);
            if (mImageUrl != null) {
                new ReSizePicTask().execute(mImageUrl);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile, mProfileImage);
            }
			break;
		}

		case CAMERA_PICKED_WITH_DATA: {
			// The camera result is taken from the address prepared in doPickPhotoFromCamera.
			if(mPhotoUri != null) {
				mImageUrl = mPhotoUri.getPath();
				if (mImageUrl != null) {
					new ReSizePicTask().execute(mImageUrl);
				} else {
				    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile, mProfileImage);	
				}
			}
			break;
		}

		case 33: {
			if (intent != null) {
				// This request code reads the picked path from an extra and can also ask for the
				// profile to be reloaded from the server.
				mImageUrl = intent.getStringExtra("tttalk_pickup_profile_url");
				if (mImageUrl != null) {
				    new ReSizePicTask().execute(mImageUrl);
				} else
				    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile, mProfileImage);
				if (intent.getBooleanExtra("tttalk_pickup_is_need_reload", false)) {
					loadData();
				}
			}
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        Log.e("####", "onRequestSucceed " + parser.getApiStr());
        Util.HideProgress();

        // Results are routed by API id. A set-profile success updates the local user and closes
        // the screen, a get-profile success fills the fields, and a file upload success sends the
        // profile through profileUpload.
        if (parser.getApiId() == R.string.api_set_member_profile) {
        	TTTalkContent.User tUser = mTTTalkDataSet.getUser(mMyProfile.userId);

        	tUser.mUserName = mMyProfile.realName;
        	tUser.mPhoneNumber = mMyProfile.cellPhone;
        	tUser.mChattAllow = mMyProfile.isAgreeChat ? 1 : 0;

        	// The thumbnail is copied only when an attached file exists; otherwise the user's
        	// image address is left as it was.
        	if (mImageFile != null) {
        		tUser.mImageUrl = mImageFile.thumbnail_url;
        	}

        	if (tUser != null)
        		tUser.update(this, tUser.toContentValues());
        	else
        		tUser.save(this);

			finish();

		} else if (parser.getApiId() == R.string.api_get_member_profile) {
			initData();

		} else if (parser.getApiId() == R.string.api_file_upload) {
			profileUpload();

		}
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		// Any failure, whether from loading, uploading or saving, only logs the API name and hides
		// the progress.
		Log.e("####", "onRequestFailed " + parser.getApiStr());
		Util.HideProgress();
	}
}
