/*
 * Shows one group post with its poll, images, files, map and likers, and lets the user comment,
 * vote, like, copy, modify, delete and download attachments. Every server call goes through run,
 * and onRequestSucceed dispatches on the API id: a detail result builds the header once and
 * rebinds it, then asks for the likers, while comment, like and vote results adjust counts or
 * reload. GroupPostDialog choices are all handled in onDismiss. mResultKey collects what changed
 * and finish turns it into the activity result. Download completions are matched through
 * mDownloads only while the activity is resumed.
 */
package com.lorsatix.newcllay.group;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.ShowViewState;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.activity.GalleryView;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.data.GroupPostDetail;
import com.lorsatix.newcllay.data.LikeDetail;
import com.lorsatix.newcllay.data.Poll;
import com.lorsatix.newcllay.data.PollItem;
import com.lorsatix.newcllay.data.PostComment;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.GroupPostCommentAdapter;
import com.lorsatix.newcllay.listadapter.GroupPostDownloaderAdapter;
import com.lorsatix.newcllay.listadapter.GroupPostVoteAdapter;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController;
import com.lorsatix.newcllay.net.ApiAddVoting;
import com.lorsatix.newcllay.net.ApiCommentAdd;
import com.lorsatix.newcllay.net.ApiCommentRemove;
import com.lorsatix.newcllay.net.ApiFileUpload;
import com.lorsatix.newcllay.net.ApiGetCommentList;
import com.lorsatix.newcllay.net.ApiGetLikeDetail;
import com.lorsatix.newcllay.net.ApiGetNewsDetail;
import com.lorsatix.newcllay.net.ApiGetPostDetail;
import com.lorsatix.newcllay.net.ApiGroupPostRemove;
import com.lorsatix.newcllay.net.ApiLikeDetailAdd;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.window.popup.HashTagUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail of a group post (board, notice or album post): header with body, poll, images, files,
 * map and like; comments below with add (text or text + photo), modify, delete and copy. Laid out
 * like NoticeDetailActivity on the same layouts. RESULT_OK carries "post_detail_result_key" when
 * something changed, otherwise RESULT_CANCELED.
 */
public class GroupPostDetailActivity extends TalkActivity implements IServerResponseCallback,
		View.OnLongClickListener, DialogInterface.OnDismissListener, SwipeRefreshLayout.OnRefreshListener,
		MQTTNController.OnPushListener {

	/**
	 * Values a caller reads from the result extra: close after delete, update after edits,
	 * comments or likes, and refresh after a comment removal only.
	 */
	public static final String POST_DETAIL_RESULT_KEY = "post_detail_result_key";
	public static final String POST_DETAIL_RESULT_CLOSE = "post_detail_result_close";
	public static final String POST_DETAIL_RESULT_NEED_UPDATE = "post_detail_result_need_update";
	public static final String POST_DETAIL_RESULT_NEED_REFRESH = "post_detail_result_need_refresh";

	/**
	 * Values of the "extra_key_from_type" extra; only FROM_NOTICE changes the service type, while
	 * FROM_ALBUM only changes the title.
	 */
	private static final int FROM_NOTICE = 101;
	private static final int FROM_BOARD = 102;
	private static final int FROM_ALBUM = 103;

	/**
	 * Request codes for onActivityResult: the two photo sources and the two edit screens.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 10;
	private static final int CAMERA_PICKED_WITH_DATA = 12;
	private static final int ACTIVITY_REQUEST_POST_MODIFY = 13;
	private static final int ACTIVITY_REQUEST_COMMENT_MODIFY = 14;

	private int mPostId;
	private int mGroupId;
	/**
	 * Non-zero means the first detail load scrolls to the last comment and opens the keyboard; it
	 * is then set to 0 so later reloads do not repeat it.
	 */
	private int mMoveLast;
	private int mFromType;
	/**
	 * A positive value switches loadPostDetail to the news detail API, with mPostId sent as the
	 * news id.
	 */
	private int mNewsSeq;
	/**
	 * Notice or board posting type, used to tell ShowViewState which post is on screen.
	 */
	private String mServiceType;
	/**
	 * Null gives RESULT_CANCELED. NEED_UPDATE and CLOSE overwrite any earlier value, while
	 * NEED_REFRESH is set only when nothing was recorded, so an update is never downgraded.
	 */
	private String mResultKey = null;

	private GroupPostDetail mDetail;
	/**
	 * Page 1 replaces the loaded comments; higher pages are prepended as older comments.
	 */
	private int mCommentPage = 1;
	/**
	 * Non-null means the next comment is sent as text plus photo; it holds either the gallery
	 * content Uri or the camera target file.
	 */
	private Uri mPhotoUri = null;
	/**
	 * Kept in a field because a photo comment sends the body only after the upload callback
	 * arrives, possibly after the edit text has changed.
	 */
	private String mCommentBody;

	private SwipeRefreshLayout mSwipeRefresh;
	private LinearLayout mCommentInputLyt;
	private EditText mCommentEdit;
	private View mAttachImageLayout;
	private ImageView mAttachImage;
	private TextView mCurrentCommentText;
	private ListView mCommentListView;
	private GroupPostCommentAdapter mCommentAdapter;

	private View mHeader;
	private ListView mVoteListView;
	private GroupPostVoteAdapter mVoteAdapter;
	private ListView mFileListView;
	private GroupPostDownloaderAdapter mFileAdapter;
	/**
	 * Both lists are rebuilt from post.files on every header bind; view tags and dialog indexes
	 * point into them.
	 */
	private ArrayList<AttachFiles> mImageFiles = new ArrayList<AttachFiles>();
	private ArrayList<AttachFiles> mDownloadFiles = new ArrayList<AttachFiles>();
	private TextView mMoreComment;

	private DownloadManager mDownloadManager;
	// DownloadManager id -> open the file when done.
	private HashMap<Long, Boolean> mDownloads = new HashMap<Long, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPostId = getIntent().getIntExtra("extra_key_post_id", 0);
		// Falls back to the current group stored in AppData when the caller passes no group id.
		mGroupId = getIntent().getIntExtra("extra_key_group_id", AppData.getCurrentGroupId(this));
		mMoveLast = getIntent().getIntExtra("extra_key_move_last", 0);
		mFromType = getIntent().getIntExtra("extra_key_from_type", FROM_BOARD);
		mNewsSeq = getIntent().getIntExtra("extra_key_news_seq", 0);
		// Album posts use the board service type too.
		mServiceType = mFromType == FROM_NOTICE ? ServerTask.POSTING_TYPE_NOTICE : ServerTask.POSTING_TYPE_BOARD;

		setTitleBarColorDefault();
		setContentView(R.layout.group_post_detail_activity);
		findViewById(R.id.layout_title_bar).setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		((TextView) findViewById(R.id.text_title_name)).setText(mFromType == FROM_NOTICE ? R.string.group_tab_notice
				: mFromType == FROM_ALBUM ? R.string.group_tab_photo : R.string.group_tab_board);
		TextView left = (TextView) findViewById(R.id.btn_title_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		findViewById(R.id.btn_title_right).setVisibility(View.GONE);

		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
				R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
		mSwipeRefresh.setOnRefreshListener(this);

		mCommentInputLyt = (LinearLayout) findViewById(R.id.group_post_detail_input_lyt);
		// Stays hidden until the first detail result arrives, so no comment can be sent before
		// mDetail exists.
		mCommentInputLyt.setVisibility(View.GONE);
		mCommentEdit = (EditText) findViewById(R.id.group_post_detail_edit_reply);
		Util.setEditTextFontSize(this, mCommentEdit);
		mAttachImageLayout = findViewById(R.id.group_post_detail_reply_attach_image_lyt);
		mAttachImage = (ImageView) findViewById(R.id.group_post_detail_reply_attach_image);
		findViewById(R.id.group_post_detail_reply_attach_image_cancel_button).setOnClickListener(this);
		findViewById(R.id.group_post_detail_attach).setOnClickListener(this);
		findViewById(R.id.group_post_detail_reply_send_button).setOnClickListener(this);
		mCurrentCommentText = (TextView) findViewById(R.id.group_post_detail_txt_current_comment);
		mCurrentCommentText.setOnClickListener(this);

		mCommentListView = (ListView) findViewById(R.id.group_post_detail_commentList);
		// This activity is passed as the adapter's click and long-click listener, so comment
		// thumbnails and images reach onClick and onLongClick with their row index as tag.
		mCommentAdapter = new GroupPostCommentAdapter(this, String.valueOf(mGroupId), 590849, this, this);
		mCommentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the header; the comment menu needs the adapter index.
				int index = position - mCommentListView.getHeaderViewsCount();
				if (index >= 0) {
					showCommentDialog(index);
				}
				return true;
			}
		});

		// Used to enqueue attachment downloads and to query their status in the completion
		// receiver.
		mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// The header, comments and likers are all built from the reply to this request.
		loadPostDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so only downloads finishing while the
		// screen is resumed produce a toast or open the file.
		registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Marks this post as on screen in ShowViewState; onPause clears the same flag with the
		// same keys.
		ShowViewState.getInstance().setPostDetailActive(mServiceType, String.valueOf(mGroupId), String.valueOf(mPostId), true);
		// Lets reply pushes for this post show the new-comment bar while the screen is resumed.
		MQTTNController.getInstance(this).addPushListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Util.hideKeyboard(mCommentEdit);
		unregisterReceiver(mDownloadCompleteReceiver);
		ShowViewState.getInstance().setPostDetailActive(mServiceType, String.valueOf(mGroupId), String.valueOf(mPostId), false);
		MQTTNController.getInstance(this).removePushListener(this);
	}

	@Override
	protected void onDestroy() {
		// The likers belong to this post; the notice screen reads the same slot.
		TalkData.getInstance().setLikeDetail(null);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// The result is set here rather than where it changes, so every exit path, including the
		// title back button and post deletion, reports the latest key.
		if (mResultKey != null) {
			Intent data = new Intent();
			data.putExtra(POST_DETAIL_RESULT_KEY, mResultKey);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	/**
	 * Every request reports back to this activity. The progress dialog is skipped while the swipe
	 * spinner is already showing; both are hidden in onRequestSucceed and onRequestFailed.
	 */
	private void run(ServerTask api, Map<String, String> request) {
		api.setRequest(request);
		api.setCallback(this);
		TalkData.runOnForegroundThread(api);
		if (!mSwipeRefresh.isRefreshing()) {
			Util.ShowProgress(this);
		}
	}

	/**
	 * Starts every request map with the current user's id.
	 */
	private Map<String, String> userRequest() {
		Map<String, String> request = new HashMap<String, String>();
		request.put("user_id", AppData.getUserID(this));
		return request;
	}

	private void loadPostDetail() {
		Map<String, String> request = userRequest();
		if (mNewsSeq > 0) {
			request.put("news_id", String.valueOf(mPostId));
			request.put("news_id_seq", String.valueOf(mNewsSeq));
			run(new ApiGetNewsDetail(this), request);
		} else {
			request.put("group_id", String.valueOf(mGroupId));
			request.put("post_id", String.valueOf(mPostId));
			run(new ApiGetPostDetail(this), request);
		}
	}

	private void loadCommentList() {
		Map<String, String> request = userRequest();
		request.put("group_id", String.valueOf(mGroupId));
		request.put("post_id", String.valueOf(mPostId));
		// The server page number is mCommentPage, so callers set it before calling.
		request.put("page_count", String.valueOf(mCommentPage));
		run(new ApiGetCommentList(this), request);
	}

	private void loadLikers() {
		Map<String, String> request = userRequest();
		request.put("post_id", String.valueOf(mPostId));
		run(new ApiGetLikeDetail(this), request);
	}

	/** One thumbnail per member who liked the post; a tap shows the member's profile. */
	private void bindLikers() {
		// Reads the likers that ApiGetLikeDetail stored in TalkData; onClick indexes the same list
		// by each thumbnail's tag.
		LikeDetail likeDetail = TalkData.getInstance().getLikeDetail();
		LinearLayout gallery = (LinearLayout) mHeader.findViewById(R.id.group_post_detail_like_gallery);
		gallery.removeAllViews();
		for (int i = 0; i < likeDetail.likeAuthor.size(); i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.group_post_detail_like_item, null);
			ImageView image = (ImageView) item.findViewById(R.id.group_post_detail_like_thumbnail);
			image.setTag(i);
			image.setOnClickListener(this);
			String url = likeDetail.likeAuthor.get(i).profileImageUrl;
			ImageLoader.getInstance().displayImage(Util.isNull(url) ? "" : ApiUrl.getApiUrl(url), image);
			gallery.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The like icon row is hidden when no one has liked the post.
		mHeader.findViewById(R.id.group_post_detail_like_image).setVisibility(likeDetail.likeAuthor.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void loadCommentClear() {
		// Resetting to page 1 makes the reply replace the list, dropping older pages loaded
		// earlier.
		mCommentPage = 1;
		loadCommentList();
	}

	private void sendComment() {
		mCommentBody = mCommentEdit.getText().toString();
		// A body of only whitespace is refused even when a photo is attached.
		if (TextUtils.isEmpty(Util.getTrimmedString(mCommentBody))) {
			Util.showToast(this, R.string.group_post_no_text);
			return;
		}
		Util.hideKeyboard(mCommentEdit);
		if (mPhotoUri != null) {
			// A photo comment uploads the photo first; the comment follows with its file key.
			ApiFileUpload upload = new ApiFileUpload(this);
			// The generated key travels with the upload object, and addComment sends the same key
			// to link the comment to the photo.
			upload.fileKey = Util.genFileKey();
			upload.contentType = String.valueOf(AttachFiles.CONTENT_TYPE_IMAGE);
			upload.filePath = Util.getPath(this, mPhotoUri);
			upload.isImageReSize = true;
			upload.imageType = ApiFileUpload.IMAGE_TYPE.COMMENT;
			// The upload takes its parameters from the object's fields, so the request map is
			// empty.
			run(upload, new HashMap<String, String>());
		} else {
			addComment(null);
		}
	}

	private void addComment(ApiFileUpload upload) {
		ApiCommentAdd api = new ApiCommentAdd(this);
		Map<String, String> request = userRequest();
		request.put("group_id", String.valueOf(mGroupId));
		request.put("post_id", String.valueOf(mPostId));
		request.put("body", mCommentBody);
		// With an upload the comment is typed text plus image and carries the local file name;
		// without one it is text only.
		if (upload != null) {
			request.put("comment_type", ServerTask.COMMENT_TYPE_TEXT_IMAGE);
			request.put("file_key", upload.fileKey);
			AttachFiles file = new AttachFiles();
			file.content_type = AttachFiles.CONTENT_TYPE_IMAGE;
			file.file_name = new File(upload.filePath).getName();
			api.addFile(file);
		} else {
			request.put("comment_type", ServerTask.COMMENT_TYPE_TEXT_ONLY);
		}
		run(api, request);
	}

	private void clearAttachedPhoto() {
		mPhotoUri = null;
		mAttachImageLayout.setVisibility(View.GONE);
		// The transparent resource drops the previous preview so it cannot show on the next
		// attach.
		mAttachImage.setImageResource(android.R.color.transparent);
	}

	/** Inflates the header once and wires the views whose listeners never change. */
	private void initHeader() {
		// After this mHeader is non-null, which is how onRequestSucceed knows not to inflate it
		// again.
		mHeader = LayoutInflater.from(this).inflate(R.layout.group_post_detail_header, null);
		mHeader.findViewById(R.id.group_post_detail_thumbnail).setOnClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_body_lyt).setOnLongClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_body).setOnLongClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_vote_button_lyt).setOnLongClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_file_button_lyt).setOnLongClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_map_button_lyt).setOnLongClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_vote_start_button).setOnClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_vote_start_center_button).setOnClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_vote_end_button).setOnClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_like_button).setOnClickListener(this);
		mHeader.findViewById(R.id.group_post_detail_comment_button).setOnClickListener(this);
		mMoreComment = (TextView) mHeader.findViewById(R.id.group_post_detail_more_comment);
		mMoreComment.setOnClickListener(this);

		mVoteListView = (ListView) mHeader.findViewById(R.id.group_post_detail_vote_list);
		mFileListView = (ListView) mHeader.findViewById(R.id.group_post_detail_file_list);
		mFileAdapter = new GroupPostDownloaderAdapter(this, this);
		mFileListView.setAdapter(mFileAdapter);
		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupPostDialog dlg = new GroupPostDialog(GroupPostDetailActivity.this, GroupPostDialog.TYPE_DOWNLOAD);
				dlg.setOnDismissListener(GroupPostDetailActivity.this);
				dlg.setArgsIndex(position);
				dlg.show();
			}
		});
		// Long-pressing any vote or file row opens the same post menu as long-pressing the body.
		AdapterView.OnItemLongClickListener postMenu = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showPostDialog();
				return true;
			}
		};
		mFileListView.setOnItemLongClickListener(postMenu);
		mVoteListView.setOnItemLongClickListener(postMenu);

		// Added before setAdapter, which older ListView versions require for header views.
		mCommentListView.addHeaderView(mHeader);
		// Always-scroll mode moves the list to the bottom whenever the adapter changes, so new
		// comments come into view.
		mCommentListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mCommentListView.setAdapter(mCommentAdapter);
	}

	/** Fills the header from mDetail; runs after every detail load. */
	private void bindHeader() {
		GroupPost post = mDetail.postDetail;
		ImageView thumbnail = (ImageView) mHeader.findViewById(R.id.group_post_detail_thumbnail);
		// An empty profile URL is passed as an empty string instead of building an API URL from
		// it.
		ImageLoader.getInstance().displayImage(Util.isNull(post.author.profileImageUrl) ? ""
				: ApiUrl.getApiUrl(post.author.profileImageUrl), thumbnail);
		((TextView) mHeader.findViewById(R.id.group_post_detail_title)).setText(post.author.realName);
		((TextView) mHeader.findViewById(R.id.group_post_detail_sub_title)).setText(Util.getPostDisplayDate(this, post.pubDate, true));
		((TextView) mHeader.findViewById(R.id.group_post_detail_read_count)).setText(" " + getString(R.string.group_read_count_text, post.readCount));

		TextView body = (TextView) mHeader.findViewById(R.id.group_post_detail_body);
		Util.setTextFontSize(this, body);
		HashTagUtil.setTagText(this, body, post.body, String.valueOf(mGroupId));
		// A post without body text hides the body block.
		mHeader.findViewById(R.id.group_post_detail_body_lyt).setVisibility(post.body.isEmpty() ? View.GONE : View.VISIBLE);

		bindPoll(post.poll);

		mImageFiles.clear();
		mDownloadFiles.clear();
		// Plain files go to the download list; images and movies go to the image strip only when
		// they have a thumbnail URL; anything else is not shown.
		if (post.files != null) {
			for (AttachFiles file : post.files) {
				if (file.content_type == AttachFiles.CONTENT_TYPE_FILE) {
					mDownloadFiles.add(file);
				} else if ((file.content_type == AttachFiles.CONTENT_TYPE_IMAGE || file.content_type == AttachFiles.CONTENT_TYPE_MOVIE)
						&& !Util.isNull(file.thumbnail_url)) {
					mImageFiles.add(file);
				}
			}
		}
		LinearLayout imageLayout = (LinearLayout) mHeader.findViewById(R.id.group_post_detail_image_layout);
		imageLayout.removeAllViews();
		for (int i = 0; i < mImageFiles.size(); i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.group_post_detail_image_item, null);
			ImageView image = (ImageView) item.findViewById(R.id.group_post_detail_image);
			// The tag is the index into mImageFiles that onClick uses to find the file.
			image.setTag(i);
			image.setOnClickListener(this);
			image.setOnLongClickListener(this);
			// The play overlay marks movie thumbnails.
			item.findViewById(R.id.group_post_detail_image_movie_play).setVisibility(
					mImageFiles.get(i).content_type == AttachFiles.CONTENT_TYPE_MOVIE ? View.VISIBLE : View.GONE);
			ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(mImageFiles.get(i).thumbnail_url), image);
			imageLayout.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		imageLayout.setVisibility(mImageFiles.isEmpty() ? View.GONE : View.VISIBLE);

		View fileLayout = mHeader.findViewById(R.id.group_post_detail_file_button_lyt);
		if (mDownloadFiles.isEmpty()) {
			fileLayout.setVisibility(View.GONE);
		} else {
			((TextView) mHeader.findViewById(R.id.group_post_detail_file_title)).setText(R.string.group_post_file_attach);
			((TextView) mHeader.findViewById(R.id.group_post_detail_file_subtitle)).setText(getString(R.string.group_file_count, mDownloadFiles.size()));
			mFileAdapter.clear();
			mFileAdapter.addAll(mDownloadFiles);
			// Runs after addAll so the measured height covers every file row.
			fitListHeight(mFileListView);
			fileLayout.setVisibility(View.VISIBLE);
		}

		View mapLayout = mHeader.findViewById(R.id.group_post_detail_map_button_lyt);
		if (post.location == null || Util.isNull(post.location.address)) {
			mapLayout.setVisibility(View.GONE);
		} else {
			((TextView) mHeader.findViewById(R.id.group_post_detail_map_title)).setText(R.string.group_post_map_attach);
			((TextView) mHeader.findViewById(R.id.group_post_detail_map_subtitle)).setText(post.location.address);
			// The same latitude,longitude pair is used as the static map's center and its marker.
			String center = post.location.latitude + "," + post.location.longitude;
			ImageLoader.getInstance().displayImage("http://maps.googleapis.com/maps/api/staticmap?center=" + center
					+ "&size=640x400&maptype=roadmap&zoom=15&markers=" + center,
					(ImageView) mHeader.findViewById(R.id.group_post_detail_map_webimageview));
			mapLayout.setVisibility(View.VISIBLE);
		}

		refreshCounts();
	}

	private void bindPoll(Poll poll) {
		View voteLayout = mHeader.findViewById(R.id.group_post_detail_vote_button_lyt);
		// A poll without subjects is hidden as if absent.
		if (poll == null || poll.subjects.isEmpty()) {
			voteLayout.setVisibility(View.GONE);
			return;
		}
		// A new adapter on every bind, so checks from a previous load do not carry over.
		mVoteAdapter = new GroupPostVoteAdapter(this, poll.is_anonymous, poll.is_multiple_voted);
		mVoteListView.setAdapter(mVoteAdapter);
		mVoteAdapter.addAll(poll.subjects);
		mVoteAdapter.setEndVote(poll.is_end_voted);
		String me = AppData.getUserID(this);
		// Pre-checks every option whose voters include the current user, so a revote starts from
		// the earlier choice.
		for (int i = 0; i < poll.subjects.size(); i++) {
			for (int j = 0; j < poll.subjects.get(i).voters.size(); j++) {
				if (me.equals(poll.subjects.get(i).voters.get(j).user_id)) {
					mVoteAdapter.setCheckItem(i);
				}
			}
		}
		fitListHeight(mVoteListView);

		// The author sees separate start and end buttons; other members see only the centered
		// start button.
		boolean isAuthor = me.equals(mDetail.postDetail.author.userId);
		mHeader.findViewById(R.id.group_post_detail_vote_start_button).setVisibility(isAuthor ? View.VISIBLE : View.GONE);
		mHeader.findViewById(R.id.group_post_detail_vote_end_button).setVisibility(isAuthor ? View.VISIBLE : View.GONE);
		mHeader.findViewById(R.id.group_post_detail_vote_start_center_button).setVisibility(isAuthor ? View.GONE : View.VISIBLE);
		mHeader.findViewById(R.id.group_post_detail_vote_list_button).setVisibility(poll.is_end_voted == 1 ? View.GONE : View.VISIBLE);
		((TextView) mHeader.findViewById(R.id.group_post_detail_vote_title)).setText(
				poll.is_end_voted == 1 ? getString(R.string.group_post_vote_end) : poll.title);

		TextView noName = (TextView) mHeader.findViewById(R.id.group_post_detail_vote_no_name);
		// Unless the poll is anonymous, the members in remain_member are listed by name, joined
		// with ", ".
		if (poll.is_anonymous != 1) {
			String names = "";
			for (int i = 0; i < poll.remain_member.voters.size(); i++) {
				names += (i == 0 ? "" : ", ") + poll.remain_member.voters.get(i).real_name;
			}
			noName.setText(names);
			noName.setVisibility(View.VISIBLE);
		} else {
			noName.setVisibility(View.GONE);
		}
		((TextView) mHeader.findViewById(R.id.group_post_detail_vote_subtitle)).setText(Html.fromHtml(getString(
				R.string.group_post_vote_sub_title, poll.count + poll.remain_member.voter_count, poll.count)));
		((TextView) mHeader.findViewById(R.id.group_post_detail_vote_list_count)).setText(
				getText(R.string.group_post_vote_together) + " " + poll.remain_member.voter_count);
		voteLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts of 0 show as empty text instead of "(0)".
	 */
	private void refreshCounts() {
		GroupPost post = mDetail.postDetail;
		((TextView) mHeader.findViewById(R.id.group_post_detail_like_count_text)).setText(post.likeCount > 0 ? "(" + post.likeCount + ")" : "");
		((TextView) mHeader.findViewById(R.id.group_post_detail_reply_count_text)).setText(post.comentCount > 0 ? "(" + post.comentCount + ")" : "");
		// A full page is 20 comments; only then can older ones exist.
		mMoreComment.setVisibility(mCommentAdapter.getCount() > 19 && post.comentCount > mCommentAdapter.getCount() ? View.VISIBLE : View.GONE);
	}

	/** Sizes a ListView nested in the header to all its rows, so it does not scroll by itself. */
	private static void fitListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	private void showComments() {
		// The adapter always mirrors mDetail.postComments, so callers change that list first.
		mCommentAdapter.clear();
		mCommentAdapter.addAll(mDetail.postComments);
		refreshCounts();
	}

	private void showPostDialog() {
		GroupPostDialog dlg = new GroupPostDialog(this, GroupPostDialog.TYPE_POST_DETAIL);
		dlg.setOnDismissListener(this);
		// The flags are true when the permission is missing, i.e. when modify or delete is not
		// allowed.
		dlg.setModifyDeleteLayout(mDetail.postPermission.is_updatable != 1, mDetail.postPermission.is_deletable != 1);
		dlg.show();
	}

	private void showCommentDialog(int index) {
		GroupPostDialog dlg = new GroupPostDialog(this, GroupPostDialog.TYPE_COMMENT);
		dlg.setOnDismissListener(this);
		dlg.setArgsIndex(index);
		// Modify and delete are offered only for the current user's own comments.
		boolean notMine = !AppData.getUserID(this).equals(mCommentAdapter.getItem(index).author.userId);
		dlg.setModifyDeleteLayout(notMine, notMine);
		dlg.show();
	}

	private void showSoftInput() {
		mCommentEdit.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mCommentEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	private void vote() {
		Poll poll = mDetail.postDetail.poll;
		ArrayList<PollItem> items = new ArrayList<PollItem>();
		// poll_item_no is the 1-based row position, so the second checked row is sent as 2.
		for (int i = 0; i < mVoteAdapter.getCount(); i++) {
			if (mVoteAdapter.isCheckItem(i)) {
				PollItem item = new PollItem();
				item.poll_item_no = i + 1;
				items.add(item);
			}
		}
		if (items.isEmpty()) {
			// The message differs for a first vote and for a change of an earlier vote.
			Util.showToast(this, poll.is_voted == 0 ? R.string.vote_add_warning : R.string.vote_modify_warning);
			return;
		}
		ApiAddVoting api = new ApiAddVoting(this);
		api.addPollItem(items);
		Map<String, String> request = userRequest();
		request.put("post_id", String.valueOf(mPostId));
		request.put("poll_id", String.valueOf(poll.poll_id));
		// On success the detail is reloaded so the poll shows the new totals.
		run(api, request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.group_comment_thumbnail:
		case R.id.group_post_detail_thumbnail:
		case R.id.group_post_detail_like_thumbnail:
			// Defaults to the post author; comment thumbnails carry a comment index as tag and
			// like thumbnails an index into the likers list.
			GroupMember author = mDetail.postDetail.author;
			if (v.getId() == R.id.group_comment_thumbnail) {
				author = mCommentAdapter.getItem(Integer.parseInt(v.getTag().toString())).author;
			} else if (v.getId() == R.id.group_post_detail_like_thumbnail) {
				author = TalkData.getInstance().getLikeDetail().likeAuthor.get(Integer.parseInt(v.getTag().toString()));
			}
			// Sets the group id on the shared member object before ProfileDialog reads it from
			// TalkData.
			author.groupId = mGroupId;
			TalkData.getInstance().setCurrentGroupMember(author);
			new ProfileDialog(this).show();
			break;
		case R.id.group_comment_image:
			GalleryView.startGalleryViewActivity(this, mCommentAdapter.getItem(Integer.parseInt(v.getTag().toString())).image_url, true);
			break;
		case R.id.group_post_detail_attach:
			GroupPostDialog attachDlg = new GroupPostDialog(this, GroupPostDialog.TYPE_PHOTO_SOURCE);
			attachDlg.setOnDismissListener(this);
			attachDlg.show();
			break;
		case R.id.group_post_detail_reply_attach_image_cancel_button:
			clearAttachedPhoto();
			break;
		case R.id.group_post_detail_reply_send_button:
			sendComment();
			break;
		case R.id.group_post_detail_txt_current_comment:
			// Hides the new-comment bar and reloads page 1, which includes the pushed reply.
			mCurrentCommentText.setVisibility(View.GONE);
			loadCommentClear();
			break;
		case R.id.group_post_detail_vote_start_button:
		case R.id.group_post_detail_vote_start_center_button:
			vote();
			break;
		case R.id.group_post_detail_vote_end_button:
			// No request ends a poll; the button only hides the vote controls (as on the notice screen).
			mHeader.findViewById(R.id.group_post_detail_vote_list_button).setVisibility(View.GONE);
			break;
		case R.id.group_post_detail_like_button:
			Map<String, String> request = userRequest();
			request.put("post_id", String.valueOf(mPostId));
			run(new ApiLikeDetailAdd(this), request);
			break;
		case R.id.group_post_detail_comment_button:
			// The header takes position 0, so the adapter count as position points at the last
			// comment.
			mCommentListView.setSelection(mCommentAdapter.getCount());
			showSoftInput();
			break;
		case R.id.group_post_detail_more_comment:
			mMoreComment.setVisibility(View.GONE);
			// The next page holds older comments and is prepended when it arrives.
			mCommentPage++;
			loadCommentList();
			break;
		case R.id.group_post_detail_image:
			AttachFiles file = mImageFiles.get(Integer.parseInt(v.getTag().toString()));
			if (file.content_type == AttachFiles.CONTENT_TYPE_IMAGE) {
				GalleryView.startGalleryViewActivity(this, file.file_url, file.file_name);
			} else if (!Util.isNull(file.file_url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The MIME type is "video/" plus the extension without its dot, so ".mp4" gives
				// "video/mp4".
				intent.setDataAndType(Uri.parse(ApiUrl.getApiUrl(file.file_url)), "video/" + file.file_ext.replace(".", ""));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Util.showToast(this, R.string.download_file_open_fail);
				}
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.group_comment_thumbnail:
		case R.id.group_comment_profil_lyt:
			showCommentDialog(Integer.parseInt(v.getTag().toString()));
			return true;
		case R.id.group_post_detail_body_lyt:
		case R.id.group_post_detail_body:
		case R.id.group_post_detail_vote_button_lyt:
		case R.id.group_post_detail_file_button_lyt:
		case R.id.group_post_detail_map_button_lyt:
		case R.id.group_post_detail_image:
			showPostDialog();
			return true;
		}
		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// All GroupPostDialogs report here; a dialog closed without a choice matches none of the
		// selections and does nothing.
		GroupPostDialog dlg = (GroupPostDialog) dialog;
		int index = dlg.getArgsIndex();
		switch (dlg.getDialogType()) {
		case GroupPostDialog.TYPE_PHOTO_SOURCE:
			if (dlg.getSelect() == GroupPostDialog.SELECT_ALBUM) {
				pickPhotoFromGallery();
			} else if (dlg.getSelect() == GroupPostDialog.SELECT_CAMERA) {
				pickPhotoFromCamera();
			}
			break;
		case GroupPostDialog.TYPE_DOWNLOAD:
			if (dlg.getSelect() == GroupPostDialog.SELECT_OPEN || dlg.getSelect() == GroupPostDialog.SELECT_DOWNLOAD) {
				// The dialog index is the file row position, which matches mDownloadFiles because
				// the adapter was filled from it in order.
				download(mDownloadFiles.get(index), dlg.getSelect() == GroupPostDialog.SELECT_OPEN);
			}
			break;
		case GroupPostDialog.TYPE_POST_DETAIL:
			if (dlg.getSelect() == GroupPostDialog.SELECT_COPY) {
				Util.setTextClipBoard(this, mDetail.postDetail.body);
				Util.showToast(this, R.string.group_post_copy_clipboard);
			} else if (dlg.getSelect() == GroupPostDialog.SELECT_MODIFY) {
				Intent intent = new Intent(this, GroupPostWriteActivity.class);
				intent.putExtra("extra_key_post_write_id", mFromType == FROM_NOTICE ? 1005 : 1003);
				intent.putExtra("extra_key_post_id", mPostId);
				// The outcome comes back in onActivityResult under ACTIVITY_REQUEST_POST_MODIFY.
				startActivityForResult(intent, ACTIVITY_REQUEST_POST_MODIFY);
			} else if (dlg.getSelect() == GroupPostDialog.SELECT_DELETE) {
				Map<String, String> request = userRequest();
				request.put("post_id", String.valueOf(mPostId));
				run(new ApiGroupPostRemove(this), request);
			}
			break;
		case GroupPostDialog.TYPE_COMMENT:
			// The index is the adapter position saved when the dialog was opened.
			PostComment comment = mCommentAdapter.getItem(index);
			if (dlg.getSelect() == GroupPostDialog.SELECT_COPY) {
				Util.setTextClipBoard(this, comment.body);
				Util.showToast(this, R.string.group_post_copy_clipboard);
			} else if (dlg.getSelect() == GroupPostDialog.SELECT_MODIFY) {
				Intent intent = new Intent(this, GroupPostReplyActivity.class);
				intent.putExtra("extra_key_post_reply_id", GroupPostReplyActivity.REPLY_POST_COMMENT);
				intent.putExtra("extra_key_post_id", mPostId);
				// Only the index is passed; on a modify result onActivityResult only redraws the
				// comment list.
				intent.putExtra("extra_key_comment_index", index);
				startActivityForResult(intent, ACTIVITY_REQUEST_COMMENT_MODIFY);
			} else if (dlg.getSelect() == GroupPostDialog.SELECT_DELETE) {
				Map<String, String> request = userRequest();
				request.put("post_id", String.valueOf(mPostId));
				request.put("comment_id", String.valueOf(comment.comment_id));
				// The response decrements the comment count and reloads page 1.
				run(new ApiCommentRemove(this), request);
			}
			break;
		}
	}

	private void pickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	private void pickPhotoFromCamera() {
		// A timestamp name in the cache directory keeps each capture in its own file.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		// The capture result carries no data, so the target Uri is kept here.
		mPhotoUri = Uri.fromFile(new File(Util.getCachePath(this), name));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		try {
			startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), CAMERA_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			// Without a camera app there is no capture, so the Uri is cleared to keep the next
			// comment text-only.
			mPhotoUri = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture clears the target Uri; a cancelled gallery pick keeps any earlier
		// attachment.
		if (resultCode != RESULT_OK) {
			if (requestCode == CAMERA_PICKED_WITH_DATA) {
				mPhotoUri = null;
			}
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// The gallery returns a content Uri that becomes the attachment; the camera's Uri was
			// set before capture.
			mPhotoUri = data.getData();
			// fall through: show the preview
		case CAMERA_PICKED_WITH_DATA:
			mAttachImageLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mPhotoUri.toString(), mAttachImage);
			break;
		case ACTIVITY_REQUEST_POST_MODIFY:
			// Only a reported modification reloads the post and asks the caller to update.
			if ("post_write_result_modify".equals(data.getStringExtra("post_write_result_key"))) {
				mResultKey = POST_DETAIL_RESULT_NEED_UPDATE;
				loadPostDetail();
			}
			break;
		case ACTIVITY_REQUEST_COMMENT_MODIFY:
			if ("post_reply_result_modify".equals(data.getStringExtra("post_reply_result_key"))) {
				mCommentAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	private void download(AttachFiles file, boolean open) {
		// The saved name and notification title are the original file name plus its extension.
		String name = file.original_file_name + file.file_ext;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ApiUrl.getApiUrl(file.file_url)));
		request.setTitle(name);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Util.getDownloadPathName(this), name);
		// The enqueue id is the key the completion receiver looks up to decide whether to open the
		// file.
		mDownloads.put(mDownloadManager.enqueue(request), open);
	}

	private BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Completion broadcasts arrive for other downloads too; ids not in mDownloads are
			// ignored, and removing the entry means each id is handled once.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			Boolean open = mDownloads.remove(id);
			if (open == null) {
				return;
			}
			Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
			// A missing row or any status other than successful counts as a failure.
			if (c == null || !c.moveToFirst()
					|| c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
				Util.showToast(context, R.string.download_fail);
				return;
			}
			Util.showToast(context, R.string.download_success);
			if (open) {
				Uri uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
				// The MIME type comes from the lowercased extension of the local file Uri, so the
				// viewer matches the file type.
				String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
				Intent view = new Intent(Intent.ACTION_VIEW);
				view.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
				try {
					startActivity(view);
				} catch (ActivityNotFoundException e) {
					Util.showToast(context, R.string.download_file_open_fail);
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		// A pull reloads the detail, which also resets comments to page 1 and reloads the likers.
		loadPostDetail();
	}

	@Override
	public void OnPushMessagePostArrived(String serviceType, String groupId, String postId) {
	}

	@Override
	public void OnPushMessageReplyArrived(String serviceType, String groupId, String postId, String replyId) {
		// Only replies to this post show the new-comment bar; the comments themselves load when
		// the bar is tapped.
		if (String.valueOf(mPostId).equals(postId)) {
			mCurrentCommentText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		// Both indicators are cleared first, whatever request finished.
		Util.HideProgress();
		mSwipeRefresh.setRefreshing(false);
		switch (parser.getApiId()) {
		case R.string.api_get_post_detail:
		case R.string.api_get_news_detail:
			// The parser leaves the detail in TalkData; keeping it in mDetail lets comment pages
			// and counts change it in place.
			mDetail = TalkData.getInstance().getGroupPostDetail();
			if (mHeader == null) {
				initHeader();
			}
			bindHeader();
			// The detail carries the first comment page, so later "more" requests start from page
			// 2.
			mCommentPage = 1;
			showComments();
			mCommentInputLyt.setVisibility(View.VISIBLE);
			// Likers are a separate request, sent after each detail load.
			loadLikers();
			if (mMoveLast != 0) {
				mMoveLast = 0;
				// Set once the list has laid out the header and comments added above.
				mCommentListView.post(new Runnable() {
					@Override
					public void run() {
						mCommentListView.setSelection(mCommentAdapter.getCount());
					}
				});
				showSoftInput();
			}
			break;
		case R.string.api_get_comments_list:
			ArrayList<PostComment> page = ((ApiGetCommentList) parser).getCommentList();
			// Later pages hold older comments and go before the loaded ones.
			if (mCommentPage > 1) {
				page.addAll(mDetail.postComments);
			}
			mDetail.postComments.clear();
			mDetail.postComments.addAll(page);
			showComments();
			break;
		case R.string.api_file_upload:
			// The photo is uploaded, so the comment is now sent with its file key.
			addComment((ApiFileUpload) parser);
			break;
		case R.string.api_comment_add:
			mResultKey = POST_DETAIL_RESULT_NEED_UPDATE;
			// The count is increased locally so the header shows it before the reloaded page
			// arrives.
			mDetail.postDetail.comentCount++;
			mCommentEdit.setText("");
			clearAttachedPhoto();
			loadCommentClear();
			break;
		case R.string.api_comment_remove:
			// A removal does not overwrite an earlier update or close key.
			if (mResultKey == null) {
				mResultKey = POST_DETAIL_RESULT_NEED_REFRESH;
			}
			mDetail.postDetail.comentCount--;
			loadCommentClear();
			break;
		case R.string.api_like_detail_add:
			mResultKey = POST_DETAIL_RESULT_NEED_UPDATE;
			// Redraws the counts from the post and asks the server for the current likers.
			refreshCounts();
			loadLikers();
			break;
		case R.string.api_like_detail_get:
			bindLikers();
			break;
		case R.string.api_voting_add:
			// Reloads the whole post so the poll shows the server's totals.
			loadPostDetail();
			break;
		case R.string.api_group_post_remove:
			// CLOSE is reported through finish so the caller can drop the deleted post.
			mResultKey = POST_DETAIL_RESULT_CLOSE;
			finish();
			break;
		}
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		// A failed request only stops the indicators; no message is shown and state is unchanged.
		Util.HideProgress();
		mSwipeRefresh.setRefreshing(false);
	}
}
