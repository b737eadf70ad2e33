/*
 * Shows and drives a group's chat room. It loads the room's stored messages into a ListView,
 * appends messages and notices that arrive over MQTT, and sends typed text plus picked photos,
 * videos and files. It also tracks each message's send, upload and read state in one shared list.
 * onCreate builds the room topic from the current group as "/chat/<group id>", and every listener
 * compares incoming topics against it before touching mChattItemList. Outgoing messages are saved
 * to the local store, appended to the list, then handed to MQTTNController or ChattFileUploader,
 * whose callbacks later rewrite mMessageState; onCreate's listener registrations on shared
 * singletons are paired with removals in onDestroy.
 */
package com.lorsatix.newcllay.chatt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.OnTitleBarActionListener;
import com.lorsatix.newcllay.PhotoViewer;
import com.lorsatix.newcllay.PhotoViewer.PhotoEntity;
import com.lorsatix.newcllay.PhotoViewer.PhotoViewerInterface;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupActivity;
import com.lorsatix.newcllay.group.GroupPostDialog;
import com.lorsatix.newcllay.listadapter.ChattMessageAdapter;
import com.lorsatix.newcllay.listadapter.ChattMessageListItem;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.ChattFileDownloader;
import com.lorsatix.newcllay.mqtt.chat.ChattFileDownloader.OnChattDownloadListener;
import com.lorsatix.newcllay.mqtt.chat.ChattFileUploader;
import com.lorsatix.newcllay.mqtt.chat.ChattFileUploader.OnChattUploadListener;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController.Action;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController.OnActionListener;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController.OnMessageListener;
import com.lorsatix.newcllay.mqtt.chat.NotificationController;
import com.lorsatix.newcllay.net.ApiAddChattMember;
import com.lorsatix.newcllay.net.ApiGetChattRoomList;
import com.lorsatix.newcllay.net.ApiSetting;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.popup.DisplayPopupDialog;
import com.lorsatix.newcllay.popup.PopupMessage;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.sql.TTTalkContent.Chatt;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattFile;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattPhoto;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattText;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattUpload;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattVideo;
import com.lorsatix.newcllay.sql.TTTalkContent.GroupAlarm;
import com.lorsatix.newcllay.sql.TTTalkContent.OnDataSetListener;
import com.lorsatix.newcllay.sql.TTTalkContent.TTTalkDataSet;
import com.lorsatix.newcllay.sql.TTTalkContent.TTTalkDataSet.ChattReadCount;
import com.lorsatix.newcllay.sql.TTTalkContent.User;
import com.lorsatix.newcllay.util.FileLoader;
import com.lorsatix.newcllay.util.FileLoader.FileImage;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.ChattComposeView;
import com.lorsatix.newcllay.view.ChattComposeView.OnResizeListener;
import com.lorsatix.newcllay.view.ChattProfileDialog;
import com.lorsatix.newcllay.view.KeypadAttachPanelView;
import com.lorsatix.newcllay.view.KeypadAttachPanelView.OnPanelItemClickListener;
import com.lorsatix.newcllay.view.SoftKeyboardHandleView;
import com.lorsatix.newcllay.view.SoftKeyboardHandleView.SoftKeyboardListener;
import com.lorsatix.newcllay.view.dialog.DialogInd;
import com.lorsatix.newcllay.view.dialog.DialogMessage;
import com.lorsatix.newcllay.view.dialog.DialogMessage.OnDialogClickListener;
import com.lorsatix.newcllay.view.popup.PopupMorePanel;
import com.google.gson.JsonObject;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

public class FragmentGroupChatt extends Fragment implements OnTitleBarActionListener, IServerResponseCallback,
		OnClickListener, OnDismissListener, ChattRoomState.OnChattRoomSatateLisenter, GroupActivity.onKeyBackPressedListener {

	public static final String TAG = "FragmentGroupChatt";
	/**
	 * Set to the fragment whose view was last built in initView and never cleared in this class,
	 * so getInstance returns null until a view has been created.
	 */
	public static FragmentGroupChatt sInstance = null;

	/**
	 * Upper bound on photos accepted from one multi-select gallery pick; onActivityResult rejects
	 * the whole pick when its ClipData holds more items than this.
	 */
	private static final int MAX_ATTACH_IMAGE_COUNT = 10;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the same
	 * numbers double as the attach-panel item ids added in initView and switched on in
	 * mOnPanelItemClickListener.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 10;
	public static final int CAMERA_PICKED_WITH_DATA = 12;
	public static final int VIDEO_PICKED_WITH_DATA = 13;
	public static final int FILE_PICKED_WITH_DATA = 14;

	/**
	 * Inline container under the input bar that hosts mKeypadAttachPanel while no soft keyboard is
	 * shown; mLayoutPanelPopup is used instead while the keyboard is up and is null whenever no
	 * popup is showing.
	 */
	private ViewGroup mLayoutPanel;
	private PopupMorePanel mLayoutPanelPopup; 
	/**
	 * One attach-panel view is shared by the inline container and the popup, so it has to be
	 * detached from one parent before it is added to the other.
	 */
	private KeypadAttachPanelView mKeypadAttachPanel;
	private SoftKeyboardHandleView mKeyboardHandleView;

	private ChattComposeView mEdtTextMessage;
	private ImageButton mMoreButton;
	private ListView mListView;
	private LinearLayout uploadMenu;
	private TextView mSendButton;
	private TextView mTxtCuttentChatt;
	private ChattMessageAdapter mChattAdapter;
	/**
	 * Backing list shared with ChattMessageAdapter; every change to it has to be followed by
	 * notifyDataSetChanged or refreshChattListItem so the list view matches.
	 */
	private ArrayList<Chatt> mChattItemList = new ArrayList<Chatt>();
	private Animation aniDown;
	private Animation aniUp;
	private View mMessageInputLayout;

	// 카메라 촬영후 이미지 Uri
	private Uri mPhotoUri = null;
	/**
	 * True while the list shows its last row, as computed by the scroll listener;
	 * refreshChattListItem then jumps to new messages instead of showing the latest-message
	 * banner.
	 */
	private boolean mIsLastLinePosition = false;
	/**
	 * Guards onScroll against starting a second page load while addChattMessages is running.
	 */
	private boolean mIsLoading = false;
	/**
	 * Number of 100-message pages loaded so far; reset to 1 whenever loadChatMessages reloads the
	 * room.
	 */
	private int mCurrentPaging = 1;
	/**
	 * Total stored message count for the topic, -1 until the first load counts it; further pages
	 * are fetched only when it exceeds 100.
	 */
	private int mTotalRecordCount = -1;

	// 채팅 Room Type (단체 or 1:1)
	private int mRoomType = 0;
	/**
	 * Room name passed along with every MQTT send and file upload.
	 */
	private String mRoomName = null;
	private String mUserId;
	/**
	 * The topic belongs to this fragment instance and is set in onCreate.
	 */
	private String mTopic;
	/**
	 * Process-wide singletons; listeners registered on the uploader, downloader and MQTT
	 * controller outlive this fragment unless onDestroy removes them.
	 */
	private ChattRoomState mChattRoomState = ChattRoomState.getInstance();
	private TalkData mTalkData = TalkData.getInstance();
	private TTTalkDataSet mTTTalkDataSet = TTTalkDataSet.getInstance();
	private ChattFileDownloader mFileDownloader = ChattFileDownloader.getInstance();
	private ChattFileUploader mFileUploader = ChattFileUploader.getInstance();
	/**
	 * Set when a message for this room arrived without a read receipt being sent, so onResume
	 * knows to send receipts for the stored unread ids.
	 */
	private boolean mIsReadMessage = false;// 읽음 메시지
	private MQTTNController mMQTTNController = null;
	/**
	 * Starts as the host activity in onCreate and is replaced by the context passed to
	 * onTitleBarItemSelected.
	 */
	private Context mContext = null;

	
	public FragmentGroupChatt() {
		
	}
	
	public static FragmentGroupChatt newInstance() {
		FragmentGroupChatt fragment = new FragmentGroupChatt();
		return fragment;
	}
	
	public static FragmentGroupChatt getInstance(){
		return sInstance;
	}
	
	/**
	 * Resolves the current group and derives the topic, so a group with id 42 gives mTopic
	 * "/chat/42". It marks that room active in ChattRoomState, which the MQTT listener checks
	 * before sending read receipts, and registers the three listeners that onDestroy removes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mUserId = TTTalkApplication.getUserId_2();
		
		setHasOptionsMenu(true);
		
		Group  groupCurrent = mTalkData.getCurrentGroup(mContext);
		mTopic = String.format("/chat/%s", groupCurrent.id);
		mChattRoomState.setRoomActive(mTopic, true);
		mRoomType = ApiGetChattRoomList.CHATT_TYPE_GROUP;
		mRoomName = groupCurrent.name; 
		// 첨부파일 업로드 리스너 설정
		mFileUploader.addUploadListener(mOnChattUploadListener);
		// 첨부파일 다운로드 리스너 설정
		mFileDownloader.addDownloadListener(mOnChattDownloadListener);
		
		mMQTTNController = MQTTNController.getInstance(mContext);
		mMQTTNController.addMessageListener(mOnMessageListener);
	}

	/**
	 * Builds and wires the views first so mListView and an adapter exist before initData starts
	 * the asynchronous load that replaces that adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_chatt_zone, container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	/**
	 * Reload without the first-entry pass that turns unsent messages into failures; used when a
	 * delete notice arrives.
	 */
	private void loadChatMessages() {
		loadChatMessages(false);
	}

	/**
	 * Clears the list, restarts paging at page 1 and cancels the room's chat notification, then
	 * counts and loads messages in a background task. That task zeroes the unread count and sends
	 * read receipts for stored unread ids. On first entry (isInit) it gives state 2 to every
	 * message whose state is not 1, so anything left unsent earlier shows as failed. onPostExecute
	 * installs a fresh adapter; a null result (any exception in the background) leaves the list
	 * empty.
	 */
	private void loadChatMessages(final boolean isInit) {
		if (TextUtils.isEmpty(mTopic)) {
			if (Log.DEBUG) {
				Log.w(TAG, "loadChatMessages - mTopic is NULL");
			}
			return;
		}
		
		// Cleared on the calling thread before the task starts; the background work never touches
		// the adapter's list, only the returned copy is added later.
		mChattItemList.clear();
		mCurrentPaging = 1;
		if (Log.DEBUG) {
			Log.d(TAG, "loadChatMessages - load Chatt Messages");
		}
		
		// 노티바 삭제 (채팅 노티바)
		NotificationController notification = NotificationController.getInstance(mContext);
		notification.cancelChatNotification(mTopic);

		
		// 실제 데이터 로딩 수행
		AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, ArrayList<Chatt>>() {
			@Override
			protected ArrayList<Chatt> doInBackground(Void... params) {
				try {
					// Stored for the scroll listener, which derives the number of pages from it.
					mTotalRecordCount = mTTTalkDataSet.getChattCount(mTopic);
					ArrayList<Chatt> chatArrList = mTTTalkDataSet.loadChattMessages(mTopic, new OnDataSetListener() {
						@Override
						public void onDataSetLoaded(int totalCount) {
							// Posted to the list view so the progress indicator is hidden on the
							// UI thread.
							mListView.post(new Runnable() {
								@Override
								public void run() {
									// 프로그레스 삭제
									Util.HideProgress();
								}
							});
						}
					});
					
					// STEP 01 : 채팅방 진입 =>  UnreadMessageCount = 0
					mTalkData.setChattUnread(mTopic, 0);
					// STEP 01-1 : 전송 성공이 아닌 메시지는 실패 상태로 처리
					if (isInit && chatArrList != null && chatArrList.size() > 0) {
						// Only on first entry: state 1 is kept and every other state becomes 2, so
						// a message left at 0 or 3 now shows as failed.
						for (Chatt chatt : chatArrList) {
							if (chatt.mMessageState != 1) {
								chatt.mMessageState = 2;
							}
						}
					}
					
					// STEP 01-4 : 읽지 않는 메시지 읽음 처리
					ArrayList<String> unReadMessageIds = mTTTalkDataSet.getUnReadMessageIds(mTopic);
					// A failed read-receipt send is logged and does not stop the loaded messages
					// from being returned.
					if (!unReadMessageIds.isEmpty()) {
						if (Log.DEBUG) {
							Log.d(TAG, "onDataSetLoaded - STEP 001-4 읽지 않은 메시지 읽음 처리, unread message count=" + unReadMessageIds.size());
						}
						try {
							mMQTTNController.sendChatReadMessage(mTopic, unReadMessageIds.toArray(new String[0]));
						} catch (Exception e) {
							if (Log.DEBUG) {
								Log.w(TAG, "loadChatMessages - sendChatReadMessage Exception=" + e.getMessage(), e);
							}
						}
					}
					
					return chatArrList;
				} catch (Exception e) {
					if (Log.DEBUG) {
						Log.w(TAG, "loadChatMessages - Exception=" + e.getMessage(), e);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<Chatt> result) {
				if (Log.DEBUG) {
					Log.d(TAG, "onDataSetLoaded - postExecute result is" + (result == null ? "NULL" : "NOT NULL"));
				}
				if (result == null) {
					return;
				}

				// The loaded messages go into the same list object, and a new adapter over it is
				// set on the list view.
				mChattItemList.addAll(result);
				mChattAdapter = new ChattMessageAdapter(mContext, mChattItemList, mOnClickChattMessage);
				mListView.setAdapter(mChattAdapter);
				mChattAdapter.notifyDataSetChanged();
			}
		}, new Void[0]);
	}

	/**
	 * Binds the views, builds the attach panel and wires all UI listeners, and publishes this
	 * instance through sInstance. The adapter set here starts over the still-empty list and is
	 * replaced when loadChatMessages finishes.
	 */
	public void initView(View rootView) {
		sInstance = this;
		
		mKeyboardHandleView = (SoftKeyboardHandleView) rootView.findViewById(R.id.chatt_zone_layout);
		mKeyboardHandleView.setOnKeyboardChangeListener(mSoftKeyboardListener);
		
		aniDown = AnimationUtils.loadAnimation(mContext, R.anim.translate_down);
		aniUp = AnimationUtils.loadAnimation(mContext, R.anim.translate_up);
		uploadMenu = (LinearLayout) rootView.findViewById(R.id.chatt_zone_rl_file_upload);
		// The upload menu starts hidden.
		uploadMenu.setVisibility(View.GONE);
		ImageView writeMovie = (ImageView) rootView.findViewById(R.id.chatt_zone_write_movie);
		ImageView writePhoto = (ImageView) rootView.findViewById(R.id.chatt_zone_write_photo);

		// ListView
		mListView = (ListView) rootView.findViewById(R.id.chatt_zone_lv_messagelist);

		Button createRoom = (Button) rootView.findViewById(R.id.chatt_zone_blank_enterroom);
		
		// 첨부 버튼
		mMoreButton = (ImageButton) rootView.findViewById(R.id.chatt_zone_btn_more);
		mMoreButton.setOnClickListener(mOnMoreClickListener);
		
		mMessageInputLayout = (View) rootView.findViewById(R.id.chatt_zone_input_layout);
		// Inflated without a parent so the same view can later be placed in either mLayoutPanel or
		// the popup.
		mKeypadAttachPanel = (KeypadAttachPanelView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_kaypad_attach_panel_view, null);
		// Item ids equal the request codes: 10 gallery photo, 12 camera, 13 video, 14 file picker,
		// dispatched in mOnPanelItemClickListener.
		mKeypadAttachPanel.addItem(10, R.drawable.btn_chat_album, "사진첩");
		mKeypadAttachPanel.addItem(12, R.drawable.btn_chat_camera, "카메라");
		mKeypadAttachPanel.addItem(13, R.drawable.btn_chat_video, "동영상");
		mKeypadAttachPanel.addItem(14, R.drawable.btn_chat_attach, "파일첨부");
		mKeypadAttachPanel.setOnItemClickListener(mOnPanelItemClickListener);
		mLayoutPanel = (ViewGroup) rootView.findViewById(R.id.layout_panel);
		mLayoutPanel.setVisibility(View.GONE);

		// 글입력 전송 처리
		mSendButton = (TextView) rootView.findViewById(R.id.chatt_zone_btn_send);
		// 채팅창 입력부분
		mEdtTextMessage = (ChattComposeView) rootView.findViewById(R.id.chatt_zone_et_message);
		// 최근 채팅/
		mTxtCuttentChatt = (TextView) rootView.findViewById(R.id.chatt_zone_txt_current_chatt);
		mTxtCuttentChatt.setVisibility(View.GONE);

		// EditText 사이즈 변경 리스너 설정
		mEdtTextMessage.setOnResizeListener(new OnResizeListener() {
			// When the input box changes size, keeps the list pinned to its last row, but only if
			// that row was already the last visible one; otherwise the reader's scroll position is
			// left alone.
			@Override
			public void onResizeChanged(ChattComposeView view) {
				final int lastPosition = mChattAdapter.getCount() - 1;
				if (lastPosition == mListView.getLastVisiblePosition()) {
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mListView.setSelection(lastPosition);
						}
					});
				}
			}
		});
		// Touching the input closes an open attach panel; returning false lets the field still
		// receive the touch normally.
		mEdtTextMessage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowKeypadAttachPanel()) {
					hideKeypadAttachPanel();
				}
				return false;
			}
		});
		
		// 폰트 사이즈 조절
		Util.setEditTextFontSize(mContext, mEdtTextMessage);
		Util.setTextFontSize(mContext, mSendButton);
		Util.setTextFontSize(mContext, mTxtCuttentChatt);

		// Send stays disabled until the text watcher sees non-blank text.
		mSendButton.setEnabled(false);

		mChattAdapter = new ChattMessageAdapter(mContext, mChattItemList, mOnClickChattMessage);
		mListView.setAdapter(mChattAdapter);

		// 채팅 이벤트 리스너 설정
		mSendButton.setOnClickListener(this);
		mTxtCuttentChatt.setOnClickListener(this);

		writeMovie.setOnClickListener(this);
		writePhoto.setOnClickListener(this);
		createRoom.setOnClickListener(this);
		
		// ListView Scroll 메시지 로딩
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Tracks whether the last row is visible and, when the first row reaches the top,
			// loads the next page synchronously on the UI thread. Pages hold 100 messages, so 250
			// stored messages give totalPaging = 2 + 1 = 3: scrolling to the top loads page 2,
			// then page 3, then nothing more. The list then selects the position addChattMessages
			// returns.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Every row through the end is visible, so the latest-message banner is no longer
				// needed.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (mTxtCuttentChatt.getVisibility() == View.VISIBLE) {
						mTxtCuttentChatt.setVisibility(View.GONE);
					}
					mIsLastLinePosition = true;
				} else {
					mIsLastLinePosition = false;
				}
				// Paging needs more than 100 stored messages. mIsLoading is set and cleared within
				// this same call, so it blocks re-entry only while addChattMessages runs.
				if (firstVisibleItem == 0 && visibleItemCount > 0 && !mIsLoading && mTotalRecordCount > 100) {
					int totalPaging = (mTotalRecordCount / 100) + ((mTotalRecordCount % 100) > 0 ? 1 : 0);
					if (totalPaging > mCurrentPaging) {
						mIsLoading = true;
						mCurrentPaging++;
						int startPosition = TTTalkDataSet.getInstance().addChattMessages(mChattItemList, mTopic, mCurrentPaging, mTotalRecordCount);
						mChattAdapter.notifyDataSetChanged();
						mListView.setSelection(startPosition);
						mIsLoading = false;
					}
				}
			}
		});
		
		// Toggles the send button on trimmed text, so whitespace-only input counts as empty.
		// Emptying the field swaps the background and makes the button unclickable but leaves it
		// enabled.
		mEdtTextMessage.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
			}

			@Override
			public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
				String text = Util.getTrimmedString(charsequence.toString());
				if (text.length() != 0) {
					mSendButton.setBackgroundResource(R.drawable.btn_click_send);
					mSendButton.setClickable(true);
					mSendButton.setEnabled(true);
				} else {
					mSendButton.setBackgroundResource(R.drawable.btn_reply_ov);
					mSendButton.setClickable(false);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

	}

	/**
	 * Sender display name placed in the join, exit and invite notices.
	 */
	private String getMyRealName() {
		 return AppData.getUserRealName(mContext);
	}

	/**
	 * Loads only while attached, since loading needs the context and the list view; passes isInit
	 * so unsent messages from before are marked failed.
	 */
	public void initData() {
		if(Log.DEBUG) {
			Log.d(TAG, "==채팅 멤버==");
		}
		if (isAdded()) {
			loadChatMessages(true);
		}
	}

	/**
	 * Toggles this group's chat alarm on the server. The topic must split into exactly two path
	 * segments, as "/chat/<group id>" does, and a GroupAlarm must be stored for that id; otherwise
	 * nothing is sent. The chat value is 9 when the stored alarm is 1 and 1 otherwise. Post and
	 * comment settings are resent unchanged, and the success toast is chosen from the same stored
	 * value.
	 */
	private void setAlarm(){
		Uri path = Uri.parse(mTopic);
		List<String> segments = path.getPathSegments();
		switch(segments.size()){
		case 2:
			String groupId = segments.get(1);
			final GroupAlarm alarm = TTTalkDataSet.getInstance().getGroupAlarm(groupId);

			if (alarm != null) {
				ApiSetting apiSetting = new ApiSetting(mContext, R.string.api_set_setting_alarm_group);
				Map<String, String> Request = new HashMap<String, String>();
				Request.put("user_id", TTTalkApplication.getUserId_2());
				Request.put("group_id", groupId);
				if (alarm.mChattAlarm == 1) {
					Request.put("chat", String.valueOf(9));
				} else {
					Request.put("chat", String.valueOf(1));
				}
				
				Request.put("post", String.valueOf(alarm.mNewPostAlarm));
				Request.put("comment", String.valueOf(alarm.mReplyAlarm));

				apiSetting.setRequest(Request);
				apiSetting.setCallback(new IServerResponseCallback() {
					@Override
					public void onRequestSucceed(ServerTask parser, ServerResult result) {
						switch (parser.getApiId()) {
						case R.string.api_set_setting_alarm_group:
							if (alarm.mChattAlarm == 1) {
								Util.showToast(mContext, R.string.chatt_zone_off_alarm_info);
							} else {
								Util.showToast(mContext, R.string.chatt_zone_on_alarm_info);
							}
							break;
						}

					}

					@Override
					public void onRequestFailed(ServerTask parser, ServerResult result) {
					}
				});
				TalkData.runOnForegroundThread(apiSetting);
			}
			break;
		}
	}
	
	/**
	 * Invites the selected members to the room; an empty list does nothing. Ids go as a JSON array
	 * string with room type 10, the group type per the inline note. The response reaches this
	 * fragment's onRequestSucceed, which announces the invitation over MQTT.
	 */
	private void addChattMember(ArrayList<String> chattMember) {
		if (chattMember.size() >= 1) {
			// addMember 초기화
			mTalkData.getAddMember().clear();
			ApiAddChattMember apiGetChattAddMember = new ApiAddChattMember(mContext);
			Map<String, String> Request = new HashMap<String, String>();
			JSONArray json = new JSONArray();
			for (int i = 0; i < chattMember.size(); i++) {
				json.put(chattMember.get(i));
			}
			Request.put("user_id", mUserId);
			Request.put("user_locale", Util.getUserLocale(mContext));
			Request.put("chatt_room_id", mTopic);
			Request.put("invite_user_ids", json.toString());
			// 1:1=20, 1:N=10
			Request.put("chatt_room_type", "10");
			apiGetChattAddMember.setRequest(Request);
			apiGetChattAddMember.setCallback(this);
			TalkData.runOnForegroundThread(apiGetChattAddMember);
			// Progress is shown after the request is queued; both callbacks in this class that
			// receive this request hide it.
			Util.ShowProgress(mContext);
		}
	}
	
	/**
	 * Adds the current user to the room by inviting their own id. The id is parsed with
	 * Integer.parseInt, so the JSON array holds a number, and a non-numeric id throws
	 * NumberFormatException before any request is made. On success a join notice with noticeType 1
	 * and the user's name is published; on failure only the progress indicator is hidden.
	 */
	private void enterRoom() {
		ApiAddChattMember apiGetChattAddMember = new ApiAddChattMember(mContext);
		Map<String, String> Request = new HashMap<String, String>();

		JSONArray json = new JSONArray();
		json.put(Integer.parseInt(mUserId));
		Request.put("user_id", mUserId);
		Request.put("user_locale", Util.getUserLocale(mContext));
		Request.put("chatt_room_id", mTopic);
		Request.put("invite_user_ids", json.toString());
		// 1:1=20, 1:N=10
		Request.put("chatt_room_type", "10");
		apiGetChattAddMember.setRequest(Request);
		apiGetChattAddMember.setCallback(new IServerResponseCallback() {
			@Override
			public void onRequestSucceed(ServerTask parser, ServerResult result) {
				Util.HideProgress();
				try {
					JsonObject json = new JsonObject();
					json.addProperty("noticeType", 1);
					json.addProperty("senderName", getMyRealName());
					mMQTTNController.sendJoinRoomMessage(mContext, mTopic, mUserId, json.toString());
				}catch ( Exception e) {
					if (Log.DEBUG) {
						Log.w(TAG, "enterRoom - Exception=" + e.getMessage(), e);
					}
				}
			}

			@Override
			public void onRequestFailed(ServerTask parser, ServerResult result) {
				Util.HideProgress();
				parser.getResponseError();
			}
		});
		TalkData.runOnForegroundThread(apiGetChattAddMember);
		Util.ShowProgress(mContext);
	}
	
	/**
	 * Opens a chooser for any video, allowing non-local sources; a missing handler is ignored. The
	 * result arrives in onActivityResult under VIDEO_PICKED_WITH_DATA.
	 */
	private void doPickVideoFromGallery() {
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("video/*");
			intent.putExtra(android.content.Intent.EXTRA_LOCAL_ONLY, false);
			startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_video)), VIDEO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * Where Config.isOverOSJellyBeen is true, multiple selection is allowed, so the result may
	 * carry ClipData with several images, which onActivityResult caps at MAX_ATTACH_IMAGE_COUNT;
	 * otherwise a single Uri comes back.
	 */
	protected void doPickPhotoFromGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (Config.isOverOSJellyBeen()) {
        	intent.putExtra(android.content.Intent.EXTRA_LOCAL_ONLY, false);
			intent.putExtra(android.content.Intent.EXTRA_ALLOW_MULTIPLE, true);
		} else {
			intent.putExtra(android.content.Intent.EXTRA_LOCAL_ONLY, false);
		}
		startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Creates a uniquely named file in the cache temp dir, named from the current time in
	 * yyyyMMdd_HHmmss form plus ".jpg", and asks the camera to write into it. The
	 * CAMERA_PICKED_WITH_DATA branch later reads the image from mPhotoUri rather than from the
	 * returned intent.
	 */
	private void doPickPhotoFromCamera() {
		try {
			String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + ".jpg";
			File photoFile = FileLoader.createUniqueFile(FileLoader.getCacheTempDir(mContext), fileName);
			mPhotoUri = Uri.fromFile(photoFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), CAMERA_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * Launches the file picker activity; its result arrives under FILE_PICKED_WITH_DATA.
	 */
	private void doPickFileFromPicker() {
		Intent intent = new Intent(mContext, ExFilePickerActivity.class);
		startActivityForResult(intent, FILE_PICKED_WITH_DATA);
	}

	/**
	 * Dismiss handler for the GroupPostDialog opened by the photo button: selection 1 picks from
	 * the gallery, 2 takes a camera photo, and any other value does nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		switch (((GroupPostDialog) dialog).getSelect()) {
			case 1:
				doPickPhotoFromGallery();
				break;
			case 2:
				doPickPhotoFromCamera();
				break;
		}	
	}

	/**
	 * Hides the keyboard and shows the room menu. Invite and exit entries are hidden in every
	 * case. With no usable topic (null, empty or the text "null"), the delete, member and alarm
	 * entries are hidden too. For a two-segment topic, the alarm entry reflects whether the stored
	 * chat alarm is 1. Selections on dismiss: 1 invite, 3 confirm then clear messages, 4 confirm
	 * then send an exit notice, 5 member list, 6 toggle alarm.
	 */
	public void showMoreMenu() {
		
		if (mEdtTextMessage!=null) {
			Util.hideKeyboard(mEdtTextMessage);
		}
		ChattZoneMoreMenuDialog dialog = new ChattZoneMoreMenuDialog(mContext);
		dialog.setHideInviteUser();
		dialog.setHideExit();
		if(mTopic != null && !mTopic.isEmpty() && !mTopic.equalsIgnoreCase("null")) {
			dialog.setHideExit();
			dialog.setHideInviteUser();
			Uri path = Uri.parse(mTopic);
			List<String> segments = path.getPathSegments();
			switch(segments.size()){
			case 2:
				String groupId = segments.get(1);
				GroupAlarm alarm = TTTalkDataSet.getInstance().getGroupAlarm(groupId);
				if (alarm != null) {
					dialog.setAlarm(alarm.mChattAlarm == 1);
				}
				break;
			}
		}else{
			dialog.setHideDeleteMessage();
			dialog.setHideMember();
			dialog.setHideAlarm();
			dialog.setHideInviteUser();
		}
		
		
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ChattZoneMoreMenuDialog chattZoneDialog = (ChattZoneMoreMenuDialog) dialog;
				switch (chattZoneDialog.getSelect()) {
				case 1:
					ChattInviteMemberActivity.startFromInviteChattMember(mContext, mTopic);
					break;
				case 3:
					new DisplayPopupDialog(mContext, 20,
							getResources().getString(R.string.dialog_app_delete_message),
							new PopupMessage() {
						@Override
						public void ok(String appurn) {
							clearRoomChatts();
						}
						
						@Override
						public void close() {
						}
					}).show();
					break;
				case 4:
					new DisplayPopupDialog(mContext, 20,
							mContext.getResources().getString(R.string.dialog_app_exit_room),
							new PopupMessage() {
						@Override
						public void ok(String appurn) {
							try {
								// noticeType 2 marks the exit notice, next to 1 for join and 3 for
								// invite elsewhere in this class.
								JsonObject json = new JsonObject();
								json.addProperty("noticeType", 2);
								json.addProperty("senderName", getMyRealName());
								if (Log.DEBUG) {
									Log.d(TAG, "json : " + json.toString());
								}
								Util.ShowProgress(mContext);
								mMQTTNController.sendExitRoomMessage(mContext, mTopic, mUserId, json.toString());
							} catch (Exception e) {
								if (Log.DEBUG) {
									Log.w(TAG, "ok - [SELECT_EXIT_ROOM] Exception=" + e.getMessage(), e);
								}
							}
						}
						
						@Override
						public void close() {
						}
					}).show();
					break;
				case 5:
					ChattMembeListActivity.startFromChattMember(mContext, mTopic);
					break;
				case 6:
					setAlarm();
					break;
				}
			}
		});
		dialog.show();	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The host must be a GroupActivity, otherwise the cast throws ClassCastException; registering
	 * here routes the back key to onBack.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((GroupActivity) activity).setOnKeyBackPressedListener(this);
	}

	/**
	 * Sends read receipts that were put off while this room was inactive, using the stored unread
	 * ids. The flag is cleared only after a successful send, so a failed send is tried again on
	 * the next resume. With no unread ids the method returns early and the flag stays set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Log.DEBUG) {
			Log.i(TAG, "onResume - group chatt");
		}
		
		// STREP  05 CT -> CL 읽은 메시지에 대한 처리
			// STEP 5-3-1 읽지 않은 메시지 처리 읽은 메시지 처리 
			if (!TextUtils.isEmpty(mTopic) && mIsReadMessage) {
				ArrayList<String> unReadMessageIds = mTTTalkDataSet.getUnReadMessageIds(mTopic);
				if (unReadMessageIds == null || unReadMessageIds.isEmpty()) {
					return;
				}
				
				if (Log.DEBUG) {
					Log.d(TAG, "onDataSetLoaded - STEP 001-4 읽지 않은 메시지 읽음 처리, unread message count=" + unReadMessageIds.size());
				}
				try {
					mMQTTNController.sendChatReadMessage(mTopic, unReadMessageIds.toArray(new String[0]));
					mIsReadMessage = false;
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
	
	}
	
	/**
	 * Closes the attach panel, inline or popup, whenever the fragment pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if (isShowKeypadAttachPanel()) {
			hideKeypadAttachPanel();
		}
		
		if (Log.DEBUG) {
			Log.i(TAG, "onPause - group chatt");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Undoes onCreate's registrations on the shared singletons, without which they would keep
	 * calling into this destroyed fragment. It also closes the photo viewer and releases adapter
	 * resources. It then passes the activity window's decor view to Util.recursiveRecycle,
	 * covering the whole window rather than just this fragment's views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Log.DEBUG) {
			Log.i(TAG, "onDestroy - destroy ChattRoomActivity");
		}
		// 포토 뷰어 종료
		PhotoViewer.getInstance().destroyPhotoViewer();
		mMQTTNController.removeMessageListener(mOnMessageListener);
		// 첨부파일 업로드 리스너 삭제
		mFileUploader.removeUploadListener(mOnChattUploadListener);
		// 첨부파일 다운로드 리스너 삭제
		mFileDownloader.removeDownloadListener(mOnChattDownloadListener);
		if (mChattAdapter != null) {
			mChattAdapter.recycle();
		}
		
		Util.recursiveRecycle(getActivity().getWindow().getDecorView());
	}

	/**
	 * Receives MQTT events for every room; each handler that acts first checks that the event's
	 * topic equals mTopic.
	 */
	private OnMessageListener mOnMessageListener = new OnMessageListener() {
		// The user's own message echoed back: it gets the echoed time and state 1, then the list
		// is re-sorted. Collections.sort is stable and the two sorts run in order, so the list
		// ends ordered by sortState, keeping the ChattText ordering among equal states.
		@Override
		public void OnChatMessageEchoed(String topic, int contentType, String messageId, long timeStamp) {
			// eg 메시지 내가 보낸거 받음 처리하는 부분
			if (!TextUtils.isEmpty(mTopic) && mTopic.equals(topic)) {
				if (Log.DEBUG) {
					Log.d(TAG, "OnChatMessageEchoed - handler, topic=" + topic + ", messageId=" + messageId);
				}
				setMessageTimeStamp(messageId, timeStamp, 1);
				Collections.sort(mChattItemList, new ChattText());
				Collections.sort(mChattItemList, TTTalkContent.sortState());
				mChattAdapter.notifyDataSetChanged();
			}
		}

		// Appends each message for this room. A read receipt goes out at once when the message
		// came from someone else and ChattRoomState says the room is active; otherwise
		// mIsReadMessage is set so onResume sends receipts later. The flag is rewritten per
		// matching message, so the batch's last one decides it. Any exception, including a failed
		// receipt send, skips the remaining messages as well as the re-sort and refresh.
		@Override
		public void OnChatMessagesArrived(Chatt[] messages) {
			try {
				for (Chatt chatt : messages) {
					// 현재 채팅방의 메시지를 리스트에 추가
					if (!TextUtils.isEmpty(mTopic) && mTopic.equals(chatt.mTopic)) {
						if (Log.DEBUG) {
							Log.d(TAG, "OnChatMessagesArrived - handler 다른사람이 보낸 메시지 아이템에 추가 , topic=" + chatt.mTopic + ", senderId=" + chatt.mSenderId);
						}
						
						mChattItemList.add(chatt);
						// 현재 채팅방을 보고 있으면 읽음 처리
						if (!chatt.mSenderId.equals(mUserId) && mChattRoomState.isRoomActive(mTopic)) {
							mMQTTNController.sendChatReadMessage(chatt.mTopic, new String[] {chatt.mMessageId});
							mIsReadMessage = false; // 읽음 처리 완료 
						} else { // 채팅 리스트보고 있지 않거나 남이 보낸 채팅 메시지가 아닌경우  read message 안됨. 
							mIsReadMessage = true;
						}
					}
				}
				Collections.sort(mChattItemList, new ChattText());
				Collections.sort(mChattItemList, TTTalkContent.sortState());
				refreshChattListItem();
			} catch (Exception e) {
				if (Log.DEBUG) {
					Log.w(TAG, "OnChatMessagesArrived - Exception=" + e.getMessage(), e);
				}
			}
		}
		
		// The delete notice carries no topic, so every one reloads this room from the store,
		// without the first-entry pass.
		@Override
		public void OnChatMessageDelete(long deleteTime) {
			if ( Log.DEBUG ){
				Log.d(TAG, "OnChatMessageDelete - msg delete=" + deleteTime);
			}
			loadChatMessages();
		}
		
		// Copies per-message read counts onto matching list items; ids not in the list are skipped
		// by setReadCount.
		@Override
		public void OnReadMessageArrived(String topic, ArrayList<ChattReadCount> messageReadCounts) {
			if (TextUtils.isEmpty(mTopic) || !mTopic.equals(topic)) {
				return;
			}
			try {
				if (Log.DEBUG) {
					Log.d(TAG, "OnReadMessageArrived - handler, topic=" + topic);
				}
				for (ChattReadCount messageReadCount : messageReadCounts) {
					setReadCount(messageReadCount.mMessageId, messageReadCount.mReadCount);
				}
				mChattAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				if (Log.DEBUG) {
					Log.w(TAG, "OnReadMessageArrived - Exception=" + e.getMessage(), e);
				}
			}
		}
		
		@Override
		public void OnReadMessageComplete(String topic, int readCount, String[] messageIds) {
		}
		
		// Only delivery reports of messageType 2 with an id change anything: the message becomes
		// state 1, the same state the echo handler sets.
		@Override
		public void OnDeliveryComplete(String topic, int messageType, String messageId) {
			if (TextUtils.isEmpty(mTopic) || !mTopic.equals(topic)) {
				return;
			}
			switch (messageType) {
				case 2:
					if (!TextUtils.isEmpty(messageId)) {
						if (Log.DEBUG) {
							Log.d(TAG, "OnDeliveryComplete - [MSG_STATE_SUCCESS] send success, messageId=" + messageId);
						}
						setMessageState(messageId, 1);
						refreshChattListItem();
					}
					break;
			}
		}
		
		@Override
		public void OnPushMessageArrived(String serviceType, String topic) {
		}
		
		// Adds a local notice row of messageType 3, already successful and read, with noticeType
		// as its content type. Its text is formatted from the inviter id and the invited name, and
		// it is not saved to the store here.
		@Override
		public void OnNoticeInviteRoomArrived(String topic, int noticeType, String senderUserId, String inviteUserName, long timeStamp) {
			if (!TextUtils.isEmpty(mTopic) && mTopic.equals(topic)) {
				if (Log.DEBUG) {
					Log.d(TAG, "OnNoticeInviteRoomArrived - handler, topic=" + topic + ", senderRealName=" + senderUserId + ", inviteUserRealName=" + inviteUserName);
				}
				Chatt chatt = new ChattText();
				chatt.mTopic = topic;
				chatt.mContentType = noticeType;
				chatt.mMessageType = 3;
				chatt.mTimeStamp = timeStamp;
				chatt.mMessageState = 1;
				chatt.mIsReadMessage = true;

				chatt.setContent(String.format(getResources().getString(R.string.chatt_invite_room),senderUserId, inviteUserName));
				mChattItemList.add(chatt);
				refreshChattListItem();
			}
		}
		
		// Adds an unsaved notice row of messageType 4 and content type 1 whose text is formatted
		// with the joiner's name.
		@Override
		public void OnNoticeJoinRoomArrived(String topic, int contentType, String message, long timeStamp, String senderId, String senderName) {
			if (!TextUtils.isEmpty(mTopic) && mTopic.equals(topic)) {
				if (Log.DEBUG) {
					Log.d(TAG, "OnNoticeJoinRoomArrived - topic=" + topic + ", message=" + message);
				}
				Chatt chatt = new ChattText();
				chatt.mTopic = topic;
				chatt.mContentType = 1;
				chatt.mMessageType = 4;
				chatt.mSenderId = senderId;
				chatt.mTimeStamp = timeStamp;
				chatt.mMessageState = 1;
				chatt.mIsReadMessage = true;
		
				chatt.setContent(String.format(mContext.getResources().getString(R.string.chatt_enter_room), senderName));
				mChattItemList.add(chatt);
				refreshChattListItem();
			}
		}
		
		@Override
		public void OnNoticeExitRoomArrived(String topic, int contentType, String message, long timeStamp, String senderId, String senderName) {
		}
	};
	
	/* ------------------------------------------------------------------------------------------
	 * 키보드, FileAttach Panel 처리
	 * ---------------------------------------------------------------------------------------- */
	private OnClickListener mOnMoreClickListener = new OnClickListener() {
		// The more button only opens the panel; it closes through a touch on the input, a keyboard
		// hide, pause or back.
		@Override
		public void onClick(View v) {
			if (!isShowKeypadAttachPanel()) {
				showKeypadAttachPanel();
			}
		}
	};

	/**
	 * The popup, when one exists, decides. Otherwise the inline panel counts as shown only if it
	 * is visible and holds the attach view.
	 */
	private boolean isShowKeypadAttachPanel() {
		return (mLayoutPanelPopup != null) ? mLayoutPanelPopup.isShow() : (mLayoutPanel != null && mLayoutPanel.getVisibility() == View.VISIBLE && mLayoutPanel.getChildCount() > 0);
	}

	/**
	 * With the keyboard up, the attach view goes into a new PopupMorePanel shown against
	 * mLayoutPanel and the input layout. Its dismiss listener detaches the view and nulls the
	 * field so the inline checks apply again. With the keyboard down, the inline panel is sized to
	 * the keypad height stored in AppData. If the last row was visible, the list stays pinned to
	 * it.
	 */
	private void showKeypadAttachPanel() {
		boolean isShowKeyboard = mKeyboardHandleView.isShownKeyboard();
		if (Log.DEBUG) {
			Log.d(TAG, "showKeypadAttachPanel - isShowKeyboard=" + isShowKeyboard);
		}
		
		
		if (mKeyboardHandleView.isShownKeyboard()) {
			mLayoutPanelPopup = new PopupMorePanel(mContext);
			mLayoutPanelPopup.addView(mKeypadAttachPanel);
			mLayoutPanelPopup.show(mLayoutPanel, mMessageInputLayout);
			mLayoutPanelPopup.setOnDismisseListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mLayoutPanelPopup.removeView();
					mLayoutPanelPopup = null;
				}
			});
		} else {
			int height = AppData.getInstance().getKeypadHeight();
			if (Log.DEBUG) {
				Log.d(TAG, "showKeypadAttachPanel - panel height=" + height);
			}
			ViewGroup.LayoutParams params = mLayoutPanel.getLayoutParams();
			params.height = height;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mLayoutPanel.setLayoutParams(params);
			// A view that already has a parent cannot be added again, so the attach view is added
			// only when the container is empty.
			if (mLayoutPanel.getChildCount() == 0) {
				mLayoutPanel.addView(mKeypadAttachPanel);
			}
			mLayoutPanel.setVisibility(View.VISIBLE);
			
			final int lastPosition = mChattAdapter.getCount() - 1;
			if (lastPosition == mListView.getLastVisiblePosition()) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(lastPosition);
					}
				});
			}
		}
	}

	/**
	 * Dismissing the popup lets its dismiss listener detach the shared view; removeAllViews does
	 * the same for the inline container, so the view can be attached again later.
	 */
	private void hideKeypadAttachPanel() {
		if (Log.DEBUG) {
			Log.d(TAG, "hideKeypadAttachPanel - hide KeypadAttachPanel");
		}
		if(mLayoutPanelPopup != null) {
			mLayoutPanelPopup.dismiss();
		}
		mLayoutPanel.removeAllViews();
		mLayoutPanel.setVisibility(View.GONE);
	}

	/**
	 * Runs the chosen picker 200 ms later through the list view's queue; the ids match the request
	 * codes.
	 */
	private OnPanelItemClickListener mOnPanelItemClickListener = new OnPanelItemClickListener() {
		@Override
		public void onItemClick(final int itemId) {
			runUiThread(new Runnable() {
				
				@Override
				public void run() {
					switch (itemId) {
					case 10:
						doPickPhotoFromGallery();
						break;
					case 12:
						doPickPhotoFromCamera();
						break;
					case 13:
						doPickVideoFromGallery();
						break;
					case 14:
						doPickFileFromPicker();
						break;
					}
				}
			}, 200);
		}
	};
	
	/**
	 * On success, copies the downloaded file's local path onto the in-list ChattFile with the same
	 * row id, so the list item points at the downloaded file.
	 */
	private OnChattDownloadListener mOnChattDownloadListener = new OnChattDownloadListener() {
		@Override
		public void onSuccess(ChattFile chattFile) {
			if (!mTopic.equals(chattFile.mTopic)) {
				return;
			}

			ChattFile fileChatt = (ChattFile) getTalkChat(chattFile.mId);
			if (fileChatt != null) {
				fileChatt.mLocalPathFile = chattFile.mLocalPathFile;
			}
		}

		@Override
		public void onFailure(ChattFile chattFile, int errorType) {
			if (!mTopic.equals(chattFile.mTopic)) {
				return;
			}
			switch (errorType) {
			default:
				break;
			}
		}
	};

	/**
	 * Progress calls only update a row currently on screen, found by getMessageListItemView; rows
	 * scrolled away get no update.
	 */
	private OnChattUploadListener mOnChattUploadListener = new OnChattUploadListener() {
		@Override
		public void onStartUpload(ChattUpload chattUpload) {
			if (!mTopic.equals(chattUpload.mTopic)) {
				return;
			}
			ChattMessageListItem messageView = getMessageListItemView(chattUpload);
			if (messageView != null) {
				messageView.setUploadProgress(0);
			}
		}

		@Override
		public void onProgressUpload(ChattUpload chattUpload, float percentage) {
			if (!mTopic.equals(chattUpload.mTopic)) {
				return;
			}
			if (Log.DEBUG) {
				Log.d(TAG, "onProgressUpload - progress=" + percentage);
			}
			ChattMessageListItem messageView = getMessageListItemView(chattUpload);
			if (messageView != null) {
				messageView.setUploadProgress((int) percentage);
			}
		}

		// Copies the upload's resulting state onto the list item and hides the row's progress bar;
		// the list is not re-sorted or refreshed here.
		@Override
		public void onSuccessUpload(ChattUpload chattUpload) {
			try {
				if (!mTopic.equals(chattUpload.mTopic)) {
					return;
				}
				Chatt chatt = getTalkChat(chattUpload.mId);
				if (chatt != null) {
					chatt.mMessageState = chattUpload.mMessageState;
				}
				ChattMessageListItem messageView = getMessageListItemView(chattUpload);
				if (messageView != null) {
					messageView.showUploadProgress(View.GONE);
				}
			} catch (Exception e) {
				Log.w(TAG, "onSuccessUpload - Exception=" + e.getMessage(), e);
			}
		}

		// Copies the upload's state onto the list item, then re-sorts and refreshes so the row is
		// redrawn.
		@Override
		public void onFailureUpload(ChattUpload chattUpload) {
			if (!mTopic.equals(chattUpload.mTopic)) {
				return;
			}
			if (Log.DEBUG) {
				Log.d(TAG, "onFailureUpload - chattUpload.mMessageState=" + chattUpload.mMessageState);
			}
			Chatt chatt = getTalkChat(chattUpload.mId);
			if (chatt != null) {
				chatt.mMessageState = chattUpload.mMessageState;
			}
			Collections.sort(mChattItemList, new ChattText());
			Collections.sort(mChattItemList, TTTalkContent.sortState());
			refreshChattListItem();
		}
	};

	/**
	 * 키보드 / FileAttachPanel 상태 변화 리스너 - 커스텀 리스너
	 */
	private SoftKeyboardListener mSoftKeyboardListener = new SoftKeyboardListener() {
		// When the keyboard appears, keeps the last row in view if it was the last visible row
		// before.
		@Override
		public void onShownKeyboard() {
			final int lastPosition = mChattAdapter.getCount() - 1;
			if (lastPosition == mListView.getLastVisiblePosition()) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(lastPosition);
					}
				});
			}
		}

		// Hiding the keyboard also closes the attach panel.
		@Override
		public void onHidenKeyboard() {
			if (isShowKeypadAttachPanel()) {
				hideKeypadAttachPanel();
			}
		}
	};

	/**
	 * Records whether this room is active, which decides whether incoming messages get immediate
	 * read receipts.
	 */
	@Override
	public void onChattRoomChanged(boolean isActive) {
		if (Log.DEBUG) {
			Log.i(TAG, "onChattRoomChanged - ChattRoom isActive=" + isActive);
		}
		mChattRoomState.setRoomActive(mTopic, isActive);
	}

	/*
	 * ---------------------------------------------------------------------
	 * --------------------- end section
	 * ---------------------------------------------------------------------
	 * --------------------
	 */
	@Override
	public void onClick(View v) {
		// Dispatches the fragment's own click targets. The banner jumps to the last row, but only
		// when the list has at least two items, since it requires lastPosition > 0.
		switch (v.getId()) {
		// 현재채팅 화살표
		case R.id.chatt_zone_txt_current_chatt:
			// 전채 채팅 갯수
			final int lastPosition = mChattItemList.size() - 1;
			if (lastPosition > 0) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(lastPosition);
					}
				});
			}
			break;
		case R.id.chatt_zone_write_photo:
			// GroupPostDialog offers gallery or camera; its choice is handled in onDismiss.
			GroupPostDialog dialog = new GroupPostDialog(mContext, 627204);
			dialog.setOnDismissListener(this);
			dialog.show();
			break;
		case R.id.chatt_zone_write_movie:
			doPickVideoFromGallery();
			break;
		case R.id.chatt_zone_btn_more:
			if (uploadMenu.getVisibility() == View.GONE) {
				uploadMenu.setVisibility(View.VISIBLE);
				uploadMenu.startAnimation(aniUp);
			} else {
				uploadMenu.setVisibility(View.GONE);
				uploadMenu.startAnimation(aniDown);
			}
			break;
		case R.id.chatt_zone_btn_send:
			// Network connectivity is checked here; sendMessage also checks the MQTT connection.
			if (Util.CheckNetwork(mContext)) {
				sendMessage();
			} else {
				Toast.makeText(mContext, getResources().getString(R.string.chatt_zone_send_error_network_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.chatt_zone_blank_enterroom:
			enterRoom();
			break;
		}
	}

	/*채팅입력 버튼 저장기능*/
	private void sendMessage() {
		// Saves the trimmed text as a ChattText in state 0, clears the input, appends and scrolls
		// to it, then publishes it. An asynchronous failure sets state 2 through
		// setMessageStateWithDB. A synchronous exception writes msg_state 2 to the saved row
		// directly and mirrors it in memory. Success leaves state 0 until the echo or a delivery
		// report sets 1. A disconnected controller only shows a toast, and nothing is saved or
		// shown.
		try {
			if (!mMQTTNController.isConnected()) {
				Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
				return;
			}

			final long timeStamp = System.currentTimeMillis();
			final Chatt chatt = new ChattText();
			chatt.mTopic = mTopic;
			chatt.mContentType = 1;
			chatt.mMessageType = 2;
			chatt.mMessageId = Util.generateMsgId(mUserId);
			chatt.mSenderId = mUserId;
			chatt.mTimeStamp = System.currentTimeMillis();
			chatt.mMessageState = 0;
			chatt.mIsReadMessage = true;
			chatt.setContent(Util.getTrimmedString(mEdtTextMessage.getText().toString()));
			// Saved before sending so the row id exists when the failure path updates it.
			chatt.save(mContext);

			// 내정보 조회
			User user = mTTTalkDataSet.getUser(mUserId);
			if (user != null) {
				chatt.mImageUrl = user.mImageUrl;
			}

			// 리스트에 추가
			mEdtTextMessage.setText("");
			mChattItemList.add(chatt);
			refreshChattListItem();

			// 포커스 설정
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					final int lastPosition = mChattItemList.size() - 1;
					// A large negative top offset for the last row drives the list to its very
					// end, even when that row is taller than the list.
					mListView.setSelectionFromTop(lastPosition, -100000 - mListView.getPaddingTop());
				}
			}, 200L);

			try {
				mMQTTNController.sendChatMessage(mContext, mRoomType, mRoomName, chatt, new OnActionListener() {
					@Override
					public void onSuccess(Action action) {
					}

					@Override
					public void onFailure(Action action, Throwable throwable) {
						setMessageStateWithDB(chatt, timeStamp, 2);
						refreshChattListItem();
					}
				});
			} catch (Exception e) {
				// 전송 에러 상태로 변경
				if (chatt.isSaved()) {
					ContentValues values = new ContentValues();
					values.put("msg_state", 2);
					Uri messageUri = ContentUris.withAppendedId(Chatt.CONTENT_URI, chatt.mId);
					mContext.getContentResolver().update(messageUri, values, null, null);
					chatt.mMessageState = 2;
					mChattAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			if (Log.DEBUG) {
				Log.w(TAG, "sendMessageRenew - Exception=" + e.getMessage(), e);
			}
		}
	}
	
	// 전송 실패시 재전송 기능
	private void sendMessageRetry(final Chatt chtt) {
		// Retries a failed message. Upload content in state 5 is reset to state 3 and handed to
		// ChattFileUploader again. Any other message is set to state 0 with a new timestamp and
		// republished over MQTT, falling back to state 2 on failure. A disconnected controller
		// only shows a toast.
		try {
			if (!mMQTTNController.isConnected()) {
				Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
				return;
			}
			// 사진 동영상 업로드 실패인지 여부 체크
			if (chtt.isChattUpload() && chtt.mMessageState == 5) {
				chtt.setMessageState(3);
				// 업로드 재시도
				mFileUploader.upload(mContext, mRoomType, mRoomName, new Chatt[] {chtt});
				// 리스트 갱신
				refreshChattListItem();
				return;
			}
			
			final long timeStamp = System.currentTimeMillis();
			// 전송중 상태로 변경
			setMessageStateWithDB(chtt, timeStamp, 0);
			// 리스트 갱신
			refreshChattListItem();
			// 포커스 설정
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					final int lastPosition = mChattItemList.size() - 1;
					mListView.setSelectionFromTop(lastPosition, -100000 - mListView.getPaddingTop());
				}
			}, 200L);
			
			mMQTTNController.sendChatMessage(mContext, mRoomType, mRoomName, chtt, new OnActionListener() {
				@Override
				public void onSuccess(Action action) {
				}
				
				@Override
				public void onFailure(Action action, Throwable throwable) {
					setMessageStateWithDB(chtt, timeStamp, 2);
					refreshChattListItem();
				}
			});
		} catch (Exception e) {
			Log.w(TAG, "sendMessageRetry - Exception=" + e.getMessage(), e);
		}
	}
	
	private void sendMessage(final Chatt chatt) {
		try {
			if (!mMQTTNController.isConnected()) {
				Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
				return;
			}
			
			// 리스트 스크롤 설정
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					final int lastPosition = mChattItemList.size() - 1;
					mListView.setSelectionFromTop(lastPosition, -100000 - mListView.getPaddingTop());
				}
			}, 200L);

			try {
				mMQTTNController.sendChatMessage(mContext, mRoomType, mRoomName, chatt, new OnActionListener() {
					@Override
					public void onSuccess(Action action) {
					}

					@Override
					public void onFailure(Action action, Throwable throwable) {
						long timeStamp = System.currentTimeMillis();
						setMessageStateWithDB(chatt, timeStamp, 2);
						refreshChattListItem();
					}
				});
			} catch (Exception e) {
				// 전송 에러 상태로 변경
				if (chatt.isSaved()) {
					ContentValues values = new ContentValues();
					values.put("msg_state", 2);
					Uri messageUri = ContentUris.withAppendedId(Chatt.CONTENT_URI, chatt.mId);
					mContext.getContentResolver().update(messageUri, values, null, null);
					chatt.mMessageState = 2;
					mChattAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "sendMessageRenew - Exception=" + e.getMessage(), e);
		}
	}
	
	/**
	 * Looks up a list item by its database row id, the key the upload and download callbacks use;
	 * null when absent.
	 */
	private Chatt getTalkChat(long mid) {
		for (Chatt chatt : mChattItemList) {
			if (chatt.mId == mid) {
				return chatt;
			}
		}
		return null;
	}
	
	/**
	 * Looks up a list item by message id string, the key MQTT events use; a null or empty id, or
	 * no match, returns null.
	 */
	private Chatt getTalkChatt(String mid) {
		if (!TextUtils.isEmpty(mid)) {
			if (Log.DEBUG) {
				Log.d(TAG, "mMessageId" + mid);
			}
			for (Chatt chatt : mChattItemList) {
				if (chatt.mMessageId != null) {
					if (mid.equals(chatt.mMessageId)) {
						if (Log.DEBUG) {
							Log.d(TAG, "chatt.mMessageId=" + chatt.mMessageId);
						}
						return chatt;	
					}	
				}	
	 		}
		}
		return null;
	}

	/**
	 * Used for echoes: applies the broker's timestamp and the new state to the matching item, and
	 * does nothing when the id is not in the list.
	 */
	private void setMessageTimeStamp(String messageId, long timeStamp, int state) {
		Chatt chatt = getTalkChatt(messageId);
		if (chatt != null) {
			chatt.mTimeStamp = timeStamp;
			chatt.mMessageState = state;
		}
	}

	private void setMessageState(String messageId, int state) {
		Chatt chatt = getTalkChatt(messageId);
		if (chatt != null) {
			chatt.mMessageState = state;
		}
	}

	/**
	 * Delegates to the Chatt's own two-argument setMessageState; callers refresh the list
	 * themselves.
	 */
	private void setMessageStateWithDB(Chatt chatt, long timeStamp, int state) {
		chatt.setMessageState(timeStamp, state);
	}

	private void setReadCount(String messageId, int readCount) {
		Chatt chatt = getTalkChatt(messageId);
		if (chatt != null) {
			chatt.mMessageReadCount = readCount;
		}
	}

	/**
	 * Redraws the list, then jumps to the last row when the reader is at the bottom. Otherwise, if
	 * the newest item is a messageType 2 message from someone else, it shows the banner as "name :
	 * summary", or the summary alone when the sender has no stored name. Own messages, notices and
	 * an empty list leave the banner as it was.
	 */
	private void refreshChattListItem() {
		// 리스트 갱신
		mChattAdapter.notifyDataSetChanged();
		if (mIsLastLinePosition) {
			// 화면 리스트 아래에 있는경우(새로운메시지가 올경우 최하단에 위치) , 스크롤 최하단 설정
			int lastPosition = mChattItemList.size() - 1;
			mListView.setSelection(lastPosition);
		} else {
			int lastPosition = mChattItemList.size() - 1;
			if (lastPosition >= 0) {
				// 최신 메시지 UI 처리
				final Chatt chatt = mChattItemList.get(lastPosition);
				if (chatt != null && !TextUtils.isEmpty(chatt.mSenderId) && !chatt.mSenderId.equals(TTTalkApplication.getUserId_2()) && (chatt.mMessageType == 2)) {
					if (chatt != null && !mUserId.equals(chatt.mSenderId)) {
						if (mTxtCuttentChatt.getVisibility() != View.VISIBLE) {
								mTxtCuttentChatt.setVisibility(View.VISIBLE);
						}
						// Posted to the banner view so the sender lookup and text change run
						// through its UI-thread queue.
						mTxtCuttentChatt.post(new Runnable() {
							@Override
							public void run() {
								User user = mTTTalkDataSet.getUser(chatt.mSenderId);
								if (user != null) {
									if (!TextUtils.isEmpty(user.mUserName)) {
										mTxtCuttentChatt.setText(String.format("%s : %s", user.mUserName, chatt.toSummary()));
									} else {
										mTxtCuttentChatt.setText(chatt.toSummary());
									}
								} else {
									mTxtCuttentChatt.setText(chatt.toSummary());
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 채팅룸의 모든 채팅 메시지를 삭제한다.
	 */
	private void clearRoomChatts() {
		// Deletes the room's cached files and all its stored rows in the background; the in-memory
		// list is cleared only when both calls complete without an exception.
		AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					mTTTalkDataSet.deleteChattAllCacheFile(mTopic);
					Uri messageUri = Chatt.withAppendedTopic(mTopic);
					mContext.getContentResolver().delete(messageUri, null, null);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					mChattItemList.clear();
					mChattAdapter.notifyDataSetChanged();
				}
			}
		}, new Void[0]);
	}
	
	/**
	 * Only RESULT_OK results are handled, so cancelled picks do nothing. The photo, camera and
	 * video paths check the MQTT connection and show a reconnect toast instead of uploading.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Log.DEBUG) {
			Log.d(TAG, "requst code : " + requestCode);
			Log.d(TAG, "result code : " + resultCode);
		}

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				// 첨부 가능한 사진 개수 제한
				final ClipData clipData = Config.getClipData(data);
				if (clipData != null) {
					if (clipData.getItemCount() > 0 && clipData.getItemCount() > MAX_ATTACH_IMAGE_COUNT) {
						Util.showToast(mContext, R.string.group_post_max_photo_warning);
						return;
					}
					if (!mMQTTNController.isConnected()) {
						Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
						return;
					}
					
					ArrayList<Uri> uriList = new ArrayList<Uri>();
					for (int i = 0; i < clipData.getItemCount(); i++) {
						final ClipData.Item item = clipData.getItemAt(i);
						final Uri uri = item.getUri();
						uriList.add(uri);
					}
					if (!uriList.isEmpty()) {
						launchUploadPhoto(uriList.toArray(new Uri[0]));
					}
				} else {
					Uri uri = data.getData();
					launchUploadPhoto(uri);
				}
				break;
			case CAMERA_PICKED_WITH_DATA:
				if (mPhotoUri != null) {
					if (!mMQTTNController.isConnected()) {
						Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
						return;
					}
					launchUploadPhoto(new Uri[] {mPhotoUri});
				}
				break;
			case VIDEO_PICKED_WITH_DATA:
				Uri videoUri = data.getData();
				if (videoUri != null) {
					if (!mMQTTNController.isConnected()) {
						Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
						return;
					}
					launchUploadVideo(videoUri);
				}
				break;
			case FILE_PICKED_WITH_DATA:
				// Only the first selected name is uploaded, and its URI is the picker's path
				// string followed directly by that name.
				ExFilePickerParcelObject object =
						(ExFilePickerParcelObject) data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
				if (object.count > 0) {
					if (Log.DEBUG) {
						Log.d(TAG, "onActivityResult - [FILE_PICKED_WITH_DATA] path=" + object.path);
					}
					String fileName = object.names.get(0);
					String uriString = object.path + fileName;
					launchUploadAttach(Uri.parse(uriString));
				}
				break;
			// Code 100 carries the member ids chosen for an invitation under SELECT_MEMBER.
			case 100:
				// 채팅방 멤버 초대 설정 값
				final ArrayList<String> memberList = data.getStringArrayListExtra("SELECT_MEMBER");
				addChattMember(memberList);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 사진 업로드
	 * 
	 * @param uriPath
	 */
	private void launchUploadPhoto(Uri[] uriPath) {
		launchUploadFile(uriPath, 2);
	}
	
	private void launchUploadPhoto(Uri uriPath) {
		launchUploadFile(new Uri[]{uriPath}, 2);
	}

	/**
	 * 동영상 업로드
	 * 
	 * @param uriPath
	 */
	private void launchUploadVideo(Uri uriPath) {
		// A URI that FileLoader cannot resolve to a file gets a notice dialog, as does a file over
		// 52428800 bytes (50 × 1024 × 1024, the 50MB named in the dialog). Otherwise it is queued
		// as content type 3.
		File videoFile = FileLoader.getFile(uriPath);
		if (videoFile == null) {
			DialogInd dialog = DialogMessage.createDialog(mContext, 4278190080L,
					"알림", "지원하지 않는 파일이거나 해당파일이 없습니다.", null);
			dialog.show();
		} else if (videoFile.isFile() && videoFile.length() > 52428800L) {
			DialogInd dialog = DialogMessage.createDialog(mContext, 4278190080L, "알림",
					"업로드는 50MB까지 지원됩니다.", null);
			dialog.show();
		} else {
			launchUploadFile(new Uri[]{uriPath}, 3);
		}
	}
	
	/**
	 * 첨부 파일 업로드
	 * 
	 * @param uriPath
	 */
	private void launchUploadAttach(Uri uriPath) {
		// Same checks as for video; a file that passes is queued as content type 4.
		File attachFile = FileLoader.getFile(uriPath);
		if (attachFile == null) {
			DialogInd dialog = DialogMessage.createDialog(mContext, 4278190080L,
					"알림", "지원하지 않는 파일이거나 해당파일이 없습니다.", null);
			dialog.show();
			return;
		} else if (attachFile.isFile() && attachFile.length() > 52428800L) {
			DialogInd dialog = DialogMessage.createDialog(mContext, 4278190080L,
					"알림", "업로드는 50MB까지 지원됩니다.", null);
			dialog.show();
		} else {
			launchUploadFile(new Uri[]{uriPath}, 4);
		}
	}
	
	/**
	 * 첨부판일 전송 작업
	 * 
	 * @param uriPaths
	 * @param contentType
	 */
	private void launchUploadFile(final Uri[] uriPaths, final int contentType) {
		// Builds one saved message per URI in the background, all in state 3 with fresh message
		// ids. On the UI thread it then appends them, scrolls to the end and passes the batch to
		// ChattFileUploader in one call. Content type 2 copies the photo into the chat cache. Type
		// 3 needs an mp4 extension and a thumbnail, otherwise a notice dialog runs on the UI
		// thread and the video is skipped. Type 4 skips files that no longer exist, and an empty
		// batch uploads nothing.
		AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, ArrayList<Chatt>>() {
			@Override
			protected ArrayList<Chatt> doInBackground(Void... params) {
				ArrayList<Chatt> uploadList = new ArrayList<Chatt>();
				for (final Uri uriPath : uriPaths) {
					switch (contentType) {
					case 2:
						final FileImage fileImage = FileLoader.savePhotoToCacheChatt(uriPath);
						if (Log.DEBUG) {
							Log.d(TAG, "launchUploadFile - uri=" + uriPath.toString() + ", location=" + fileImage.mFilePath);
						}
						final ChattPhoto chattPhoto = new ChattPhoto();
						chattPhoto.mTopic = mTopic;
						chattPhoto.mContentType = 2;
						chattPhoto.mMessageType = 2;
						chattPhoto.mMessageId = Util.generateMsgId(mUserId);
						chattPhoto.mSenderId = mUserId;
						chattPhoto.mTimeStamp = System.currentTimeMillis();
						chattPhoto.mMessageState = 3;
						chattPhoto.mIsReadMessage = true;
						chattPhoto.mLocalPathCache = fileImage.mFilePath;
						chattPhoto.mFileName = fileImage.mFileName;
						chattPhoto.mWidth = fileImage.mWidth;
						chattPhoto.mHeight = fileImage.mHeight;
						chattPhoto.save(mContext);
						// 내정보 조회
						User pUser = mTTTalkDataSet.getUser(mUserId);
						if (pUser != null) {
							chattPhoto.mImageUrl = pUser.mImageUrl;
							// Photo messages also take the sender name from the stored profile.
							chattPhoto.mUserName = pUser.mUserName;
						}
						uploadList.add(chattPhoto);
						break;
					case 3:
						File videoFile = FileLoader.getFile(uriPath);
						if (videoFile.exists()) {
							// 이미지 추출
							FileImage fileVideo = FileLoader.saveVideoThumbToCacheChatt(uriPath);
							String extension = MimeTypeMap.getFileExtensionFromUrl(videoFile.getPath());
							// "clip.mp4" passes, while "clip.mov" or a path with no extension is
							// rejected.
							if (fileVideo == null || TextUtils.isEmpty(extension) || !(extension.equalsIgnoreCase("mp4"))) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogInd dialog = DialogMessage.createDialog(mContext,
												4278190080L,
												"알림",
												"지원되지 않는 형식입니다.", null);
										dialog.show();
									}
								});
							} else {
								if (Log.DEBUG) {
									Log.d(TAG, "launchUploadFile - uri=" + uriPath.toString() + ", location=" + fileVideo.mFilePath);
								}
								final ChattVideo chattVideo = new ChattVideo();
								chattVideo.mTopic = mTopic;
								chattVideo.mContentType = 3;
								chattVideo.mMessageType = 2;
								chattVideo.mMessageId = Util.generateMsgId(mUserId);
								chattVideo.mSenderId = mUserId;
								chattVideo.mTimeStamp = System.currentTimeMillis();
								chattVideo.mMessageState = 3;
								chattVideo.mIsReadMessage = true;
								chattVideo.mLocalVideoFile = videoFile.getAbsolutePath();
								chattVideo.mLocalThumbCache = fileVideo.mFilePath;
								chattVideo.mFileName = fileVideo.mFileName;
								chattVideo.mFileSize = videoFile.length();
								chattVideo.mWidth = fileVideo.mWidth;
								chattVideo.mHeight = fileVideo.mHeight;
								chattVideo.save(mContext);
								
								// 내정보 조회
								User vUser = mTTTalkDataSet.getUser(mUserId);
								if (vUser != null) {
									chattVideo.mImageUrl = vUser.mImageUrl;
								}
								uploadList.add(chattVideo);
							}
						}
						break;
					case 4:
						File attachFile = FileLoader.getFile(uriPath);
					if (!attachFile.exists()) {
						if (Log.DEBUG) {
							Log.d(TAG, "launchUploadFile - attachFile not exist, uri=" + uriPath.toString());
						}
						break;
					}
					final ChattFile chattAttach = new ChattFile();
					chattAttach.mTopic = mTopic;
					chattAttach.mContentType = 4;
					chattAttach.mMessageType = 2;
					chattAttach.mMessageId = Util.generateMsgId(mUserId);
					chattAttach.mSenderId = mUserId;
					chattAttach.mTimeStamp = System.currentTimeMillis();
					chattAttach.mMessageState = 3;
					chattAttach.mIsReadMessage = true;
					chattAttach.mLocalPathFile = attachFile.getAbsolutePath();
					chattAttach.mFileName = attachFile.getName();
					chattAttach.mFileSize = attachFile.length();
					chattAttach.save(mContext);
					// 내정보 조회
					User aUser = mTTTalkDataSet.getUser(mUserId);
					if (aUser != null) {
						chattAttach.mImageUrl = aUser.mImageUrl;
					}
					uploadList.add(chattAttach);
						break;
					}
				}
				return uploadList;
			}

			@Override
			protected void onPostExecute(ArrayList<Chatt> uploadResults) {
				if (!uploadResults.isEmpty()) {
					Log.d(TAG, "launchUploadFile - upload");
					for (Chatt chatt : uploadResults) {
						// 리스트 추가
						mChattItemList.add(chatt);
					}
					refreshChattListItem();
					// 포커스 이동
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							final int lastPosition = mChattItemList.size() - 1;
							mListView.setSelectionFromTop(lastPosition, -100000 - mListView.getPaddingTop());
						}
					}, 200L);
					mFileUploader.upload(mContext, mRoomType, mRoomName, uploadResults.toArray(new Chatt[0]));
				}
			}
		}, new Void[0]);
	}

	/**
	 * getMessageListItemView
	 * 
	 * @param chatt
	 * @return MessageListItem
	 */

	private ChattMessageListItem getMessageListItemView(Chatt chatt) {
		// Searches only rows currently attached to the ListView, so a message scrolled off screen
		// returns null. Each child is cast to ChattMessageListItem, so the adapter has to produce
		// only that view type.
		for (int index = 0; index < mListView.getChildCount(); index++) {
			final ChattMessageListItem chattMessageView = (ChattMessageListItem) mListView.getChildAt(index);
			if (chattMessageView.isEqualChattMessage(chatt)) {
				return chattMessageView;
			}
		}
		return null;
	}

	/*
	 * 채팅 메시지 클릭에 대한 처리
	 */
	private OnClickChattMessage mOnClickChattMessage = new OnClickChattMessage() {

		// Inserts "@name " over the input's current selection, or at the cursor when nothing is
		// selected; min and max also handle a selection made backwards. A message without a user
		// name inserts nothing.
		@Override
		public void onName(View v, Chatt chatt) {
			int start = mEdtTextMessage.getSelectionStart();
			int end = mEdtTextMessage.getSelectionEnd();
			String userName = chatt.mUserName;
			if (chatt != null) {
				if (!TextUtils.isEmpty(userName)) {
					final String insertString = "@" + userName + " ";
					mEdtTextMessage.getText().replace(Math.min(start, end), Math.max(start, end), insertString, 0, insertString.length());
				}	
			}
		}
		
		// Offers retry (7) or delete (8) for a failed message. Retry needs network. Delete removes
		// the cache, stored row and list item, but only for states 2 and 5.
		@Override
		public void onFail(View v, Chatt chatt) {
			final Chatt message = chatt;
			ChattZoneOKCancelDialog dialog = new ChattZoneOKCancelDialog(mContext);
			dialog.show();
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChattZoneOKCancelDialog failMsgDialog = ((ChattZoneOKCancelDialog) dialog);
					switch (failMsgDialog.getSelect()) {
					case 7:
						if (Util.CheckNetwork(mContext)) {
							sendMessageRetry(message);
						} else {
							Toast.makeText(mContext, getResources().getString(R.string.chatt_zone_send_error_network_fail), Toast.LENGTH_SHORT).show();
						}
						break;
					case 8:
						if (message.mMessageState == 2
								|| message.mMessageState == 5) {
							message.deleteCache();
							Uri messageUri = Chatt.withAppendedMessageId(message.mMessageId);
							mContext.getContentResolver().delete(messageUri, null, null);
							mChattItemList.remove(message);
							refreshChattListItem();
						}
						break;
					}
				}
			});
		}
		
		// For the usual two-segment topic, the profile dialog is opened with the group id; other
		// topics open it without one. Either way, room type 20, the 1:1 type per the inline note,
		// hides the chat icon.
		@Override
		public void onProfile(View v, Chatt chatt) {
			
			Uri path = Uri.parse(mTopic);
			List<String> segments = path.getPathSegments();
			switch(segments.size()){
			case 2:
				String groupId = segments.get(1);
				ChattProfileDialog dialog = new ChattProfileDialog(mContext, chatt.mSenderId ,  groupId);
				if( mRoomType == 20){
					dialog.hideChatIcon();
				}
				dialog.show();
				break;
			default:
				ChattProfileDialog myDBSdialog = new ChattProfileDialog(mContext, chatt.mSenderId);
				if( mRoomType == 20){
					myDBSdialog.hideChatIcon();
				}
				myDBSdialog.show();
				break;
			}
		}

		// Builds the long-press dialog's flags: 6 for every message plus 1 for text, giving 7 for
		// text. Selection 1 copies the text to the clipboard; 2 deletes the cache, stored row and
		// list item.
		@Override
		public void onMessage(View v, final Chatt chatt) {
			int type = 6;
			// 텍스트 메시지는 복사 메뉴 추가
			if (chatt.mContentType == 1) {
				type |= 1;
			}
			ChattDialog dialog = new ChattDialog(mContext, type);
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChattDialog chattDialog = (ChattDialog) dialog;
					switch (chattDialog.getSelect()) {
					case 1:
						ChattText textChatt = (ChattText) chatt;
						Util.setTextClipBoard(mContext, textChatt.mTextContent);
						Util.showToast(mContext, R.string.chatt_copy_info);
						break;
					case 2:
						chatt.deleteCache();
						Uri messageUri = Chatt.withAppendedMessageId(chatt.mMessageId);
						mContext.getContentResolver().delete(messageUri, null, null);
						mChattItemList.remove(chatt);
						mChattAdapter.notifyDataSetChanged();
						break;
					}
				}
			});
			dialog.show();
		}

		@Override
		public void onRead(View v, Chatt chatt) {
			ChattMembeListActivity.startFromReadMember(mContext, mTopic, chatt.mMessageId);
		}

		// Opens the photo viewer from the tapped thumbnail; an image without a drawable is
		// ignored. The viewer gets the whole list plus mPhotoViewerInterface to locate the views
		// and bitmaps of other photos.
		@Override
		public void onPhoto(View v , final ChattPhoto chatt){
			try {
				final ImageView imageView = (ImageView) v;
				final BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				final Bitmap thumbnail = (drawable != null ? drawable.getBitmap() : null);
				
				if (thumbnail == null) {
					if (Log.DEBUG) {
						Log.w(TAG, "onPhoto - thumbnail is NULL");
					}
					return;
				}
	
				PhotoViewer photoViewer = PhotoViewer.getInstance();
				photoViewer.setActivity((Activity) mContext);
				photoViewer.openPhoto(imageView, thumbnail, mChattItemList, chatt , mPhotoViewerInterface);
			} catch (Exception e) {
				Log.w(TAG, "onPhoto - Exception=" + e.getMessage(), e);
			}
		}
		
		// Opens the video with an ACTION_VIEW intent typed from its extension, so a path ending in
		// clip.mp4 gives "video/mp4". Any failure, including no app to handle it, is only logged.
		@Override
		public void onVideo(View v, ChattVideo chatt){
			
			try {
				String videoPath = chatt.getVideoFilePath();
				String extension = MimeTypeMap.getFileExtensionFromUrl(videoPath);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(videoPath), "video/" + extension.replace(".", ""));
				mContext.startActivity(intent);
			} catch (Exception e) {
				Log.w(TAG, "onVideo - Exception=" + e.getMessage(), e);
			}
		}
		
		// A file already on disk opens in a viewer chosen by MIME type, with a notice when no app
		// can open it. Otherwise the user is asked to download it. A download starts only if none
		// is already running for that file, and completion arrives in mOnChattDownloadListener.
		@Override
		public void onFile(View v, final ChattFile chattFile){
			
			if( chattFile.isExistFile() ){
				try {
					String mimeType = FileLoader.getMimeType(chattFile.mFileName);
					if (Log.DEBUG) {
						Log.i(TAG, "onFile - LocalPath=" + chattFile.getLocalFilePath());
						Log.i(TAG, "onFile - mFilaName=" + chattFile.mFileName + ", mimeType=" + mimeType);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setDataAndType(Uri.parse(chattFile.getLocalFilePath()), mimeType);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					DialogInd dialog =
							DialogMessage.createDialog(mContext, 4278190080L,
									"알림", "열수 없는 파일 입니다.", null);
					dialog.show();
				}
			}else{
				DialogInd dialog =
						DialogMessage.createDialog(mContext, 4278190335L,
								"알림", "다운로드 하시겠습니까?", new OnDialogClickListener() {
							@Override
							public void onDialogClick(DialogInterface dialog, int which) {
								try {
									if(which == DialogInterface.BUTTON_POSITIVE){
										if (!mFileDownloader.isDownloading(chattFile)) {
											mFileDownloader.download(chattFile);
										} 
									}
									dialog.dismiss();
								}catch (Exception e) {
									Log.w(TAG, "onFile - open Exception=" + e.getMessage(), e);
								}
								
							}
						});
				dialog.show();
			}
		}
		
	};
	
	/*
	 * 포토 클릭을 위한 클래스
	 */
	private PhotoViewerInterface mPhotoViewerInterface = new PhotoViewerInterface() {

		// Finds the visible row for a photo and returns its own-side image for the user's
		// messages, or the other-side image otherwise; null when the row is off screen.
		@Override
		public ImageView getPhotoImageView(PhotoEntity photoEntity) {
			Chatt chatt = (Chatt) photoEntity;
			
			for (int index = 0; index < mListView.getChildCount(); index++) {
				final ChattMessageListItem chattMessageView = (ChattMessageListItem) mListView.getChildAt(index);
				if (chattMessageView.isEqualChattMessage(chatt)) {
					ImageView imageView = null;
					if( mUserId.equals(chatt.mSenderId) ){
						imageView = chattMessageView.mFromMediaImage;
					}else{
						imageView = chattMessageView.mToMediaImage;
					}
					return imageView;
				}
			}
			
			return null;
		}

		// Same row lookup, returning the bitmap currently drawn in that image, or null when the
		// row is not visible.
		@Override
		public Bitmap getPhotoBitmap(PhotoEntity photoEntity) {
			Chatt chatt = (Chatt) photoEntity;
			Bitmap bitmap = null;
			
			for (int index = 0; index < mListView.getChildCount(); index++) {
				final ChattMessageListItem chattMessageView = (ChattMessageListItem) mListView.getChildAt(index);
				BitmapDrawable drawable = null;
				if (chattMessageView.isEqualChattMessage(chatt)) {
					if( mUserId.equals(chatt.mSenderId) ){
						drawable = (BitmapDrawable) chattMessageView.mFromMediaImage.getDrawable();
					}else{
						drawable = (BitmapDrawable) chattMessageView.mToMediaImage.getDrawable();
					}
					bitmap = drawable.getBitmap();
					break;
				}
			}
			return bitmap;
		}
	};
	
	/**
	 * Posts to the list view's queue after delayMS, so the runnable runs on the UI thread.
	 */
	private void runUiThread(Runnable runner, long delayMS) {
		mListView.postDelayed(runner, delayMS);
	}
	
	/**
	 * Handles the add-member response from addChattMember: hides progress and publishes an invite
	 * notice (noticeType 3) whose inviteUser is a JSON array string built from TalkData's
	 * add-member list.
	 */
	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		switch (parser.getApiId()) {
			case R.string.api_get_chatt_add_member:
				try {
					//채팅방 새로고침하기
					Util.HideProgress();
					JsonObject json = new JsonObject();
					json.addProperty("noticeType", 3);
					json.addProperty("senderName", getMyRealName());
					JSONArray jsonArray = new JSONArray();
					for(int i=0 ; i <TalkData.getInstance().getAddMember().size() ; i++) {
						jsonArray.put(TalkData.getInstance().getAddMember().get(i));
					}
					json.addProperty("inviteUser", jsonArray.toString());
					mMQTTNController.sendInviteUserMessage(mContext, mTopic, json.toString());
				}catch (Exception e) {
					if (Log.DEBUG) {
						Log.w(TAG, "onRequestSucceed - [API_GET_CHATT_ADD_MEMBER] Exception=" + e.getMessage(), e);
					}
				}
				break;
		}
	}

	/**
	 * Any failed request that used this fragment as its callback only hides the progress
	 * indicator.
	 */
	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
	}

	
	/* 채팅화면 상단 메뉴 선택 처리 */
	@Override
	public void onTitleBarItemSelected(Context context, int menuId) {
		// Menu id 1 opens the room menu. The passed context replaces mContext first, so the menu
		// and its dialogs use it, and the room is marked active again.
		switch (menuId) {
		case 1:
			mContext = context;
			mChattRoomState.setRoomActive(mTopic, true);
			showMoreMenu();
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.lorsatix.newcllay.group.GroupActivity.onKeyBackPressedListener#onBack()
	 */
	@Override
	public void onBack() {
		// Back closes the photo viewer first, then the attach panel, and only when neither is open
		// finishes the host activity.
		PhotoViewer photoViewer = PhotoViewer.getInstance();
		if (photoViewer.isVisible()) {
			photoViewer.closePhoto(true);
		} else {
			if (isShowKeypadAttachPanel()) {
				hideKeypadAttachPanel();
			} else {
				getActivity().finish();
			}
		}
	}
	
}
