/*
 * Shows one chat file full screen, using values passed in the launching intent. The file is either
 * an image or, for a video, its same-named .jpg thumbnail with a play button that sends the file
 * URL to an outside player. onCreate reads the extras and binds the views; initData then fills in
 * the picture, file name, sender name, date and sender avatar only when both the URL and the
 * sender id are present. A loaded picture gets a PhotoViewAttacher for zooming. The download
 * button queues the file in the system DownloadManager, and a receiver that is registered only
 * between onResume and onPause shows a toast when a completion broadcast arrives.
 */
package com.lorsatix.newcllay.activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ChattGalleryView extends TalkActivity {

	public static final String TAG = ChattGalleryView.class.getSimpleName();

	private String mFile_Url;
	private String mPhoto_Url;
	private String mSenderId;
	/**
	 * Epoch milliseconds of the upload, or -1 when the intent carried no date.
	 */
	private long mFileDate;
	private ImageView mPhotoView;
	private PhotoViewAttacher mAttacher;
	private TextView mBtnClose;
	private ImageView mBtnDown;

	private ImageView mProfileImage;// 프로필 사진
	private TextView mPhotoTitle;
	private TextView mMemberName;
	private TextView mPhotoDate;

	private ImageView mBtnPlay;
	private RelativeLayout mBottomLayout;
	private DownloadManager mDownloadManager;
	/**
	 * Holds the most recently built download request; a new one replaces it on each download tap.
	 */
	private DownloadManager.Request mRequest;

	/**
	 * Intent extra keys read in onCreate; a content type of 3 marks the file as a video.
	 */
	public static final String EXTRA_KEY_CONTENT_TYPE = "gallery_content_type";// 파일의 타입
	public static final String EXTRA_KEY_PHOTO_URL = "gallery_photo_url";// 파일의 경로
	public static final String EXTRA_KEY_SENDER_ID = "gallery_sender_id";// 누가보냇는지
	public static final String EXTRA_KEY_FILE_DATE = "gallery_file_date";// 언재올린건지
	/**
	 * Built once in onCreate and shared by every main-image load in initData.
	 */
	private DisplayImageOptions mOptions;

	private boolean isVideo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Log.DEBUG)
			Log.d(TAG, "onCreate ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatt_gallery_photo_view);

		mPhoto_Url = getIntent().getStringExtra(EXTRA_KEY_PHOTO_URL);
		mSenderId = getIntent().getStringExtra(EXTRA_KEY_SENDER_ID);
		// With no date extra the -1 default stays, and initData then leaves the date text
		// untouched.
		mFileDate = getIntent().getLongExtra(EXTRA_KEY_FILE_DATE, -1);
		// 콘텐츠 타입 3 은 동영상
		isVideo = (getIntent().getIntExtra(EXTRA_KEY_CONTENT_TYPE, -1) != -1 && getIntent().getIntExtra(
				EXTRA_KEY_CONTENT_TYPE, -1) == 3);
		mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		mBottomLayout = (RelativeLayout) findViewById(R.id.BottomLayout);
		mBtnClose = (TextView) findViewById(R.id.btn_close);
		mPhotoTitle = (TextView) findViewById(R.id.photo_title);
		mMemberName = (TextView) findViewById(R.id.member_name);
		mPhotoDate = (TextView) findViewById(R.id.photo_date);
		mPhotoView = (ImageView) findViewById(R.id.Photo);
		mProfileImage = (ImageView) findViewById(R.id.ProfileImage);
		mBtnDown = (ImageView) findViewById(R.id.btn_down);
		mBtnPlay = (ImageView) findViewById(R.id.btn_play);

		// Every clickable view routes to this activity's onClick, which dispatches on the view id.
		mBtnClose.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnDown.setOnClickListener(this);
		mProfileImage.setOnClickListener(this);

		// The same placeholder drawable covers loading, empty URI and failure. Caching in memory
		// and on disk avoids refetching. NONE keeps full resolution for zooming, and RGB_565 uses
		// two bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo).showImageOnFail(R.drawable.photo)

				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// With no URL the bottom bar keeps its layout visibility and nothing is loaded.
		if (mPhoto_Url != null) {
			mBottomLayout.setVisibility(View.VISIBLE);
			initData();
		}
	}

	@Override
	public void initData() {
		super.initData();
		// The title is cleared first so that it stays blank when the sender id or URL is missing.
		mPhotoTitle.setText("");

		if (mSenderId != null && mPhoto_Url != null) {
			// The play button starts hidden and is shown again only in the video branch.
			mBtnPlay.setVisibility(View.GONE);

			// An empty URI makes the loader show the showImageForEmptyUri placeholder.
			if (Util.isNull(mPhoto_Url)) {
				ImageLoader.getInstance().displayImage("", mPhotoView, mOptions);
			} else if (isVideo) {
				// The extension is swapped for .jpg to fetch the thumbnail, e.g. "files/clip.mp4"
				// becomes "files/clip.jpg" before ApiUrl.getApiUrl.
				ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(mPhoto_Url.substring(0, mPhoto_Url.lastIndexOf(".")) + ".jpg"),
						mPhotoView, mOptions, mImageLoadingListener);
				mBtnPlay.setVisibility(View.VISIBLE);
			} else {
				ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(mPhoto_Url), mPhotoView, mOptions, mImageLoadingListener);
			}

			// May be null when TalkData has no member for this id; the steps below handle that
			// case.
			ChattMember chattMember = TalkData.getInstance().getChattMember(mSenderId);
			// The title is the text after the last slash, e.g. "up/a/photo.png" gives "photo.png";
			// with no slash lastIndexOf is -1, so the whole string is used.
			mPhotoTitle.setText(mPhoto_Url.substring(
					mPhoto_Url.lastIndexOf("/") + 1, mPhoto_Url.length()));

			// chattMember is null-checked here, as in the profile click handler.
			if (chattMember != null)
				mMemberName.setText(chattMember.realName);

			if (mFileDate != -1)
				mPhotoDate.setText(Util.DATE_PARSE.format(new Date(mFileDate)));
			// 받은 시간넣어줌..

			if (chattMember == null || Util.isNull(chattMember.profileImageUrl))
				ImageLoader.getInstance().displayImage("", mProfileImage);
			else
				ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(chattMember.profileImageUrl), mProfileImage);

		}
	}

	@Override
	protected void onPause() {
		// This pairs with the registration in onResume, so the toast receiver is live only while
		// the activity is in the foreground.
		unregisterReceiver(mDownloadCompleteReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter fliter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mDownloadCompleteReceiver, fliter);
	}

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The attacher is created on the first successful load and then reused; update()
			// refits its zoom to the new drawable. A failed load never attaches zooming to the
			// placeholder.
			if (mAttacher == null) {
				mAttacher = new PhotoViewAttacher(mPhotoView);
			}
			mAttacher.update();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_down:
			PhotoDownload();
			break;
		case R.id.ProfileImage:
			// The member is looked up again at click time. The dialog opens only when both the
			// member and its groupMember exist, and that groupMember is stored in TalkData first.
			ChattMember chattMember = TalkData.getInstance().getChattMember(mSenderId);
			if(chattMember != null && chattMember.groupMember != null){
				TalkData.getInstance().setCurrentGroupMember(chattMember.groupMember);
				ProfileDialog dlg = new ProfileDialog(this);
				dlg.show();
			}
			break;
		case R.id.btn_play:
			// The MIME type comes from the extension, e.g. "clip.mp4" gives "video/mp4". The full
			// video URL is played, not the thumbnail, and if no app handles it the exception is
			// only printed.
			if (!Util.isNull(mPhoto_Url)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(ApiUrl.getApiUrl(mPhoto_Url));
				String ext = mPhoto_Url.substring(mPhoto_Url.lastIndexOf(".") + 1, mPhoto_Url.length());
				i.setDataAndType(uri, "video/" + ext);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Queues the file at the API URL in DownloadManager, or shows a toast when the URL is null or
	 * empty.
	 */
	public void PhotoDownload() {
		if (mPhoto_Url != null && !mPhoto_Url.isEmpty()) {
			String downLoadUrl = ApiUrl.getApiUrl(mPhoto_Url);
			Uri urlToDownload = Uri.parse(downLoadUrl);
			mRequest = new DownloadManager.Request(urlToDownload);

			// The name after the last slash of the full URL serves as both the notification title
			// and the saved file name, placed in the public directory named by
			// Util.getDownloadPathName.
			String fileName = downLoadUrl.substring(
					downLoadUrl.lastIndexOf("/") + 1, downLoadUrl.length());
			mRequest.setTitle(fileName);

			// The notification is shown while the download runs and stays after it completes.
			mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			mRequest.setDestinationInExternalPublicDir(
					Util.getDownloadPathName(this), fileName);
			// Scanning makes the saved file show up in media and gallery apps.
			mRequest.allowScanningByMediaScanner();
			// The returned download id is not kept, so the receiver cannot tell which download
			// finished.
			mDownloadManager.enqueue(mRequest);
		} else {
			Toast.makeText(this, "\ub2e4\uc6b4\ub85c\ub4dc \uc8fc\uc18c\uac00 \uc798\ubabb\ub410\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
		}
	}

	private BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The same toast is shown for every completion broadcast received, whatever its
			// download id.
			Util.showToast(context, R.string.download_complete);
		}
	};
}
