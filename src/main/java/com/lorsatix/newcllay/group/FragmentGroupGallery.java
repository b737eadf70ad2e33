/*
 * Shows the current group's photos in a paged grid and lets the user add new photos to the group.
 * initView builds the grid over an adapter seeded from TalkData's photo list. loadPhotoList asks
 * the server for one page at a time, and onRequestSucceed either replaces the shown list (page
 * one) or appends to it, then advances mPageCount. Pull-to-refresh, resuming with an empty grid
 * and a finished upload all go through resetLoadPhotoList, which restarts at page one. Photos from
 * the app's picker, the system gallery or the camera arrive in onActivityResult, are wrapped as
 * AttachFiles, uploaded either in parallel or one after another depending on Config, and are then
 * registered with the group under one shared file key.
 */
package com.lorsatix.newcllay.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.OnTitleBarActionListener;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.activity.GalleryView;
import com.lorsatix.newcllay.activity.PhotoPickUp;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.Photo;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.GalleryAdapter;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.dispath.TTTalkAsyncTask;
import com.lorsatix.newcllay.net.ApiFileUpload;
import com.lorsatix.newcllay.net.ApiGroupPhoto;
import com.lorsatix.newcllay.net.HttpRequestAPIs;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.net.http.HttpUploadTask;
import com.lorsatix.newcllay.net.http.OnHttpProgressListener;
import com.lorsatix.newcllay.net.http.OnHttpRequestListener;
import com.lorsatix.newcllay.net.response.Response;
import com.lorsatix.newcllay.util.FileLoader;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.ProgressPieView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click, refresh and server-response listener, so each page request made in
 * loadPhotoList reports back through onRequestSucceed or onRequestFailed on this same instance.
 */
public class FragmentGroupGallery extends Fragment implements OnTitleBarActionListener, View.OnClickListener,
        IServerResponseCallback, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = FragmentGroupGallery.class.getSimpleName();

    /**
     * Cached in onCreate, so it is null until then; the upload paths use it for dialogs, toasts
     * and runOnUiThread.
     */
    private Activity mContext;
    /**
     * Created in onCreate and used only to post the scroll-to-top after a page-one load.
     */
    private Handler mHandler;
    private SwipeRefreshLayout mSwipeRefresh;
    private GridView mGridView;
    private RelativeLayout mBtnPhotoUpload;

    private GalleryAdapter<Photo> mGalleryAdapter;
    /**
     * Next page to request. It is set back to 1 by resetLoadPhotoList and becomes page + 1 after
     * each page that is applied.
     */
    private int mPageCount = 1;
    /**
     * Written by the scroll listener on every scroll and read when scrolling stops.
     */
    private boolean bLastItemVisibleFlag = false;
    /**
     * Set when a later page comes back empty, which stops scroll paging until resetLoadPhotoList
     * clears it.
     */
    private boolean bNoNeedUpdatePost = false;

    public static final int PHOTO_PICKED_WITH_DATA = 10; // 갤러리 이미지 선택 픽업된
    // 경우
    public static final int PHOTO_MULTI_PICKED_WITH_DATA = 11; // 갤러리 이미지 멀티 선택 픽업된
    // 경우
    public static final int CAMERA_PICKED_WITH_DATA = 12;
    public static final int VIDEO_PICKED_WITH_DATA = 13;
    public static final int FILE_PICKED_WITH_DATA = 14;

    public static final int MAX_ATTACH_IMAGE_COUNT = 10; // 한번에 최대 10개까지 사진 첨부

    public static FragmentGroupGallery newInstance() {
        FragmentGroupGallery fragment = new FragmentGroupGallery();
        return fragment;
    }

    /**
     * Target file of the current camera capture; set before the camera is launched and read back
     * in the CAMERA_PICKED_WITH_DATA case.
     */
    private Uri mPhotoUri = null;

    public FragmentGroupGallery() {
    }

    /**
     * Must run on the freshly inflated root view before the grid is shown, since the listeners and
     * the adapter it installs are what the rest of the class relies on.
     */
    public void initView(View rootView) {
        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
        mSwipeRefresh.setOnRefreshListener(this);

        mGridView = (GridView) rootView.findViewById(R.id.gallery_grid);

        //사진 추가하기 버튼.
        mBtnPhotoUpload = (RelativeLayout) rootView.findViewById(R.id.btn_photo_upload);
        mBtnPhotoUpload.setOnClickListener(this);

        //어댑터 세팅
        ArrayList<Photo> GroupPhotoList = TalkData.getInstance().getPhotoList();
        // The adapter starts from the list TalkData holds, so photos already loaded there show
        // before the first page request answers.
        mGalleryAdapter = new GalleryAdapter<Photo>(getActivity(), GroupPhotoList);
        mGridView.setAdapter(mGalleryAdapter);

        //리스너 세팅

        //그리드 클릭리스너(아이템)
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Photo photo = (Photo) mGalleryAdapter.getItem(position);
                // The viewer gets the photo's file id and sequence together with its grid
                // position.
                GalleryView.startGalleryViewActivity(getActivity(), photo.fileId, photo.fileSeq, position);
            }
        });

        //레이아웃 완료 시 아이템 높이를 컬럼 폭에 맞춤
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Global layout fires on every layout pass; the isResize flag makes the
                        // height be set once, until onRequestSucceed clears the flag after new
                        // data so the next pass sets it again.
                        if (!mGalleryAdapter.isResize()) {
                            int gallerySize = getColumnWidth(mGridView);
                            mGalleryAdapter.setResize(true);
                            mGalleryAdapter.setItemHeight(gallerySize);
                        }
                    }
                });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last item is on screen. The totalItemCount > 0 test matters for an
                // empty grid, where 0 + 0 >= 0 would otherwise count as reaching the end.
                bLastItemVisibleFlag = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading waits until scrolling stops, so one fling past the end asks for one page
                // rather than one per onScroll call; bNoNeedUpdatePost blocks it once the server
                // has run out of pages.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (bLastItemVisibleFlag) {
                        if (!bNoNeedUpdatePost) {
                            loadPhotoList();
                        }
                    }
                }
            }
        });
    }

    /**
     * Implements of spec callback method
     **/
    @Override
    public void onTitleBarItemSelected(Context v, int id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photo_upload:
                // The user's choice is read only after the dialog is dismissed, from its getSelect
                // value.
                GroupPostDialog dialog = new GroupPostDialog(mContext, 627204);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GroupPostDialog tempDialog = (GroupPostDialog) dialog;
                        // Value 1 opens the gallery and 2 the camera; any other value, such as
                        // closing the dialog without a choice, does nothing.
                        switch (tempDialog.getSelect()) {
                            case 1:
                                doPickPhotoFromGallery();
                                break;
                            case 2:
                                doPickPhotoFromCamera();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * 갤러리에서 사진 선택
     */
    protected void doPickPhotoFromGallery() {
        // The app's own picker uploads the chosen photos to this group and asks for a reload.
        PhotoPickUp.startPhotoPickupForResult(this, PhotoPickUp.PHOTO_PICKUP_REQUEST_CODE);
    }

    /**
     * 카메라를 사용해서 사진 촬영
     */
    private void doPickPhotoFromCamera() {
        try {
            String mPath = Util.getCachePath(mContext);
            // Names the file by capture time to the second, so two captures within the same second
            // produce the same file name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date mDate = new Date(System.currentTimeMillis());
            String file_name = formatter.format(mDate) + ".jpg";
            File photoFile = new File(mPath, file_name);
            // Kept in a field because the camera result does not carry the path; onActivityResult
            // reads the file from here.
            mPhotoUri = Uri.fromFile(photoFile);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The "output" extra tells the capture activity where to write the full image, so the
            // photo lands in photoFile instead of coming back in the result intent.
            intent.putExtra("output", mPhotoUri);
            // If no activity can handle the chooser, the exception is caught and nothing is
            // launched.
            startActivityForResult(
                    Intent.createChooser(intent, getText(R.string.attach_photo)),
                    CAMERA_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * When image picker Activity return
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled or failed picks fall through without
        // uploading anything.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoPickUp.PHOTO_PICKUP_REQUEST_CODE:
                    // The picker uploads on its own side, so this screen only restarts its list at
                    // page one when the picker reports a reload is needed.
                    if (data.getBooleanExtra(PhotoPickUp.EXTRA_IS_NEED_RELOAD, false)) {
                        resetLoadPhotoList();
                    }
                    break;
                case PHOTO_PICKED_WITH_DATA: {
                    ArrayList<AttachFiles> uploadFileList = new ArrayList<AttachFiles>();
                    // A multi-selection comes back as ClipData; when it is null the single picked
                    // item is read from data.getData() in the else branch instead.
                    ClipData clipData = Config.getClipData(data);
                    if (clipData != null) {
                        // More than MAX_ATTACH_IMAGE_COUNT items rejects the whole selection, e.g.
                        // 11 picked photos show a warning and none are uploaded.
                        if (clipData.getItemCount() > 0
                                && clipData.getItemCount() > MAX_ATTACH_IMAGE_COUNT) {
                            Util.showToast(mContext, R.string.group_post_max_photo_warning);
                            return;
                        }
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            String localPath = FileLoader.getRealPath(item.getUri());

                            // 파일전송 데이터 생성
                            AttachFiles attachFile = new AttachFiles();
                            File file = new File(localPath);

                            // All three pick paths in this method fill AttachFiles the same way:
                            // this content type, the file's name as both names, its length as
                            // size, and the local path as temp_url.
                            attachFile.content_type = 20;
                            attachFile.file_name = file.getName();
                            // The file length is narrowed to int here.
                            attachFile.file_size = (int) file.length();
                            attachFile.original_file_name = file.getName();
                            attachFile.temp_url = localPath;

                            uploadFileList.add(attachFile);
                        }
                    } else {

                        String localPath = FileLoader.getRealPath(data.getData());

                        // 파일전송 데이터 생성
                        AttachFiles attachFile = new AttachFiles();
                        File file = new File(localPath);

                        attachFile.content_type = 20;
                        attachFile.file_name = file.getName();
                        attachFile.file_size = (int) file.length();
                        attachFile.original_file_name = file.getName();
                        attachFile.temp_url = localPath;

                        uploadFileList.add(attachFile);

                    }

                    if (!uploadFileList.isEmpty()) {

                        // Config decides between the parallel upload with a percentage pie and the
                        // serialized upload with a plain spinner.
                        if (Config.isUploadAsync()) {
                            requestUploadPhotoFiles(uploadFileList);
                        } else {
                            requestUploadPhotoFilesSerialize(uploadFileList);
                        }
                    }
                    break;
                }

                case PHOTO_MULTI_PICKED_WITH_DATA:

                    // The multi-picker is expected to return its choice as an ArrayList of Uri
                    // under "selectedItems" in the result extras.
                    Bundle bundle = data.getExtras();
                    ArrayList<AttachFiles> uploadFileList = new ArrayList<AttachFiles>();

                    @SuppressWarnings("unchecked")
                    ArrayList<Uri> uriList = (ArrayList<Uri>) bundle.get("selectedItems");
                    // An empty selection uploads nothing; a list above MAX_ATTACH_IMAGE_COUNT is
                    // rejected with the same warning as the gallery case.
                    if (uriList.size() > 0) {
                        if (uriList.size() > MAX_ATTACH_IMAGE_COUNT) {
                            Util.showToast(mContext, R.string.group_post_max_photo_warning);
                            return;
                        }
                        for (int i = 0; i < uriList.size(); i++) {
                            Uri uri = (Uri) uriList.get(i);
                            String localPath = FileLoader.getRealPath(uri);

                            // 파일전송 데이터 생성
                            AttachFiles attachFile = new AttachFiles();
                            File file = new File(localPath);

                            attachFile.content_type = 20;
                            attachFile.file_name = file.getName();
                            attachFile.file_size = (int) file.length();
                            attachFile.original_file_name = file.getName();
                            attachFile.temp_url = localPath;

                            uploadFileList.add(attachFile);
                        }

                        if (!uploadFileList.isEmpty()) {
                            if (Config.isUploadAsync()) {
                                requestUploadPhotoFiles(uploadFileList);
                            } else {
                                requestUploadPhotoFilesSerialize(uploadFileList);
                            }
                        }
                    }
                    break;
                case CAMERA_PICKED_WITH_DATA:
                    if (mPhotoUri != null) {
                        // Reuses the uploadFileList variable declared in the multi-pick case,
                        // since all cases of one switch share a scope; it is given a fresh list
                        // here.
                        uploadFileList = new ArrayList<AttachFiles>();
                        AttachFiles attachFile = new AttachFiles();
                        // The file is the one the camera was told to write to in
                        // doPickPhotoFromCamera.
                        File file = new File(mPhotoUri.getPath());

                        attachFile.content_type = 20;
                        attachFile.file_name = file.getName();
                        attachFile.file_size = (int) file.length();
                        attachFile.original_file_name = file.getName();
                        attachFile.temp_url = mPhotoUri.getPath();

                        uploadFileList.add(attachFile);

                        if (!uploadFileList.isEmpty()) {
                            if (Config.isUploadAsync()) {
                                requestUploadPhotoFiles(uploadFileList);
                            } else {
                                requestUploadPhotoFilesSerialize(uploadFileList);
                            }
                        }
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Progress scale for the parallel upload: 100 units per file.
     */
    private int mDownloadMax = 0;

    /**
     * Image Upload Code Only
     *
     * @param uploadFileList
     */
    public void requestUploadPhotoFiles(ArrayList<AttachFiles> uploadFileList) {
        if (Log.DEBUG) {
            Log.d(TAG, "requestUploadPhotoFiles - HTTP request upload");
        }

        if (uploadFileList.isEmpty()) {
            if (Log.DEBUG) {
                Log.d(TAG, "requestUploadPhotoFiles - uploadFileList.isEmpty is TRUE !!!");
            }
            return;
        }

        // E.g. 3 files give a maximum of 300, so each file's 0 to 100 progress fills one third of
        // the pie.
        mDownloadMax = uploadFileList.size() * 100;

        final ProgressDialog dialogProgress = Util.ShowProgressPie(mContext);
        final ProgressPieView progressBar = (ProgressPieView) dialogProgress
                .findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(mDownloadMax);

        Group groupCurrent = TalkData.getInstance().getCurrentGroup(mContext);

        final String groupId = groupCurrent.IdToString();
        final String myUserId = AppData.getUserID(mContext);

        // Pending uploads keyed by list index; since the index is also the request code, each
        // callback removes its own entry, and an empty map means every upload has settled.
        final HashMap<Integer, AttachFiles> mapUploaded = new HashMap<Integer, AttachFiles>();
        // Latest progress per upload, keyed the same way, so the pie shows the sum over all files.
        final HashMap<Integer, Integer> mapPercent = new HashMap<Integer, Integer>();

        // One key is shared by every file of this batch, so the single add-to-group call
        // afterwards covers all of them.
        final String fileKey = Util.genFileKey();
        for (int i = 0; i < uploadFileList.size(); i++) {
            AttachFiles attachFile = uploadFileList.get(i);
            mapUploaded.put(i, attachFile);

            HttpRequestAPIs.requestUploadPhotoFile(mContext, i, myUserId, fileKey,
                    attachFile.content_type, ApiFileUpload.IMAGE_TYPE.GALLERY, attachFile.temp_url,
                    new OnHttpProgressListener() {
                        @Override
                        public void onHttpSendUrl(int reqCode, String url) {
                        }

                        @Override
                        public Response onHttpSendResponse(int reqCode, String url, String result) {
                            return null;
                        }

                        @Override
                        public void onHttpSendSuccess(int reqCode, String url, Response result) {
                            if (Log.DEBUG) {
                                Log.d(TAG, "onHttpSendSuccess - reqCode=" + reqCode);
                            }
                            // Success and failure both remove the entry, so the batch completes
                            // whatever mix of results it had.
                            mapUploaded.remove(reqCode);

                            // Registration runs only when the upload that settles last is a
                            // success; files that failed earlier have no upload behind the shared
                            // key. If the last one fails, the failure branch below only closes the
                            // dialog.
                            if (mapUploaded.isEmpty())
                            {
                                if (Log.DEBUG) {
                                    Log.d(TAG, "onHttpSendSuccess - reqCode=" + reqCode + ", End Of Uploading...");
                                }

                                // Fills the pie completely before the registration request, since
                                // summed progress may not reach the maximum.
                                progressBar.setProgress(mDownloadMax);

                                HttpRequestAPIs.requestAddGroupPhotoList(mContext, reqCode,
                                        myUserId, groupId, fileKey, new OnHttpRequestListener() {
                                    @Override
                                    public void onHttpSendUrl(int reqCode, String url) {
                                    }

                                    @Override
                                    public Response onHttpSendResponse(int reqCode, String url,
                                                                       String result) {
                                        return null;
                                    }

                                    @Override
                                    public void onHttpSendSuccess(int reqCode, String url,
                                                                  Response result) {
                                        if (Log.DEBUG) {
                                            Log.d(TAG,
                                                    "requestGetGroupPhotoList.onHttpSendSuccess - reqCode="
                                                            + reqCode);
                                        }

                                        dialogProgress.dismiss();

                                        // Restarts at page one so the newly added photos show at
                                        // the top of the list.
                                        resetLoadPhotoList();
                                    }

                                    @Override
                                    public void onHttpSendFailure(int reqCode, int httpCode,
                                                                  Response result) {
                                        if (Log.DEBUG) {
                                            Log.d(TAG,
                                                    "requestGetGroupPhotoList.onHttpSendFailure - reqCode="
                                                            + reqCode + ", httpCode="
                                                            + httpCode);
                                        }

                                        dialogProgress.dismiss();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onHttpSendFailure(int reqCode, int httpCode, Response result) {
                            if (Log.DEBUG) {
                                Log.d(TAG, "onHttpSendFailure - reqCode=" + reqCode
                                        + ", httpCode=" + httpCode);
                            }
                            mapUploaded.remove(reqCode);

                            if (mapUploaded.isEmpty()) {
                                // Closes the dialog only once no upload is pending, so an early
                                // failure leaves the others running with the pie still shown.
                                dialogProgress.dismiss();
                            }
                        }

                        @Override
                        public void onHttpSendProgress(final int reqCode, String url,
                                                       final float progress) {

                            // The progress map and the pie are updated on the UI thread; keeping
                            // every map access there means the uploads never touch the map at the
                            // same time.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mapPercent.put(reqCode, (int) progress);

                                    int percent = 0;
                                    // E.g. with 3 files at 100, 50 and 20, the sum is 170 of a 300
                                    // maximum.
                                    for (Integer per : mapPercent.values()) {
                                        percent += per;
                                    }

                                    if (Log.DEBUG) {
                                        Log.d(TAG, "onHttpSendProgress - percent=" + percent
                                                + ", pregress=" + progress);
                                    }

                                    // Clamps the sum so the pie never goes past its maximum.
                                    if (mDownloadMax < percent) {
                                        percent = mDownloadMax;
                                    }

                                    progressBar.setProgress(percent);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Same batch flow as requestUploadPhotoFiles, but with a plain spinner instead of a
     * percentage, and each upload is started through its tracker's executeSerial.
     */
    public void requestUploadPhotoFilesSerialize(ArrayList<AttachFiles> uploadFileList) {
        // One tracker is handed to every upload of this batch.
        TTTalkAsyncTask.Tracker tracker = new TTTalkAsyncTask.Tracker();
        if (Log.DEBUG) {
            Log.d(TAG, "requestUploadPhotoFiles - HTTP request upload");
        }

        if (uploadFileList.isEmpty()) {
            if (Log.DEBUG) {
                Log.d(TAG, "requestUploadPhotoFiles - uploadFileList.isEmpty is TRUE !!!");
            }
            return;
        }

        Util.ShowProgress(mContext);

        Group groupCurrent = TalkData.getInstance().getCurrentGroup(mContext);

        final String groupId = groupCurrent.IdToString();
        final String myUserId = AppData.getUserID(mContext);

        final HashMap<Integer, AttachFiles> mapUploaded = new HashMap<Integer, AttachFiles>();

        final String fileKey = Util.genFileKey();
        for (int i = 0; i < uploadFileList.size(); i++) {
            AttachFiles attachFile = uploadFileList.get(i);
            mapUploaded.put(i, attachFile);

            HttpUploadTask.HttpMultipartTracker httpTracker = HttpRequestAPIs.requestUploadPhotoFile(mContext, tracker, i, myUserId, fileKey,
                    attachFile.content_type, ApiFileUpload.IMAGE_TYPE.GALLERY, attachFile.temp_url, new OnHttpProgressListener() {
                @Override
                public void onHttpSendUrl(int reqCode, String url) {
                }

                @Override
                public Response onHttpSendResponse(int reqCode, String url, String result) {
                    return null;
                }

                @Override
                public void onHttpSendSuccess(int reqCode, String url, Response result) {
                    if (Log.DEBUG) {
                        Log.d(TAG, "onHttpSendSuccess - reqCode=" + reqCode);
                    }
                    mapUploaded.remove(reqCode);

                    // As in the parallel path, the batch is registered only when the upload that
                    // settles last succeeds; a last failure just hides the spinner.
                    if (mapUploaded.isEmpty()) {
                        if (Log.DEBUG) {
                            Log.d(TAG, "onHttpSendSuccess - reqCode=" + reqCode + ", End Of Uploading...");
                        }
                        HttpRequestAPIs.requestAddGroupPhotoList(mContext, reqCode,
                                myUserId, groupId, fileKey, new OnHttpRequestListener() {
                            @Override
                            public void onHttpSendUrl(int reqCode, String url) {
                            }

                            @Override
                            public Response onHttpSendResponse(int reqCode, String url,
                                                               String result) {
                                return null;
                            }

                            @Override
                            public void onHttpSendSuccess(int reqCode, String url,
                                                          Response result) {
                                if (Log.DEBUG) {
                                    Log.d(TAG,
                                            "requestGetGroupPhotoList.onHttpSendSuccess - reqCode="
                                                    + reqCode);
                                }
                                Util.HideProgress();
                                resetLoadPhotoList();
                            }

                            @Override
                            public void onHttpSendFailure(int reqCode, int httpCode,
                                                          Response result) {
                                if (Log.DEBUG) {
                                    Log.d(TAG,
                                            "requestGetGroupPhotoList.onHttpSendFailure - reqCode="
                                                    + reqCode + ", httpCode="
                                                    + httpCode);
                                }
                                Util.HideProgress();
                            }
                        });
                    }

                }

                @Override
                public void onHttpSendFailure(int reqCode, int httpCode, Response result) {
                    if (Log.DEBUG) {
                        Log.d(TAG, "onHttpSendFailure - reqCode=" + reqCode
                                + ", httpCode=" + httpCode);
                    }
                    mapUploaded.remove(reqCode);

                    if (mapUploaded.isEmpty()) {
                        Util.HideProgress();
                    }
                }

                @Override
                public void onHttpSendProgress(final int reqCode, String url,
                                               final float progress) {
                    // Progress is only logged here; this path shows no percentage.
                    if (Log.DEBUG) {
                        Log.d(TAG, "onHttpSendProgress - reqCode=" + reqCode
                                + ", pregress=" + progress * 10);
                    }
                }
            });
            // Each upload is started right after it is created, inside the loop.
            httpTracker.executeSerial();
        }
    }

    /**
     * 그룹 사진 목록 정보를 새로 요청한다.
     */
    public void resetLoadPhotoList() {
        // Upload callbacks can arrive after the fragment has left its activity; returning here
        // keeps loadPhotoList from running with no activity.
        if (!isAdded()) {
            if (Log.DEBUG) {
                Log.d(TAG, "resetLoadPhotoList - Fragment is not added ");
            }
            return;
        }
        // Clearing bNoNeedUpdatePost re-enables scroll paging that an earlier empty page had
        // stopped.
        mPageCount = 1;
        bNoNeedUpdatePost = false;
        loadPhotoList();
    }

    /**
     * 그룹 사진 목록 정보를 페이지로 불러온다.
     */
    public void loadPhotoList() {
        // A pull-to-refresh already shows its own indicator, so the spinner is shown only for
        // other loads.
        if (!mSwipeRefresh.isRefreshing()) {
            Util.ShowProgress(getActivity());
        }
        Group groupCurrent = TalkData.getInstance().getCurrentGroup(mContext);

        ApiGroupPhoto apiGroupPhoto = new ApiGroupPhoto(getActivity(),
                R.string.api_get_group_photo);
        Map<String, String> Request = new HashMap<String, String>();
        Request.put("group_id", groupCurrent.IdToString());
        Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
        // onRequestSucceed reads this page number back from the request to decide between
        // replacing and appending.
        Request.put("page_count", String.valueOf(mPageCount));

        apiGroupPhoto.setRequest(Request);
        apiGroupPhoto.setCallback(this);
        // The answer comes back through the callback set just above.
        TalkData.runOnForegroundThread(apiGroupPhoto);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks the host to reload group info before anything else; the cast means this fragment
        // works only inside a TalkActivity.
        Log.e(TAG, "onCreate");

        // 채팅 그룹 정보 리로드
        if (getActivity() != null)
            ((TalkActivity) getActivity()).loadTempGroupInfo();

        super.onCreate(savedInstanceState);
        // Cached after super.onCreate; the camera, upload and load paths all read mContext.
        mContext = getActivity();
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.group_gallery, container, false);
        // The grid, adapter and listeners must exist before onResume checks the adapter.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Log.DEBUG) {
            Log.i(TAG, "onResume - group gallery");
        }

        // 그리드 뷰 아이템 등록
        if (mGalleryAdapter != null) {
            // An empty grid triggers the first load, so opening the screen with no cached photos
            // fetches page one.
            if (mGalleryAdapter.getCount() == 0) {
                resetLoadPhotoList();
            }
            mGalleryAdapter.notifyDataSetChanged();
        }
    }

    private int getColumnWidth(GridView gridView) {
        // The column width is also used as the item height, which makes the cells square.
        return Config.getColumnWidth(gridView);
    }

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        // Hides the spinner for any API answer, before checking which API this was.
        Util.HideProgress();
        if (parser.getApiId() == R.string.api_get_group_photo) {
            if (mGalleryAdapter != null) {
                ArrayList<Photo> photoList = ((ApiGroupPhoto) parser).getPhotoList();
                // Page one replaces the shown list. Later pages are appended to it. The page is the
                // one this answer was asked for, so two page-one requests in flight never append twice.
                int page = Integer.parseInt(parser.getRequest().get("page_count"));
                if (page == 1) {
                    mGalleryAdapter.getPhotoList().clear();
                    mGalleryAdapter.getPhotoList().addAll(photoList);
                } else {
                    if (photoList.isEmpty()) {
                        // Marks the end of the pages and returns here, leaving the shown list and
                        // mPageCount unchanged.
                        bNoNeedUpdatePost = true;
                        return;
                    }
                    mGalleryAdapter.getPhotoList().addAll(photoList);
                }

                // E.g. an answered page 1 sets mPageCount to 2, so the next scroll to the end asks
                // for page 2.
                mPageCount = page + 1;
                photoList.clear(); // LOCAL LIST Clear
                // Clearing the flag lets the global layout listener set the item height again for
                // the cells built from the new data.
                mGalleryAdapter.setResize(false);
                mGalleryAdapter.notifyDataSetChanged();
                // mPageCount is 2 only after a page-one answer; the scroll to the top is posted so
                // it runs after the grid has taken the new data.
                if (mPageCount == 2) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mGridView.setSelection(0);
                        }
                    });
                }
            }

            // Stops the pull-to-refresh indicator once a page has been applied.
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        Util.HideProgress();
        if (parser.getApiId() == R.string.api_get_group_photo) {
            // mPageCount is left unchanged, so the next scroll to the end asks for the same page
            // again.
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Pulling down always restarts from page one.
        resetLoadPhotoList();
    }
}
