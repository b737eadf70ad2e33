/*
 * Lets the user edit a group's name, pick one of the built-in icons or a photo, and choose the
 * lower color of the icon preview, then saves all of it to the server. onCreate builds the icon
 * and color rows and fills the preview from TalkData's current group through initData. It then
 * requests the group profile, and a successful reply runs initData again. Choosing a photo goes
 * through GroupPostDialog and then the gallery or the camera, and sets mIconIndex to -1, the
 * marker for a picture icon. On save, a new photo is uploaded first and the profile update is sent
 * only after that upload succeeds; a successful update starts a sync and closes the screen.
 */
package com.lorsatix.newcllay.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupPostDialog;
import com.lorsatix.newcllay.mqtt.chat.SyncDataController;
import com.lorsatix.newcllay.net.ApiFileUpload;
import com.lorsatix.newcllay.net.ApiGroupProfile;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GroupImageSettingActivity extends TalkActivity implements DialogInterface.OnDismissListener, IServerResponseCallback {

    public static final String TAG = GroupImageSettingActivity.class.getSimpleName();

    /* title bar */
    private View mTitleBarLayout;
    private TextView mTitleBarTitleName = null;
    private TextView mTitleBarLeftText = null;
    private TextView mTitleBarRightText = null;

    private LayoutInflater mInflater = null;

    private Context mContext;
    private Group mGroup;

    /**
     * Zero-based index into mResID, or -1 when a photo is the icon. The group stores it one
     * higher, so iconId 0 stands for a photo.
     */
    private int mIconIndex = 0;
    /**
     * Zero-based index into mColorList; the group stores it one higher as lowerColorId.
     */
    private int mLowerColorIndex = 0;

    /**
     * The preview's top and bottom layers. The bottom takes the chosen color, and the top turns
     * transparent while a photo is shown.
     */
    private GradientDrawable mIconTop = null;
    private GradientDrawable mIconBottom = null;

    private ImageView mGroupNameImage = null;
    private ImageView mGroupCameraImage = null;
    private EditText mGroupName = null;

    private int[] mColorList = null;
    private int[] mResID = null;

    /**
     * One selection marker per color, in mColorList order. setGroupSettingBackgrounLayout fills
     * it, and initData indexes it by color position, so it must be built before initData runs.
     */
    private ArrayList<View> mSelectionGroupBGView = new ArrayList<View>();

    private DisplayImageOptions mOptions = null;

    /*gallery or camera*/
    private static final int PHOTO_PICKED_WITH_DATA = 1000;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    private static final int CAMERA_PICKED_WITH_DATA = 10001;

    /**
     * The photo picked for the icon. When it is non-null, saveData uploads it; CleanImage clears
     * it.
     */
    private Uri mPhotoUri = null;
    /**
     * The file the camera writes to. It is kept in the saved instance state so it survives the
     * activity being recreated while the camera app is open.
     */
    private Uri mCameraUri = null;
    private AttachFiles mImageFile = null;
    /**
     * A key made for each upload; it is sent both with the file and with the profile update that
     * follows.
     */
    private String mFileKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Restores the camera target, so a capture result that arrives after recreation still
        // finds its file.
        if (savedInstanceState != null) {
            mCameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        setTitleBarColorDefault();
        setContentView(R.layout.group_image_setting_activity);

        if (com.lorsatix.newcllay.log.Log.DEBUG) {
            com.lorsatix.newcllay.log.Log.d(TAG, "onCreate - create");
        }

        setInitDefaultTtitleBar();
        mTitleBarLayout.setBackgroundColor(getGroupColor());
        setStatusBarColor(getGroupColor());
        mTitleBarTitleName.setText(R.string.group_setting_image);
        mTitleBarLeftText.setText(R.string.group_setting_home_text);
        mTitleBarRightText.setText(R.string.menu_done);

        // Both lists must be loaded before the two rows are built and before initData, which
        // bounds its indices by their lengths.
        mColorList = Util.getColorList(this);
        mResID = Util.getGroupIconList();
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout groupSettingIconLayout = (LinearLayout) findViewById(R.id.group_setting_icon_lyt);
        LinearLayout groupSettingBackgrounLayout = (LinearLayout) findViewById(R.id.group_setting_group_back_lyt);
        LinearLayout groupIconItemLayout = (LinearLayout) findViewById(R.id.group_icon_item_lyt);

        setGroupSettingIconLayout(groupSettingIconLayout);
        // mLowerColorIndex is still 0 here, so the first color starts marked until initData moves
        // the marker.
        setGroupSettingBackgrounLayout(groupSettingBackgrounLayout);

        View view = mInflater.inflate(R.layout.group_icon_setting_item, null);
        groupIconItemLayout.addView(view);

        mGroupCameraImage = (ImageView) view.findViewById(R.id.icon_image);
        mGroupCameraImage.setVisibility(View.GONE);

        ImageView groupSettingCamera = (ImageView) view.findViewById(R.id.group_setting_background_camera);
        groupSettingCamera.setVisibility(View.VISIBLE);
        // Clicks go to this activity's onClick, which opens the photo source dialog.
        groupSettingCamera.setOnClickListener(this);

        mIconTop = (GradientDrawable) ((ImageView) view.findViewById(R.id.icon_top)).getDrawable();
        mIconBottom = (GradientDrawable) ((ImageView) view.findViewById(R.id.icon_bottom)).getDrawable();

        mGroupNameImage = (ImageView) view.findViewById(R.id.group_image);
        mGroupName = (EditText) view.findViewById(R.id.group_name);

        // Corner radius shared by the rounded displayer below, so loaded pictures match the icon
        // shape.
        int iPictureConner = getResources().getDimensionPixelSize(R.dimen.group_icon_corner);

        // Used by every image load on the preview: one placeholder for loading, empty and failed
        // loads, memory and disk caching, power-of-two downsampling and rounded corners.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.uni_background)      // resource or drawable
                .showImageForEmptyUri(R.drawable.uni_background)  // resource or drawable
                .showImageOnFail(R.drawable.uni_background)          // resource or drawable
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(iPictureConner))
                .build();

        // initData must come first because loadData reads mGroup's id.
        initData();
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", mCameraUri);
    }

    @Override
    public void initData() {
        super.initData();

        mGroup = TalkData.getInstance().getCurrentGroup(this);
        if (mGroup != null) {
            // Example: iconId 3 and lowerColorId 2 give icon index 2 and color index 1, while
            // iconId 0 gives -1, the photo case.
            mIconIndex = mGroup.iconId - 1;
            mLowerColorIndex = mGroup.lowerColorId - 1;

            mGroupName.setText(mGroup.name);

            // An out-of-range color falls back to the first color.
            if (mLowerColorIndex < 0 || mLowerColorIndex >= mColorList.length) {
                mLowerColorIndex = 0;
            }

            // -1 is kept as the photo marker; any other out-of-range value, for example from
            // iconId -4 or an id past the icon count, falls back to the first icon.
            if (mIconIndex != -1 && (mIconIndex < 0 || mIconIndex >= mResID.length)) {
                mIconIndex = 0;
            }

            for(int i = 0 ; i < mColorList.length ; i++){
                if(i == mLowerColorIndex){
                    mSelectionGroupBGView.get(i).setVisibility(View.VISIBLE);
                }else{
                    mSelectionGroupBGView.get(i).setVisibility(View.GONE);
                }
            }

            mIconBottom.setColor(mColorList[mLowerColorIndex]);

            // Photo case: shows the group's stored picture if it has one, otherwise the default
            // photo drawable, hides the built-in icon and clears the top layer.
            if (mIconIndex == -1) {
                if (!Util.isNull(mGroup.iconUrl)) {
                    ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(mGroup.iconUrl), mGroupCameraImage, mOptions);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.photo, mGroupCameraImage, mOptions);
                }

                mGroupCameraImage.setVisibility(View.VISIBLE);
                mGroupNameImage.setVisibility(View.INVISIBLE);
                mIconTop.setColor(getResources().getColor(R.color.TRANSPARENT));
            } else {
                mGroupNameImage.setImageResource(mResID[mIconIndex]);
            }
        }
    }

    @Override
    public void saveData() {
        super.saveData();

        // The upper color is always saved as 1. The indices go back to one-based ids, so a photo
        // icon is saved as iconId 0.
        mGroup.upperColorId = 1;
        mGroup.iconId = mIconIndex + 1;
        mGroup.lowerColorId = mLowerColorIndex + 1;
        mGroup.name = mGroupName.getText().toString();
        // Updates the shared group color from the newly chosen lower color.
        GROUP_COLOR = Util.getColorList(this)[mGroup.lowerColorId - 1];

        // With a new photo, its file details are gathered, a file key is made and the upload runs
        // first; onRequestSucceed sends the profile once the upload succeeds. Without a new photo,
        // the profile goes out at once.
        if (mPhotoUri != null) {
            mImageFile = new AttachFiles();
            File file = new File(Util.getPath(this, mPhotoUri));

            mImageFile.content_type = 50;
            mImageFile.file_name = file.getName();
            mImageFile.file_size = (int) file.length();
            mImageFile.original_file_name = file.getName();
            mImageFile.temp_url = file.getAbsolutePath();

            mFileKey = Util.genFileKey();
            fileUpload();
        } else {
            DataUpload();

        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // Fetches the group's profile; a successful reply reruns initData on the current group.
        ApiGroupProfile api = new ApiGroupProfile(this, R.string.api_get_group_profile);

        Map<String, String> Request = new HashMap<String, String>();
        Request.put("group_id", mGroup.IdToString());

        api.setRequest(Request);
        api.setCallback(this);
        TalkData.runOnForegroundThread(api);

        // The indicator shown here is hidden in both onRequestSucceed and onRequestFailed.
        Util.ShowProgress(this);
    }

    public void DataUpload() {
        // Sends every editable field together with the group type and file id. The values come
        // from mGroup, which saveData has just updated.
        ApiGroupProfile api = new ApiGroupProfile(this, R.string.api_set_group_profile);

        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
        Request.put("group_id", mGroup.IdToString());
        Request.put("group_upper_color", String.valueOf(mGroup.upperColorId));
        Request.put("group_lower_color", String.valueOf(mGroup.lowerColorId));
        Request.put("group_icon_id", String.valueOf(mGroup.iconId));
        Request.put("group_name", mGroup.name);
        Request.put("group_type", mGroup.Type);
        Request.put("file_id", mGroup.fileId);

        // file_key is added only once a photo upload has made a key, which ties this update to the
        // uploaded file.
        if (!Util.isNull(mFileKey)) {
            Request.put("file_key", mFileKey);
        }

        api.setRequest(Request);
        api.setCallback(this);
        TalkData.runOnForegroundThread(api);
        Util.ShowProgress(this);
    }

    public void fileUpload() {
        // The indicator is hidden in either callback; when there is no file, nothing is sent and
        // the indicator is dropped at once.
        Util.ShowProgress(this);

        if (mImageFile != null) {
            ApiFileUpload apiFileUpload = new ApiFileUpload(this);
            apiFileUpload.GroupID = mGroup.IdToString();
            apiFileUpload.fileKey = mFileKey;
            apiFileUpload.contentType = String.valueOf(mImageFile.content_type);
            apiFileUpload.filePath = mImageFile.temp_url;
            // Asks for the image to be resized and handled as a group image before it is sent.
            apiFileUpload.isImageReSize = true;
            apiFileUpload.imageType = ApiFileUpload.IMAGE_TYPE.GROUP;
            apiFileUpload.setCallback(this);

            TalkData.runOnForegroundThread(apiFileUpload);
        } else {
            Util.HideProgress();
        }
    }

    private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View p_v) {

            switch (p_v.getId()) {
                // Done: an empty name is refused with a toast; otherwise saveData starts the save
                // chain.
                case R.id.btn_title_right: {
                    if (mGroupName.getText().toString().isEmpty()) {
                        Util.showToast(getApplicationContext(), R.string.group_input_name);
                    } else {
                        saveData();
                    }
                    break;
                }

                case R.id.btn_title_left: {
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_setting_background_camera: {
                // The dialog's choice is read in onDismiss, which is registered right after the
                // dialog is shown.
                GroupPostDialog dialog = new GroupPostDialog(this, 627204);
                dialog.show();
                dialog.setOnDismissListener(this);
            }
            break;
        }

    }

    /**
     * Puts the preview back in built-in icon mode. It drops the picked photo so saveData won't
     * upload it, restores the grey top layer and hides the photo view.
     */
    private void CleanImage() {
        mPhotoUri = null;

        mGroupNameImage.setVisibility(View.VISIBLE);
        mIconTop.setColor(Color.parseColor("#dcdcdc"));
        mGroupCameraImage.setVisibility(View.INVISIBLE);
        mGroupCameraImage.setImageDrawable(null);
    }

    private void setGroupSettingIconLayout(LinearLayout groupSettingIconLayout) {
        for (int i = 0; i < mResID.length; i++) {
            View view = mInflater.inflate(R.layout.group_image_setting_icon_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.group_image_setting_icon);
            imageView.setImageResource(mResID[i]);
            // The tag carries the icon's index, which the click handler reads back.
            imageView.setTag(i);
            groupSettingIconLayout.addView(view, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Picking an icon sets the index and image first, then discards any chosen
                    // photo through CleanImage.
                    int position = Integer.parseInt(arg0.getTag().toString());
                    mIconIndex = position;
                    mGroupNameImage.setImageResource(mResID[mIconIndex]);
                    CleanImage();
                }
            });
        }
    }

    private void setGroupSettingBackgrounLayout(LinearLayout groupSettingBackgrounLayout) {
        for (int i = 0; i < mColorList.length; i++) {
            View view = mInflater.inflate(R.layout.group_image_setting_color_item, null);
            CircularImageView colorView = (CircularImageView) view.findViewById(R.id.group_image_setting_clor);
            View selectionView = view.findViewById(R.id.group_image_setting_clor_selection);

            // mLowerColorIndex is 0 at build time, so only the first marker starts visible.
            if(i == mLowerColorIndex){
                selectionView.setVisibility(View.VISIBLE);
            }else{
                selectionView.setVisibility(View.GONE);
            }

            // Markers are added in loop order, so list position i matches color i.
            mSelectionGroupBGView.add(selectionView);

            colorView.setBorderColor(mColorList[i]);
            colorView.setTag(i);

            groupSettingBackgrounLayout.addView(view, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            colorView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Moves the marker to the tapped color and recolors the preview's bottom
                    // layer; nothing is saved until Done.
                    int position = Integer.parseInt(arg0.getTag().toString());
                    mLowerColorIndex = position;
                    for(int i = 0 ; i < mColorList.length ; i++){
                        if(i == mLowerColorIndex){
                            mSelectionGroupBGView.get(i).setVisibility(View.VISIBLE);
                        }else{
                            mSelectionGroupBGView.get(i).setVisibility(View.GONE);
                        }
                    }
                    mIconBottom.setColor(mColorList[mLowerColorIndex]);
                }
            });
        }
    }

    private void setInitDefaultTtitleBar() {
        mTitleBarLayout = (View) findViewById(R.id.layout_title_bar);
        mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
        mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
        mTitleBarRightText = (TextView) findViewById(R.id.btn_title_right);

        mTitleBarLeftText.setVisibility(View.VISIBLE);
        mTitleBarRightText.setVisibility(View.VISIBLE);

        mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
        mTitleBarRightText.setOnClickListener(mOnTitleBarListener);
    }

    @Override
    public void onDismiss(DialogInterface arg0) {

        GroupPostDialog dialog = (GroupPostDialog) arg0;
        // Selection 1 opens the gallery and 2 opens the camera; any other value does nothing.
        switch (dialog.getSelect()) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick leaves the preview and the pending photo unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA: {
                    // The gallery returns the picked content URI in the result intent.
                    mPhotoUri = data.getData();
                    ImageLoader.getInstance().displayImage(mPhotoUri.toString(), mGroupCameraImage, mOptions);
                    mGroupCameraImage.setVisibility(View.VISIBLE);
                    mIconTop.setColor(getResources().getColor(R.color.TRANSPARENT));
                    // -1 switches to photo mode, so saveData stores iconId 0 and uploads the
                    // picture.
                    mIconIndex = -1;
                    mGroupNameImage.setVisibility(View.INVISIBLE);
                    break;
                }

                case CAMERA_PICKED_WITH_DATA: {

                    // The camera writes to mCameraUri, set before launch in doPickPhotoFromCamera;
                    // the result intent is not read.
                    mPhotoUri = mCameraUri;
                    ImageLoader.getInstance().displayImage(mPhotoUri.toString(), mGroupCameraImage, mOptions);
                    mGroupCameraImage.setVisibility(View.VISIBLE);
                    mIconTop.setColor(getResources().getColor(R.color.TRANSPARENT));
                    mIconIndex = -1;
                    mGroupNameImage.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    /* 갤러리에서 사진 가져오기 */
    protected void doPickPhotoFromGallery() {
        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Allows content providers that fetch remote items, not only files on the device.
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY,false);

            // If no app can handle the request, the exception is swallowed and nothing happens.
            startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /* 카메라에서 사진 가져오기 */
    private void doPickPhotoFromCamera() {
        try {
            // The photo goes into the app's cache directory, named after the current time in
            // yyyyMMdd_HHmmss form with .jpg added.
            String path = Util.getCachePath(this);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String file_name = dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
            File photoFile = new File(path, file_name);
            mCameraUri = Uri.fromFile(photoFile);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // output is the extra a capture app uses as the place to write the full-size image.
            intent.putExtra("output", mCameraUri);
            startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), CAMERA_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException ex) {
        }

    }

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        Util.HideProgress();

        // Profile saved: a sync starts, a fresh profile fetch goes out with no callback so its
        // reply is not handled here, and the screen closes.
        if (parser.getApiId() == R.string.api_set_group_profile) {
            SyncDataController controller = SyncDataController.getInstance(mContext);
            controller.doSyncData();

            ApiGroupProfile api = new ApiGroupProfile(this, R.string.api_get_group_profile);

            Map<String, String> Request = new HashMap<String, String>();
            Request.put("group_id", mGroup.IdToString());

            api.setRequest(Request);
            api.setCallback(null);
            TalkData.runOnForegroundThread(api);
            finish();
        } else if (parser.getApiId() == R.string.api_get_group_profile) {
            // Refreshes the preview from the current group.
            initData();
        } else if (parser.getApiId() == R.string.api_file_upload) {
            // File upload done: the profile update follows and carries mFileKey.
            DataUpload();
        }
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        // A failure only dismisses the progress indicator; no message is shown and no retry is
        // made.
        Util.HideProgress();

        if ( parser.getApiId() == R.string.api_set_group_profile) {
        } else if (parser.getApiId() == R.string.api_get_group_profile) {
        }
    }
}
