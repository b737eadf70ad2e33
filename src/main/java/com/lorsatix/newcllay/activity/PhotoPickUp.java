/*
 * Lets the user pick photos from the device's image albums or take one with the camera. In normal
 * mode the chosen files are uploaded to the current group; in profile mode one image path is
 * handed back to the caller instead. Two fragments are swapped in a single container, an album
 * list and a grid of one album's images, and state records which is shown so the title bar and
 * back key behave to match. LoadImageUri builds the album list that the fragments read through
 * getPhotoList and the selected-position accessors. Uploads send every file under one shared file
 * key, register that key with the group once all requests have finished, and then close with a
 * reload flag.
 */
package com.lorsatix.newcllay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.LocalImage;
import com.lorsatix.newcllay.data.Photo;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.dispath.TTTalkAsyncTask;
import com.lorsatix.newcllay.net.ApiFileUpload;
import com.lorsatix.newcllay.net.HttpRequestAPIs;
import com.lorsatix.newcllay.net.http.HttpUploadTask;
import com.lorsatix.newcllay.net.http.OnHttpProgressListener;
import com.lorsatix.newcllay.net.http.OnHttpRequestListener;
import com.lorsatix.newcllay.net.response.Response;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.ProgressPieView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class PhotoPickUp extends TalkActivity 
{
    public final static String TAG = "PhotoPickUp";
    
    /**
     * Chooses which upload routine the attach button and camera result call: the parallel one with
     * a progress pie when true, the tracker-based serial one when false.
     */
    private boolean       UPLOAD_TEST_ASYNC = true;  // HTTP Upload asyncTask VS serialization
    
    public final static int PHOTO_PICKUP_REQUEST_CODE = 33;
    
    /**
     * The mode is read from the EXTRA_IS_PROFILE extra in onCreate. Profile mode caps the grid at
     * one selection and returns a path instead of uploading.
     */
    public final static int PICK_UP_MODE_NORMAL = 1;   // upload MULTI PICK UP
    public final static int PICK_UP_MODE_PROFILE = 2;  // upload SINGLE PICK UP, and result sender need this profile URL path
    private int mPickUpMode = PICK_UP_MODE_NORMAL;
    
    public final static String EXTRA_IS_PROFILE = "tttalk_pickup_is_profile";
    public final static String EXTRA_GROUP_ID = "tttalk_pickup_group_id";
    public final static String EXTRA_IS_NEED_RELOAD = "tttalk_pickup_is_need_reload";
    public final static String EXTRA_PROFILE_URL = "tttalk_pickup_profile_url";

    public final static int CAMERA_PICKED_WITH_DATA = 12;
    /**
     * Static, so the camera target path survives until onActivityResult reads it. It is also the
     * fallback profile path when no grid selection exists.
     */
    private static Uri mPhotoUri = null;
    
    private STATE state = STATE.HOME;
    private View mTitleBarLayout;
    private TextView mTitleBarTitleName = null;
	private TextView mTitleBarLeftText = null;
	private TextView mTitleBarLeftTextArrow = null;
	private TextView mTitleBarRightText = null;
	private Button   mTitleBarRightCameraButon = null;
    
    /**
     * Starts the picker from a fragment with no mode extra, so onCreate falls back to normal mode.
     * The result is delivered to that fragment.
     */
    public static void startPhotoPickupForResult(Fragment context, int result)
    {
        Intent intent = new Intent(context.getActivity(), PhotoPickUp.class);
        context.startActivityForResult(intent, result);
    }
    /**
     * Starts the picker in profile mode. The caller then finds the chosen path under
     * EXTRA_PROFILE_URL in the result intent.
     */
    public static void startPhotoPickupProfileForResult(Activity context, int result)
    {
        Intent intent = new Intent(context, PhotoPickUp.class);
        intent.putExtra(EXTRA_IS_PROFILE, PICK_UP_MODE_PROFILE);
        context.startActivityForResult(intent, result);
    }

    private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) 
		{
			// Both left buttons act alike: on the home view they cancel the activity, and inside a
			// grid they go back to the album list.
			switch(view.getId())
			{
			case R.id.btn_title_left:
			case R.id.btn_title_left_arrow:
				if(state == STATE.HOME)
					closeActivityResult(null);
				else
					GotoHome();
				break;
				
			case R.id.btn_title_right_camera:
				
			    doPickPhotoFromCamera();
			    break;
			
			case R.id.btn_title_right:
				// In profile mode nothing is uploaded. closeActivityResult reads the first grid
				// selection itself and puts its path in the result.
				if(mPickUpMode == PICK_UP_MODE_PROFILE)
				{
				    closeActivityReloadResult(false);
				}
				else
				{
				    // The container may not hold the grid fragment at this point. In that case the
				    // click does nothing.
				    FragmentPhotoPickUpGrid gridFragment = (FragmentPhotoPickUpGrid) getSupportFragmentManager().findFragmentById(R.id.container);
		    		if(gridFragment == null)
		    			break;
	    			ArrayList<LocalImage> selectedPickupList = gridFragment.getSelectedPickupList();
	    			if(!selectedPickupList.isEmpty())
	    			{
    			        // Each selected image becomes an AttachFiles record that carries its local
    			        // path in temp_url, which the upload routines pass on as the file to send.
    			        // file_size is the file length cast to int.
    			        ArrayList<AttachFiles> uploadFileList = new ArrayList<AttachFiles>();
    			        for(LocalImage imageLocal : selectedPickupList)
    			        {
    			            AttachFiles attachFile = new AttachFiles();
    			            File file = new File(imageLocal.url);
    			            attachFile.content_type = 20;
    			            attachFile.file_name = file.getName();
    			            attachFile.file_size = (int) file.length();
    			            attachFile.original_file_name = file.getName();
    			            attachFile.temp_url = imageLocal.url;
    			            uploadFileList.add(attachFile);
    			        }
    			        if(UPLOAD_TEST_ASYNC)
    			            requestUploadPhotoFiles(uploadFileList);  // HTTP Upload test asyncTask
    			        else
    			            requestUploadPhotoFilesSerialize(uploadFileList);  // HTTP Upload test serialzation       
	    			}
                }
		        
				break;
				
			default:				
				break;
			}
		}
	};
    
    /**
     * Must run after setContentView, because it looks up the title bar views that the other title
     * bar helpers and onCreate then use without null checks.
     */
    private void setInitDefaultTtitleBar()
    {
        mTitleBarLayout = findViewById(R.id.layout_title_bar);
    	mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
    	mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
    	mTitleBarLeftTextArrow = (TextView) findViewById(R.id.btn_title_left_arrow);
    	mTitleBarRightText = (TextView) findViewById(R.id.btn_title_right);
    	mTitleBarRightCameraButon = (Button) findViewById(R.id.btn_title_right_camera);
    	
    	mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
    	mTitleBarLeftTextArrow.setOnClickListener(mOnTitleBarListener);
    	mTitleBarRightText.setOnClickListener(mOnTitleBarListener);
    	mTitleBarRightCameraButon.setOnClickListener(mOnTitleBarListener);
    }
    
    /**
     * Home view: a cancel text on the left and the camera button on the right. The back arrow and
     * attach text are hidden.
     */
    private void setTitleBarHome(String title)
    {
    	mTitleBarTitleName.setText(title);
    	
    	mTitleBarLeftText.setVisibility(View.VISIBLE);
    	mTitleBarLeftText.setText(R.string.btn_cancel);
    	mTitleBarLeftTextArrow.setVisibility(View.GONE);
    	mTitleBarRightText.setVisibility(View.GONE);
    	mTitleBarRightCameraButon.setVisibility(View.VISIBLE);
    }
    
    /**
     * Grid view: a back arrow on the left and the attach text on the right. The camera button is
     * hidden.
     */
    private void setTitleBarGrid(String title)
    {
    	mTitleBarTitleName.setText(title);
    	
    	mTitleBarLeftText.setVisibility(View.GONE);
    	mTitleBarLeftTextArrow.setVisibility(View.VISIBLE);
    	mTitleBarRightText.setText(R.string.menu_attach);
    	mTitleBarRightText.setVisibility(View.VISIBLE);
    	mTitleBarRightCameraButon.setVisibility(View.GONE);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    if(Log.DEBUG) Log.d(TAG,  "onCreate - create PhotoPickUp activity");
	    
	    setContentView(R.layout.activity_photo);
	    
	    // Defaults to normal mode when the extra is missing, as with startPhotoPickupForResult.
	    mPickUpMode = getIntent().getIntExtra(EXTRA_IS_PROFILE, PICK_UP_MODE_NORMAL);
	    
	    setInitDefaultTtitleBar();
	    setTitleBarColorDefault();
	    // Only normal mode takes its colour from the current group. Values above 13 use the first
	    // colour, and values 2 to 13 map to index value minus one; for example, 5 selects the
	    // fifth entry. A value of 0 or 1, or no group, leaves GROUP_COLOR as it was.
	    if(mPickUpMode == PICK_UP_MODE_NORMAL)
	    {
	        Group group = TalkData.getInstance().getCurrentGroup(this);
	        if(group != null && group.lowerColorId > 1)
	        {
	            if(group.lowerColorId > 13)
    	            GROUP_COLOR = Util.getColorList(this)[0];
    	        else
    	            GROUP_COLOR = Util.getColorList(this)[group.lowerColorId-1];
	        }
	    }
        mTitleBarLayout.setBackgroundColor(GROUP_COLOR);
        setStatusBarColor(GROUP_COLOR);
	    // Shows the album list first. The grid is reached only through GotoGrid.
	    GotoHome();
	}
		
	public void GotoHome()
	{
		state = STATE.HOME;
		setTitleBarHome(getResources().getString(R.string.gallery_photo_select));		
		// Replaces whatever fragment is in the container. The commit is allowed after state
		// saving, so the change can be lost if the activity is being restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentPhotoPickUp.newInstance()).commitAllowingStateLoss();
		
		invalidateOptionsMenu();
	}
	public void GotoGrid()
	{
		state = STATE.GRID;
		setTitleBarGrid("내사진");
		FragmentPhotoPickUpGrid frag = FragmentPhotoPickUpGrid.newInstance();
		// Set before the transaction so the grid enforces a single pick from its first use in
		// profile mode.
		if(mPickUpMode == PICK_UP_MODE_PROFILE) frag.MAX_SELECT = 1;
		getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commitAllowingStateLoss();
		
		invalidateOptionsMenu();
	}
	
	@Override
    public void onBackPressed() {
	    // Back from the grid returns to the album list instead of leaving the activity.
	    if(state != STATE.HOME)
	        GotoHome();
	    else  
	        super.onBackPressed();
	}

	private void doPickPhotoFromCamera() 
	{
	    if(Log.DEBUG) Log.d(TAG,  "doPickPhotoFromCamera - pickup from Camera");
	    
		try
        {
		    String mPath = Util.getCachePath(this);
		    // The capture file is named after the current time to the second in the cache
		    // directory, so two shots in the same second would share a name.
		    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		    String file_name = simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
		    
		    File photoFile = new File(mPath, file_name);
		    // Stored before launching the camera, because onActivityResult reads the file at this
		    // location rather than the returned intent.
		    mPhotoUri = Uri.fromFile(photoFile);
		    
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
        } 
        catch (ActivityNotFoundException e) 
	    {
            
        }
	}
	
	/**
	 * Wraps the reload flag in a non-null intent, so closeActivityResult always reports RESULT_OK
	 * on this path.
	 */
	private void closeActivityReloadResult(boolean isReload)
	{
	    Intent intent = new Intent();
	    intent.putExtra(EXTRA_IS_NEED_RELOAD, isReload);
	    closeActivityResult(intent);
	}
	private void closeActivityResult(Intent intent)
	{
	    // A null intent means the user cancelled, and the caller gets RESULT_CANCELED.
	    if (intent == null)
            setResult(RESULT_CANCELED, null);
        else
        {
            // The profile path prefers the first grid selection. It falls back to the last camera
            // file, and when neither exists the result carries no profile URL.
            if(mPickUpMode == PICK_UP_MODE_PROFILE)
            {
                LocalImage imageLocal = null;
                FragmentPhotoPickUpGrid gridFragment = (FragmentPhotoPickUpGrid) getSupportFragmentManager().findFragmentById(R.id.container);
                if(gridFragment != null)
                {
                    ArrayList<LocalImage> selectedPickupList = gridFragment.getSelectedPickupList();
                    if(!selectedPickupList.isEmpty())
                        imageLocal = selectedPickupList.get(0);
                }
                if(imageLocal != null)
                    intent.putExtra(EXTRA_PROFILE_URL, imageLocal.url);
                else if(mPhotoUri != null)
                {
                    intent.putExtra(EXTRA_PROFILE_URL, mPhotoUri.getPath());
                }
            }
            
            setResult(RESULT_OK, intent);
        }
        finish();
	}
	
	public void requestUploadPhotoFilesSerialize(ArrayList<AttachFiles> uploadFileList)
	{
	    // One tracker is shared by every upload in this batch and given to each request; each
	    // request is then run with executeSerial.
	    TTTalkAsyncTask.Tracker tracker = new TTTalkAsyncTask.Tracker();
        if(Log.DEBUG) Log.d(TAG,  "requestUploadPhotoFiles - HTTP request upload");

        if(uploadFileList.isEmpty())
        {
            if(Log.DEBUG) Log.d(TAG,  "requestUploadPhotoFiles - uploadFileList.isEmpty is TRUE !!!");
            return;
        }
        Util.ShowProgress(this);

        // Uploads go to the current group. The group is dereferenced without a null check, so this
        // needs a current group to be set.
        Group groupCurrent = TalkData.getInstance().getCurrentGroup(this);
        String groupId = groupCurrent.IdToString();
        String myUserId = AppData.getUserID(this);
        // Keys are list indexes that double as request codes, so each callback can remove its own
        // entry. The map emptying marks the end of the batch.
        final HashMap<Integer, AttachFiles> mapUploaded = new HashMap<Integer, AttachFiles>();

        // One key is shared by every file in the batch, so the later group photo list request can
        // refer to them all at once.
        final String fileKey = Util.genFileKey();
        for(int i=0 ; i<uploadFileList.size() ; i++)
        {
            AttachFiles attachFile = uploadFileList.get(i);
            mapUploaded.put(Integer.valueOf(i), attachFile);
            HttpUploadTask.HttpMultipartTracker httpTracker = HttpRequestAPIs.requestUploadPhotoFile(this, tracker, i, myUserId, fileKey, attachFile.content_type, ApiFileUpload.IMAGE_TYPE.GALLERY, attachFile.temp_url, new OnHttpProgressListener() {

                @Override
                public void onHttpSendUrl(int reqCode, String url) {
                }

                @Override
                public Response onHttpSendResponse(int reqCode, String url, String jsonData) {
                    return null;
                }

                @Override
                public void onHttpSendSuccess(int reqCode, String url, Response result) {
                    if(Log.DEBUG) Log.d(TAG,  "onHttpSendSuccess - reqCode=" + reqCode);
                    mapUploaded.remove(Integer.valueOf(reqCode));
                    // Only the callback that empties the map sends the group registration. Its
                    // success hides the spinner and closes with reload set to true.
                    if(mapUploaded.isEmpty())
                    {
                        if(Log.DEBUG) Log.d(TAG,  "onHttpSendSuccess - reqCode="+reqCode+", End Of Uploading...");
                        
                        HttpRequestAPIs.requestAddGroupPhotoList(PhotoPickUp.this, reqCode, myUserId, groupId, fileKey, new OnHttpRequestListener() {
                            
                            @Override
                            public void onHttpSendUrl(int reqCode, String url) {
                            }
                            
                            @Override
                            public Response onHttpSendResponse(int reqCode, String url, String jsonData) {
                                
                                return null;
                            }
                            
                            @Override
                            public void onHttpSendSuccess(int reqCode, String url, Response result) {
                                if(Log.DEBUG) Log.d(TAG,  "requestGetGroupPhotoList.onHttpSendSuccess - reqCode=" + reqCode);
                                
                                Util.HideProgress();
                                closeActivityReloadResult(true);
                            }
                            
                            @Override
                            public void onHttpSendFailure(int reqCode, int httpCode, Response result) {
                                if(Log.DEBUG) Log.d(TAG,  "requestGetGroupPhotoList.onHttpSendFailure - reqCode=" + reqCode + ", httpCode="+httpCode);
                                
                                Util.HideProgress();
                            }
                        }); 
                    }
                }

                @Override
                public void onHttpSendFailure(int reqCode, int httpCode, Response result) {
                    if(Log.DEBUG) Log.d(TAG,  "onHttpSendFailure - reqCode=" + reqCode + ", httpCode="+httpCode);
                    mapUploaded.remove(Integer.valueOf(reqCode));
                    // In this routine the last request failing only hides the spinner, so earlier
                    // successes are not registered with the group.
                    if(mapUploaded.isEmpty())
                    {
                        Util.HideProgress();
                    }
                }
                
                @Override
                public void onHttpSendProgress(int reqCode, String url, float progress) {
                    if (Log.DEBUG)
                        Log.d(TAG,  "onHttpSendProgress - reqCode=" + reqCode + ", pregress=" + (progress * 10f));
                }
            });
            
            httpTracker.executeSerial();
        }
	}
	
	public void requestUploadPhotoFiles(ArrayList<AttachFiles> uploadFileList)
	{
	    if(Log.DEBUG) Log.d(TAG,  "requestUploadPhotoFiles - HTTP request upload");

	    if(uploadFileList.isEmpty())
        {
            if(Log.DEBUG) Log.d(TAG,  "requestUploadPhotoFiles - uploadFileList.isEmpty is TRUE !!!");
            return;
        }
	    
	    // Each file contributes 100 units to the pie. With 3 files the maximum is 300.
	    mDownloadMax = uploadFileList.size() * 100;
	    final ProgressDialog dialogProgress = Util.ShowProgressPie(this);
	    final ProgressPieView progressBar = (ProgressPieView) dialogProgress.findViewById(R.id.progressBar);
	    progressBar.setProgress(0);
	    progressBar.setMax(mDownloadMax);
	    
	    Group groupCurrent = TalkData.getInstance().getCurrentGroup(this);
        String groupId = groupCurrent.IdToString();
        String myUserId = AppData.getUserID(this);
        final HashMap<Integer, AttachFiles> mapUploaded = new HashMap<Integer, AttachFiles>();

        final String fileKey = Util.genFileKey();
        // A one-element array gives the anonymous listener a counter it can change, which a
        // captured local could not.
        final int[] succeededCount = new int[1];
        for(int i=0 ; i<uploadFileList.size() ; i++)
        {
            AttachFiles attachFile = uploadFileList.get(i);
            mapUploaded.put(Integer.valueOf(i), attachFile);
            // Each file is requested with its index as the request code, which links every
            // callback back to its mapUploaded entry.
            HttpRequestAPIs.requestUploadPhotoFile(this, i, myUserId, fileKey, attachFile.content_type, ApiFileUpload.IMAGE_TYPE.GALLERY, attachFile.temp_url, new OnHttpProgressListener() {

                @Override
                public void onHttpSendUrl(int reqCode, String url) {
                }

                @Override
                public Response onHttpSendResponse(int reqCode, String url, String jsonData) {
                    return null;
                }

                @Override
                public void onHttpSendSuccess(int reqCode, String url, Response result) {
                    if(Log.DEBUG) Log.d(TAG,  "onHttpSendSuccess - reqCode=" + reqCode);
                    mapUploaded.remove(Integer.valueOf(reqCode));
                    mDownloadLength++;
                    succeededCount[0]++;
                    // The group photo list is registered once, with the shared fileKey, when the
                    // last outstanding upload finishes and at least one upload has succeeded.
                    if(mapUploaded.isEmpty())
                    {
                        if(Log.DEBUG) Log.d(TAG,  "onHttpSendSuccess - reqCode="+reqCode+", End Of Uploading...");
                        
                        HttpRequestAPIs.requestAddGroupPhotoList(PhotoPickUp.this, reqCode, myUserId, groupId, fileKey, new OnHttpRequestListener() {
                            
                            @Override
                            public void onHttpSendUrl(int reqCode, String url) {
                            }
                            
                            @Override
                            public Response onHttpSendResponse(int reqCode, String url, String jsonData) {
                                return null;
                            }
                            
                            @Override
                            public void onHttpSendSuccess(int reqCode, String url, Response result) {
                                if(Log.DEBUG) Log.d(TAG,  "requestGetGroupPhotoList.onHttpSendSuccess - reqCode=" + reqCode);
                                
                                // The pie is dismissed before closing, and the caller is told to
                                // reload the group's photos.
                                dialogProgress.dismiss();
                                closeActivityReloadResult(true);
                            }
                            
                            @Override
                            public void onHttpSendFailure(int reqCode, int httpCode, Response result) {
                                if(Log.DEBUG) Log.d(TAG,  "requestGetGroupPhotoList.onHttpSendFailure - reqCode=" + reqCode + ", httpCode="+httpCode);
                                
                                // On a registration failure the dialog closes but the activity
                                // stays open, with the selection still in place.
                                dialogProgress.dismiss();
                            }
                        }); 
                    }
                }

                @Override
                public void onHttpSendFailure(int reqCode, int httpCode, Response result) {
                    if(Log.DEBUG) Log.d(TAG,  "onHttpSendFailure - reqCode=" + reqCode + ", httpCode="+httpCode);
                    // A failure also clears its key. When the final outstanding request fails,
                    // earlier successes are still registered; if none succeeded, only the dialog
                    // is dismissed and the activity stays open.
                    mapUploaded.remove(Integer.valueOf(reqCode));
                    if(mapUploaded.isEmpty())
                    {
                        // The success path is reused here, so the group registration is sent
                        // whenever any file succeeded.
                        if(succeededCount[0] > 0)
                            onHttpSendSuccess(reqCode, null, null);
                        else
                            dialogProgress.dismiss();
                    }
                }
                
                @Override
                public void onHttpSendProgress(int reqCode, String url, float progress) {
                    if (Log.DEBUG)
                        Log.d(TAG,  "onHttpSendProgress - reqCode=" + reqCode + ", pregress=" + progress);
                    // Progress callbacks may arrive off the UI thread, so the pie is updated
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Completed files count 100 each and the current report is added on
                            // top. With 3 files and 2 done, the base is 200 plus the reported
                            // progress, capped at the 300 maximum.
                            int percent = (int)(progress + (mDownloadLength*100));
                            if(mDownloadMax < percent) percent = mDownloadMax;
                            progressBar.setProgress(percent);
                        }
                    });
                }
            });
        }
	}
	 
    
    // camera pick up result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled, and the superclass is called only in that case too.
        if (resultCode == RESULT_OK) 
        {
            switch (requestCode)
            {
            case CAMERA_PICKED_WITH_DATA:
            {
                if(mPhotoUri != null)
                {
                    // In profile mode the photo just taken is returned through the mPhotoUri
                    // fallback in closeActivityResult, unless the container holds a grid with a
                    // selection.
                    if(mPickUpMode == PICK_UP_MODE_PROFILE)
                    {
                        closeActivityReloadResult(false);
                        break;
                    }
                    
                    // A single captured file follows the same upload path as a grid selection,
                    // with one list entry built from the camera file.
                    ArrayList<AttachFiles> uploadFileList = new ArrayList<AttachFiles>();
                    AttachFiles attachFile = new AttachFiles();
                    File file = new File(mPhotoUri.getPath());
                    attachFile.content_type = 20;
                    attachFile.file_name = file.getName();
                    attachFile.file_size = (int) file.length();
                    attachFile.original_file_name = file.getName();
                    attachFile.temp_url = mPhotoUri.getPath();
                    uploadFileList.add(attachFile);
                    
                    if(UPLOAD_TEST_ASYNC)
                        requestUploadPhotoFiles(uploadFileList);  // HTTP Upload test asyncTask
                    else
                        requestUploadPhotoFilesSerialize(uploadFileList);  // HTTP Upload test serialzation
                }
                
            }
                break;
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	//////////////////////////////
	// Photo list data and functions
	public static enum STATE
	{
		/**
		 * The album list is shown.
		 */
		HOME,
		/**
		 * One album's image grid is shown.
		 */
		GRID
	}
	
	private ContentResolver mCr;
	/**
	 * Declared but unused by LoadImageUri, which queries only ExUri.
	 */
	private final Uri InUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	private final Uri ExUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	/**
	 * The flat list of every external image, newest first. Once it is filled, later LoadImageUri
	 * calls return early.
	 */
	private ArrayList<LocalImage> localIamgeList = null;
	/**
	 * Albums built by LoadImageUri, created lazily by getPhotoList.
	 */
	private ArrayList<Photo> PhotoList = null;
	
	/**
	 * Index into PhotoList of the album the grid shows. It is -1 until set.
	 */
	private int mSelectedPhotoListPosition = -1;
	
	public void LoadImageUri()
	{
		// Loads at most once while the list is non-empty. An empty result leaves the list empty,
		// so the next call queries again and appends to PhotoList again.
		if(localIamgeList != null && localIamgeList.size() > 0)
			return;
		
		localIamgeList = new ArrayList<LocalImage>();
		LocalImage image;
		
		mCr = getContentResolver();
		// Null projection and selection return all columns of every external image, sorted by
		// DATE_ADDED descending so that the newest images come first.
		Cursor cursor = mCr.query(ExUri, null, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
		HashMap<String, String> dirList = new HashMap<String, String>();
		Locale locale = Locale.getDefault();
		
		try
		{
			if(cursor != null && cursor.moveToFirst())
			{
			    do
			    {
			        image = new LocalImage(cursor);
			        if(image != null)
			        {
			            localIamgeList.add(image);
			            // Albums are grouped by bucket name with the default locale, ignoring
			            // case. The first, that is newest, spelling seen becomes the display name:
			            // "Camera" and "camera" merge into one album named after whichever image
			            // was newer.
			            String bucket_lower = image.bucketName.toLowerCase(locale);
			            if(!dirList.containsKey(bucket_lower))
			                dirList.put(bucket_lower, image.bucketName);
			        }
			    }
			    while(cursor.moveToNext());
            }
			
			ArrayList<Photo> list = getPhotoList();           
            // Iteration follows HashMap order, so albums are not added in any defined order.
            Iterator<String> dirName = dirList.keySet().iterator();

            Photo photo = null;
            String bucketName = "";
            String bucketKey = "";
            LocalImage localImage = null;
            int cnt = localIamgeList.size();
            if(dirName != null)
            {
                while(dirName.hasNext())
                {
                    bucketKey = (String)dirName.next();
                    bucketName = dirList.get(bucketKey);
                    photo = new Photo();
                    photo.localIamgeList = new ArrayList<LocalImage>();                                
                    photo.name = bucketName;
                    
                    // A full pass over all images for each bucket. Images keep their newest-first
                    // order within the album.
                    for (int i = 0; i < cnt; i++)
                    {
                        localImage = localIamgeList.get(i);
                        if(localImage.bucketName.toLowerCase(locale).equals(bucketKey))
                            photo.localIamgeList.add(localImage);
                    }
                    
                    // The album cover is its newest image, and cnt is the number of images in the
                    // bucket.
                    if(!photo.localIamgeList.isEmpty())
                        photo.Url = photo.localIamgeList.get(0).url;
                    photo.cnt = photo.localIamgeList.size();
                    list.add(photo);
                }
            }
		}
		finally
		{
		    // The cursor is closed even if building an image or an album throws.
		    if (cursor != null)
		        cursor.close();
		}
	}	
	
	/**
	 * Shared with the fragments so the grid knows which album in getPhotoList to show.
	 */
	public int getSelectedPhotoListPosition()
	{
		return mSelectedPhotoListPosition;
	}
	public void setSelectedPhotoListPosition(int selectPhotoList)
	{
		mSelectedPhotoListPosition = selectPhotoList;
	}
	/**
	 * Always returns a non-null list, creating it on first use. Callers receive the live list, not
	 * a copy.
	 */
	public ArrayList<Photo> getPhotoList()
	{
		if(PhotoList == null)
			PhotoList = new ArrayList<Photo>();
		return PhotoList;
	}
	 
    @Override
    public void onClick(View view) 
    {
    }	
    
    /////////////////////////////////////
    // Upload progress counters
    int mDownloadMax = 0;
    /**
     * Counts successful uploads across the activity's life; the progress pie adds 100 for each.
     */
    int mDownloadLength = 0;
    

}
