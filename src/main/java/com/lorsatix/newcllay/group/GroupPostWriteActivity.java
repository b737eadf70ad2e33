/*
 * Lets a group member write a new board or notice post, or edit an existing one, with text,
 * photos, one video, up to five files, a poll and a location. The caller picks the mode with
 * EXTRA_KEY_POST_WRITE_ID. In edit mode the post is fetched from the server, and loadPostDetail
 * fills the editor from the reply. Attachments come back from picker activities through
 * onActivityResult and are kept in the image and file lists, mVideoFile, mPoll and mLocation;
 * onDismiss removes them again. The done button uploads new files under one generated file key,
 * then sends the post and hands an ADD, MODIFY or CLOSE string back to the caller. Typing '@'
 * opens a member search popup, and the chosen member is inserted as a reference tag.
 */
package com.lorsatix.newcllay.group;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.data.Location;
import com.lorsatix.newcllay.data.Poll;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.GroupPostWritePhotoAdapter;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiFileUpload;
import com.lorsatix.newcllay.net.ApiGetPostDetail;
import com.lorsatix.newcllay.net.ApiGroupPostAdd;
import com.lorsatix.newcllay.net.ApiGroupPostModify;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.net.HttpRequestAPIs;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.net.http.OnHttpProgressListener;
import com.lorsatix.newcllay.net.http.OnHttpRequestListener;
import com.lorsatix.newcllay.net.response.Response;
import com.lorsatix.newcllay.util.ExHeightGridView;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.ProgressPieView;
import com.lorsatix.newcllay.view.window.popup.HashTagUtil;
import com.lorsatix.newcllay.view.window.popup.SearchMember;
import com.lorsatix.newcllay.view.window.popup.SearchMemberWindowPopup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

/**
 * The activity is the callback for the ApiXxx server tasks, the dismiss listener of each
 * GroupPostDialog it opens, the long-click listener of the body field, and the click listener of
 * the toolbar buttons and the file-row delete icons.
 */
public class GroupPostWriteActivity extends TalkActivity implements
		IServerResponseCallback, DialogInterface.OnDismissListener, View.OnLongClickListener {
	private static final String TAG = GroupPostWriteActivity.class
			.getSimpleName();

	/**
	 * This is the extra key under which setPostWriteResult and closeActivityResult store one of
	 * the three result strings below. The caller reads it to tell an added, modified or abandoned
	 * post apart.
	 */
	public static final String POST_WRITE_RESULT_KEY = "post_write_result_key";
	public static final String POST_WRITE_RESULT_ADD = "post_write_result_add";
	public static final String POST_WRITE_RESULT_MODIFY = "post_write_result_modify";
	public static final String POST_WRITE_RESULT_CLOSE = "post_write_result_close";
	/**
	 * onCreate reads these intent extras: the write mode, which is one of the POST_WRITE_* codes
	 * below or 0 when absent, and the id of the post to edit.
	 */
	public static final String EXTRA_KEY_POST_WRITE_ID = "extra_key_post_write_id";
	public static final String EXTRA_KEY_POST_ID = "extra_key_post_id";

	/**
	 * Write modes: 1001 and 1004 create a post, and 1002, 1003 and 1005 edit one (see
	 * isFromModify). On the new-post paths, 1001 maps to posting_type 10 and 1004 to 20.
	 */
	public static final int POST_WRITE_ADD_FROM_BOARD = 1001;
	public static final int POST_WRITE_MODIFY_FROM_BOARD = 1002;
	public static final int POST_WRITE_MODIFY_FROM_BOARD_DETAIL = 1003;
	public static final int POST_WRITE_ADD_FROM_NOTICE = 1004;
	public static final int POST_WRITE_MODIFY_FROM_NOTICE = 1005;

	/**
	 * Request codes passed to startActivityForResult and matched against requestCode in
	 * onActivityResult.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 10;
	public static final int PHOTO_MULTI_PICKED_WITH_DATA = 11;
	public static final int CAMERA_PICKED_WITH_DATA = 12;
	public static final int VIDEO_PICKED_WITH_DATA = 13;
	public static final int FILE_PICKED_WITH_DATA = 14;
	public static final int FILE_MULTI_PICKED_WITH_DATA = 15;
	public static final int ACTIVITY_ADD_MAP_WITH_DATA = 16;
	public static final int ACTIVITY_ADD_VOTE_WITH_DATA = 17;

	/**
	 * The body limit is counted in bytes of the KSC5601 encoding, not in characters. The
	 * TextWatcher enforces it after each edit.
	 */
	private static final int EDIT_TEXT_MAX_BYTE = 30000;
	/**
	 * The file and image caps are checked before a picker opens and again when its result arrives,
	 * because one pick can return several items.
	 */
	private static final int MAX_ATTACH_FILE_COUNT = 5;
	private static final int MAX_ATTACH_IMAGE_COUNT = 10;
	private static final int MAX_ATTACH_COUNT = 31;

	/**
	 * Limits of 20 MiB for a picked file and 50 MiB for a video. A larger pick is refused with a
	 * toast and is not attached.
	 */
	private static final long MAX_FILE_SIZE = 20 * 1024 * 1024;
	private static final long MAX_VIDEO_SIZE = 50 * 1024 * 1024;

	private EditText mPostWriteText = null;
	private GroupPostWritePhotoAdapter mWritePhotoAdapter = null;
	private LinearLayout mWriteFileList = null;
	private RelativeLayout mWritePhotoLayout = null;
	private RelativeLayout mWriteFileLayout = null;
	private TextView mPhotoCountView = null;
	private TextView mFileCountView = null;
	/**
	 * A new key is generated for each submission with attachments. The same key goes to every
	 * upload and to the post request that follows.
	 */
	private String mFileKey = null;
	/**
	 * Holds the attachment dialog created last. onClick hides a dialog that is still showing
	 * before it creates a new one.
	 */
	private GroupPostDialog dialog;

	/**
	 * Image attachments in display order. Index i matches adapter position i and the index stored
	 * in a photo tile's tag.
	 */
	private ArrayList<AttachFiles> mImageArrayList = new ArrayList<AttachFiles>();
	/**
	 * Plain file attachments. Index i matches child i of mWriteFileList and the tag on that row's
	 * delete icon.
	 */
	private ArrayList<AttachFiles> mFileDownloadArrayList = new ArrayList<AttachFiles>();
	/**
	 * Server attachments the user removed while editing, each with deleted = 1. They are passed to
	 * the modify request.
	 */
	private ArrayList<AttachFiles> mModifyArrayList = new ArrayList<AttachFiles>();
	/**
	 * The single video attachment. The submit paths send it only while mVideoUri is also non-null.
	 */
	private AttachFiles mVideoFile = null;

	/**
	 * Output URI handed to the camera in doPickPhotoFromCamera. It is read back when
	 * CAMERA_PICKED_WITH_DATA returns.
	 */
	private Uri mPhotoUri = null;

	/**
	 * Non-null while a video is attached. The movie button then opens the remove dialog instead of
	 * the picker.
	 */
	private Uri mVideoUri = null;

	/**
	 * Write mode from the intent. It is 0 when the extra is missing; isFromModify treats 0 as add
	 * mode and the done button does nothing.
	 */
	private int mPostWriteType = 0;
	/**
	 * Index of the photo or file that the open remove dialog refers to, copied from the tapped
	 * view's tag. onDismiss sets it back to -1 after every dismissal.
	 */
	private int mDialogIndex = -1;

	/**
	 * These flags are true while a poll or a location is attached. They decide whether the toolbar
	 * button opens the editor activity or the remove dialog, and whether mPoll and mLocation are
	 * sent.
	 */
	private boolean isExistVote = false;
	private boolean isExistMap = false;

	/**
	 * Id of the post being edited, from EXTRA_KEY_POST_ID. It is 0 when the extra is absent and is
	 * sent as post_id in the detail and modify requests.
	 */
	private int mPostId = 0;

	/**
	 * The post fetched for editing, set in loadPostDetail. The modify paths read its fileId, poll
	 * and location, so they depend on that reply having arrived.
	 */
	private GroupPost mWritePost = null;

	/**
	 * The poll and location being composed. In edit mode they start as the same objects as
	 * mWritePost.poll and mWritePost.location, so changes to one show in the other.
	 */
	private Location mLocation = null;
	private Poll mPoll = null;

	private ImageView mCameraButton = null;
	private ImageView mMovieButton = null;
	private ImageView mVoteButton = null;
	private ImageView mMapButton = null;
	private ImageView mUploadButton = null;

	/**
	 * These flags tell onRequestSucceed which one-at-a-time upload chain an api_file_upload
	 * success belongs to. mUploadCount is the index of the next file in the add chain.
	 */
	private boolean bAddAttachFile = false;
	private boolean bModifyAttachFile = false;
	private int mUploadCount = 0;

	private View mTitleBarLayout;
	private TextView mTitleBarTitleName;
	private TextView mTitleBarLeftText;
	private TextView mTitleBarRightText;

	private ClipboardManager myClipBoard; // 텍스트 복사를 위한 클립보드 매니저 활용
	/**
	 * Offsets of the '@' that started a member search and of the end of the name typed after it.
	 * The popup's pick replaces the text between them.
	 */
	private int searchStringStartPosition = 0;
	private int searchStringLastPosition = 0;
	/**
	 * Set when '@' is typed and cleared when a member is picked. While it is true, every text
	 * change refreshes the popup.
	 */
	private boolean isSearch = false;
	/**
	 * Updated by the layout listener that checkKeyboardHeight installs, and passed to
	 * tagPopup.show.
	 */
	private boolean isKeyBoardVisible;
	private Context mContext;
	/**
	 * Id of the current group, used for the member search and for tag rendering. It stays null
	 * when no group is set.
	 */
	private String mGroupId;
	/**
	 * Created in onCreate only when the current group has an id; otherwise it stays null.
	 */
	private SearchMemberWindowPopup tagPopup;

	/**
	 * The left button abandons the post: it hides the keyboard and finishes with
	 * POST_WRITE_RESULT_CLOSE. The right button hides the keyboard and submits through the add or
	 * the modify path, chosen by mPostWriteType.
	 */
	private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_title_left:
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mPostWriteText.getWindowToken(), 0);
				setPostWriteResult(POST_WRITE_RESULT_CLOSE);
				finish();
				break;
			case R.id.btn_title_right:
				InputMethodManager mgrr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgrr.hideSoftInputFromWindow(mPostWriteText.getWindowToken(), 0);
				switch (mPostWriteType) {
				case POST_WRITE_ADD_FROM_BOARD:
				case POST_WRITE_ADD_FROM_NOTICE:
					submitGroupPostWrite();
					break;
				case POST_WRITE_MODIFY_FROM_BOARD:
				case POST_WRITE_MODIFY_FROM_BOARD_DETAIL:
				case POST_WRITE_MODIFY_FROM_NOTICE:
					submitGroupPostModify();
					break;
				default:
					break;
				}
				break;
			}
		}
	};

	/**
	 * Watches the body for two things. An '@' starts a member search. A byte length above
	 * EDIT_TEXT_MAX_BYTE is cut back to the length the text had before the edit.
	 */
	private TextWatcher textWatch = new TextWatcher() {
		// Character count saved in beforeTextChanged. afterTextChanged truncates back to it when
		// the new text is too long.
		int length = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// When text grew, the last inserted character at start + count - 1 is checked. For
			// example, typing '@' at offset 5 gives start 5, before 0 and count 1, so index 5 is
			// checked. A deletion after offset 0 with count 0 uses the same formula, which reads
			// the character just before the removed range. At offset 0 the code falls back to
			// index count - 1, and a pure deletion there checks nothing.
			if (count > before) {
				searchMember(s.charAt(start + count - 1), start + count - 1);
			} else if (start > 0) {
				searchMember(s.charAt(start + count - 1), start + count - 1);
			} else if (count > 0) {
				searchMember(s.charAt(count - 1), count - 1);
			}
			// Once a search is active, each later change passes the text typed after the '@' to
			// the popup.
			if (isSearch) {
				showPopup(start, before, count);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			length = s.length();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// If the whole text is over EDIT_TEXT_MAX_BYTE bytes in KSC5601, the characters from
			// the pre-edit length to the end are deleted. For example, 100 characters plus a
			// 10-character paste gives 110 characters, and characters 100 to 109 go. The delete
			// fires this watcher again with the shorter text. If the encoding lookup throws, the
			// check is skipped.
			String after_text = s.toString();
			try {
				byte[] getbyte = after_text.getBytes("KSC5601");
				if (getbyte.length > EDIT_TEXT_MAX_BYTE) {
					s.delete(length, s.length());
					Util.showToast(getApplicationContext(),
							R.string.max_write_text);
				}
			} catch (Exception e) {
			}
			// Emptying the body closes an open member popup.
			if (after_text.length() == 0)
				if (tagPopup != null && tagPopup.isShow())
					tagPopup.dismiss();
		}
	};

	/**
	 * Binds the shared title bar views and routes both side buttons to mOnTitleBarListener. It
	 * uses findViewById, so it has to run after setContentView.
	 */
	private void setInitDefaultTtitleBar() {
		mTitleBarLayout = findViewById(R.id.layout_title_bar);
		mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
		mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
		mTitleBarRightText = (TextView) findViewById(R.id.btn_title_right);

		mTitleBarLeftText.setVisibility(View.VISIBLE);
		mTitleBarRightText.setVisibility(View.VISIBLE);

		mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
		mTitleBarRightText.setOnClickListener(mOnTitleBarListener);
	}

	/**
	 * Sets up the editor, the title bar in the group color, the attachment buttons and lists, and
	 * then the member tag popup when a group id exists. In edit mode the post detail request is
	 * sent from here, and its reply is applied later through onRequestSucceed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate - create GroupPostWriteActivity");
		mContext = this;
		loadTempGroupInfo();
		setContentView(R.layout.group_post_write_activity);

		// The clipboard listener rewrites copied text through HashTagUtil.getText. onDestroy
		// removes it again.
		myClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		myClipBoard.addPrimaryClipChangedListener(mPrimaryClipChangedListener);

		mPostWriteText = (EditText) findViewById(R.id.group_post_write_edit);
		Util.setEditTextFontSize(this, mPostWriteText);
		// The watcher enforces the byte limit and detects '@'. The long-click listener may show a
		// paste confirmation; when it returns true, the default long-press handling is consumed.
		mPostWriteText.addTextChangedListener(textWatch);
		mPostWriteText.setOnLongClickListener(this);
		if (isFromModify()) {
			loadGroupPostDetail();
		}
		mPostWriteType = getIntent().getIntExtra(EXTRA_KEY_POST_WRITE_ID, 0);
		mPostId = getIntent().getIntExtra(EXTRA_KEY_POST_ID, 0);

		setInitDefaultTtitleBar();

		// The title and status bars take the current group's color. The left label names the tab
		// the user came from, notice for the two notice modes and board otherwise.
		mTitleBarLayout.setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		mTitleBarTitleName.setText(R.string.btn_write);

		if (mPostWriteType == POST_WRITE_ADD_FROM_NOTICE || mPostWriteType == POST_WRITE_MODIFY_FROM_NOTICE)
			mTitleBarLeftText.setText(R.string.group_tab_notice);
		else
			mTitleBarLeftText.setText(R.string.group_tab_board);

		mTitleBarRightText.setText(R.string.menu_done);

		// In edit mode this requests the post. loadPostDetail fills the editor when
		// api_get_post_detail succeeds.
		if (isFromModify()) {
			loadGroupPostDetail();
		}

		mCameraButton = (ImageView) findViewById(R.id.group_post_write_camera);
		mMovieButton = (ImageView) findViewById(R.id.group_post_write_movie);
		mVoteButton = (ImageView) findViewById(R.id.group_post_write_vote);
		mMapButton = (ImageView) findViewById(R.id.group_post_write_map);
		mUploadButton = (ImageView) findViewById(R.id.group_post_write_upload);

		mCameraButton.setOnClickListener(this);
		mMovieButton.setOnClickListener(this);
		mVoteButton.setOnClickListener(this);
		mMapButton.setOnClickListener(this);
		mUploadButton.setOnClickListener(this);

		// Photo tiles are shown through this adapter. onClick's group_post_write_photo_view case
		// expects the tile's index in the view tag.
		mWritePhotoAdapter = new GroupPostWritePhotoAdapter(this, this);

		ExHeightGridView photoGallery = (ExHeightGridView) findViewById(R.id.group_post_write_photo_gallery);
		photoGallery.setAdapter(mWritePhotoAdapter);
		photoGallery.setExpanded(true);

		mWriteFileList = (LinearLayout) findViewById(R.id.group_post_write_file_list_lyt);

		// The photo and file sections start hidden. The pick handlers and loadPostDetail make them
		// visible once something is attached.
		mWritePhotoLayout = (RelativeLayout) findViewById(R.id.group_post_write_photo);
		mWritePhotoLayout.setVisibility(View.GONE);

		mWriteFileLayout = (RelativeLayout) findViewById(R.id.group_post_write_file);
		mWriteFileLayout.setVisibility(View.GONE);

		mPhotoCountView = (TextView) findViewById(R.id.group_post_write_photo_count);
		mFileCountView = (TextView) findViewById(R.id.group_post_write_file_count);

		// With no current group, or a group with an empty id, only a toast is shown. The member
		// popup and the keyboard listener are then not set up, and tagPopup stays null.
		Group groupCurrent = TalkData.getInstance().getCurrentGroup(this);
		if (groupCurrent == null) {
			Toast.makeText(mContext, "그룹정보가 없습니다.", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(groupCurrent.IdToString())) {
			Toast.makeText(mContext, "그룹정보가 없습니다.", Toast.LENGTH_SHORT).show();
		} else {
			if(groupCurrent != null && !TextUtils.isEmpty(groupCurrent.IdToString())) {
				mGroupId = groupCurrent.IdToString();
			} else {
				mGroupId = null;
			}
			tagPopup = new SearchMemberWindowPopup(mContext, mGroupId);
			tagPopup.setOnHashTagClickListener(new SearchMemberWindowPopup.OnHashItemClickListener() {
				// 멤버 선택 후 처리
				@Override
				public void onItemClick(SearchMember searMmember) { 
					// Builds the reference markup for the chosen member and puts it in place of
					// the '@name' range. For example, with '@' at 4 and the name typed up to 8,
					// characters 4 to 7 are replaced. The cursor is then placed right after the
					// inserted tag and its trailing space.
					String textToInsert = String.format("<thing:refs user_id=\"%s\">%s</thing:refs> ", searMmember.userId, searMmember.realName);
					int selectionStart = searchStringStartPosition;
					int selectionEnd = searchStringLastPosition;
					StringBuilder str = new StringBuilder(mPostWriteText.getText().toString());
					str.replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), textToInsert);
					HashTagUtil.setTagTextNoLink(mContext, mPostWriteText, str.toString(), mGroupId);
					int nextPosition = Math.min(selectionStart, selectionEnd) + textToInsert.length();
					mPostWriteText.setSelection(nextPosition);
					if (tagPopup != null && tagPopup.isShow())
						tagPopup.dismiss();
					// Ends the search so that later typing no longer refreshes the popup.
					isSearch = false;
				}
			});
			// Tracks keyboard height on the root layout so the popup can be re-shown with the
			// current keyboard state.
			checkKeyboardHeight((LinearLayout) findViewById(R.id.parentLayout));
		}

	}
	/**
	 * Removes the clipboard listener added in onCreate. The ClipboardManager is a system service,
	 * so without this the listener would go on receiving clip changes after the activity ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myClipBoard.removePrimaryClipChangedListener(mPrimaryClipChangedListener);
	}
	/**
	 * Closes the member popup before the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		if (tagPopup != null && tagPopup.isShow()) {
			tagPopup.dismiss();
		}
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each toolbar button either opens a picker or, when its attachment already exists, shows a
	 * GroupPostDialog whose type onDismiss maps to the matching removal. Photo tiles and file
	 * delete icons also come here, with their index in the view tag.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.group_post_write_camera:
			// The camera button is refused once 10 images are attached. Otherwise the chosen
			// option is read back in onDismiss, where selection 1 opens the gallery and 2 the
			// camera.
			if (mImageArrayList.size() >= MAX_ATTACH_IMAGE_COUNT) {
				Util.showToast(getApplicationContext(),
						R.string.group_post_max_photo_warning);
			} else {
				// A previous dialog that is still visible is hidden, not dismissed. Dialog.hide
				// does not fire the dismiss listener, so its choice is not acted on.
				if (dialog != null && dialog.isShowing()) {
					dialog.hide();
				}
				dialog = new GroupPostDialog(this, 627204);
				dialog.setOnDismissListener(this);
				dialog.show();
			}
			break;
		case R.id.group_post_write_movie:
			// Only one video can be attached. With none attached the picker opens; otherwise
			// dialog type 627206 offers removal in onDismiss.
			if (mVideoUri == null) {
				doPickVideoFromGallery();
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.hide();
				}
				dialog = new GroupPostDialog(this, 627206);
				dialog.setOnDismissListener(this);
				dialog.show();
			}
			break;
		case R.id.group_post_write_vote:
			// With a poll present, dialog type 627208 offers removal. Otherwise the vote editor
			// opens, and its result arrives as ACTIVITY_ADD_VOTE_WITH_DATA.
			if (isExistVote) {
				if (dialog != null && dialog.isShowing()) {
					dialog.hide();
				}
				dialog = new GroupPostDialog(this, 627208);
				dialog.setOnDismissListener(this);
				dialog.show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						GroupPostVoteActivity.class);
				startActivityForResult(intent, ACTIVITY_ADD_VOTE_WITH_DATA);
			}
			break;
		case R.id.group_post_write_map:
			// With a location present, dialog type 627209 offers removal. Otherwise the map
			// activity opens, and its result arrives as ACTIVITY_ADD_MAP_WITH_DATA.
			if (isExistMap) {
				if (dialog != null && dialog.isShowing()) {
					dialog.hide();
				}
				dialog = new GroupPostDialog(this, 627209);
				dialog.setOnDismissListener(this);
				dialog.show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						GroupPostMapActivity.class);
				startActivityForResult(intent, ACTIVITY_ADD_MAP_WITH_DATA);
			}
			break;
		case R.id.group_post_write_upload:
			// Blocks the file picker once 5 files are attached. onActivityResult checks the count
			// again with the picked files added.
			if (mFileDownloadArrayList.size() >= MAX_ATTACH_FILE_COUNT)
				Util.showToast(getApplicationContext(),
						R.string.group_post_max_file_warning);
			else
				doPickFileFrom();
			break;
		case R.id.group_post_vote_file_item_image:
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
			dialog = new GroupPostDialog(this, 627207);
			dialog.setOnDismissListener(this);
			dialog.show();
			// The tag holds the row index set when the row was added. onDismiss uses it for dialog
			// type 627207.
			mDialogIndex = Integer.parseInt(v.getTag().toString());
			break;
		case R.id.group_post_write_photo_view:
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
			dialog = new GroupPostDialog(this, 627205);
			dialog.setOnDismissListener(this);
			dialog.show();
			// The tag holds the photo's index in mImageArrayList. onDismiss uses it for dialog
			// type 627205.
			mDialogIndex = Integer.parseInt(v.getTag().toString());
			break;

		default:
			break;
		}
	}

	/**
	 * Acts on the choice made in the dialog. Selections 1 and 2 start the photo gallery or the
	 * camera. Selection 3 removes the attachment that matches the dialog type. Any other selection
	 * only resets mDialogIndex.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		GroupPostDialog postDialog = (GroupPostDialog) dialog;
		switch (postDialog.getSelect()) {
		case 1:
			doPickPhotoFromGallery();
			break;
		case 2:
			doPickPhotoFromCamera();
			break;
		case 3:
			switch (postDialog.getDialogType()) {
			case 627207:
				// In edit mode a file already on the server (file_id != 0) is also kept in
				// mModifyArrayList with deleted = 1, so the modify request carries the deletion.
				if (isFromModify()) {
					AttachFiles file = mFileDownloadArrayList.get(mDialogIndex);
					if (file.file_id != 0) {
						file.deleted = 1;
						mModifyArrayList.add(file);
					}
				}
				// The list entry and its row view are removed at the same index, and the remaining
				// delete icons are retagged 0..n-1. For example, removing index 1 of three rows
				// moves the old row 2 to tag 1.
				mFileDownloadArrayList.remove(mDialogIndex);
				mFileCountView.setText(mFileDownloadArrayList.size() + "/"
						+ MAX_ATTACH_FILE_COUNT);
				if (mFileDownloadArrayList.isEmpty()) {
					mUploadButton.setImageResource(R.drawable.attach_w);
					mWriteFileLayout.setVisibility(View.GONE);
				} else {
					mUploadButton.setImageResource(R.drawable.attach_w_on);
				}
				mWriteFileList.removeViewAt(mDialogIndex);
				int cnt = mWriteFileList.getChildCount();
				for (int i = 0; i < cnt; i++) {
					View temp = mWriteFileList.getChildAt(i);
					if (temp != null) {
						View view = temp
								.findViewById(R.id.group_post_vote_file_item_image);
						if (view != null)
							view.setTag(i);
					}
				}
				break;
			case 627209:
				// For a location already on the server only the deleted flag is set. The modify
				// paths send mWritePost.location when it is flagged and no new location is
				// attached.
				if (isFromModify()) {
					if (mWritePost.location != null) {
						mWritePost.location.deleted = 1;
					}
				}
				mLocation = null;
				mMapButton.setImageResource(R.drawable.map);
				isExistMap = false;
				break;
			case 627205:
				if (isFromModify()) {
					// Server photos are queued for deletion the same way as files. The shared
					// photo list in TalkData is cleared as well.
					AttachFiles file = mImageArrayList.get(mDialogIndex);
					if (file.file_id != 0) {
						file.deleted = 1;
						mModifyArrayList.add(file);
						TalkData.getInstance().getPhotoList().clear();
					}
				}
				mImageArrayList.remove(mDialogIndex);
				mPhotoCountView.setText(mImageArrayList.size() + "/"
						+ MAX_ATTACH_IMAGE_COUNT);
				// The adapter is rebuilt from mImageArrayList so that its positions match the list
				// indices again.
				mWritePhotoAdapter.clear();
				if (mImageArrayList.isEmpty()) {
					mCameraButton.setImageResource(R.drawable.camera);
					mWritePhotoLayout.setVisibility(View.GONE);
				} else {
					mCameraButton.setImageResource(R.drawable.camera_on);
					mWritePhotoAdapter.addAll(mImageArrayList);
				}
				mWritePhotoAdapter.notifyDataSetChanged();
				break;
			case 627208:
				if (isFromModify()) {
					// For an existing poll only the deleted flag is set. The modify paths send
					// mWritePost.poll when it is flagged and no new poll is attached.
					if (mWritePost.poll != null) {
						mWritePost.poll.deleted = 1;
					}
				}
				mPoll = null;
				mVoteButton.setImageResource(R.drawable.vote);
				isExistVote = false;
				break;
			case 627206:
				if (isFromModify()) {
					if (mVideoFile.file_id != 0) {
						mVideoFile.deleted = 1;
						mModifyArrayList.add(mVideoFile);
					}
				}
				// Only mVideoUri is cleared. While it is null, the submit paths leave the video
				// out even though mVideoFile remains set.
				mMovieButton.setImageResource(R.drawable.movie);
				mVideoUri = null;
				break;
			}
			break;
		}
		// Reset so that a later dismissal cannot reuse a stale position.
		mDialogIndex = -1;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; a cancelled picker changes nothing. Each branch
		// catches its own exceptions, prints them and stops at the failing step.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				try {
					// Several picks arrive as ClipData and a single pick as getData(). The whole
					// batch is rejected with a toast if it would exceed 10 images; for example, 7
					// attached plus 4 picked gives 11.
					ClipData clipData = Config.getClipData(data);
					if (clipData != null) {
						if (clipData.getItemCount() > 0) {
							if (clipData.getItemCount() + mImageArrayList.size() > MAX_ATTACH_IMAGE_COUNT) {
								Util.showToast(getApplicationContext(),
										R.string.group_post_max_photo_warning);
								return;
							}
							mWritePhotoLayout.setVisibility(View.VISIBLE);
						}
						// The adapter is cleared and then refilled from the full list after the
						// loop, so earlier images stay visible next to the new ones.
						mWritePhotoAdapter.clear();
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							Uri uri = item.getUri();
							AttachFiles attachFile = new AttachFiles();
							String FilePath = Util.getPath(this, uri);
							File file = new File(FilePath);
							attachFile.content_type = 20;
							attachFile.file_name = file.getName();
							attachFile.file_size = (int) file.length();
							attachFile.original_file_name = file.getName();
							// temp_url keeps the URI string, not the resolved path. Because
							// content_type is 20, the upload code resolves it again through
							// Util.getPath.
							attachFile.temp_url = uri.toString();
							mImageArrayList.add(attachFile);
							mPhotoCountView.setText(mImageArrayList.size() + "/"
									+ MAX_ATTACH_IMAGE_COUNT);
						}
						mWritePhotoAdapter.addAll(mImageArrayList);
						if (mImageArrayList.size() > 0) {
							mCameraButton.setImageResource(R.drawable.camera_on);
						}
					} else {
						Uri uri = data.getData();
						mWritePhotoLayout.setVisibility(View.VISIBLE);
						AttachFiles attachFile = new AttachFiles();
						String FilePath = Util.getPath(this, uri);
						File file = new File(FilePath);
						attachFile.content_type = 20;
						attachFile.file_name = file.getName();
						attachFile.original_file_name = file.getName();
						attachFile.temp_url = uri.toString();
						attachFile.file_size = (int) file.length();
						mImageArrayList.add(attachFile);
						mWritePhotoAdapter.add(attachFile);
						mPhotoCountView.setText(mImageArrayList.size() + "/"
								+ MAX_ATTACH_IMAGE_COUNT);
						if (mImageArrayList.size() > 0) {
							mCameraButton.setImageResource(R.drawable.camera_on);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case VIDEO_PICKED_WITH_DATA:
				try {
					// The new pick is checked against MAX_VIDEO_SIZE. A pick that is too large
					// clears mVideoUri, which also detaches a video picked earlier.
					mVideoUri = data.getData();
					if (mVideoUri != null) {
						String FilePath = Util.getPath(this, mVideoUri);
						File file = new File(FilePath);

						if (file.length() > MAX_VIDEO_SIZE) {
							Util.showToast(this,
									R.string.toast_movie_file_size_check);
							mVideoUri = null;
							mMovieButton.setImageResource(R.drawable.movie);

						} else {
							// The existing AttachFiles object is reused only while it has no
							// file_id, so a removed server video keeps its own deletion record.
							if (mVideoFile == null || mVideoFile.file_id != 0) {
								mVideoFile = new AttachFiles();

							}
							mVideoFile.file_name = file.getName();
							mVideoFile.original_file_name = file.getName();
							mVideoFile.file_size = (int) file.length();
							mVideoFile.temp_url = mVideoUri.toString();
							// content_type 30 marks a video. The submit paths send it through
							// requestUploadFile, because only type 20 goes to the photo uploader.
							mVideoFile.content_type = 30;
							mMovieButton.setImageResource(R.drawable.movie_on);
						}
					} else {
						mMovieButton.setImageResource(R.drawable.movie);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case PHOTO_MULTI_PICKED_WITH_DATA:
				try {
					// This picker returns URIs in the "selectedItems" extra. Their string form is
					// used directly as the File path for name and size.
					Bundle bundle = data.getExtras();
					@SuppressWarnings("unchecked")
					ArrayList<Uri> uriList = (ArrayList<Uri>) bundle
							.get("selectedItems");

					if (uriList.size() > 0) {
						// Rejects the batch if it would take the images past 10. An empty
						// selection skips the check and leaves the list unchanged.
						if (uriList.size() + mImageArrayList.size() > MAX_ATTACH_IMAGE_COUNT) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.group_post_max_photo_warning),
									Toast.LENGTH_LONG).show();
							return;
						}
						mWritePhotoLayout.setVisibility(View.VISIBLE);
					}

					mWritePhotoAdapter.clear();
					for (int i = 0; i < uriList.size(); i++) {
						Uri FilePath = uriList.get(i);
						AttachFiles attachFile = new AttachFiles();
						File file = new File(FilePath.toString());
						attachFile.content_type = 20;
						attachFile.file_name = file.getName();
						attachFile.file_size = (int) file.length();
						attachFile.original_file_name = file.getName();
						attachFile.temp_url = FilePath.toString();
						mImageArrayList.add(attachFile);
						mPhotoCountView.setText(mImageArrayList.size() + "/"
								+ MAX_ATTACH_IMAGE_COUNT);
					}
					mWritePhotoAdapter.addAll(mImageArrayList);
					if (mImageArrayList.size() > 0) {
						mCameraButton.setImageResource(R.drawable.camera_on);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FILE_PICKED_WITH_DATA:
				try {
					ExFilePickerParcelObject object;
					// ExFilePicker returns a directory path and a list of names, and each full
					// path is the two joined. The batch is rejected if the picked count plus the
					// files already attached exceeds 5. Files over 20 MiB are then skipped one by
					// one with a toast.
					object = (ExFilePickerParcelObject) data
							.getParcelableExtra(ExFilePickerParcelObject.class
									.getCanonicalName());
					if (object.count > 0) {
						Log.e("####", "count " + object.count);
						Log.e("####", "path " + object.path);
						if (object.count + mFileDownloadArrayList.size() > MAX_ATTACH_FILE_COUNT) {
							Util.showToast(getApplicationContext(),
									R.string.group_post_max_file_warning);
							return;
						}
						mWriteFileLayout.setVisibility(View.VISIBLE);

						for (int i = 0; i < object.names.size(); i++) {
							Log.e("####", "[" + i + "]" + object.names.get(i));

							String FilePath = object.path + object.names.get(i);
							File file = new File(FilePath);
							AttachFiles attachFile = new AttachFiles();
							attachFile.file_name = file.getName();
							attachFile.original_file_name = file.getName();
							attachFile.file_size = (int) file.length();
							attachFile.temp_url = FilePath;
							// content_type 10 keeps temp_url as a plain file path, which the
							// upload code uses unchanged.
							attachFile.content_type = 10;
							if (file.length() > MAX_FILE_SIZE) {
								Util.showToast(this,
										R.string.toast_file_size_check);
								if (mFileDownloadArrayList.isEmpty()) {
									mUploadButton
											.setImageResource(R.drawable.attach_w);
								}
							} else {
								mFileDownloadArrayList.add(attachFile);
								View itemView = LayoutInflater.from(this)
										.inflate(
												R.layout.group_post_write_file_item,
												null);
								TextView itemNameView = (TextView) itemView
										.findViewById(R.id.group_post_vote_file_item_text);
								ImageView itemButtonView = (ImageView) itemView
										.findViewById(R.id.group_post_vote_file_item_image);
								itemNameView.setText(attachFile.file_name);
								mFileCountView.setText(mFileDownloadArrayList
										.size()
										+ "/"
										+ MAX_ATTACH_FILE_COUNT);
								// The row view goes in at the same index as the new list entry.
								// The delete icon's tag records that index for onClick and
								// onDismiss.
								mWriteFileList.addView(itemView,
										mFileDownloadArrayList.size() - 1,
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
								itemButtonView.setTag(mFileDownloadArrayList
										.size() - 1);
								itemButtonView.setOnClickListener(this);

							}

						}
						if (!mFileDownloadArrayList.isEmpty())
							mUploadButton.setImageResource(R.drawable.attach_w_on);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FILE_MULTI_PICKED_WITH_DATA:
				try {
					Bundle bundle = data.getExtras();
					@SuppressWarnings("unchecked")
					ArrayList<Uri> uriList = (ArrayList<Uri>) bundle
							.get("selectedItems");

					// An empty selection returns at once. The batch is rejected if it would take
					// the files past 5.
					if (uriList.size() > 0) {
						if (uriList.size() + mFileDownloadArrayList.size() > MAX_ATTACH_FILE_COUNT) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.group_post_max_file_warning),
									Toast.LENGTH_LONG).show();
							return;
						}
						mWriteFileLayout.setVisibility(View.VISIBLE);
					} else {
						return;
					}
					for (int i = 0; i < uriList.size(); i++) {
						String FilePath = Util.getPath(this, uriList.get(i));
						File file = new File(FilePath);
						AttachFiles attachFile = new AttachFiles();
						attachFile.file_name = file.getName();
						attachFile.original_file_name = file.getName();
						attachFile.file_size = (int) file.length();
						attachFile.temp_url = FilePath;
						// Files from this path get content_type 20, so the submit paths send them
						// through the photo uploader.
						attachFile.content_type = 20;
						if (file.length() > MAX_FILE_SIZE) {
							Util.showToast(this,
									R.string.toast_file_size_check);
							// If the selection held only this one oversized file, the attach icon
							// is reset and the branch returns before the icon is set to the
							// attached state.
							if (uriList.size() == 1) {
								mUploadButton
										.setImageResource(R.drawable.attach_w);
								return;
							}
						} else {
							mFileDownloadArrayList.add(attachFile);
							View itemView = LayoutInflater.from(this).inflate(
									R.layout.group_post_write_file_item, null);
							TextView itemNameView = (TextView) itemView
									.findViewById(R.id.group_post_vote_file_item_text);
							ImageView itemButtonView = (ImageView) itemView
									.findViewById(R.id.group_post_vote_file_item_image);
							itemNameView.setText(attachFile.file_name);
							mFileCountView.setText(mFileDownloadArrayList
									.size() + "/" + MAX_ATTACH_FILE_COUNT);
							mWriteFileList.addView(itemView,
									mFileDownloadArrayList.size() - 1,
									new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
							itemButtonView.setTag(mFileDownloadArrayList.size() - 1);
							itemButtonView.setOnClickListener(this);
						}
					}
					mUploadButton.setImageResource(R.drawable.attach_w_on);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CAMERA_PICKED_WITH_DATA:
				try {
					// mPhotoUri was set when the camera was launched. The image count is not
					// checked again here, because onClick offers the camera only while fewer than
					// 10 images are attached.
					if (mPhotoUri != null) {
						mWritePhotoLayout.setVisibility(View.VISIBLE);
						AttachFiles attachFile = new AttachFiles();
						String FilePath = Util.getPath(this, mPhotoUri);
						File file = new File(FilePath);
						attachFile.content_type = 20;
						attachFile.file_name = file.getName();
						attachFile.file_size = (int) file.length();
						attachFile.original_file_name = file.getName();
						attachFile.temp_url = mPhotoUri.toString();
						mImageArrayList.add(attachFile);
						mWritePhotoAdapter.add(attachFile);
						mPhotoCountView.setText(mImageArrayList.size() + "/"
								+ MAX_ATTACH_IMAGE_COUNT);
						if (mImageArrayList.size() > 0) {
							mCameraButton.setImageResource(R.drawable.camera_on);
						} else
							mCameraButton.setImageResource(R.drawable.camera);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ACTIVITY_ADD_VOTE_WITH_DATA:
				try {
					// The vote activity returns its status under the post_map_result_key extra,
					// and the poll content is read from TalkData's shared add-post detail. In edit
					// mode the existing poll_id is copied, so the request carries the poll being
					// replaced.
					String uri = data.getStringExtra("post_map_result_key");
					if (uri.equals("post_vote_result_with_data_exit")) {
						isExistVote = true;
						mVoteButton.setImageResource(R.drawable.vote_on);
						if (mPoll == null) {
							mPoll = new Poll();

						}
						if (isFromModify())
							if (mWritePost.poll != null) {
								mPoll.poll_id = mWritePost.poll.poll_id;
							}
						mPoll.title = TalkData.getInstance().getAddPostDetail().poll.title;
						mPoll.is_anonymous = TalkData.getInstance().getAddPostDetail().poll.is_anonymous;
						mPoll.is_multiple_voted = TalkData.getInstance().getAddPostDetail().poll.is_multiple_voted;
						mPoll.subjects
								.addAll(TalkData.getInstance().getAddPostDetail().poll.subjects);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ACTIVITY_ADD_MAP_WITH_DATA:
				try {
					// Any address other than the exit marker attaches a location. A missing
					// country code becomes a single space, and missing coordinates default to 0.
					String uri = data.getStringExtra("post_map_result_address");
					if (!uri.equals("post_map_result_exit")) {
						isExistMap = true;
						mMapButton.setImageResource(R.drawable.map_on);
						if (mLocation == null) {
							mLocation = new Location();

						}
						mLocation.address = Util.checkNull(uri);
						mLocation.country_code = data
								.getStringExtra("post_map_result_country");
						if (Util.isNull(mLocation.country_code)) {
							mLocation.country_code = " ";
						}
						mLocation.latitude = String.valueOf(data
								.getDoubleExtra("post_map_result_lati", 0));
						mLocation.longitude = String.valueOf(data
								.getDoubleExtra("post_map_result_longi", 0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Back reports POST_WRITE_RESULT_CLOSE, the same as the left title button.
	 */
	@Override
	public void onBackPressed() {
		setPostWriteResult(POST_WRITE_RESULT_CLOSE);
		super.onBackPressed();
	}

	/**
	 * Sets RESULT_OK even for a close, so the caller has to read POST_WRITE_RESULT_KEY to tell the
	 * outcomes apart. It also finishes the activity.
	 */
	public void setPostWriteResult(final String result) {
		Intent i = new Intent();
		i.putExtra(POST_WRITE_RESULT_KEY, result);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * First tries a custom MULTIPLE_PICK action, whose result arrives as
	 * PHOTO_MULTI_PICKED_WITH_DATA. If no activity handles it, the code falls back to a
	 * multi-select GET_CONTENT chooser, whose result arrives as PHOTO_PICKED_WITH_DATA.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent mMultiIntent = new Intent("android.intent.action.MULTIPLE_PICK");
			mMultiIntent.setType("image/*");
			mMultiIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			mMultiIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
			mMultiIntent.putExtra("from-thingthing-talk", true);
			startActivityForResult(mMultiIntent, PHOTO_MULTI_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(Intent.createChooser(intent,
					getText(R.string.attach_photo)), PHOTO_PICKED_WITH_DATA);
		}
	}

	/**
	 * Names the capture file after the current time with pattern yyyyMMdd_HHmmss in the app cache
	 * directory and keeps its URI in mPhotoUri. With EXTRA_OUTPUT set, the camera writes to that
	 * file and the result intent need not carry a URI.
	 */
	private void doPickPhotoFromCamera() {
		try {
			String mPath = Util.getCachePath(this);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			java.util.Date date = new java.util.Date(System.currentTimeMillis());
			String file_name = dateFormat.format(date) + ".jpg";
			File photoFile = new File(mPath, file_name);
			mPhotoUri = Uri.fromFile(photoFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,mPhotoUri);
			startActivityForResult(Intent.createChooser(intent,
					getText(R.string.attach_photo)), CAMERA_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Opens a video chooser. The result arrives as VIDEO_PICKED_WITH_DATA, and nothing happens if
	 * no app can handle it.
	 */
	private void doPickVideoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
			startActivityForResult(
					Intent.createChooser(intent, getText(R.string.attach_video)),
					VIDEO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * The result arrives as FILE_PICKED_WITH_DATA, with a directory path and a list of names.
	 */
	private void doPickFileFrom() {

		Intent intent = new Intent(getApplicationContext(),
				ExFilePickerActivity.class);
		startActivityForResult(intent, FILE_PICKED_WITH_DATA);
	}

	/**
	 * Returns true for the three edit modes 1002, 1003 and 1005, and false for the add modes and
	 * for 0.
	 */
	private boolean isFromModify() {
		if (mPostWriteType == POST_WRITE_MODIFY_FROM_BOARD
				|| mPostWriteType == POST_WRITE_MODIFY_FROM_BOARD_DETAIL
				|| mPostWriteType == POST_WRITE_MODIFY_FROM_NOTICE) {
			return true;
		} else
			return false;
	}

	/**
	 * Has the same effect as setPostWriteResult. The HTTP callbacks of the submit paths use it.
	 */
	private void closeActivityResult(final String result) {
		Intent intent = new Intent();
		intent.putExtra(POST_WRITE_RESULT_KEY, result);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Finishes without setting a result.
	 */
	private void closeActivity() {
		finish();
	}

	/**
	 * Progress bookkeeping for the pie dialog. mDownloadMax is 100 per file in the batch, and
	 * mDownloadLength counts uploads reported as successful.
	 */
	private int mDownloadMax = 0;
	private int mDownloadLength = 0;

	/**
	 * Used by the done button for new posts. It rejects a blank body, collects images, the video
	 * and files into one list, starts all uploads under a new file key, and sends the post once
	 * the last pending upload has reported. Without attachments the post is sent at once with
	 * mFileKey as it currently stands.
	 */
	private void submitGroupPostWrite() {
		// Used only for the debug timing log after a successful post.
		final long startTime = System.currentTimeMillis();
		final String body = mPostWriteText.getText().toString();
		if (TextUtils.isEmpty(Util.getTrimmedString(body))) {
			Util.showToast(getApplicationContext(), R.string.group_post_no_text);
		} else {
			ArrayList<AttachFiles> uploadFileList = new ArrayList<AttachFiles>();
			if (mImageArrayList.size() > 0) {
				uploadFileList.addAll(mImageArrayList);
				// TalkData's shared photo list is cleared once the images are part of the upload.
				TalkData.getInstance().getPhotoList().clear();
			}
			if (mVideoUri != null && mVideoFile != null) {
				uploadFileList.add(mVideoFile);
			}
			uploadFileList.addAll(mFileDownloadArrayList);

			final String myUserId = AppData.getUserID(this);
			final int currentGoupId = AppData.getCurrentGroupId(this);

			if (!uploadFileList.isEmpty()) {
				// For example, 3 files give a pie maximum of 300.
				mDownloadMax = uploadFileList.size() * 100;
				final ProgressDialog dialogProgress = Util
						.ShowProgressPie(this);
				final ProgressPieView progressBar = (ProgressPieView) dialogProgress
						.findViewById(R.id.progressBar);

				progressBar.setProgress(0);
				progressBar.setMax(mDownloadMax);
				// Uploads still pending, keyed by their index in uploadFileList. The one-element
				// array lets the anonymous listener record a failure, because a captured local
				// variable cannot be reassigned.
				final HashMap<Integer, AttachFiles> mapUploaded = new HashMap<Integer, AttachFiles>();
				final boolean[] uploadFailed = new boolean[1];
				mFileKey = Util.genFileKey();
				OnHttpProgressListener httpListener = new OnHttpProgressListener() {

					@Override
					public void onHttpSendUrl(int reqCode, String url) {
					}

					@Override
					public Response onHttpSendResponse(int reqCode, String url,
							String message) {
						return null;
					}

					@Override
					public void onHttpSendSuccess(int reqCode, String url,
							Response result) {
						// Uploads are keyed by their index in uploadFileList. The post request is
						// sent only once every queued upload has reported success or failure, when
						// the map becomes empty, and only if none of them failed.
						mapUploaded.remove(reqCode);
						mDownloadLength++;
						if (mapUploaded.isEmpty() && uploadFailed[0]) {
							dialogProgress.dismiss();
							Toast.makeText(mContext, "파일 업로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
						} else if (mapUploaded.isEmpty()) {
							final String groupIdCurrent = String
									.valueOf(currentGoupId);
							// posting_type is 10 for a board post and 20 otherwise. This path runs
							// only in the two add modes.
							String postingType = "20";
							if(mPostWriteType == POST_WRITE_ADD_FROM_BOARD) {
								postingType = "10";
							}
							HttpRequestAPIs.requestGroupPostWrite(
									GroupPostWriteActivity.this, 0, myUserId,
									groupIdCurrent, mFileKey,
									postingType, body, mPoll, mLocation,
									new OnHttpRequestListener() {

										@Override
										public void onHttpSendUrl(int reqCode,
												String url) {
										}

										@Override
										public Response onHttpSendResponse(
												int reqCode, String url,
												String message) {
											return null;
										}

										@Override
										public void onHttpSendSuccess(
												int reqCode, String url,
												Response result) {
											dialogProgress.dismiss();
											if (Log.DEBUG) {
												long taskTme = System
														.currentTimeMillis()
														- startTime;
												Log.d(TAG,
														"fileUpload success Time :"
																+ taskTme);
											}
											closeActivityResult(POST_WRITE_RESULT_ADD);
										}

										@Override
										public void onHttpSendFailure(
												int reqCode, int httpCode,
												Response result) {
											if (Log.DEBUG) {
												Log.d(TAG,
														"requestGroupPostWrite.onHttpSendFailure - reqCode="
																+ reqCode
																+ ", httpCode="
																+ httpCode);
											}
											// On failure the dialog closes and the activity
											// finishes without setting a result.
											dialogProgress.dismiss();
											closeActivity();
										}
									});
						}
					}

					@Override
					public void onHttpSendFailure(int reqCode, int httpCode,
							Response result) {
						// A failed upload is also removed from the map. If it was the last one
						// pending, the progress dialog is closed and a message is shown, and no
						// post request is sent after any failure.
						uploadFailed[0] = true;
						mapUploaded.remove(reqCode);
						if (mapUploaded.isEmpty()) {
							dialogProgress.dismiss();
							Toast.makeText(mContext, "파일 업로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onHttpSendProgress(int reqCode, String url,
							final float progress) {
						if (Log.DEBUG) {
							Log.d(TAG, "onHttpSendProgress - reqCode="
									+ reqCode + ", pregress=" + progress);
						}
						mWriteFileList.postDelayed(new Runnable() {
							public void run() {
								// Progress is completed uploads times 100 plus the current file's
								// progress, capped at the maximum. For example, one of three done
								// and the next at 40 gives 140 of 300. View.postDelayed runs the
								// update on the UI thread 250 ms later.
								int percent = (int) (mDownloadLength * 100 + progress);
								if (mDownloadMax < percent) {
									percent = mDownloadMax;
								}
								progressBar.setProgress(percent);
							}
						}, 250);
					}
				};
				// Entries without temp_url are skipped and do not enter mapUploaded. content_type
				// 10 uses temp_url directly as a path; other types parse it as a URI and resolve
				// it through Util.getPath.
				for (int index = 0; index < uploadFileList.size(); index++) {
					AttachFiles attachFile = uploadFileList.get(index);
					final String filePath;
					if (TextUtils.isEmpty(attachFile.temp_url)) {
						continue;
					} else if (attachFile.content_type == 10) {
						filePath = attachFile.temp_url;
					} else {
						filePath = Util.getPath(this,
								Uri.parse(attachFile.temp_url));
					}
					// The list index doubles as reqCode, which the listener uses to remove the
					// entry when the upload reports.
					mapUploaded.put(index, attachFile);
					// Images go through the photo uploader with IMAGE_TYPE.POST; videos and other
					// files go through the generic uploader.
					if (attachFile.content_type == 20) {
						HttpRequestAPIs.requestUploadPhotoFile(this,
								index, myUserId,
								mFileKey,
								attachFile.content_type,
								ApiFileUpload.IMAGE_TYPE.POST, filePath,
								httpListener);
					} else {
						HttpRequestAPIs.requestUploadFile(this, index, myUserId,
								mFileKey, attachFile.content_type, filePath,
								httpListener);
					}
				}
			} else {
				// The no-attachment path uses the plain progress dialog. On failure it shows a
				// toast and keeps the editor open.
				Util.ShowProgress(this);
				final String groupIdCurrent = String.valueOf(currentGoupId);
				String postingType = "20";
				if(mPostWriteType == POST_WRITE_ADD_FROM_BOARD) {
					postingType = "10";
				}
				HttpRequestAPIs.requestGroupPostWrite(this, 0, myUserId,
						groupIdCurrent, mFileKey,
						postingType, body, mPoll, mLocation,
						new OnHttpRequestListener() {

							@Override
							public void onHttpSendUrl(int reqCode, String url) {
							}

							@Override
							public Response onHttpSendResponse(int reqCode,
									String url, String message) {
								return null;
							}

							@Override
							public void onHttpSendSuccess(int reqCode,
									String url, Response result) {
								Util.HideProgress();
								closeActivityResult(POST_WRITE_RESULT_ADD);
							}

							@Override
							public void onHttpSendFailure(int reqCode,
									int httpCode, Response result) {
								if (Log.DEBUG) {
									Log.d(TAG,
											"requestGroupPostWrite.onHttpSendFailure - reqCode="
													+ reqCode + ", httpCode="
													+ httpCode);
								}
								Util.HideProgress();
								Toast.makeText(mContext, "게시물 등록에 실패했습니다.", Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}

	/**
	 * A one-upload-at-a-time alternative to submitGroupPostWrite, driven by onRequestSucceed. It
	 * copies the attachments into TalkData's add-post detail, then uploads them through
	 * addUploadGroupPostDetail before addGroupPostContent sends the post.
	 */
	private void addGroupPost() {
		Util.ShowProgress(this);
		String body = mPostWriteText.getText().toString();
		bAddAttachFile = false;
		if (TextUtils.isEmpty(Util.getTrimmedString(body))) {
			Util.showToast(getApplicationContext(), R.string.group_post_no_text);
			Util.HideProgress();
		} else {
			// mUploadCount restarts at 0. It indexes TalkData's file list for each step of the
			// chain.
			mUploadCount = 0;
			TalkData.getInstance().getAddPostDetail().files.clear();
			if (mImageArrayList.size() > 0) {
				TalkData.getInstance().getAddPostDetail().files
						.addAll(mImageArrayList);
				TalkData.getInstance().getPhotoList().clear();
			}
			if (mVideoUri != null && mVideoFile != null) {
				TalkData.getInstance().getAddPostDetail().files.add(mVideoFile);
			}
			if (mFileDownloadArrayList.size() > 0) {
				TalkData.getInstance().getAddPostDetail().files
						.addAll(mFileDownloadArrayList);
			}

			// bAddAttachFile tells onRequestSucceed to continue this chain after each
			// api_file_upload success.
			if (TalkData.getInstance().getAddPostDetail().files.size() > 0) {
				bAddAttachFile = true;
				mFileKey = Util.genFileKey();
				addUploadGroupPostDetail();
			} else {
				addGroupPostContent();
			}
		}

	}

	/**
	 * Builds the ApiGroupPostAdd request map. file_key is added only when mFileKey is set, and the
	 * poll and location only while their flags are set. The reply arrives in onRequestSucceed or
	 * onRequestFailed. The body is checked again because the upload chain also ends here.
	 */
	private void addGroupPostContent() {

		String body = mPostWriteText.getText().toString();
		if (TextUtils.isEmpty(Util.getTrimmedString(body))) {
			Util.HideProgress();
			Util.showToast(getApplicationContext(), R.string.group_post_no_text);
		} else {
			Group groupCurrent = TalkData.getInstance().getCurrentGroup(this);
			if (groupCurrent != null) {
				ApiGroupPostAdd apiGroupPostAdd = new ApiGroupPostAdd(this);
				Map<String, String> Request = new HashMap<String, String>();
				Request.put("group_id", groupCurrent.IdToString());
				Request.put("user_id", TalkData.getInstance().getMyProfile().userId);

				if (!Util.isNull(mFileKey))
					Request.put("file_key", mFileKey);
				if (mPostWriteType == POST_WRITE_ADD_FROM_BOARD) {
					Request.put("posting_type", "10");
				} else {
					Request.put("posting_type", "20");
				}
				if (!body.isEmpty())
					Request.put("body", body);
				if (mLocation != null && isExistMap) {
					apiGroupPostAdd.addLocation(mLocation);
				}

				if (mPoll != null && isExistVote) {

					apiGroupPostAdd.addPoll(mPoll);
				}

				apiGroupPostAdd.setRequest(Request);
				apiGroupPostAdd.setCallback(this);
				TalkData.runOnForegroundThread(apiGroupPostAdd);
				Util.ShowProgress(this);
			}
		}
	}

	/**
	 * Keeps, in place, only attachments that still need uploading: those with no server id (0, or
	 * -1 from an earlier pass) and no file_url. Kept entries get file_id = -1. For example, a
	 * server image with file_id 42 is dropped, while a new file with 0 is kept and becomes -1.
	 */
	private void filterAttachFiles(final ArrayList<AttachFiles> uploadFileList) {
		ArrayList<AttachFiles> uploadFileTemp = new ArrayList<AttachFiles>(uploadFileList);
		uploadFileList.clear();
		for (AttachFiles attachFile : uploadFileTemp) {
			if ((attachFile.file_id == 0 || attachFile.file_id == -1) && TextUtils.isEmpty(attachFile.file_url)) {
				attachFile.file_id = -1;
				uploadFileList.add(attachFile);
			}
		}
	}

	/**
	 * The edit counterpart of submitGroupPostWrite, used by the done button. It uploads only the
	 * new attachments, then sends the post id, the post's fileId, the body, the deletions queued
	 * in mModifyArrayList, and the poll and location. A new poll or location is sent if attached;
	 * otherwise the old one is sent only when it is flagged deleted.
	 */
	private void submitGroupPostModify() {
		if (!isFromModify()) {
			Log.d(TAG, "uploadModifyGroupPost - not supported modify");
		} else {
			final String body = mPostWriteText.getText().toString();
			if (TextUtils.isEmpty(Util.getTrimmedString(body))) {
				Util.showToast(getApplicationContext(), R.string.group_post_no_text);
			} else {
				ArrayList<AttachFiles> uploadFileList = new ArrayList<AttachFiles>();
				if (mImageArrayList.size() > 0) {
					uploadFileList.addAll(mImageArrayList);
					TalkData.getInstance().getPhotoList().clear();
				}
				if (mVideoUri != null && mVideoFile != null) {
					uploadFileList.add(mVideoFile);
				}
				uploadFileList.addAll(mFileDownloadArrayList);
				filterAttachFiles(uploadFileList);
				final String myUserId = AppData.getUserID(this);
				final int currentGoupId = AppData.getCurrentGroupId(this);

				if (!uploadFileList.isEmpty()) {
					mDownloadMax = uploadFileList.size() * 100;
					final ProgressDialog dialogProgress = Util.ShowProgressPie(this);
					final ProgressPieView progressBar = (ProgressPieView) dialogProgress.findViewById(R.id.progressBar);

					progressBar.setProgress(0);
					progressBar.setMax(mDownloadMax);
					final HashMap<Integer, AttachFiles> mapUploaded = new HashMap<Integer, AttachFiles>();
					mFileKey = Util.genFileKey();
					OnHttpProgressListener httpListener = new OnHttpProgressListener() {

						@Override
						public void onHttpSendUrl(int reqCode, String url) {
						}

						@Override
						public Response onHttpSendResponse(int reqCode, String url, String message) {
							return null;
						}

						@Override
						public void onHttpSendSuccess(int reqCode, String url, Response result) {
							mapUploaded.remove(reqCode);
							mDownloadLength++;
							if (mapUploaded.isEmpty()) {
								final String groupIdCurrent = String.valueOf(currentGoupId);
								final String postId = String.valueOf(mPostId);
								// mWritePost must already be loaded. Its fileId is sent back with
								// the modify request.
								final String fileId = String.valueOf(mWritePost.fileId);
								// For example, after a poll is removed, isExistVote is false and
								// mWritePost.poll.deleted is 1, so the old poll is sent to carry
								// the deletion.
								Poll poll = null;
								if (mPoll != null && isExistVote) {
									poll = mPoll;
								} else if (mWritePost.poll != null
										&& mWritePost.poll.deleted == 1) {
									poll = mWritePost.poll;
								}
								Location location = null;
								if (mLocation != null && isExistMap) {
									location = mLocation;
								} else if (mWritePost.location != null
										&& mWritePost.location.deleted == 1) {
									location = mWritePost.location;
								}
								HttpRequestAPIs.requestGroupPostModify(GroupPostWriteActivity.this, 0,
										myUserId, groupIdCurrent,
										mFileKey, postId, fileId, body, mModifyArrayList, poll,
										location, new OnHttpRequestListener() {

											@Override
											public void onHttpSendUrl(int reqCode, String url) {
											}

											@Override
											public Response onHttpSendResponse(
													int reqCode, String url,
													String message) {
												return null;
											}

											@Override
											public void onHttpSendSuccess(
													int reqCode, String url,
													Response result) {
												dialogProgress.dismiss();
												closeActivityResult(POST_WRITE_RESULT_MODIFY);
											}

											@Override
											public void onHttpSendFailure(
													int reqCode,
													int httpCode,
													Response result) {
												if (Log.DEBUG) {
													Log.d(TAG,
															"requestGroupPostWrite.onHttpSendFailure - reqCode="
																	+ reqCode
																	+ ", httpCode="
																	+ httpCode);
												}
												dialogProgress.dismiss();
											}
										});
							}
						}

						// A failed upload just drops its entry. When the last pending upload is a
						// failure, the dialog closes and no modify request goes out, since only
						// the success callback sends it.
						@Override
						public void onHttpSendFailure(int reqCode, int httpCode, Response result) {
							mapUploaded.remove(reqCode);
							if (mapUploaded.isEmpty()) {
								dialogProgress.dismiss();
							}
						}

						@Override
						public void onHttpSendProgress(int reqCode, String url, final float progress) {
							if (Log.DEBUG) {
								Log.d(TAG, "onHttpSendProgress - reqCode=" + reqCode + ", pregress=" + progress);
							}
							mWriteFileList.postDelayed(new Runnable() {
								public void run() {
									int percent = (int) (mDownloadLength * 100 + progress);
									if (mDownloadMax < percent) {
										percent = mDownloadMax;
									}
									progressBar.setProgress(percent);
								}
							}, 250L);
						}
					};
					for (int index = 0; index < uploadFileList.size(); index++) {
						AttachFiles attachFile = uploadFileList.get(index);
						String tempFilePath = attachFile.temp_url;
						final String filePath;
						if (TextUtils.isEmpty(tempFilePath)) {
							continue;
						} else if (attachFile.content_type == 10) {
							filePath = tempFilePath;
						} else {
							filePath = Util.getPath(this, Uri.parse(tempFilePath));
						}
						mapUploaded.put(index, attachFile);
						if (attachFile.content_type == 20) {
							HttpRequestAPIs.requestUploadPhotoFile(this,
									index, myUserId,
									mFileKey,
									attachFile.content_type,
									ApiFileUpload.IMAGE_TYPE.POST, filePath,
									httpListener);
						} else {
							HttpRequestAPIs.requestUploadFile(this, index, myUserId,
									mFileKey, attachFile.content_type, filePath,
									httpListener);
						}
					}
				} else {
					// Without new uploads the modify request goes out at once, through the
					// overload that takes no file key.
					Util.ShowProgress(this);
					final String groupIdCurrent = String.valueOf(currentGoupId);
					final String postId = String.valueOf(mPostId);
					final String fileId = String.valueOf(mWritePost.fileId);
					Poll poll = null;
					if (mPoll != null && isExistVote) {
						poll = mPoll;
					} else if (mWritePost.poll != null
							&& mWritePost.poll.deleted == 1) {
						poll = mWritePost.poll;
					}
					Location location = null;
					if (mLocation != null && isExistMap) {
						location = mLocation;
					} else if (mWritePost.location != null
							&& mWritePost.location.deleted == 1) {
						location = mWritePost.location;
					}
					HttpRequestAPIs.requestGroupPostModify(this, 0,
							myUserId, groupIdCurrent, postId,
							fileId, body, mModifyArrayList, poll,
							location, new OnHttpRequestListener() {

								@Override
								public void onHttpSendUrl(int reqCode, String url) {
								}

								@Override
								public Response onHttpSendResponse(
										int reqCode, String url,
										String message) {
									return null;
								}

								@Override
								public void onHttpSendSuccess(int reqCode,
										String url, Response result) {
									Util.HideProgress();
									closeActivityResult(POST_WRITE_RESULT_MODIFY);
								}

								@Override
								public void onHttpSendFailure(int reqCode,
										int httpCode, Response result) {
									if (Log.DEBUG) {
										Log.d(TAG,
												"requestGroupPostWrite.onHttpSendFailure - reqCode="
														+ reqCode + ", httpCode="
														+ httpCode);
									}
									// On failure the progress dialog is hidden and the editor
									// stays open with its contents.
									Util.HideProgress();
								}
							});
				}
			}
		}
	}

	/**
	 * A one-upload-at-a-time edit path that mirrors addGroupPost. It copies the attachments into
	 * TalkData's add-post detail and, if there are any, sets bModifyAttachFile and starts
	 * modifyUploadGroupPostDetail.
	 */
	private void modifyGroupPost() {
		if (!isFromModify()) {
			// 게시물 수정시에만 사용됨.
		} else {
			Util.ShowProgress(this);
			bModifyAttachFile = false;

			String body = mPostWriteText.getText().toString();
			if (TextUtils.isEmpty(Util.getTrimmedString(body))) {
				Util.showToast(getApplicationContext(), R.string.group_post_no_text);
				Util.HideProgress();
			} else {
				TalkData.getInstance().getAddPostDetail().files.clear();
				if (mImageArrayList.size() > 0) {
					TalkData.getInstance().getAddPostDetail().files.addAll(mImageArrayList);
					TalkData.getInstance().getPhotoList().clear();
				}
				if (mVideoUri != null && mVideoFile != null) {
					TalkData.getInstance().getAddPostDetail().files.add(mVideoFile);
				}
				if (mFileDownloadArrayList.size() > 0) {
					TalkData.getInstance().getAddPostDetail().files.addAll(mFileDownloadArrayList);
				}
				if (TalkData.getInstance().getAddPostDetail().files.size() > 0) {
					bModifyAttachFile = true;
					mFileKey = Util.genFileKey();
					modifyUploadGroupPostDetail();
				} else {
					modifyGroupPostContent();
				}
			}
		}
	}

	/**
	 * Builds the ApiGroupPostModify request from the ids, body and file key. It adds the queued
	 * deletions, and picks the location and poll by the same rule as submitGroupPostModify: the
	 * new one if attached, else the old one when flagged deleted.
	 */
	private void modifyGroupPostContent() {
		if (!isFromModify()) {
			Util.HideProgress();
		} else {
			final String body = mPostWriteText.getText().toString();
			if (TextUtils.isEmpty(Util.getTrimmedString(body))) {
				Util.HideProgress();
				Util.showToast(getApplicationContext(), R.string.group_post_no_text);
			} else {
				Group groupCurrent = TalkData.getInstance().getCurrentGroup(this);
				if (groupCurrent != null) {
					ApiGroupPostModify apiGroupPostModify = new ApiGroupPostModify(
							this);
					Map<String, String> Request = new HashMap<String, String>();
					Request.put("post_id", String.valueOf(mPostId));
					Request.put("group_id", groupCurrent.IdToString());
					Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
					Request.put("file_id", String.valueOf(mWritePost.fileId));
					Request.put("body", body);
					if (!Util.isNull(mFileKey))
						Request.put("file_key", mFileKey);
					if (mLocation != null && isExistMap) {
						apiGroupPostModify.addLocation(mLocation);
					} else if (mWritePost.location != null
							&& mWritePost.location.deleted == 1) {
						apiGroupPostModify.addLocation(mWritePost.location);
					}
					if (mModifyArrayList.size() > 0)
						apiGroupPostModify.addFiles(mModifyArrayList);

					if (mPoll != null && isExistVote) {
						apiGroupPostModify.addPoll(mPoll);
					} else if (mWritePost.poll != null
							&& mWritePost.poll.deleted == 1) {
						apiGroupPostModify.addPoll(mWritePost.poll);
					}
					apiGroupPostModify.setRequest(Request);
					apiGroupPostModify.setCallback(this);
					TalkData.runOnForegroundThread(apiGroupPostModify);
					Util.ShowProgress(this);
				}
			}
		}
	}

	/**
	 * Requests the post by group, user and mPostId. The progress dialog stays up until
	 * onRequestSucceed or onRequestFailed hides it.
	 */
	private void loadGroupPostDetail() {
		Group groupCurrent = TalkData.getInstance().getCurrentGroup(this);
		if (groupCurrent != null) {
			ApiGetPostDetail apiGetPost = new ApiGetPostDetail(this);
			Map<String, String> Request = new HashMap<String, String>();
			Request.put("group_id", groupCurrent.IdToString());
			Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
			Request.put("post_id", String.valueOf(mPostId));
			apiGetPost.setRequest(Request);
			apiGetPost.setCallback(this);
			TalkData.runOnForegroundThread(apiGetPost);
			Util.ShowProgress(this);
		}
	}

	/**
	 * Uploads the file at mUploadCount and advances the counter before the task runs.
	 * onRequestSucceed compares the counter with the list size to choose between the next upload
	 * and sending the post. For example, with 2 files the first success sees 1 and uploads again,
	 * and the second sees 2 and sends.
	 */
	private void addUploadGroupPostDetail() {
		ApiFileUpload apiFileUpload = new ApiFileUpload(this);
		AttachFiles Requestfiles = TalkData.getInstance().getAddPostDetail().files
				.get(mUploadCount);

		if (Requestfiles.content_type == 20) {
			apiFileUpload.isImageReSize = true;
			apiFileUpload.imageType = ApiFileUpload.IMAGE_TYPE.POST;
		}

		apiFileUpload.fileKey = mFileKey;
		apiFileUpload.contentType = String.valueOf(Requestfiles.content_type);
		if (Requestfiles.content_type == 10) {
			apiFileUpload.filePath = Requestfiles.temp_url;
		} else {
			apiFileUpload.filePath = Util.getPath(this,
					Uri.parse(Requestfiles.temp_url));
		}
		apiFileUpload.setCallback(this);
		mUploadCount++;
		TalkData.runOnForegroundThread(apiFileUpload);
		Util.ShowProgress(this);
	}

	/**
	 * Uploads the first file not yet on the server and marks it file_id = -1, so the next call
	 * skips it. Each api_file_upload success comes back here through onRequestSucceed. Once no
	 * file is left unmarked, the modify request is sent.
	 */
	private void modifyUploadGroupPostDetail() {
		ArrayList<AttachFiles> RequestFileList = TalkData.getInstance()
				.getAddPostDetail().files;
		for (int i = 0; i < RequestFileList.size(); i++) {
			AttachFiles RequestFile = RequestFileList.get(i);
			if (RequestFile.file_id != 0 || !RequestFile.file_url.isEmpty()) {
				continue;
			} else {
				RequestFile.file_id = -1;
				ApiFileUpload apiFileUpload = new ApiFileUpload(this);
				if (RequestFile.content_type == 20) {
					apiFileUpload.isImageReSize = true;
					apiFileUpload.imageType = ApiFileUpload.IMAGE_TYPE.POST;
				}
				apiFileUpload.fileKey = mFileKey;
				apiFileUpload.contentType = String
						.valueOf(RequestFile.content_type);
				if (RequestFile.content_type == 10) {
					apiFileUpload.filePath = RequestFile.temp_url;
				} else {
					apiFileUpload.filePath = Util.getPath(this,
							Uri.parse(RequestFile.temp_url));
				}
				apiFileUpload.setCallback(this);
				TalkData.runOnForegroundThread(apiFileUpload);
				Util.ShowProgress(this);
				return;
			}
		}
		modifyGroupPostContent();

	}

	/**
	 * Copies the fetched post into the editor: the body with its tags, the poll and location
	 * flags, and the files sorted by content_type. Type 10 goes to the file list, 20 to the images
	 * and 30 to the video slot. Images and videos are taken only if they have a thumbnail_url,
	 * whose API URL becomes temp_url for display.
	 */
	private void loadPostDetail() {
		mWritePost = TalkData.getInstance().getGroupPostDetail().postDetail;
		if(!mWritePost.body.isEmpty()) {
			HashTagUtil.setTagText(mContext, mPostWriteText, mWritePost.body, mGroupId);
		}

		if (mWritePost.poll != null) {
			isExistVote = true;
			mPoll = mWritePost.poll;
			mVoteButton.setImageResource(R.drawable.vote_on);
		} else
			mVoteButton.setImageResource(R.drawable.vote);

		if (mWritePost.location != null) {
			isExistMap = true;
			mLocation = mWritePost.location;
			mMapButton.setImageResource(R.drawable.map_on);
		} else
			mMapButton.setImageResource(R.drawable.map);
		// The attachment lists are cleared before they are filled, so the reply replaces any
		// earlier entries instead of adding to them.
		mFileDownloadArrayList.clear();
		mImageArrayList.clear();
		
		if (mWritePost.files != null) {
			for (int k = 0; k < mWritePost.files.size(); k++) {
				Log.e("####", "[" + k + "]" + mWritePost.files.get(k).toString());

				switch (mWritePost.files.get(k).content_type) {
				case 10:
					mFileDownloadArrayList.add(mWritePost.files.get(k));
					break;
				case 20:
					if (!Util.isNull(mWritePost.files.get(k).thumbnail_url)) {
						mWritePost.files.get(k).temp_url = ApiUrl.getApiUrl(mWritePost.files.get(k).thumbnail_url) ;
						mImageArrayList.add(mWritePost.files.get(k));
					}
					break;
				case 30:
					if (!Util.isNull(mWritePost.files.get(k).thumbnail_url)) {
						mWritePost.files.get(k).temp_url = ApiUrl.getApiUrl(mWritePost.files.get(k).thumbnail_url) ;
						mVideoFile = mWritePost.files.get(k);
						// mVideoUri becomes the thumbnail URL. That marks the video as attached
						// for the movie button and for the submit paths.
						mVideoUri = Uri.parse(mWritePost.files.get(k).temp_url);
						mMovieButton.setImageResource(R.drawable.movie_on);
					}// video thunmnail_url for thumbnails
					break;
				default:
					break;
				}
			}
		}

		if (mImageArrayList.size() > 0) {
			mWritePhotoLayout.setVisibility(View.VISIBLE);
			mWritePhotoAdapter.addAll(mImageArrayList);
			mPhotoCountView.setText(mImageArrayList.size() + "/"
					+ MAX_ATTACH_IMAGE_COUNT);
			mCameraButton.setImageResource(R.drawable.camera_on);
		} else {
			mCameraButton.setImageResource(R.drawable.camera);
			mWritePhotoLayout.setVisibility(View.GONE);
		}

		if (mFileDownloadArrayList.size() > 0) {
			mWriteFileLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < mFileDownloadArrayList.size(); i++) {
				View itemView = LayoutInflater.from(this).inflate(
						R.layout.group_post_write_file_item, null);
				TextView itemNameView = (TextView) itemView
						.findViewById(R.id.group_post_vote_file_item_text);
				ImageView itemButtonView = (ImageView) itemView
						.findViewById(R.id.group_post_vote_file_item_image);
				itemNameView
						.setText(mFileDownloadArrayList.get(i).original_file_name);
				mFileCountView.setText(mFileDownloadArrayList.size() + "/"
						+ MAX_ATTACH_FILE_COUNT);
				mWriteFileList.addView(itemView, i,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				// Row tags mirror the list indices, as in onActivityResult, so onDismiss can
				// remove the right entry.
				itemButtonView.setTag(i);
				itemButtonView.setOnClickListener(this);
			}
			mUploadButton.setImageResource(R.drawable.attach_w_on);
		} else {
			mUploadButton.setImageResource(R.drawable.attach_w);
			mWriteFileLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Hides the progress dialog, then dispatches on the API id. The post detail fills the editor,
	 * add and modify return their results, and a file upload continues whichever upload chain flag
	 * is set.
	 */
	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		switch (parser.getApiId()) {
		case R.string.api_get_post_detail:
			loadPostDetail();
			break;
		case R.string.api_group_post_add:
			setPostWriteResult(POST_WRITE_RESULT_ADD);
			finish();
			break;
		case R.string.api_group_post_modify:
			setPostWriteResult(POST_WRITE_RESULT_MODIFY);
			finish();
			break;
		case R.string.api_file_upload:
			if (bAddAttachFile) {
				// When the counter equals the list size, every file in the add chain has been
				// sent, and the post itself goes out next.
				if (TalkData.getInstance().getAddPostDetail().files.size() == mUploadCount)
					addGroupPostContent();
				else
					addUploadGroupPostDetail();
			} else if (bModifyAttachFile)
				modifyUploadGroupPostDetail();
			break;
		}
	}
	/**
	 * A failed add finishes without a result; a failed modify keeps the editor open.
	 */
	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		switch (parser.getApiId()) {
		case R.string.api_group_post_add:
			finish();
			break;
		case R.string.api_group_post_modify:
			break;
		}
	}
	
	/**
	 * Raw screen Y of the latest ACTION_DOWN. dispatchTouchEvent records it before any view
	 * handles the event, so onLongClick knows where the press began.
	 */
	private float mLastTouchY = 0;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			mLastTouchY = ev.getRawY();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Offers the paste dialog only for presses below the last text line. The text bottom is
	 * estimated as status bar + title bar + top padding + lines × (line height + extra spacing).
	 * For example, 24 + 56 + 10 + 3 × (40 + 4) = 222 px: a press at Y 300 opens the dialog, while
	 * a press at 200 returns false and keeps the default long-press.
	 */
	@Override
	public boolean onLongClick(View arg0) {
		boolean ret = false;
		Log.e("####", "onLongClick");
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int statusBarHeight= rectgle.top;
		float maxY = 0.0f;
		int lineCount = mPostWriteText.getLineCount();
		if(lineCount > 0) {
			int titleHeight = (int) getResources().getDimension(R.dimen.title_bar_height);
			maxY = statusBarHeight + titleHeight + mPostWriteText.getTotalPaddingTop() 
			+ mPostWriteText.getLineCount() * (mPostWriteText.getLineHeight() + getLineSpacingExtra(mPostWriteText));

			Log.e("####", "onLongClick maxY " + maxY + " / " + mLastTouchY);
			if(maxY > mLastTouchY) {
				return false;
			}
			 
		} else {
			return false;
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(null).setMessage(
				R.string.dialog_confirm_text_paste).setNegativeButton(
						R.string.btn_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 클립보드의 텍스트를 커서 위치에 붙여넣는다.
								String pasteText = "";
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								if (clipboard.hasPrimaryClip()) {
									ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
									if (item.getText() != null) {
										pasteText = item.getText().toString();
									}
								}
								// getSelectionEnd is -1 when there is no selection, and the text
								// then goes to the start. Afterwards the cursor moves to the end
								// of the whole text, not to the end of the pasted part.
								int postion = mPostWriteText.getSelectionEnd();
								if (postion == -1) {
									postion = 0;
								}
								mPostWriteText.getText().insert(postion, pasteText);
								mPostWriteText.setSelection(mPostWriteText.getText().length());
							}
						});
		dialog.show();
		ret = true;
		return ret;
	}
	
	/**
	 * Delegates to Config, which supplies the EditText's extra line spacing for the long-press
	 * height estimate.
	 */
	private float getLineSpacingExtra(EditText editText) {
		return Config.getLineSpacingExtra(editText);
	}


	/**
	 * 
	 * 멤버 및 해시태그 검색
	 * 
	 */

	// 멤버 검색 시작 위치 설정
	private void searchMember(char c, int startCount) {
		// Only '@' starts a search, and its offset is remembered. Other characters leave the state
		// alone, so in this class a search ends only when a member is picked.
		if ('@' == c) {
			searchStringStartPosition = startCount;
			isSearch = true;
		}
	}

	// 키보드 위치 및 keyboard visible 여부 확인
	private void checkKeyboardHeight(final View parentLayout) {
		// On every layout pass, a gap of more than 100 px between the root view height and the
		// bottom of the visible frame counts as an open keyboard. That height is stored in
		// AppData, and a visible popup is re-shown with the new state. For example, root 1920 and
		// frame bottom 1100 give 820 px, so the keyboard counts as visible.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();

				int heightDifference = screenHeight - (r.bottom);

				if (heightDifference > 100) { 
					isKeyBoardVisible = true;
					AppData.getInstance().setKeypadHeight(mContext, heightDifference);
					if(tagPopup.isShow()) {
						tagPopup.show(mPostWriteText, isKeyBoardVisible);
					}
				} else { 
					isKeyBoardVisible = false;
					if(tagPopup.isShow()) {
						tagPopup.show(mPostWriteText, isKeyBoardVisible);
					}
				}
			}
		});
	}

	/**
	 * While the change ends past the '@', the search uses the text between the '@' and the end of
	 * the change. For example, with '@' at 4, typing 'abc' ends at 8, so the query is characters 5
	 * to 7. A change that ends at or before the '@' closes the popup.
	 */
	private void showPopup(int start, int before, int count) {
		if (searchStringStartPosition < start + count) {
			String targetName = mPostWriteText.getText()
					.subSequence(
							searchStringStartPosition + 1,
							start
							+ count).toString();
			tagPopup.searchName(targetName);
			tagPopup.show(mPostWriteText, isKeyBoardVisible);
			// Saved as the end of the range that the picked member's tag replaces.
			searchStringLastPosition = start + count;
		} else {
			tagPopup.dismiss();
		}
	}

	/**
	 * When the clipboard receives text, it is replaced with HashTagUtil.getText of that text. The
	 * listener is removed around setText, because setting the clip fires this callback again and
	 * would loop.
	 */
	private ClipboardManager.OnPrimaryClipChangedListener mPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
		public void onPrimaryClipChanged() {
			ClipData clip = myClipBoard.getPrimaryClip();
			if (clip == null) {
				return;
			}
			ClipData.Item item = clip.getItemAt(0);
			if (item.getText() == null) {
				return;
			}
			myClipBoard.removePrimaryClipChangedListener(mPrimaryClipChangedListener);
			myClipBoard.setText(HashTagUtil.getText(item.getText().toString()));
			myClipBoard.addPrimaryClipChangedListener(mPrimaryClipChangedListener);
		}
	};
}
