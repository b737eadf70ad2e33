/*
 * Shows one notice with its poll, image and video thumbnails, file attachments, map location,
 * likes and paged comments, and lets the user add, copy, edit and delete comments and download
 * attachments. onCreate reads the notice id from the intent and calls loadNoticeDetail; every
 * request runs through TalkData with this activity as the callback, and onRequestSucceed routes
 * each reply by its API id. A detail reply that arrives with no header, or with neither a vote nor
 * a refresh pending, builds the screen in initView; a reply after a vote or a pull-to-refresh
 * redraws the existing header through refreshPostDetailHeader instead. Comment pages are counted
 * in mCommentPage and merged into mNoticeDetail.comments before the adapter is refilled. Downloads
 * are queued with DownloadManager, remembered in mLatestId, and matched by id in a completion
 * receiver that is registered only between onResume and onPause.
 */
package com.lorsatix.newcllay.notice;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.activity.GalleryView;
import com.lorsatix.newcllay.activity.NoticeReadMembeListActivity;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.LikeDetail;
import com.lorsatix.newcllay.data.Notice;
import com.lorsatix.newcllay.data.Poll;
import com.lorsatix.newcllay.data.PollItem;
import com.lorsatix.newcllay.data.PostComment;
import com.lorsatix.newcllay.data.Subjects;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupPostDialog;
import com.lorsatix.newcllay.group.GroupPostReplyActivity;
import com.lorsatix.newcllay.listadapter.GroupPostCommentAdapter;
import com.lorsatix.newcllay.listadapter.GroupPostDownloaderAdapter;
import com.lorsatix.newcllay.listadapter.GroupPostVoteAdapter;
import com.lorsatix.newcllay.net.ApiNotice;
import com.lorsatix.newcllay.net.ApiNoticeComment;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the callback for server replies, long clicks, dialog dismissals and pull-to-refresh,
 * and its onClick override receives the clicks of header views; the comment and download adapters
 * are also given this activity as a listener.
 */
public class NoticeDetailActivity extends TalkActivity implements IServerResponseCallback, OnLongClickListener, DialogInterface.OnDismissListener, OnRefreshListener {

	private static final String TAG = NoticeDetailActivity.class.getSimpleName();

	/**
	 * Intent extra holding the notice id; onCreate reads it with a default of 0 and every request
	 * sends it as push_message_id.
	 */
	public static final String EXTRA_KEY_PUSH_ID        = "extra_key_push_id";
	/**
	 * Intent extra; when it is 1, the first screen build scrolls to the last comment and focuses
	 * the input, then resets the field to 0 so later loads do not jump again.
	 */
	public static final String EXTRA_KEY_MOVE_LAST      = "extra_key_move_last";
	public static final String POST_DETAIL_RESULT_KEY     = "post_detail_result_key";
	public static final String POST_DETAIL_RESULT_CLOSE    = "post_detail_result_close";
	public static final String POST_DETAIL_RESULT_NEED_UPDATE = "post_detail_result_need_update";

	private static final int ACTIVITY_REQUEST_POST_MODIFY   = 13;
	/**
	 * Request code for editing a comment in GroupPostReplyActivity; on RESULT_OK with the modify
	 * result, onActivityResult only redraws the comment list.
	 */
	private static final int ACTIVITY_REQUEST_COMMENT_MODIFY = 14;

	private View mTitleBarLayout;
	private TextView mTitleBarTitleName = null;
	private TextView mTitleBarLeftText = null;
	private TextView	mTitleBarRightText = null;

	private Context mContext;
	/**
	 * Notice shown on screen; first taken from TalkData's cache in onCreate, then replaced by each
	 * successful detail reply, and edited in place when comment pages arrive or comments are added
	 * and deleted.
	 */
	private Notice  mNoticeDetail;

	private ListView  mPostVoteListView;
	private GroupPostVoteAdapter  mPostVoteAdapter;
	/**
	 * Poll subjects copied from the notice in the same order as the vote adapter's rows, so a
	 * checked row i corresponds to poll item number i + 1.
	 */
	private ArrayList<Subjects> mVoteArrayList = new ArrayList<Subjects>();
	/**
	 * Image (type 20) and video (type 30) attachments that have a thumbnail URL; each header
	 * thumbnail carries its index in this list as its tag, which onClick uses to find the
	 * attachment.
	 */
	private ArrayList<AttachFiles> mImageArrayList = new ArrayList<AttachFiles>();
	/**
	 * Plain file attachments (type 10); the row picked in the download list becomes the dialog's
	 * index, which preDownload uses to read from this list.
	 */
	private ArrayList<AttachFiles> mFileDownloadArrayList = new ArrayList<AttachFiles>();
	private RelativeLayout   mPostLikeButton=null;
	private RelativeLayout   mPostCommentButton=null;
	private LinearLayout	mPostLikethumbnail=null;
	private TextView      mPostMoreComment=null;
	private ListView  mPostCommentListView;
	private TextView  mPostLikeCountText=null;
	private TextView  mPostCommmentCountText=null;

	private GroupPostCommentAdapter mPostCommentAdapter;

	private EditText mPostDetailCommentEditText;
	private ListView mPostDownloadListView;
	private GroupPostDownloaderAdapter mPostDownloadAdapter;
	private RelativeLayout	mPostDetailCommentAttachImageLayout=null;
	private ImageView	 mPostDetailCommentAttachImage=null;
	private LinearLayout mCommentInputLyt=null;

	private int	mGroupId=0;
	private int    mNoticeId=0;
	private int mMoveLast=0;
	/**
	 * One-based comment page; reset to 1 by loadCommentClear, raised by the more-comments button,
	 * and read again when the reply arrives to decide between replacing and merging.
	 */
	private int    mCommentPage=1;
	/**
	 * Image chosen for a comment attachment; saved in onSaveInstanceState because the camera
	 * writes to the file chosen before launch and the camera result reads this field back.
	 */
	private Uri    mPhotoUri=null;
	private boolean bModifyNoticDetail = false;
	/**
	 * Set when a vote request succeeds so that the following detail reply redraws the existing
	 * header instead of building a new one; cleared when that reply is handled.
	 */
	private boolean bVoted = false;

	private RelativeLayout mPostVoteButtonLayout;
	private TextView       mPostVoteStartButton;
	private TextView       mPostVoteStartCenterButton;
	private TextView       mPostVoteEndButton;

	private DisplayImageOptions mOptions=null;

	private LinearLayout mPostImageLayout;

	/**
	 * Header view inflated in initView and added to the comment list; while it is non-null, detail
	 * replies after a vote or a refresh take the redraw path.
	 */
	private View  postDetailHeader;
	private DownloadManager mDownloadManager;
	private Request mRequest;
	/**
	 * Downloads queued by this screen, each with the action to take on completion; created lazily
	 * in preDownload and searched by download id when a completion broadcast arrives.
	 */
	private ArrayList<DownloadType> mLatestId=null;

	/**
	 * Main-thread handler used to run work after the current layout pass, such as list height
	 * recalculation and delayed scrolling to a comment.
	 */
	private Handler mHandler=null;

	/**
	 * Request codes for the gallery picker and the camera; onActivityResult shows the attachment
	 * preview for both.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 10;
	private static final int CAMERA_PICKED_WITH_DATA = 12;

	private SwipeRefreshLayout  mSwipeRefresh;

	private OnClickListener mOnTitleBarListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_title_left) {
				finish();
			}
		}
	};

	/**
	 * Looks up the shared title bar views and hides the right button; it must run after
	 * setContentView, because findViewById on the activity only finds views of the inflated
	 * layout.
	 */
	private void setInitDefaultTtitleBar() {
		mTitleBarLayout = findViewById(R.id.layout_title_bar);
		mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
		mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
		mTitleBarRightText = (TextView) findViewById(R.id.btn_title_right);

		mTitleBarLeftText.setVisibility(View.VISIBLE);
		mTitleBarRightText.setVisibility(View.GONE);

		mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", mPhotoUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Restores the Uri kept by onSaveInstanceState before anything can read it.
		if (savedInstanceState != null) {
			mPhotoUri = savedInstanceState.getParcelable("photo_uri");
		}
		mHandler = new Handler();
		// A missing extra gives 0, and that id is still sent to the server.
		mNoticeId = getIntent().getIntExtra(EXTRA_KEY_PUSH_ID, 0);
		mMoveLast = getIntent().getIntExtra(EXTRA_KEY_MOVE_LAST, 0);
		setTitleBarColorNotice();

		setContentView(R.layout.group_post_detail_activity);
		setInitDefaultTtitleBar();
		mTitleBarLayout.setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		mTitleBarTitleName.setText(R.string.notice_name);

		mSwipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
		mSwipeRefresh.setOnRefreshListener(this);
		// Cached copy, which may be null; the screen is built only from the server reply, which
		// replaces this value.
		mNoticeDetail = TalkData.getInstance().getNotice(mNoticeId);

		mCommentInputLyt = (LinearLayout) findViewById(R.id.group_post_detail_input_lyt);

		// Forces the input row hidden until the detail arrives; initView shows it again when the
		// notice allows comments.
		CheckCommentLyt(true);

		mPostDetailCommentEditText = (EditText) findViewById(R.id.group_post_detail_edit_reply);
		Util.setEditTextFontSize(this, mPostDetailCommentEditText);
		mPostDetailCommentAttachImageLayout=(RelativeLayout) findViewById(R.id.group_post_detail_reply_attach_image_lyt);
		mPostDetailCommentAttachImage =(ImageView) findViewById(R.id.group_post_detail_reply_attach_image);
		TextView CommentAttachCancelButton =(TextView)findViewById(R.id.group_post_detail_reply_attach_image_cancel_button);
		CommentAttachCancelButton.setOnClickListener( this );
		TextView mPostDetailCommentEditaAttachButton=(TextView) findViewById(R.id.group_post_detail_attach);
		mPostDetailCommentEditaAttachButton.setOnClickListener( this );
		mPostDetailCommentEditaAttachButton.setVisibility(View.GONE);
		TextView mPostDetailCommentEditSendButton=(TextView) findViewById(R.id.group_post_detail_reply_send_button);
		mPostDetailCommentEditSendButton.setOnClickListener( this );

		// Display options shared by attachment thumbnails, the map image and the comment photo
		// preview: one placeholder while loading, for an empty Uri and on failure, caching in
		// memory and on disk, honouring EXIF rotation, and RGB_565 bitmaps, which take two bytes
		// per pixel instead of four for ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.uni_background)
				.showImageForEmptyUri(R.drawable.uni_background)
				.showImageOnFail(R.drawable.uni_background)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// Starts the first detail request; its reply builds the rest of the screen.
		loadNoticeDetail();
	}

	/**
	 * Requests the notice for the current user and mNoticeId; the reply returns in
	 * onRequestSucceed or onRequestFailed under the id api_get_notice_detail.
	 */
	private void loadNoticeDetail() {
		final ApiNotice api = new ApiNotice(this, R.string.api_get_notice_detail);
		Map<String, String> Request = new HashMap<String, String>();
		Request.put("user_id", AppData.getUserID(mContext));
		Request.put("push_message_id", String.valueOf(mNoticeId));
		api.setRequest(Request);
		api.setCallback(this);
		TalkData.runOnForegroundThread(api);

		// During a pull-to-refresh the swipe spinner already shows progress, so the progress
		// dialog is only shown for other loads.
		if( !mSwipeRefresh.isRefreshing() ){
			Util.ShowProgress(this);
		}
	}

	/**
	 * Restarts comment paging: page 1, an empty adapter, then a new request. Because the page-1
	 * reply replaces mNoticeDetail.comments, the list ends up holding only the newest page.
	 */
	private void loadCommentClear(){
		mCommentPage=1;
		mPostCommentAdapter.clear();
		loadCommentList();
	}

	/**
	 * Requests page mCommentPage of the notice's comments; the reply handler reads mCommentPage
	 * again to decide whether to replace or merge, so the field must not change while the request
	 * runs.
	 */
	private void loadCommentList() {
		final ApiNoticeComment api = new ApiNoticeComment(this, R.string.api_get_notice_comment_list);
		Map<String, String> Request = new HashMap<String, String>();
		Request.put("push_message_id", String.valueOf(mNoticeId));
		Request.put("user_id", AppData.getUserID(mContext));
		Request.put("page_count", String.valueOf(mCommentPage));
		api.setRequest(Request);
		api.setCallback(this);
		TalkData.runOnForegroundThread(api);

		Util.ShowProgress(this);
	}

	/**
	 * Sends the typed text as a new comment with comment_type "10". Text that is empty or only
	 * whitespace shows a toast and sends nothing; otherwise the text goes out as typed, because
	 * the trim only decides emptiness.
	 */
	private void addPostComment() {
		String body = mPostDetailCommentEditText.getText().toString();

		if (TextUtils.isEmpty(Util.getTrimmedString(body))) {
			Util.showToast(getApplicationContext(), R.string.group_post_no_text);
		} else {
			final ApiNoticeComment api = new ApiNoticeComment(this, R.string.api_add_notice_comment_detail);
			Map<String, String> Request = new HashMap<String, String>();

			Request.put("push_message_id", String.valueOf(mNoticeId));
			Request.put("user_id", AppData.getUserID(mContext));
			Request.put("body", body);
			Request.put("comment_type", "10");

			api.setRequest(Request);
			api.setCallback(this);
			TalkData.runOnForegroundThread(api);

			Util.ShowProgress(this);
		}

	}

	/**
	 * Deletes the comment at an adapter position, which must exclude header rows, reading its id
	 * before the request; the success reply lowers the count and reloads comments from page 1.
	 */
	private void removePostComment(int commentIndex) {
		final ApiNoticeComment api = new ApiNoticeComment(this, R.string.api_del_notice_comment_detail);
		Map<String, String> Request = new HashMap<String, String>();
		PostComment comment=mPostCommentAdapter.getItem(commentIndex);

		Request.put("user_id", AppData.getUserID(mContext));
		Request.put("push_message_id", String.valueOf(mNoticeId));
		Request.put("comment_id", String.valueOf(comment.comment_id));
		api.setRequest(Request);
		api.setCallback(this);
		TalkData.runOnForegroundThread(api);

		Util.ShowProgress(this);
	}

	/**
	 * Builds the header from mNoticeDetail and attaches it, with the comments, to the comment
	 * list. It runs whenever a detail reply arrives with no header yet, or with neither a vote nor
	 * a refresh pending; the later redraws go through refreshPostDetailHeader.
	 */
	private void initView() {
		postDetailHeader = LayoutInflater.from(this).inflate(R.layout.group_post_detail_header, null);
		TextView  postProfileName=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_title);
		TextView  postProfilePubDate=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_sub_title);
		TextView  postDetailReadCount=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_read_count);
		postDetailReadCount.setOnClickListener(this);

		postProfileName.setOnClickListener(this);
		// Author details are optional here: without an author the name and thumbnail keep their
		// layout defaults, and the thumbnail only gets a click handler when there is an image URL.
		if(mNoticeDetail.author != null){
			if(!Util.isNull(mNoticeDetail.author.profileImageUrl)){
				ImageView postProfileThumnail=(ImageView)postDetailHeader.findViewById(R.id.group_post_detail_thumbnail);
				postProfileThumnail.setOnClickListener(this);
				ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(mNoticeDetail.author.profileImageUrl), postProfileThumnail);
			}
			postProfileName.setText(mNoticeDetail.author.realName);
		}

		postProfilePubDate.setText(Util.getPostDisplayDate(this, mNoticeDetail.sendAt, true));
		postDetailReadCount.setText(" "+getString(R.string.group_read_count_text, mNoticeDetail.readCount));

		RelativeLayout postBodyLayout=(RelativeLayout)postDetailHeader.findViewById(R.id.group_post_detail_body_lyt);
		postBodyLayout.setOnLongClickListener(this);
		TextView postBodyView=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_body);
		postBodyView.setOnLongClickListener(this);

		// messageContent must be non-null; an empty body hides the whole body block rather than
		// showing an empty line.
		if(!mNoticeDetail.messageContent.isEmpty()) {
			Util.setTextFontSize(this,postBodyView);
			postBodyView.setText(mNoticeDetail.messageContent);
			postBodyLayout.setVisibility(View.VISIBLE);
		}else{
			postBodyLayout.setVisibility(View.GONE);
		}

		LinearLayout postVoteButtonLayout=(LinearLayout)postDetailHeader.findViewById(R.id.group_post_detail_vote_button_lyt);
		postVoteButtonLayout.setOnLongClickListener(this);

		if(mNoticeDetail.poll != null){
			mPostVoteListView=(ListView) postDetailHeader.findViewById(R.id.group_post_detail_vote_list);
			// The vote list sits inside the comment list's header, so it cannot scroll by itself
			// and its height is set to the sum of its rows. Each scroll event posts a
			// recalculation to run after layout, and the listener removes itself once all rows fit
			// on screen at once.
			mPostVoteListView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					mHandler.post( new Runnable(){
						@Override
						public void run() {
							setListViewHeightBasedOnChildren(mPostVoteListView);
						}
					});
					if( visibleItemCount==totalItemCount && totalItemCount!=0 ){
						mPostVoteListView.setOnScrollListener( null );
					}
				}
			});

			mPostVoteListView.setOnLongClickListener(this);
			mVoteArrayList.clear();
			mVoteArrayList.addAll(mNoticeDetail.poll.subjects);
			// The adapter is given the poll's anonymous and multiple-vote flags when it is
			// created; refreshPostDetailHeader reuses it and does not pass new flags.
			mPostVoteAdapter=new GroupPostVoteAdapter(this,mNoticeDetail.poll.is_anonymous,mNoticeDetail.poll.is_multiple_voted);
			mPostVoteListView.setAdapter(mPostVoteAdapter);

			// 설문 항목 클릭 이벤트
			mPostVoteListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});

			// 설문 항목 롱 클릭 이벤트
			mPostVoteListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					showGroupPostDetailDialog(NoticeDetailActivity.this);
					return true;
				}
			});

			mPostVoteAdapter.clear();
			mPostVoteAdapter.addAll(mVoteArrayList);
			mPostVoteAdapter.setEndVote(mNoticeDetail.poll.is_end_voted);
			// Runs after the adapter is filled, since it checks rows by their index.
			setVoteCheckItem();

			mPostVoteStartButton=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_start_button);
			mPostVoteEndButton=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_end_button);
			mPostVoteStartCenterButton=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_start_center_button);

			// The notice author sees separate start and end buttons; everyone else sees one
			// centred start button.
			if(mNoticeDetail.author.userId.equals(AppData.getUserID(mContext))){
				mPostVoteStartButton.setVisibility(View.VISIBLE);
				mPostVoteEndButton.setVisibility(View.VISIBLE);
				mPostVoteStartCenterButton.setVisibility(View.GONE);
			}else{
				mPostVoteStartButton.setVisibility(View.GONE);
				mPostVoteEndButton.setVisibility(View.GONE);
				mPostVoteStartCenterButton.setVisibility(View.VISIBLE);
			}

			mPostVoteButtonLayout=(RelativeLayout) postDetailHeader.findViewById(R.id.group_post_detail_vote_list_button);
			mPostVoteButtonLayout.setOnLongClickListener(this);
			TextView  postVoteTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_title);
			TextView  postVoteSubTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_subtitle);
			TextView  postVoteCount=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_list_count);
			TextView  postVoteNoName=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_no_name);

			// When is_end_voted is 1 the title says the poll has ended and the vote buttons are
			// hidden; only in the open case do the buttons get their click handlers.
			if(mNoticeDetail.poll.is_end_voted == 1){
				postVoteTitle.setText(getText(R.string.group_post_vote_end));
				mPostVoteButtonLayout.setVisibility(View.GONE);
			}else{
				postVoteTitle.setText(mNoticeDetail.poll.title);
				mPostVoteButtonLayout.setVisibility(View.VISIBLE);

				mPostVoteStartCenterButton.setOnClickListener(this);
				mPostVoteStartCenterButton.setOnLongClickListener(this);

				mPostVoteStartButton.setOnClickListener(this);
				mPostVoteStartButton.setOnLongClickListener(this);

				mPostVoteEndButton.setOnClickListener(this);
				mPostVoteEndButton.setOnLongClickListener(this);
			}

			// For a named poll, joins the real names of remain_member.voters with ", ": voters A,
			// B and C give "A, B, C", and no voters give an empty line.
			if(mNoticeDetail.poll.is_anonymous != 1){
				// 익명투표 여부에 따라
				postVoteNoName.setVisibility(View.VISIBLE);
				String noVoteName="";
				for(int i=0; i<mNoticeDetail.poll.remain_member.voters.size(); ++i)
				{
					if(i == 0)
						noVoteName=mNoticeDetail.poll.remain_member.voters.get(i).real_name;
					else
						noVoteName=noVoteName+", "+mNoticeDetail.poll.remain_member.voters.get(i).real_name;
				}
				postVoteNoName.setText(noVoteName);
			}else{
				postVoteNoName.setVisibility(View.GONE);
			}

			// The first format argument is poll.count plus remain_member.voter_count, the second
			// is poll.count alone: with 4 and 6 the string receives 10 and 4. The result is parsed
			// as HTML so the resource can carry markup.
			Spanned html=Html.fromHtml(getString(R.string.group_post_vote_sub_title, mNoticeDetail.poll.count+mNoticeDetail.poll.remain_member.voter_count, mNoticeDetail.poll.count));
			postVoteSubTitle.setText(html);
			postVoteCount.setText(getText(R.string.group_post_vote_together)+" "+mNoticeDetail.poll.remain_member.voter_count);
			postVoteButtonLayout.setVisibility(View.VISIBLE);
		}else{
			postVoteButtonLayout.setVisibility(View.GONE);
		}

		// Both lists are rebuilt from the notice's files every time, so nothing from an earlier
		// notice survives.
		mFileDownloadArrayList.clear();
		mImageArrayList.clear();

		if(mNoticeDetail.files != null)
		{
			for(int i=0; i<mNoticeDetail.files.size(); ++i)
			{
				// Types other than 10, 20 and 30 are skipped, and images or videos without a
				// thumbnail URL are skipped too, so they never reach the thumbnail strip.
				switch(mNoticeDetail.files.get(i).content_type)
				{
					case 10:
						// 첨부파일
						mFileDownloadArrayList.add(mNoticeDetail.files.get(i));
						break;

					case 20:
						// 이미지
						if(!Util.isNull(mNoticeDetail.files.get(i).thumbnail_url)) {
							mImageArrayList.add(mNoticeDetail.files.get(i));
						}
						break;

					case 30:
						// 동영상
						if(!Util.isNull(mNoticeDetail.files.get(i).thumbnail_url)) {
							mImageArrayList.add(mNoticeDetail.files.get(i));
						}
						break;
				}
			}
		}

		mPostImageLayout = (LinearLayout)postDetailHeader.findViewById(R.id.group_post_detail_image_layout);
		mPostImageLayout.removeAllViews();

		if(!mImageArrayList.isEmpty()){
			for(int i=0; i<mImageArrayList.size(); ++i){
				View image_view=LayoutInflater.from(this).inflate(R.layout.group_post_detail_image_item, null);
				ImageView itemDetailImageView=(ImageView)image_view.findViewById(R.id.group_post_detail_image);
				// The tag is the index in mImageArrayList; onClick parses it back to open the
				// image in the gallery or play the video.
				itemDetailImageView.setTag(i);
				itemDetailImageView.setOnClickListener(this);
				itemDetailImageView.setOnLongClickListener(this);
				ImageView itemVideoImageView=(ImageView)image_view.findViewById(R.id.group_post_detail_image_movie_play);

				String imageUrl="";
				// Videos show the play overlay over their thumbnail; both kinds load the thumbnail
				// URL, never the file itself.
				if(mImageArrayList.get(i).content_type == 30){
					itemVideoImageView.setVisibility(View.VISIBLE);
					imageUrl=ApiUrl.getApiUrl(mImageArrayList.get(i).thumbnail_url);
				}else{
					imageUrl=ApiUrl.getApiUrl(mImageArrayList.get(i).thumbnail_url);
					itemVideoImageView.setVisibility(View.GONE);
				}

				ImageLoader.getInstance().displayImage(imageUrl, itemDetailImageView,mOptions);
				// Adding at index i keeps the strip in the same order as mImageArrayList.
				mPostImageLayout.addView(image_view, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			mPostImageLayout.setVisibility(View.VISIBLE);
		}else{
			// 이미지, 비디오 첨부가 없으면 가림.
			mPostImageLayout.setVisibility(View.GONE);
		}

		LinearLayout postFileButtonLayout=(LinearLayout)postDetailHeader.findViewById(R.id.group_post_detail_file_button_lyt);
		postFileButtonLayout.setOnLongClickListener(this);
		// The download section only appears when at least one type-10 file exists; the subtitle
		// shows their count.
		if(!mFileDownloadArrayList.isEmpty()) {
			TextView  postFileTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_file_title);
			TextView  postFileSubTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_file_subtitle);

			postFileTitle.setText(getText(R.string.group_post_file_attach));
			postFileSubTitle.setText(getString(R.string.group_file_count, mFileDownloadArrayList.size()));

			mPostDownloadListView=(ListView) postDetailHeader.findViewById(R.id.group_post_detail_file_list);
			// Same height handling as the vote list: the file list lives inside the header, so its
			// height is recalculated after layout until all its rows are visible.
			mPostDownloadListView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					mHandler.post( new Runnable(){
						@Override
						public void run() {
							setListViewHeightBasedOnChildren(mPostDownloadListView);
						}
					});

					if( visibleItemCount==totalItemCount && totalItemCount!=0 ){
						mPostDownloadListView.setOnScrollListener( null );
					}
				}
			});
			mPostDownloadListView.setOnLongClickListener(this);
			mPostDownloadAdapter=new GroupPostDownloaderAdapter(this, this);
			mPostDownloadListView.setAdapter(mPostDownloadAdapter);
			// A tap opens the download dialog for that row; onDismiss then starts the download.
			mPostDownloadListView.setOnItemClickListener(mDownloadListItemClickListener);

			// 첨부파일 롱 클릭 이벤트
			mPostDownloadListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					showGroupPostDetailDialog(NoticeDetailActivity.this);
					return true;
				}
			});

			mPostDownloadAdapter.addAll(mFileDownloadArrayList);
			postFileButtonLayout.setVisibility(View.VISIBLE);
		}else{
			// 첨부파일이 없으면 가림.
			postFileButtonLayout.setVisibility(View.GONE);
		}

		LinearLayout postMapButtonLayout=(LinearLayout)postDetailHeader.findViewById(R.id.group_post_detail_map_button_lyt);
		postMapButtonLayout.setOnLongClickListener(this);
		postMapButtonLayout.setOnClickListener(this);
		// A location shows its address and a static map image of 640 by 400 at zoom 15, centred on
		// the coordinates with a marker on the same point.
		if(mNoticeDetail.location != null )
		{
			TextView  postMapTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_map_title);
			TextView  postMapSubTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_map_subtitle);
			postMapTitle.setText(getText(R.string.group_post_map_attach));
			postMapSubTitle.setText(mNoticeDetail.location.address);

			String url="http://maps.googleapis.com/maps/api/staticmap?center="+
					mNoticeDetail.location.latitude+","+mNoticeDetail.location.longitude+
					"&size=640x400&maptype=roadmap&sensor=false_or_true&scale=1&zoom=15&markers=icon:http://www.google.com/support/enterprise/static/geo/cdate/art/icons/job_marker_32.png|" +
					mNoticeDetail.location.latitude+","+mNoticeDetail.location.longitude;

			ImageView imgView = (ImageView) postDetailHeader.findViewById(R.id.group_post_detail_map_webimageview);
			ImageLoader.getInstance().displayImage(url, imgView,mOptions);

			// 위치첨부가 있으면 보이도록 함.
			postMapButtonLayout.setVisibility(View.VISIBLE);
		}else{
			// 위치첨부가 없으면 가림.
			postMapButtonLayout.setVisibility(View.GONE);

		}

		mPostCommmentCountText=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_reply_count_text);

		mPostLikeButton = (RelativeLayout) postDetailHeader.findViewById(R.id.group_post_detail_like_button);
		mPostCommentButton = (RelativeLayout) postDetailHeader.findViewById(R.id.group_post_detail_comment_button);
		// The like and comment buttons are hidden, but still get click handlers.
		mPostLikeButton.setVisibility(View.GONE);
		mPostCommentButton.setVisibility(View.GONE);
		mPostLikeButton.setOnClickListener(this);
		mPostCommentButton.setOnClickListener(this);

		setLikeProfile();

		mPostMoreComment=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_more_comment);
		mPostMoreComment.setOnClickListener(this);

		mPostCommentListView=(ListView) findViewById(R.id.group_post_detail_commentList);
		// The header must be added before setAdapter, which older Android versions require;
		// afterwards list positions count the header as row 0.
		mPostCommentListView.addHeaderView(postDetailHeader);
		// Always scroll to the bottom when the data changes, so newly loaded comments come into
		// view.
		mPostCommentListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mPostCommentAdapter=new GroupPostCommentAdapter(this, null, 590849, this, this);
		// 댓글 롱 클릭 이벤트
		mPostCommentListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the header, so subtracting getHeaderViewsCount gives the
				// adapter index: with one header, list row 3 is comment 2. A long click on the
				// header itself is ignored but still consumed.
				if ( postDetailHeader != null && !postDetailHeader.equals(view) ) {
					CommentOnLongClick(position - mPostCommentListView.getHeaderViewsCount());
				}
				return true;
			}
		});
		mPostCommentListView.setAdapter(mPostCommentAdapter);
		mPostCommentAdapter.addAll(mNoticeDetail.comments);

		// Now that the notice is known, the input row follows the notice's isComment flag.
		CheckCommentLyt(false);
		// Either list may still be null when the notice has no poll or no files; the height method
		// ignores null.
		setListViewHeightBasedOnChildren(mPostVoteListView);
		setListViewHeightBasedOnChildren(mPostDownloadListView);

		refreshCommentCount();
	}

	/**
	 * Shows the input row only when hiding is not forced and the notice is either missing or
	 * allows comments; with no notice and force_gone false it is shown, with force_gone true it is
	 * always hidden.
	 */
	public void CheckCommentLyt(boolean force_gone){
		if( mCommentInputLyt !=null ){
			if(  (mNoticeDetail!=null && !mNoticeDetail.isComment) || force_gone){
				mCommentInputLyt.setVisibility(View.GONE);
			}else{
				mCommentInputLyt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Opens the comment menu for an adapter position. Modify and delete are hidden unless the
	 * comment's author id equals the current user id; the chosen action is read when the dialog
	 * closes, using the index stored in the dialog.
	 */
	private void CommentOnLongClick(int position){
		GroupPostDialog dialog = null;
		boolean hideModifyButton = false;
		boolean hideDeletebutton = false;

		dialog = new GroupPostDialog(this, 627203);
		dialog.show();
		dialog.setArgsIndex( position );

		if ( !AppData.getUserID(mContext).equals( ((PostComment)mPostCommentAdapter.getItem(position)).author.userId ) ) {
			hideModifyButton = true;
			hideDeletebutton = true;
		}
		dialog.setModifyDeleteLayout( hideModifyButton, hideDeletebutton);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				GroupPostDialog dlg = (GroupPostDialog)dialog;
				int position = dlg.getArgsIndex();
				Intent intent = null;
				Bundle b = null;
				PostComment comment = null;
				// Selection 5 copies the comment body to the clipboard, 3 deletes it, 4 opens the
				// edit screen; any other selection, such as closing the dialog, does nothing.
				switch(dlg.getSelect()) {
					case 5:
						comment = (PostComment)mPostCommentAdapter.getItem(position);
						Util.setTextClipBoard(getApplicationContext(), comment.body);
						Util.showToast(getApplicationContext(), R.string.group_post_copy_clipboard);
						break;
					case 3:
						// 여기에 삭제 로직
						removePostComment(position);
						break;
					case 4:
						// 여기에 수정 로직
						intent = new Intent(getApplicationContext(), GroupPostReplyActivity.class);
						b = new Bundle();
						// Only the notice id and comment index travel in the intent; the notice
						// object itself is passed through TalkData.
						b.putInt("extra_key_post_reply_id", 2002);
						b.putInt("extra_key_post_id", mNoticeDetail.pushId);
						b.putInt("extra_key_comment_index", position);
						intent.putExtras(b);
						// It edits the comment in this screen's notice (not in the notice tab's list).
						TalkData.getInstance().setNoticeDetail(mNoticeDetail);
						startActivityForResult(intent, ACTIVITY_REQUEST_COMMENT_MODIFY);
						break;
				}
			}
		});
	}

	/**
	 * Checks every poll row whose voter list holds the current user's id, comparing each voter of
	 * each subject; user_id must be non-null for every voter.
	 */
	private void setVoteCheckItem()
	{
		for(int i=0; i<mVoteArrayList.size(); ++i){
			for(int j=0; j<mVoteArrayList.get(i).voters.size();++j){
				if(mVoteArrayList.get(i).voters.get(j).user_id.equals(AppData.getUserID(mContext))){
					mPostVoteAdapter.setCheckItem(i);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideSoftInput();
		unregisterReceiver(mDownloadCompleteReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mDownloadCompleteReceiver, completeFilter);
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
			// The tag holds the adapter position as text; the author is stored in TalkData before
			// ProfileDialog is shown.
			case R.id.group_comment_thumbnail:
				int position = Integer.parseInt(v.getTag().toString());
				PostComment comment = (PostComment)mPostCommentAdapter.getItem(position);
				comment.author.groupId=mGroupId;
				TalkData.getInstance().setCurrentGroupMember(comment.author);
				ProfileDialog dlg=new ProfileDialog(this);
				dlg.show();
				break;

			case R.id.group_comment_image:
				int commentImageposition = Integer.parseInt(v.getTag().toString());
				PostComment attach_comment = (PostComment)mPostCommentAdapter.getItem(commentImageposition);
				attach_comment.author.groupId=mGroupId;

				// Opens the comment's attached image by its image_url in the gallery view.
				GalleryView.startGalleryViewActivity(this, attach_comment.image_url, true);
				break;

			// The attach dialog closes into onDismiss, where selection 1 picks from the gallery
			// and 2 from the camera.
			case R.id.group_post_detail_attach:
				GroupPostDialog attachDlg = new GroupPostDialog(this, 627204);
				attachDlg.setOnDismissListener(this);
				attachDlg.show();
				break;

			case R.id.group_post_detail_reply_send_button:
				// The keyboard is hidden before sending so the reply and the refreshed list are
				// visible.
				hideSoftInput();
				addPostComment();
				break;

			// Cancelling the attachment clears both the stored Uri and the preview.
			case R.id.group_post_detail_reply_attach_image_cancel_button:
				mPhotoUri=null;
				mPostDetailCommentAttachImageLayout.setVisibility(View.GONE);
				mPostDetailCommentAttachImage.setImageResource(android.R.color.transparent);
				break;

			case R.id.group_post_detail_thumbnail:
				mNoticeDetail.author.groupId=mGroupId;
				TalkData.getInstance().setCurrentGroupMember(mNoticeDetail.author);
				ProfileDialog dlgTalk=new ProfileDialog(this);
				dlgTalk.show();
				break;

			// 읽은 멤버 보이는 리스트
			case R.id.group_post_detail_read_count:
				// Opens the list of members who read this notice, passing the push id as text.
				if (mNoticeDetail != null && !TextUtils.isEmpty(String.valueOf(mNoticeDetail.pushId))) {
					NoticeReadMembeListActivity.startNoticeFromReadMember(mContext, String.valueOf(mNoticeDetail.pushId));
				}
				break;

			// The end button only hides the vote buttons on this screen; no request is sent.
			case R.id.group_post_detail_vote_end_button:
				mPostVoteButtonLayout.setVisibility(View.GONE);
				break;
			case R.id.group_post_detail_vote_start_button:
			case R.id.group_post_detail_vote_start_center_button:

				// Collects checked rows as one-based poll item numbers: checks on rows 0 and 2
				// give items 1 and 3. With nothing checked, the warning depends on is_voted, where
				// 0 means the user has not voted before.
				ArrayList<PollItem> pollList=new ArrayList<PollItem>();
				if(mVoteArrayList.size() > 0){
					for(int i=0; i<mVoteArrayList.size(); ++i){
						if(mPostVoteAdapter.isCheckItem(i)){
							PollItem pollItem=new PollItem();
							pollItem.poll_item_no=i+1;
							pollList.add( pollItem);
						}
					}
					Poll serverPoll=mNoticeDetail.poll;
					if( pollList.size() <=0 ){
						if( serverPoll.is_voted ==0){
							Util.showToast(getApplicationContext(), R.string.vote_add_warning);
						}else{
							Util.showToast(getApplicationContext(), R.string.vote_modify_warning);
						}
					}
				}

				break;

			case R.id.group_post_detail_comment_button:
				// With comments, selecting index count lands on the last comment, because the
				// header shifts every row down by one; then the input gets focus. With no comments
				// the keyboard is opened instead.
				if( mPostCommentAdapter!=null && mPostCommentAdapter.getCount() > 0 ){
					mPostCommentListView.setSelection(mPostCommentAdapter.getCount()) ;
					mPostDetailCommentEditText.requestFocus();
				}else{
					showSoftInput();
				}
				break;
			case R.id.group_post_detail_more_comment:
				// The button is hidden while the next page loads; refreshCommentCount shows it
				// again if more comments remain.
				mPostMoreComment.setVisibility(View.GONE);
				mCommentPage++;
				loadCommentList();
				break;

			case R.id.group_post_detail_image:
				{
					// Images open in the gallery view by file_url. Videos are handed to an
					// installed player with the type "video/" plus the extension without dots, so
					// ".mp4" gives "video/mp4"; with no player, only the stack trace is printed.
					int position1= Integer.parseInt(v.getTag().toString());
					AttachFiles file = mImageArrayList.get(position1);
					if (file.content_type == 20) {
						// 이미지 컨텐츠 일때 컨텐츠 뷰 열도록
						GalleryView.startGalleryViewActivity(this, file.file_url, true);
					} else if(file.content_type == 30) {
						if (!Util.isNull(file.file_url)) {
							// 비디오 컨텐츠 일때 설치된 플레이어로 동영상 파일 열도록
							Intent i = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(ApiUrl.getApiUrl(file.file_url));
							String ext = file.file_ext.replace(".", "");
							i.setDataAndType(uri, "video/" + ext);
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch ( v.getId() ) {
			case R.id.group_comment_thumbnail:
			case R.id.group_comment_profil_lyt:
				int position = Integer.parseInt(v.getTag().toString());
				CommentOnLongClick(position);
				break;
			case R.id.group_post_detail_body_lyt:
			case R.id.group_post_detail_body:
			case R.id.group_post_detail_vote_button_lyt:
			case R.id.group_post_detail_file_button_lyt:
			case R.id.group_post_detail_map_button_lyt:
			case R.id.group_post_detail_image:
				showGroupPostDetailDialog(this);
				break;
		}
		return true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		GroupPostDialog dlg = (GroupPostDialog)dialog;
		switch( dlg.getSelect() ) {
			case 1:
				doPickPhotoFromGallery();
				break;
			case 2:
				doPickPhotoFromCamera();
				break;
			case 7:
				preDownload(DownloadType.OPEN_DOWN_LOAD, dlg.getArgsIndex());
				break;
			case 8:
				preDownload(DownloadType.ONLY_DOWN_LOAD, dlg.getArgsIndex());
				break;
			case 5:
				if ( dlg.getDialogType() == 627202 ) {
					Util.setTextClipBoard(this, ((Notice)mNoticeDetail).messageContent);
					Util.showToast(this, R.string.group_post_copy_clipboard);
				}
				break;
		}
	}

	// The notice's menu: copy only (onDismiss handles 5 for this type).
	private void showGroupPostDetailDialog( Context context ){
		GroupPostDialog dlg = new GroupPostDialog( context, 627202 );
		dlg.show();
		dlg.setModifyDeleteLayout( true, true );
		dlg.setOnDismissListener( this );
	}

	/**
	 * The file list has no header, so the tapped position is already an index into
	 * mFileDownloadArrayList; it is stored in the dialog for onDismiss.
	 */
	private OnItemClickListener mDownloadListItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick( AdapterView<?> av, View v, int position, long longPosition) {
			GroupPostDialog dlg = new GroupPostDialog( NoticeDetailActivity.this, 627217 );
			dlg.show();
			dlg.setOnDismissListener( NoticeDetailActivity.this );
			dlg.setArgsIndex( position );
		}
	};

	/**
	 * Completion broadcasts arrive here on the main thread and are handled in downloadStatus.
	 */
	private BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			downloadStatus(context, intent);
		}
	};

	/**
	 * Sizes a list that sits inside the scrolling comment list to the full height of its rows plus
	 * dividers, so it does not scroll on its own. Null lists or adapters are ignored.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				// Measures with both specs 0, which is UNSPECIFIED, so views report their natural
				// size.
				listView.measure(0, 0);
				int totalHeight = 0;

				for (int i = 0; i < listAdapter.getCount(); i++) {
					// Only rows that currently exist as children are measured; rows not yet
					// created count as 0, so an early call can come out short, and the scroll
					// listeners call this again after layout.
					View listItem = listView.getChildAt(i);
					if (listItem != null) {
						listItem.measure(0, 0);
						int mHeight = listItem.getMeasuredHeight();

						Rect r2 = new Rect();
						listItem.getDrawingRect(r2);
						int rHeight = r2.bottom - r2.top;
						// Each row counts the larger of its measured and drawn height; rows of 40,
						// 40 and 40 pixels with a 1-pixel divider give 2 + 120 = 122.
						if (rHeight > mHeight) {
							mHeight = rHeight;
						}
						totalHeight += mHeight;
					}
				}

				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = 0;
				if (listView.getDividerHeight()>0) {
					params.height = listView.getDividerHeight()*(listAdapter.getCount() -1);
				}
				params.height += totalHeight;

				listView.setLayoutParams(params);
				// Selecting the last row keeps the full list laid out in the header.
				listView.setSelection( listAdapter.getCount() - 1 );

				listView.requestLayout();
				listView.invalidateViews();
			}
		}
	}

	/**
	 * Fills the like strip from TalkData's shared LikeDetail rather than from this notice; the
	 * strip is hidden when there is none or likeCount is below 1. One thumbnail is added per
	 * likeCount, so likeAuthor must hold at least that many entries.
	 */
	private void setLikeProfile()
	{
		HorizontalScrollView  postLikeImageLayout=(HorizontalScrollView)postDetailHeader.findViewById(R.id.group_post_detail_like_image);

		LikeDetail likeDetail =TalkData.getInstance().getLikeDetail();

		if((likeDetail != null) && (likeDetail.likeCount >= 1)) {
			postLikeImageLayout.setVisibility(View.VISIBLE);

			if( mPostLikethumbnail==null){
				mPostLikethumbnail=(LinearLayout)postDetailHeader.findViewById(R.id.group_post_detail_like_gallery);
			}
			// Old thumbnails are removed first, so repeated calls from the header redraw do not
			// stack entries.
			mPostLikethumbnail.removeAllViews();
			for(int i=0; i<likeDetail.likeCount; ++i){
				View like_view=LayoutInflater.from(this).inflate(R.layout.group_post_detail_like_item, null);
				ImageView imageView=(ImageView)like_view.findViewById(R.id.group_post_detail_like_thumbnail);
				if(!Util.isNull(likeDetail.likeAuthor.get(i).profileImageUrl)){
					ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(likeDetail.likeAuthor.get(i).profileImageUrl), imageView);
				}else{
					ImageLoader.getInstance().displayImage("", imageView);
				}
				mPostLikethumbnail.addView(like_view, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setTag(i);
				imageView.setOnClickListener( new OnClickListener(){
					@Override
					public void onClick(View v) {
						int position = Integer.parseInt(v.getTag().toString());
					}
				});
			}
		}else{
			postLikeImageLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
				case ACTIVITY_REQUEST_POST_MODIFY:
					// The returned extra must be present, since its value is compared directly; a
					// modified post reloads the whole detail.
					if( data.getStringExtra( "post_write_result_key" ).equals( "post_write_result_modify" ) ) {
						loadNoticeDetail();
					}
					break;
				case ACTIVITY_REQUEST_COMMENT_MODIFY:
					if( data.getStringExtra( "post_reply_result_key" ).equals( "post_reply_result_modify" ) ) {
						// Only redraws the comment list; no request is sent, so the rows show
						// whatever the adapter's items now hold.
						mPostCommentAdapter.notifyDataSetChanged();
					}
					break;
				case PHOTO_PICKED_WITH_DATA:
					// The gallery result carries the picked image's Uri in its data.
					mPhotoUri = data.getData();
					mPostDetailCommentAttachImageLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mPhotoUri.toString(), mPostDetailCommentAttachImage,mOptions);
					break;
				case CAMERA_PICKED_WITH_DATA:
					// Camera results may come back without data when an output file was given, so
					// the preview reads mPhotoUri, which was set before launch and kept across
					// recreation.
					mPostDetailCommentAttachImageLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mPhotoUri.toString(), mPostDetailCommentAttachImage,mOptions);
					break;

			}
		}
	}

	/**
	 * Redraws the existing header from the newly loaded mNoticeDetail after a vote or
	 * pull-to-refresh. Views built only conditionally in initView, such as the vote list, vote
	 * buttons and download list, are created here when still null, for example when a poll or
	 * files first appear; everything else is rebound in place.
	 */
	private void refreshPostDetailHeader() {
		TextView  postProfileName=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_title);
		TextView  postProfilePubDate=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_sub_title);
		TextView  postDetailReadCount=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_read_count);

		if(mNoticeDetail.author != null){
			if(!Util.isNull(mNoticeDetail.author.profileImageUrl)){
				ImageView postProfileThumnail=(ImageView)postDetailHeader.findViewById(R.id.group_post_detail_thumbnail);

				ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(mNoticeDetail.author.profileImageUrl), postProfileThumnail);
			}
			postProfileName.setText(mNoticeDetail.author.realName);
		}

		postProfilePubDate.setText(Util.getPostDisplayDate(this, mNoticeDetail.sendAt, true));
		postDetailReadCount.setText(" "+getString(R.string.group_read_count_text, mNoticeDetail.readCount));

		RelativeLayout postBodyLayout=(RelativeLayout)postDetailHeader.findViewById(R.id.group_post_detail_body_lyt);
		if(!mNoticeDetail.messageContent.isEmpty()) {
			TextView  postBodyView=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_body);
			postBodyView.setText(mNoticeDetail.messageContent);
			postBodyLayout.setVisibility(View.VISIBLE);
		}else{
			postBodyLayout.setVisibility(View.GONE);
		}

		LinearLayout postVoteButtonLayout=(LinearLayout)postDetailHeader.findViewById(R.id.group_post_detail_vote_button_lyt);
		if(mNoticeDetail.poll != null){
			// Created only when the first build had no poll; otherwise the existing list and
			// adapter are reused and just refilled below.
			if(mPostVoteListView == null){
				mPostVoteListView=(ListView) postDetailHeader.findViewById(R.id.group_post_detail_vote_list);
				mPostVoteListView.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						mHandler.post( new Runnable(){
							@Override
							public void run() {
								setListViewHeightBasedOnChildren(mPostVoteListView);
							}
						});
						if( visibleItemCount==totalItemCount && totalItemCount!=0 ){
							mPostVoteListView.setOnScrollListener( null );
						}
					}
				});

				mPostVoteListView.setOnLongClickListener(this);

				mPostVoteAdapter=new GroupPostVoteAdapter(this, mNoticeDetail.poll.is_anonymous, mNoticeDetail.poll.is_multiple_voted);
				mPostVoteListView.setAdapter(mPostVoteAdapter);

				// 설문 항목 클릭 이벤트
				mPostVoteListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
					}

				});

				// 설문 항목 롱 클릭 이벤트
				mPostVoteListView.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						showGroupPostDetailDialog(NoticeDetailActivity.this);
						return true;
					}
				});
			}

			// The list and the adapter are both emptied before refilling, so subjects removed on
			// the server disappear.
			mVoteArrayList.clear();
			mPostVoteAdapter.clear();
			mVoteArrayList.addAll(mNoticeDetail.poll.subjects);
			mPostVoteAdapter.addAll(mVoteArrayList);
			mPostVoteAdapter.setEndVote(mNoticeDetail.poll.is_end_voted);
			setVoteCheckItem();

			// Owner and non-owner button visibility is only decided when the buttons are first
			// looked up; after that their visibility is left as it was.
			if(mPostVoteStartButton == null){
				mPostVoteStartButton=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_start_button);
				mPostVoteEndButton=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_end_button);
				mPostVoteStartCenterButton=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_start_center_button);
				mPostVoteButtonLayout=(RelativeLayout) postDetailHeader.findViewById(R.id.group_post_detail_vote_list_button);
				mPostVoteButtonLayout.setOnLongClickListener(this);

				if(mNoticeDetail.author.userId.equals(AppData.getUserID(mContext))){
					mPostVoteStartButton.setVisibility(View.VISIBLE);
					mPostVoteEndButton.setVisibility(View.VISIBLE);
					mPostVoteStartCenterButton.setVisibility(View.GONE);
				}else{
					mPostVoteStartButton.setVisibility(View.GONE);
					mPostVoteEndButton.setVisibility(View.GONE);
					mPostVoteStartCenterButton.setVisibility(View.VISIBLE);
				}
			}

			TextView  postVoteTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_title);
			TextView  postVoteSubTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_subtitle);
			TextView  postVoteCount=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_list_count);
			TextView  postVoteNoName=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_vote_no_name);

			if(mNoticeDetail.poll.is_end_voted == 1){
				postVoteTitle.setText(getText(R.string.group_post_vote_end));
				mPostVoteButtonLayout.setVisibility(View.GONE);
			} else {
				postVoteTitle.setText(mNoticeDetail.poll.title);
				mPostVoteButtonLayout.setVisibility(View.VISIBLE);

				mPostVoteStartCenterButton.setOnClickListener(this);
				mPostVoteStartCenterButton.setOnLongClickListener(this);

				mPostVoteStartButton.setOnClickListener(this);
				mPostVoteStartButton.setOnLongClickListener(this);

				mPostVoteEndButton.setOnClickListener(this);
				mPostVoteEndButton.setOnLongClickListener(this);
			}

			if(mNoticeDetail.poll.is_anonymous != 1){
				// 익명투표 여부에 따라
				postVoteNoName.setVisibility(View.VISIBLE);
				String noVoteName="";
				for(int i=0; i<mNoticeDetail.poll.remain_member.voters.size(); ++i)
				{
					if(i == 0)
						noVoteName=mNoticeDetail.poll.remain_member.voters.get(i).real_name;
					else
						noVoteName=noVoteName+", "+mNoticeDetail.poll.remain_member.voters.get(i).real_name;
				}
				postVoteNoName.setText(noVoteName);
			}else{
				postVoteNoName.setVisibility(View.GONE);
			}

			Spanned html=Html.fromHtml(getString(R.string.group_post_vote_sub_title,
					mNoticeDetail.poll.count+mNoticeDetail.poll.remain_member.voter_count, mNoticeDetail.poll.count));
			postVoteSubTitle.setText(html);
			postVoteCount.setText(getText(R.string.group_post_vote_together)+" "+mNoticeDetail.poll.remain_member.voter_count);

			postVoteButtonLayout.setVisibility(View.VISIBLE);
		} else {
			postVoteButtonLayout.setVisibility(View.GONE);
		}

		mFileDownloadArrayList.clear();
		mImageArrayList.clear();

		if(mNoticeDetail.files != null) {
			for (int i = 0; i < mNoticeDetail.files.size(); ++i) {
				switch (mNoticeDetail.files.get(i).content_type) {
					case 10:
						// 첨부파일
						mFileDownloadArrayList.add(mNoticeDetail.files.get(i));
						break;

					case 20:
						// 이미지
						if (!Util.isNull(mNoticeDetail.files.get(i).thumbnail_url)) {
							mImageArrayList.add(mNoticeDetail.files.get(i));
						}
						break;

					case 30:
						// 동영상
						if (!Util.isNull(mNoticeDetail.files.get(i).thumbnail_url)) {
							mImageArrayList.add(mNoticeDetail.files.get(i));
						}
						break;
				}
			}
		}

		// The thumbnail strip is always rebuilt from scratch, so tags again match the fresh
		// mImageArrayList.
		mPostImageLayout.removeAllViews();
		if(!mImageArrayList.isEmpty()){
			for(int i=0; i<mImageArrayList.size(); ++i){
				View image_view=LayoutInflater.from(this).inflate(R.layout.group_post_detail_image_item, null);
				ImageView itemDetailImageView=(ImageView)image_view.findViewById(R.id.group_post_detail_image);
				itemDetailImageView.setTag(i);
				itemDetailImageView.setOnClickListener(this);
				itemDetailImageView.setOnLongClickListener(this);
				ImageView itemVideoImageView=(ImageView)image_view.findViewById(R.id.group_post_detail_image_movie_play);

				String imageUrl="";
				if(mImageArrayList.get(i).content_type == 30){
					itemVideoImageView.setVisibility(View.VISIBLE);
					imageUrl=ApiUrl.getApiUrl(mImageArrayList.get(i).thumbnail_url);
				}else{
					itemVideoImageView.setVisibility(View.GONE);
					imageUrl=ApiUrl.getApiUrl(mImageArrayList.get(i).thumbnail_url);
				}

				ImageLoader.getInstance().displayImage(imageUrl, itemDetailImageView,mOptions);
				mPostImageLayout.addView(image_view, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			mPostImageLayout.setVisibility(View.VISIBLE);
		}else{
			// 첨부한 이미지가 없으면 가림.
			mPostImageLayout.setVisibility(View.GONE);
		}

		LinearLayout postFileButtonLayout=(LinearLayout)postDetailHeader.findViewById(R.id.group_post_detail_file_button_lyt);
		postFileButtonLayout.setOnLongClickListener(this);
		if(!mFileDownloadArrayList.isEmpty()) {
			TextView  postFileTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_file_title);
			TextView  postFileSubTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_file_subtitle);

			postFileTitle.setText(getText(R.string.group_post_file_attach));
			postFileSubTitle.setText(getString(R.string.group_file_count, mFileDownloadArrayList.size()));

			// Created only when the first build had no files; otherwise the existing list and
			// adapter are reused.
			if(mPostDownloadListView == null){
				mPostDownloadListView=(ListView) postDetailHeader.findViewById(R.id.group_post_detail_file_list);
				mPostDownloadListView.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						mHandler.post( new Runnable(){

							@Override
							public void run() {
								setListViewHeightBasedOnChildren(mPostDownloadListView);
							}
						});
						if( visibleItemCount==totalItemCount && totalItemCount!=0 ){
							mPostDownloadListView.setOnScrollListener( null );
						}
					}
				});
				mPostDownloadListView.setOnLongClickListener(this);

				mPostDownloadAdapter=new GroupPostDownloaderAdapter(this, this);
				mPostDownloadListView.setAdapter(mPostDownloadAdapter);
				mPostDownloadListView.setOnItemClickListener(mDownloadListItemClickListener);

				// 첨부파일 롱 클릭 이벤트
				mPostDownloadListView.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						showGroupPostDetailDialog(NoticeDetailActivity.this);
						return true;
					}
				});
			}

			// The reused adapter still holds the previous files, so it must be cleared before
			// adding.
			mPostDownloadAdapter.clear();
			mPostDownloadAdapter.addAll(mFileDownloadArrayList);
			postFileButtonLayout.setVisibility(View.VISIBLE);
		}else{
			// 첨부파일이 없으면 가림.
			postFileButtonLayout.setVisibility(View.GONE);
		}

		LinearLayout postMapButtonLayout=(LinearLayout)postDetailHeader.findViewById(R.id.group_post_detail_map_button_lyt);
		if(mNoticeDetail.location != null )
		{
			TextView  postMapTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_map_title);
			TextView  postMapSubTitle=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_map_subtitle);
			postMapTitle.setText(getText(R.string.group_post_map_attach));
			postMapSubTitle.setText(mNoticeDetail.location.address);
			String url="http://maps.googleapis.com/maps/api/staticmap?center="+
					mNoticeDetail.location.latitude+","+mNoticeDetail.location.longitude+
					"&size=640x400&maptype=roadmap&sensor=false_or_true&scale=1&zoom=15&markers=icon:http://www.google.com/support/enterprise/static/geo/cdate/art/icons/job_marker_32.png|" +
					mNoticeDetail.location.latitude+","+mNoticeDetail.location.longitude;

			ImageView imgView = (ImageView) postDetailHeader.findViewById(R.id.group_post_detail_map_webimageview);
			ImageLoader.getInstance().displayImage(url, imgView,mOptions);

			// 위치첨부가 있으면 보이도록 함.
			postMapButtonLayout.setVisibility(View.VISIBLE);
		}else{
			// 위치첨부가 없으면 가림.
			postMapButtonLayout.setVisibility(View.GONE);
		}

		mPostCommmentCountText=(TextView)postDetailHeader.findViewById(R.id.group_post_detail_reply_count_text);

		// Runs after the new notice is in place, so the input row follows its current isComment
		// flag.
		CheckCommentLyt(false);

		setListViewHeightBasedOnChildren(mPostVoteListView);
		setListViewHeightBasedOnChildren(mPostDownloadListView);
		refreshCommentCount();
		setLikeProfile();
	}

	/**
	 * Opens a chooser for a single image from any source, local or remote; the result comes back
	 * as PHOTO_PICKED_WITH_DATA. If no app can handle it, the exception is caught and nothing
	 * happens.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose photo
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

			startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Asks a camera app to write the capture to a new file in the app cache, named by the capture
	 * time in yyyyMMdd_HHmmss form plus ".jpg". mPhotoUri is set before launch because the result
	 * path reads it; if no camera app exists, the exception is caught and nothing else happens.
	 */
	private void doPickPhotoFromCamera() {
		try {
			final String mPath= Util.getCachePath(this);
			// java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any other
			// date.
			String file_name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) ;
			file_name+=".jpg";
			File photoFile= new File(mPath,file_name);
			mPhotoUri = Uri.fromFile(photoFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), CAMERA_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Focuses the comment field first so the forced keyboard opens for it.
	 */
	private void showSoftInput() {
		mPostDetailCommentEditText.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mPostDetailCommentEditText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Uses the comment field's window token, so it works whichever view currently has focus.
	 */
	private void hideSoftInput() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(
				mPostDetailCommentEditText.getWindowToken(), 0);
	}

	/**
	 * Queues the file at the given index of mFileDownloadArrayList into the public download folder
	 * named by Util, titled and saved as original_file_name plus file_ext: "report" and ".pdf"
	 * give "report.pdf". The returned id is stored with dType so the completion handler knows
	 * whether to open the file.
	 */
	private void preDownload(int dType, int index) {
		AttachFiles mAttach = mFileDownloadArrayList.get(index);

		String downLoadUrl = ApiUrl.getApiUrl(mAttach.file_url);
		Uri urlToDownload = Uri.parse(downLoadUrl);

		mRequest = new Request(urlToDownload);
		mRequest.setTitle(mAttach.original_file_name+mAttach.file_ext);
		// Shows the system notification while running and keeps it after completion;
		// allowScanningByMediaScanner lets media apps find the saved file.
		mRequest.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		mRequest.setDestinationInExternalPublicDir(Util.getDownloadPathName(this), mAttach.original_file_name+mAttach.file_ext);
		mRequest.allowScanningByMediaScanner();

		if (mLatestId==null)
			mLatestId=new ArrayList<NoticeDetailActivity.DownloadType>();

		DownloadType downloadId = new DownloadType(mDownloadManager.enqueue(mRequest), dType);
		mLatestId.add(downloadId);
	}

	/**
	 * Pairs a DownloadManager id with the action for its completion; status starts as
	 * ONLY_DOWN_LOAD or OPEN_DOWN_LOAD and becomes USED_DOWN_LOAD once handled, so a repeated
	 * broadcast for the same id is not acted on twice.
	 */
	private class DownloadType
	{
		public static final int ONLY_DOWN_LOAD	= 0;
		public static final int OPEN_DOWN_LOAD	= 1;
		public static final int USED_DOWN_LOAD	= 2;

		/* package */ long downloadId	= -1;
		/* package */ int	 status		= -1;
		DownloadType( long id, int type ) {
			this.downloadId=id;
			status = type;
		}
	}

	/**
	 * Handles a completion broadcast by finding its id in mLatestId and taking the pending action.
	 * An id not queued here, one already handled, or a broadcast without an id, which reads as 0,
	 * leaves the option at -1 and shows the failure toast.
	 */
	private void downloadStatus(Context context, Intent intent) {
		long downLoadId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

		int dowdLoadOption = -1;
		if (mLatestId != null) {
			for(int i=0; i<mLatestId.size(); ++i){
				if(mLatestId.get(i).downloadId == downLoadId){
					if ( mLatestId.get(i).status==DownloadType.ONLY_DOWN_LOAD || mLatestId.get(i).status==DownloadType.OPEN_DOWN_LOAD) {
						dowdLoadOption = mLatestId.get(i).status;
						mLatestId.get(i).status=DownloadType.USED_DOWN_LOAD;
					}
				}
			}
		}

		if ( dowdLoadOption == -1) {
			Util.showToast(context, R.string.download_fail);
		} else {
			Query query = new Query();
			query.setFilterById( downLoadId);
			if (query != null) {
				// All five states are OR'd together, so the query matches the download whatever
				// state it is in.
				query.setFilterByStatus(DownloadManager.STATUS_PAUSED|
						DownloadManager.STATUS_PENDING|
						DownloadManager.STATUS_RUNNING|
						DownloadManager.STATUS_SUCCESSFUL|
						DownloadManager.STATUS_FAILED
				);
			}
			Cursor c = mDownloadManager.query(query);
			// If the download row no longer exists, nothing is shown.
			if (c.moveToFirst()) {
				int download_status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (download_status) {
					case DownloadManager.STATUS_FAILED:
						Util.showToast(context, R.string.download_fail);
						break;
					case DownloadManager.STATUS_PAUSED:
						Util.showToast(context, R.string.download_pause);
						break;
					case DownloadManager.STATUS_PENDING:
						Util.showToast(context, R.string.download_pending);
						break;
					case DownloadManager.STATUS_RUNNING:
						Util.showToast(context, R.string.download_ing);
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						Util.showToast(context, R.string.download_success);
						// For download-and-open, the MIME type comes from the local file's
						// extension through the platform map: a ".pdf" file gives application/pdf,
						// while an unknown extension gives null and the view intent carries no
						// type. Without an app to open it, a toast says so.
						if ( dowdLoadOption == DownloadType.OPEN_DOWN_LOAD) {
							String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

							File file = new File(Uri.parse(uriString).getPath());
							Uri uri = Uri.fromFile(file);

					        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
					        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

					        Intent intentDown = new Intent();
							intentDown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentDown.setAction(Intent.ACTION_VIEW);
							intentDown.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intentDown.setDataAndType(uri, mimeType);

							try {
								startActivity(intentDown);
							} catch (ActivityNotFoundException e) {
								Util.showToast(context, R.string.download_file_open_fail);
								e.printStackTrace();
							}
						}
						break;
				}
			}
		}
	}

	/**
	 * Only for notices that allow comments: shows "(n)" from getCommentCount, or nothing at zero.
	 * The more-comments button appears when at least 20 comments are loaded and the server count
	 * is higher, so 20 loaded of 35 shows it and 15 loaded of 35 does not. The comment adapter and
	 * more-comments view must exist, so it only works after initView.
	 */
	public void refreshCommentCount(){
		if( mNoticeDetail.isComment ){
			if(mPostCommmentCountText!=null){
				if( mNoticeDetail.getCommentCount()>0 ){
					mPostCommmentCountText.setText("("+mNoticeDetail.getCommentCount()+")");
				}else{
					mPostCommmentCountText.setText("");
				}
			}
			Log.e("####", "refreshCommentCount " + mNoticeDetail.getCommentCount() + " / " + mPostCommentAdapter.getCount());

			if( mPostCommentAdapter.getCount()> 19 && mNoticeDetail.getCommentCount()> mPostCommentAdapter.getCount() ){
				mPostMoreComment.setVisibility(View.VISIBLE);
			}else{
				mPostMoreComment.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		// The progress dialog is hidden for every reply before it is routed by API id.
		Util.HideProgress();
		switch (parser.getApiId()) {
			// A successful vote marks bVoted and reloads the detail, so the new counts are drawn
			// into the existing header.
			case R.string.api_voting_add:
				bVoted = true;
				loadNoticeDetail();
				break;
			case R.string.api_voting_modify:
				bVoted = true;
				loadNoticeDetail();
				break;
			case R.string.api_get_notice_detail:
				mNoticeDetail = ((ApiNotice)parser).getDetailNotice();
				// A reply with an existing header and a pending vote or refresh takes the redraw
				// path, and a refresh also restarts comments at page 1; any other reply builds the
				// header from scratch.
				if( (postDetailHeader != null) && (bVoted || mSwipeRefresh.isRefreshing()) ){

					if(bVoted){
						bVoted = false;
					}

					if( mSwipeRefresh.isRefreshing() ){
						loadCommentClear();
					}
					refreshPostDetailHeader();

				} else {

					initView();

					// Waits 50 ms so the new rows are laid out before jumping to the last comment;
					// the flag is reset so later loads stay in place.
					if( mMoveLast==1){
						mHandler.postDelayed(new Runnable() {
							public void run() {
								if( mPostCommentAdapter.getCount() != 0 ){
									mPostCommentListView.setSelection(mPostCommentAdapter.getCount());
								}
								if( mPostCommentAdapter!=null && mPostCommentAdapter.getCount() > 0 ){
									mPostDetailCommentEditText.requestFocus();
								}else{
									showSoftInput();
								}
								mMoveLast=0;
							}
						}, 50);
					}
				}
				// Stops the swipe spinner whichever path was taken.
				mSwipeRefresh.setRefreshing(false);
				break;
			case R.string.api_get_notice_comment_list:

				ArrayList<PostComment> comment =((ApiNoticeComment)parser).getCommentList();
				// Kept final so the delayed scroll below can use the size of the new page.
				final int commentCount =comment.size();
				// Page 1 replaces the stored comments. A later page goes in front of those already
				// loaded: 20 loaded plus a page of 20 gives 40 with the new page first, and the
				// list jumps to row commentCount + 1, here 21, the first earlier comment when the
				// header is counted.
				if( mCommentPage ==1){
					mNoticeDetail.comments.clear();
				}else{
					comment.addAll(mNoticeDetail.comments);
					mNoticeDetail.comments.clear();
				}
				mNoticeDetail.comments.addAll(comment);
				mPostCommentAdapter.clear();
				mPostCommentAdapter.addAll(mNoticeDetail.comments);
				// While the swipe spinner runs, the list is not scrolled; page 1 otherwise jumps
				// near the bottom.
				if( !mSwipeRefresh.isRefreshing() ){
					if( mCommentPage ==1 ){
						mPostCommentListView.setSelection(mPostCommentAdapter.getCount()-1);
					}else{
						mHandler.postDelayed(new Runnable() {
							public void run() {
								mPostCommentListView.setSelection(commentCount+1);
							}
						}, 10);
					}
				}

				Log.e("####", "comments add " + mNoticeDetail.comments.size());

				refreshCommentCount();
				mSwipeRefresh.setRefreshing(false);
				break;
			case R.string.api_add_notice_comment_detail:
				// The count is adjusted locally and shown at once, then the input is cleared and
				// the list reloaded from page 1.
				mNoticeDetail.comentCount++;
				refreshCommentCount();
				mPostDetailCommentEditText.setText("");
				hideSoftInput();
				loadCommentClear();
				break;
			case R.string.api_del_notice_comment_detail:
				// Deleting lowers the local count by one before the list is reloaded from page 1.
				mNoticeDetail.comentCount--;
				refreshCommentCount();
				loadCommentClear();
				break;
		}
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		switch (parser.getApiId()) {
			case R.string.api_get_notice_detail:
				// A failed vote reload or pull-to-refresh on an existing header keeps the input.
				if( (postDetailHeader != null) && (bVoted || mSwipeRefresh.isRefreshing()) ){

				} else {
					// 디테일 접근 불가 시, 하단 입력창 무조건 가림
					CheckCommentLyt(true);
				}
				break;
		}
		mSwipeRefresh.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		loadNoticeDetail();
	}
}
