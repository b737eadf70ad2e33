/*
 * Full-screen swipeable photo viewer with two modes. In preview mode a URL is passed in, and the
 * photos come from that single URL or from the current post's attachments. In gallery mode the
 * count and list are read from TalkData, and further pages are fetched from the server 30 at a
 * time. A ViewPager subclass shows three recycled page views from a pool, and the adapter reports
 * mTotalCount pages even when fewer photos are loaded, so unloaded positions stay blank until
 * their data arrives. setViewPage runs after creation and whenever scrolling stops: it picks the
 * current page's zoom attacher, asks for the next page near the end of the loaded list and
 * prefetches images two positions away. Long-press choices and server replies come back through
 * onDismiss, onRequestSucceed and onRequestFailed.
 */
package com.lorsatix.newcllay.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.data.Photo;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupPostDetailActivity;
import com.lorsatix.newcllay.group.GroupPostDialog;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiGroupPhoto;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings("deprecation")
public class GalleryView extends TalkActivity implements IServerResponseCallback, View.OnLongClickListener, DialogInterface.OnDismissListener
{
	public final static String TAG = "GalleryView";	
	
	/**
	 * Intent extra keys. A URL extra switches onCreate into preview mode; the index, id and seq
	 * extras are read in gallery mode.
	 */
	private static final String EXTRA_KEY_PHOTO_URL = "gallery_photo_url";
	private static final String EXTRA_KEY_PHOTO_IS_SINGLE = "gallery_is_single";
	private static final String EXTRA_KEY_PHOTO_NAME = "gallery_photo_name";
	
	private static final String EXTRA_KEY_PHOTO_INDEX = "gallery_photo_index";
	private static final String EXTRA_KEY_PHOTO_ID = "gallery_photo_id";
	private static final String EXTRA_KEY_PHOTO_SEQ = "gallery_photo_seq";

	private Context mContext;
	
	private String mPhoto_Url;
	private String mPhoto_Name;
	private String mPhoto_id;
	private String mPhoto_seq;
	/**
	 * True when a URL was passed in; it disables paging requests, long-press handling and the
	 * bottom info bar updates.
	 */
	private boolean isPreviewMode = false;	
	/**
	 * Read from the single flag extra. In preview mode, true builds a one-photo list from the URL,
	 * while false reads the post detail's attachments.
	 */
	private boolean isComment = false;
	
	private LinearLayout mBtnSub;
	private TextView mPhotoTitle;
	private TextView mMemberName;
	private TextView mPhotoDate;
	
	private TextView mCommentCnt;
	private TextView mLikeCnt;
	private RelativeLayout mBottomLayout;

	
	private TextView mBtnClose;
	
	private ImageView mBtnDown;
	private ImageView mBtnLike;
	private ImageView mBtnComment;
	
	private ImageView mProfileImage;
	private DownloadManager mDownloadManager;
	private DownloadManager.Request mRequest;
	
	/**
	 * Built once in onCreate and shared by page display, prefetching and retries so they hit the
	 * same memory and disk cache entries.
	 */
	private DisplayImageOptions mOptions;
	
	private LayoutInflater mInflater;
	/**
	 * Photos loaded so far. In gallery mode it can be shorter than mTotalCount until later pages
	 * arrive through loadData.
	 */
	private ArrayList<Photo> mPhotoList = null;
	
	private GalleryAdapter mGalleryAdapter = null;
	private GalleryPager mGalleryViewPager;
	
	/**
	 * Page count reported by the adapter, and the upper bound used by isSafeIndex.
	 */
	private int mTotalCount = 0;
	/**
	 * Stays false until the first scroll state change. Until then setViewPage fills the pooled
	 * views itself and jumps the pager to the start position.
	 */
	private boolean mScrolledOnce = false;
	private int mCurrentItemPosition = 0;
	/**
	 * Last page number requested from the server. loadData skips a request for the same page, and
	 * a failed request resets it to 0 so the page can be asked for again.
	 */
	private int mPageCount = 0;
	
	/**
	 * Photo positions for the three pooled views on the first layout, indexed by each view's
	 * initial holder page 0 to 2.
	 */
	private int[] mItemPositionList = new int[] { 0, 1, 2 };
	/**
	 * Zoom attacher of the page currently shown. GalleryPager reads it to decide whether a drag
	 * should pan the image instead of changing page.
	 */
	private PhotoViewAttacher mAttacher;
	/**
	 * Page views ready for reuse. onCreate fills it with three views, instantiateItem takes from
	 * it and destroyItem returns views to it.
	 */
	private ArrayList<View> mPageViewPool = new ArrayList<View>();
		
	/**
	 * Registered in onResume and unregistered in onPause. It does not compare download ids, so it
	 * shows the toast for every completion broadcast it receives.
	 */
	private BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Util.showToast(context, R.string.download_complete);
		}
	};
	
	/**
	 * Opens gallery mode at the given index; no URL is passed, so the list comes from TalkData.
	 * NEW_TASK lets a non-activity context start it, and CLEAR_TOP removes activities above an
	 * existing instance in its task.
	 */
	public static void startGalleryViewActivity(Context context, String id, String seq, int index)
	{
		Intent intent = new Intent(context, GalleryView.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_KEY_PHOTO_INDEX, index);
		intent.putExtra(EXTRA_KEY_PHOTO_ID, id);
		intent.putExtra(EXTRA_KEY_PHOTO_SEQ, seq);
		context.startActivity(intent);
	}
	
	/**
	 * Opens preview mode for one URL. With isComment true the list holds only this image;
	 * otherwise the current post's attachments are shown.
	 */
	public static void startGalleryViewActivity(Context context, String url, boolean isComment)
	{
		Intent intent = new Intent(context, GalleryView.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_KEY_PHOTO_URL, url);
		intent.putExtra(EXTRA_KEY_PHOTO_IS_SINGLE, isComment);
		context.startActivity(intent);
	}

	/**
	 * Opens preview mode without the single flag, so onCreate calls loadPostData and starts at the
	 * attachment whose URL matches.
	 */
	public static void startGalleryViewActivity(Context context, String url, String name)
	{
		Intent intent = new Intent(context, GalleryView.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_KEY_PHOTO_URL, url);
		intent.putExtra(EXTRA_KEY_PHOTO_NAME, name);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (Log.DEBUG) 
			Log.d(TAG, "onCreate ");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gallery_photo_view);

		mContext = this;
		
		mPhoto_Url = getIntent().getStringExtra(EXTRA_KEY_PHOTO_URL);
		mPhoto_Name = getIntent().getStringExtra(EXTRA_KEY_PHOTO_NAME);
		mPhoto_id = getIntent().getStringExtra(EXTRA_KEY_PHOTO_ID);
		mPhoto_seq = getIntent().getStringExtra(EXTRA_KEY_PHOTO_SEQ);
		// Defaults to 0 when absent; loadPostData may overwrite it with the matching attachment's
		// position.
		mCurrentItemPosition = getIntent().getIntExtra(EXTRA_KEY_PHOTO_INDEX, 0);
		isComment = getIntent().getBooleanExtra(EXTRA_KEY_PHOTO_IS_SINGLE, false);		

		mDownloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
		mBottomLayout = (RelativeLayout) findViewById(R.id.BottomLayout);
		mBtnClose = (TextView) findViewById(R.id.btn_close);
		mPhotoTitle = (TextView) findViewById(R.id.photo_title);
		mMemberName = (TextView) findViewById(R.id.member_name);
		mPhotoDate = (TextView) findViewById(R.id.photo_date);
		mCommentCnt = (TextView)findViewById(R.id.comment_cnt);
		mLikeCnt = (TextView)findViewById(R.id.like_cnt);
		mProfileImage = (ImageView) findViewById(R.id.ProfileImage);
		mBtnDown = (ImageView)findViewById(R.id.btn_down);
		mBtnLike = (ImageView)findViewById(R.id.btn_like);
		mBtnComment = (ImageView)findViewById(R.id.btn_comment);
		mBtnSub = (LinearLayout)findViewById(R.id.sub_button);
		mBtnSub.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		mBtnDown.setOnClickListener(this);
		mProfileImage.setOnClickListener(this);

		// RGB_565 stores 2 bytes per pixel instead of 4, and ImageScaleType.NONE keeps full
		// resolution for zooming. Resetting before loading clears the old image from a recycled
		// page.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
			.showImageForEmptyUri(null).showImageOnFail(null).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();
						
		// The list must exist before the pool and adapter are built below, because page setup
		// reads mPhotoList and mTotalCount.
		if (mPhoto_Url != null)
		{
			isPreviewMode = true;
			mBottomLayout.setVisibility(View.GONE);

			if(isComment)
				loadSingleData();
			else
				loadPostData();
		}
		else
		{
			isPreviewMode = false;
			mTotalCount = TalkData.getInstance().getPhotoTotalCount();
			mPhotoList = TalkData.getInstance().getPhotoList();
		}

		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Three views cover the current page and one neighbour on each side, which matches
		// ViewPager's default offscreen limit of one page.
		mPageViewPool.clear();
		for (int i = 0; i < 3; i++)
		{
			View view = getPageView(i);
			mPageViewPool.add(view);
		}

		mGalleryViewPager = new GalleryPager(this);
		
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(-1, -1);
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		// Index 0 adds the pager beneath the main layout's other children, so the title, buttons
		// and bottom bar draw over the photo.
		mainLayout.addView(mGalleryViewPager, 0);		

		mGalleryViewPager.setOnPageChangeListener(mPageChangeListener);
		
		mGalleryAdapter = new GalleryAdapter(this);
		mGalleryViewPager.setAdapter(mGalleryAdapter);
		
		// setViewPage runs first so the pager's current item is set before setPageContent reads
		// getCurrentItem for the bottom bar.
		setViewPage();
		setPageContent();
	}
	
	public void loadSingleData()
	{
		// Builds a one-entry list holding only the URL, so author, date and counts stay unset; the
		// bottom bar is hidden in this mode anyway.
		mPhotoList = new ArrayList<Photo>();
		
		Photo photo = new Photo();
		photo.Url = mPhoto_Url;
		mPhotoList.add(photo);
		mTotalCount = mPhotoList.size();
	}
	
	public void loadPostData()
	{
		// Only attachments with content_type 20 and a non-empty URL become photos. The one whose
		// URL equals the passed URL becomes the start position; for example, a match on the third
		// such attachment gives position 2. With no match, the intent index is kept.
		GroupPost postDetail = TalkData.getInstance().getGroupPostDetail().postDetail;
		mPhotoList = new ArrayList<Photo>();
		if(postDetail.files != null)
		{
			for(int k=0; k<postDetail.files.size(); k++)
			{
				AttachFiles file = postDetail.files.get(k);
				switch (file.content_type)
				{		
					case 20:
						if(!Util.isNull(file.file_url))
						{
							Photo photo = new Photo();
							photo.author = postDetail.author;
							photo.groupId = postDetail.groupId;
							photo.name = file.file_name;
							photo.Url = file.file_url;
							mPhotoList.add(photo);
							if(mPhoto_Url.equals(photo.Url))
							{
								mCurrentItemPosition = mPhotoList.size()-1;
							}
						}
						break;
					default:
						break;
				}
			}
		}
		mTotalCount = mPhotoList.size();
	}
	
	@Override
	public void loadData()
	{
		if(!isPreviewMode)
		{
			// Page number the next request would fetch, at 30 photos per page. For example, 30
			// loaded photos gives page 2, and 45 also gives page 2. A repeat call while that page
			// is still the last one requested does nothing.
			int currentPage = mPhotoList.size() / 30 + 1;
			Log.d(TAG, "loadData "+mPageCount+"/"+currentPage);
			if(mPageCount != currentPage)
			{
				super.loadData();
				Group currentGroup = TalkData.getInstance().getCurrentGroup(this);
				Util.ShowProgress(this);
				// Recorded before the request is sent, so calls made while it is in flight see the
				// same page and skip.
				mPageCount = currentPage;
				ApiGroupPhoto apiRequest = new ApiGroupPhoto(this, R.string.api_get_group_photo);
				Map<String, String> param = new HashMap<String, String>();
				param.put("group_id", String.valueOf(currentGroup.id));
				param.put("user_id", AppData.getUserID(mContext));
				param.put("page_count", String.valueOf(mPageCount));				
	
				apiRequest.setRequest(param);
				apiRequest.setCallback(this);
				// The reply arrives in onRequestSucceed or onRequestFailed, which both hide the
				// progress shown above.
				TalkData.runOnForegroundThread(apiRequest);
			}
		}
	}

	@Override
	protected void onPause()
	{
		if (Log.DEBUG) Log.d(TAG, "onPause - pause GalleryView");
		// Pairs with the registration in onResume, so download toasts appear only while the viewer
		// is in the foreground.
		unregisterReceiver(mDownloadCompleteReceiver);
		super.onPause();		
	}

	@Override
	protected void onResume()
	{
		if (Log.DEBUG) Log.d(TAG, "onResume - resume GalleryView");
		super.onResume();
		IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mDownloadCompleteReceiver, completeFilter);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (Log.DEBUG) Log.d(TAG, "onDestroy - destroy GalleryView");
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		Photo photo = null;
		switch (id)
		{
			// sub_button and the like and comment ids all open the post detail with move 1; the
			// like and comment views get no listener in onCreate.
			case R.id.btn_close:
				finish();
			break;
			case R.id.btn_down:
				PhotoDownload();
			break;		
			case R.id.ProfileImage:
				photo = getCurrentPhoto();
				if (photo != null && photo.author != null) 
				{
					// The photo's group id is copied onto its author before the author is stored
					// as the current member, where ProfileDialog can read it.
					photo.author.groupId = photo.groupId;
					TalkData.getInstance().setCurrentGroupMember(photo.author);	
					ProfileDialog dialog = new ProfileDialog(this);
					dialog.show();
				}
			break;
			case R.id.sub_button:
			case R.id.btn_like:
			case R.id.like_cnt:
			case R.id.btn_comment:
			case R.id.comment_cnt:
				GoToDetail(1);
			break;
		}
	}
	
	/**
	 * getCurrentPhoto can return null, in which case nothing is downloaded. The saved
	 * file name is the part of the URL after the last '/'.
	 */
	public void PhotoDownload()
	{
		Photo photo = getCurrentPhoto();
		if (photo == null) return;
		if (Log.DEBUG) Log.d(TAG, "PhotoDownload - photo="+photo.toString());
		// The stored photo URL is passed through ApiUrl to get the full address, and an empty
		// result is logged and skipped.
		String url = ApiUrl.getApiUrl(photo.Url);
		if(!TextUtils.isEmpty(url))
		{
			String name = url;

			// Keeps only the last path segment; for example, a URL ending in /2020/a1.jpg is saved
			// and titled as a1.jpg.
			name = name.substring(name.lastIndexOf("/") + 1, name.length());

			Uri uri = Uri.parse(url);

			mRequest = new DownloadManager.Request(uri);
			mRequest.setTitle(name);
			// The system shows a notification during the download and keeps it after completion.
			// The media scanner is allowed so the saved file shows in galleries.
			mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			mRequest.setDestinationInExternalPublicDir(Util.getDownloadPathName(this), name);
			mRequest.allowScanningByMediaScanner();
			mDownloadManager.enqueue(mRequest);
		} else if (Log.LOGGER_WRONG) Log.w(TAG, "PhotoDownload - Fail download  "+"ImageName null");
		
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Preview mode ignores long presses. The method always returns true, consuming the press
		// even when no dialog is shown.
		if (!isPreviewMode)
		{
			int resId = v.getId();
			boolean hideModify = false;
			boolean hideDelete = false;

			Photo photo = getCurrentPhoto();
			if (photo != null) 
			{
				// The photo's author keeps both options. Other users have both hidden, but delete
				// is shown again if the local user group marks them as leader.
				if (!AppData.getUserID(mContext).equals(photo.author.userId))
				{
					hideModify = true;
					hideDelete = true;
					
					TTTalkContent.UserGroup tUserGroup = TTTalkContent.TTTalkDataSet.getInstance()
						.getUserGroup(AppData.getUserID(mContext),
						AppData.getCurrentGroupId(mContext) + "");
					
					// a group leader may still delete other members' photos
					if (tUserGroup != null && tUserGroup.mIsLeader)
						hideDelete = false;
				}

				GroupPostDialog dialog = new GroupPostDialog(this, 627216);
				dialog.setModifyDeleteLayout(hideModify, hideDelete);
				dialog.show();
				// onDismiss reads the dialog's selection once it closes.
				dialog.setOnDismissListener(this);
			}
		}
		return true;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// The cast holds because the GroupPostDialog in onLongClick is the only dialog given this
		// listener here. Selection 6 opens the detail with move 0, selection 3 sends a delete
		// request, and any other selection does nothing.
		GroupPostDialog postDialog = (GroupPostDialog)dialog;
		switch (postDialog.getSelect())
		{
			case 6:
				GoToDetail(0);
			break;
			case 3:
				DeletePhoto();
			break;
		}
	}
	
	/**
	 * Opens the post detail for the current photo's group and post, passing move in
	 * extra_key_move_last; nothing happens when no photo is at the current position.
	 */
	public void GoToDetail(int move)
	{
		Photo photo = getCurrentPhoto();
		if(photo != null)
		{
			Intent intent = new Intent(this, GroupPostDetailActivity.class);
			Bundle b = new Bundle();

			b.putInt("extra_key_from_type", 103);
			b.putInt("extra_key_group_id", photo.groupId);
			b.putInt("extra_key_post_id", photo.postId);
			b.putInt("extra_key_move_last", move);		
			intent.putExtras(b);

			startActivityForResult(intent, 1003);
		}
	}

	/**
	 * Kept so the success handler can find the post and attachment that belonged to the deleted
	 * photo.
	 */
	private Photo mDeletePhoto = null;
	public void DeletePhoto()
	{
		mDeletePhoto = getCurrentPhoto();
		if(mDeletePhoto != null)
		{
			Util.ShowProgress(this);
			ApiGroupPhoto apiRequest = new ApiGroupPhoto(this, R.string.api_del_group_photo);
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_id", AppData.getUserID(mContext));
			param.put("post_id", String.valueOf(mDeletePhoto.postId));
			// Both file id and seq are sent as stored on the photo, with the post id and user id.
			param.put("file_id", mDeletePhoto.fileId);
			param.put("file_seq", mDeletePhoto.fileSeq);
			apiRequest.setRequest(param);
			apiRequest.setCallback(this);
			TalkData.runOnForegroundThread(apiRequest);
		}
	}
	
	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result)
	{
		if(parser.getApiId() == R.string.api_del_group_photo)
		{		
			Log.d(TAG, "API_DEL_GROUP_PHOTO ");
			// Removes the first attachment of that post with content_type 20 and the deleted
			// photo's URL, so the cached post stops listing it.
			GroupPost post = TalkData.getInstance().getGroupPost(mDeletePhoto.postId);
			if(post != null && post.files != null)
			{
				for(int i=0; i<post.files.size(); i++)
				{
					AttachFiles temp = post.files.get(i);		
					if(temp != null && temp.content_type == 20 && temp.file_url.equals(mDeletePhoto.Url))
					{
						post.files.remove(temp);
						break;
					}
				}
			}
			
			// The photo taken out of the list is the one at the current position when the reply
			// arrives.
			Photo photo = getCurrentPhoto();
			if(photo != null)
			{
				Log.d(TAG, "API_DEL_GROUP_PHOTO photo != null");
				if(mPhotoList.contains(photo))
				{
					Log.d(TAG, "API_DEL_GROUP_PHOTO contains "+mCurrentItemPosition);
					mPhotoList.remove(photo);
					// The total is decremented before notifyDataSetChanged so getCount matches the
					// shortened list, and the new total is written back to TalkData.
					TalkData.getInstance().setPhotoTotalCount(--mTotalCount);
					mGalleryAdapter.notifyDataSetChanged();
					mPhotoTitle.setText((mCurrentItemPosition+1)+"/"+mTotalCount);
					setPageContent();
					
					// PagerAdapter keeps existing pages by default, so the page at the current
					// position is reloaded by hand. Clearing vh.url defeats the same-URL check in
					// setPageImage, and the photo that moved into this position is shown.
					for (int i = 0; i < mGalleryViewPager.getChildCount(); i++)
					{
						View view = mGalleryViewPager.getChildAt(i);
						if(view != null)
						{
							ViewHolder vh = (ViewHolder)view.getTag();
							if(vh != null && vh.page == mCurrentItemPosition)
							{
								vh.url = null;
								mAttacher = vh.attacher;
								setPageImage(view, mCurrentItemPosition);
							}
						}								
					}
				}				
			}
		} 
		else if(parser.getApiId() == R.string.api_get_group_photo)
		{
			ArrayList<Photo> list = ((ApiGroupPhoto)parser).getPhotoList();
			// The first page replaces whatever was loaded, and later pages are appended in request
			// order.
			if(mPageCount == 1)
			{
				mPhotoList.clear();
				mPhotoList.addAll(list);
			} else
			{				
				mPhotoList.addAll(list);
			}
			// The parser's list is emptied after its photos have been copied into mPhotoList.
			list.clear();
		}
		Util.HideProgress();
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result)
	{
		if(parser.getApiId() == R.string.api_del_group_photo)
		{

		} 
		else if(parser.getApiId() == R.string.api_get_group_photo)
		{
			// Resetting to 0 makes the next loadData call send the same page again instead of
			// skipping it.
			mPageCount = 0;
		}
		Util.HideProgress();
	}
	
	/**
	 * ViewPager whose only change in behaviour is in onInterceptTouchEvent; the other overrides
	 * call straight through to ViewPager.
	 */
	class GalleryPager extends ViewPager
	{
		public GalleryPager(Context context)
		{
			super(context);
		}

		public GalleryPager(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
		{
			return super.dispatchKeyEvent(event);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event)
		{
			// let the zoomed photo pan instead of switching pages
			if (mAttacher != null)
			{
				RectF rect = mAttacher.getDisplayRect();
				int w = mAttacher.getImageView().getWidth() - mAttacher.getImageView().getPaddingLeft() - mAttacher.getImageView().getPaddingRight();
				// Pans only while the image is wider than the view on both sides. For example,
				// with w=1080 and a rect from -200 to 1500, a move is not intercepted, but a rect
				// starting at 0 lets the pager swipe.
				if (event.getAction() == MotionEvent.ACTION_MOVE && rect.left < 0 && rect.right > w)
				{
					return false;
				}
			}
			return super.onInterceptTouchEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			return super.onTouchEvent(event);
		}

		@Override
		public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
		{
			super.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		public void onPageScrollStateChanged(int arg0)
		{
			Log.d(TAG, "onPageScrollStateChanged "+arg0);
			mScrolledOnce = true;
			// Setup runs only when scrolling settles, not on every selection, so the attacher swap
			// and loading happen once per swipe.
			if (arg0 == ViewPager.SCROLL_STATE_IDLE)
				setViewPage();
		}

		public void onPageSelected(int arg0)
		{
			Log.d(TAG, "onPageSelected "+mCurrentItemPosition+" "+arg0);
			// The position is updated before the scroll goes idle, so the bottom bar changes as
			// soon as a page is selected.
			mCurrentItemPosition = arg0;
			setPageContent();
		}
	};
	
	public void setViewPage()
	{	
		Log.d(TAG, "setViewPage "+mCurrentItemPosition);
		
		// Clamped into 0..mTotalCount-1. With mTotalCount 0 the result is -1.
		if(mCurrentItemPosition < 0)
		{
			mCurrentItemPosition = 0;
		} else if(mCurrentItemPosition >= mTotalCount)
		{
			mCurrentItemPosition = mTotalCount-1;
		}
		
		if (!mScrolledOnce)
		{
			// Picks three positions that stay inside the list. For example, with 10 photos,
			// position 0 gives 0,1,2, position 9 gives 7,8,9 and position 4 gives 3,4,5.
			if (mCurrentItemPosition == 0)
			{
				mItemPositionList[0] = mCurrentItemPosition;
				mItemPositionList[1] = mCurrentItemPosition + 1;
				mItemPositionList[2] = mCurrentItemPosition + 2;
			}
			else if (mCurrentItemPosition == (mTotalCount - 1))
			{
				mItemPositionList[0] = mCurrentItemPosition - 2;
				mItemPositionList[1] = mCurrentItemPosition - 1;
				mItemPositionList[2] = mCurrentItemPosition;
			}
			else
			{
				mItemPositionList[0] = mCurrentItemPosition - 1;
				mItemPositionList[1] = mCurrentItemPosition;
				mItemPositionList[2] = mCurrentItemPosition + 1;
			}

			for (int i = 0; i < 3; i++)
			{
				View v = mPageViewPool.get(i);
				if (v != null)
				{
					ViewHolder vh = (ViewHolder)v.getTag();
					if (vh != null)
						setPageImage(v, mItemPositionList[vh.page]);			
				}
			}
			
			// Jumps without animation so the start photo appears directly, without scrolling
			// through earlier pages.
			mGalleryViewPager.setCurrentItem(mCurrentItemPosition, false);
		}

		mPhotoTitle.setText((mCurrentItemPosition+1)+"/"+mTotalCount);
				
		Log.d(TAG, "setViewPage "+mCurrentItemPosition+" "+mGalleryViewPager.getCurrentItem()+" / "+mGalleryViewPager.getChildCount());
		for (int i = 0; i < mGalleryViewPager.getChildCount(); i++)
		{
			View view = mGalleryViewPager.getChildAt(i);
			if(view != null)
			{
				ViewHolder vh = (ViewHolder)view.getTag();
				if(vh != null) Log.d(TAG, "setViewPage vh != null["+i+"]"+vh.page+"/"+mCurrentItemPosition); 
				// Only the child showing the current position supplies the active attacher, so
				// GalleryPager checks the zoom of the visible photo.
				if(vh != null && vh.page == mCurrentItemPosition)
				{
					mAttacher = vh.attacher;
					setPageImage(view, mCurrentItemPosition);			
				}
			}			
		}
		
		// Requests more once the current position is within 3 of the loaded end. For example, with
		// 30 loaded, 100 total and position 27, 27+3 ≥ 30 triggers loadData.
		if((mCurrentItemPosition+3 >= mPhotoList.size()) && (mPhotoList.size() < mTotalCount))
		{
			loadData();
		}
		
		preDonwload(mCurrentItemPosition);
	}
	
	/**
	 * Warms the image cache for positions two before and two after the current one, which the
	 * three live pages do not cover. An image is fetched only when the disk cache has no file for
	 * its full URL; the result has no listener and is only cached.
	 */
	public void preDonwload(int nCurrentGalleryIndex)
	{
		int nGalleryIndex = nCurrentGalleryIndex - 2;
		int nNextGalleryIndex = nCurrentGalleryIndex + 2;
		
		try {
			
			//pre prev 2번째
			if(isSafeIndex(nGalleryIndex))
			{
				Photo temp = getPhoto(nGalleryIndex);
				if(temp != null)
				{
					if(!Util.isNull(temp.Url))
					{
						String cdnURL = ApiUrl.getApiUrl(temp.Url);
						File imageFile = ImageLoader.getInstance().getDiskCache().get(cdnURL);
						if(imageFile == null || !imageFile.exists()){
							ImageLoader.getInstance().loadImage(cdnURL, mOptions, null);
						}
					}
				}
			}
			
			//pre next 2번째
			if(isSafeIndex(nNextGalleryIndex))
			{
				Photo temp = getPhoto(nNextGalleryIndex);
				if(temp != null)
				{
					if(!Util.isNull(temp.Url))
					{
						String cdnURL = ApiUrl.getApiUrl(temp.Url);
						File imageFile = ImageLoader.getInstance().getDiskCache().get(cdnURL);
						if(imageFile == null || !imageFile.exists()){
							ImageLoader.getInstance().loadImage(cdnURL, mOptions, null);
						}
					}
				}
			}
		
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Shows the photo at position in the given page view. With no URL it shows the failure
	 * drawable, and with no photo it clears the image. The load is skipped when the holder already
	 * holds the same URL, so repeated setViewPage calls don't reload a visible image.
	 */
	public void setPageImage(View view, int position)
	{
		ViewHolder vh = (ViewHolder)view.getTag();
		Photo photo = getPhoto(position);
		if(photo != null)
		{
			if(Util.isNull(photo.Url))
			{
				Log.d(TAG, "setPageImage 5");
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.image_load_fail_l , vh.photoView, mOptions);
			} else
			{
				String url = ApiUrl.getApiUrl(photo.Url);
				Log.d(TAG, "setPageImage 2");
				if(vh.url == null || !vh.url.equals(url))
				{
					Log.d(TAG, "setPageImage 3");						
					// A fresh retry listener is created per new URL, so each load starts with its
					// own retry budget.
					vh.isReload = false;
					vh.url = url;
					ImageLoader.getInstance().displayImage(url, vh.photoView, mOptions, new ReTryImageLoadingListener(vh.page));
				}
			}
		}
		else
		{
			Log.d(TAG, "setPageImage 4");
			vh.photoView.setImageDrawable(null);
		}
	}
	
	public void setPageContent()
	{
		if (!isPreviewMode)
		{

			// Reads the pager's item rather than mCurrentItemPosition, which is why onCreate sets
			// the pager position first.
			Photo photo = getPhoto(mGalleryViewPager.getCurrentItem());
			if (photo != null)
			{
				mPhotoDate.setText(Util.DATE_PARSE.format(new Date(photo.regAt)));
				
				if(photo.author != null)
				{
					mMemberName.setText(photo.author.realName);
					if(Util.isNull(photo.author.profileImageUrl))
					{
						ImageLoader.getInstance().displayImage("", mProfileImage);
					} else
					{
						ImageLoader.getInstance().displayImage(
							ApiUrl.getApiUrl(photo.author.profileImageUrl), mProfileImage);
					}						
				}
				
				mLikeCnt.setText(String.valueOf(photo.likeCount));	
				mCommentCnt.setText(String.valueOf(photo.commentCount));
			}

		}
	}
	
	public Photo getCurrentPhoto()
	{
		return getPhoto(mCurrentItemPosition);
	}
	
	/**
	 * Returns null unless index is within mTotalCount and already loaded. For example, with total
	 * 100 and 30 loaded, index 40 returns null and its page stays blank.
	 */
	public Photo getPhoto(int index)
	{
		Photo ret = null;
		if(isSafeIndex(index))
		{
			if(index < mPhotoList.size())
			{
				try
				{
					ret = mPhotoList.get(index);
				} catch (IndexOutOfBoundsException e)
				{
					Log.d(TAG, "IndexOutOfBoundsException @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				}
			}
		}
		return ret;
	}

	/**
	 * Checks against the reported total, not the loaded size; getPhoto adds the size check.
	 */
	public boolean isSafeIndex(int index)
	{
		return index > -1 && index < mTotalCount;
	}
	
	/**
	 * page is the adapter position the view currently shows, and the pooled views start as 0, 1
	 * and 2. url is the last requested image URL, and destroyItem clears it to force a reload.
	 */
	public class ViewHolder
	{
		public ImageView photoView = null;
		public int page = 0;

		public String url = "";
		public boolean isReload = false;
		public PhotoViewAttacher attacher = null;
	}

	public View getPageView(int page)
	{
		View view = mInflater.inflate(R.layout.gallery_photo_view_item, mGalleryViewPager, false);
	
		ViewHolder vh = new ViewHolder();
		vh.photoView = (ImageView)view.findViewById(R.id.Photo);
		vh.page = page;
		// The attacher wraps the inflated root cast to ImageView, so the item layout's root has to
		// be an ImageView.
		vh.attacher = new PhotoViewAttacher((ImageView)view);
		if (!isPreviewMode)
			vh.attacher.setOnLongClickListener(this);
		
		view.setTag(vh);
		// The holder is set on both the root and the image view so loader callbacks, which receive
		// the image view, can find it.
		vh.photoView.setTag(vh);
		
		return view;
	}

	public class GalleryAdapter extends PagerAdapter
	{
		private Context mContext = null;

		public GalleryAdapter(Context c)
		{
			mContext = c;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Log.d(TAG, "instantiateItem "+position);
			View view = null;
			// Reuses pooled views first and inflates a new one only when the pool is empty; a
			// reused view takes the new position.
			if (!mPageViewPool.isEmpty())
			{
				view = mPageViewPool.remove(0);
			}

			if (view == null)
			{
				view = getPageView(position);
			} else
			{
				ViewHolder vh = (ViewHolder)view.getTag();
				vh.page = position;
			}
			
			setPageImage(view, position);
			
			((ViewPager)container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			Log.d(TAG, "destroyItem "+position);
			((ViewPager)container).removeView((View)object);

			// The contains check keeps a view from being pooled twice if it is destroyed again.
			if (!mPageViewPool.contains(object))
			{
				ViewHolder vh = (ViewHolder)((View)object).getTag();
				vh.url = null;
				mPageViewPool.add((View)object);
			}
		}

		@Override
		public int getCount()
		{
			// Reports the full total, not the loaded size, so the user can swipe ahead of the
			// pages loaded so far.
			return mTotalCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

	}

	class ReTryImageLoadingListener implements ImageLoadingListener
	{
		/**
		 * Retry budget shared by every retry of this load, because the listener passes itself to
		 * each new attempt.
		 */
		private int mTry = 3;
		private int page;

		public ReTryImageLoadingListener(int page)
		{
			this.page = page;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
			 ViewHolder vh = (ViewHolder) view.getTag();
             if (vh != null) {
                     Log.d(TAG, "onLoadingStarted ["+vh.page+"]");
             }
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			Log.d(TAG, "onLoadingFailed "+mTry);
            if(failReason != null && failReason.getCause() != null && failReason.getType() != null) {
                    Log.d(TAG, "onLoadingFailed "+mTry+" "+ failReason.getType().toString() + " / " + failReason.getCause().toString());
            }

			if (view != null)
			{
				ViewHolder vh = (ViewHolder)view.getTag();
				if(vh != null) Log.d(TAG, "onLoadingFailed "+"["+vh.page+"]");
				// Post-decrement allows three retries: 3, 2 and 1 pass and 0 stops, so there are
				// four attempts in all.
				if(mTry-- > 0)
				{
					ImageLoader.getInstance().displayImage(imageUri, (ImageView)view, mOptions, this);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			ViewHolder vh = (ViewHolder) view.getTag();
			// Refreshes the zoom attacher so its matrix fits the newly set bitmap.
			if(vh != null) vh.attacher.update();
			Log.d(TAG, "onLoadingComplete "+(vh == null));
		}
	};
}
