/*
 * Runs one chat room screen: it finds or creates the room's topic through server requests, loads
 * the stored messages for that topic in a background task, and keeps them in one in-memory list
 * that backs the message adapter. Events from the shared MQTT controller, upload progress from the
 * file uploader and download results from the file downloader arrive through listeners registered
 * in onCreate and removed in onDestroy. Each of those handlers checks the event's topic against
 * mTopic before it changes the list. Typed text is saved locally before it is published, while
 * photos, videos and files are saved as upload messages and handed to the uploader. The shared
 * room state marks the topic active from create and resume until pause, and that flag decides
 * whether arriving messages are acknowledged as read at once or later in onResume.
 */
package com.lorsatix.newcllay.chatt;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.PhotoViewer;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.InviteMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupPostDialog;
import com.lorsatix.newcllay.listadapter.ChattMessageAdapter;
import com.lorsatix.newcllay.listadapter.ChattMessageListItem;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.ChattFileDownloader;
import com.lorsatix.newcllay.mqtt.chat.ChattFileUploader;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController;
import com.lorsatix.newcllay.mqtt.chat.NotificationController;
import com.lorsatix.newcllay.net.ApiAddChattMember;
import com.lorsatix.newcllay.net.ApiGetChattDeleteMember;
import com.lorsatix.newcllay.net.ApiGetChattMember;
import com.lorsatix.newcllay.net.ApiGetChattingTopic;
import com.lorsatix.newcllay.net.ApiSetting;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.popup.DisplayPopupDialog;
import com.lorsatix.newcllay.popup.PopupMessage;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.FileLoader;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.ChattComposeView;
import com.lorsatix.newcllay.view.ChattProfileDialog;
import com.lorsatix.newcllay.view.KeypadAttachPanelView;
import com.lorsatix.newcllay.view.SoftKeyboardHandleView;
import com.lorsatix.newcllay.view.dialog.DialogInd;
import com.lorsatix.newcllay.view.dialog.DialogMessage;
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
import java.util.regex.PatternSyntaxException;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

/**
 * Acts as the click listener for the send button, the preview bar and the photo and video views
 * wired in initView. It is also the dismiss listener of the photo source dialog opened from the
 * photo view.
 */
public class ChattRoomActivity
        extends TalkActivity
        implements View.OnClickListener, DialogInterface.OnDismissListener {

    public final static String TAG = "ChattRoomActivity";

    /**
     * Intent extra keys read in onCreate. startCreateRoom and startChattRoom are the two launch
     * helpers that fill them; the invite member extra carries a serializable ArrayList of
     * InviteMember, and the create-room flag is present only on the create path.
     */
    public final static String INTENT_EXTRA_KEY_INVITE_MEMBER = "CHATT_INVITE_MEMBER";
    public final static String INTENT_EXTRA_KEY_ROOM_REAL_NAME = "ROOM_REAL_NAME";
    public final static String INTENT_EXTRA_KEY_LEVE_USER_ID = "LEVE_USER_ID";
    public final static String INTENT_EXTRA_KEY_TOPIC = "TOPIC";
    public final static String INTENT_EXTRA_KEY_MEMBER_COUNT = "ROOM_COUNT";
    public final static String INTENT_EXTRA_KEY_CHATT_TYPE = "CHATT_TYPE";
    public final static String INTENT_EXTRA_KEY_IS_CREATEROOM = "IS_CREATE_ROOM";

    /**
     * Value that startCreateRoom stores under the create-room extra; onCreate compares against it,
     * so a missing extra (read with the default -1) opens an existing room.
     */
    public final static int INTENT_KEY_CREATE = 1;

    /**
     * Request codes for startActivityForResult, also used as the item ids of the attach panel, so
     * the panel listener and onActivityResult switch on the same constants. Request code 100,
     * which onActivityResult also handles, is written as a literal there.
     */
    public static final int PHOTO_PICKED_WITH_DATA = 10;
    public static final int CAMERA_PICKED_WITH_DATA = 12;
    public static final int VIDEO_PICKED_WITH_DATA = 13;
    public static final int FILE_PICKED_WITH_DATA = 14;

    /**
     * Upper bound on images from one multi-select gallery result: eleven or more show a warning
     * and none are uploaded, while ten or fewer are all uploaded.
     */
    private static final int MAX_ATTACH_IMAGE_COUNT = 10;

    private LinearLayout uploadMenu;

    private Animation aniDown;
    private Animation aniUp;

    protected TextView mTitleBarTitleName = null;
    protected Button mTitleBarLeftHomeButton = null;
    protected Button mTitleBarRightMoreButon = null;
    protected View mTitleBarLayout;

    private ChattMessageAdapter mChattAdapter;
    private ListView mListView;
    private ChattComposeView mEdtTextMessage;
    private TextView mSendButton;
    private TextView mTxtCuttentChatt;
    private ImageButton mMoreButton;

    private ViewGroup mLayoutPanel;
    private KeypadAttachPanelView mKeypadAttachPanel;
    private SoftKeyboardHandleView mKeyboardHandleView;
    /**
     * The only list behind every adapter this screen creates. Handlers add to it, sort it and
     * clear it in place and then notify the adapter, so a replacement list would not be seen by
     * the adapter already set on the ListView.
     */
    private ArrayList<TTTalkContent.Chatt> mChattItemList = new ArrayList<TTTalkContent.Chatt>();
    /**
     * Set by doPickPhotoFromCamera to the cache file the camera is told to write, and read in
     * onActivityResult for CAMERA_PICKED_WITH_DATA, which uploads from this URI and not from the
     * result intent.
     */
    private Uri mPhotoUri = null;
    /**
     * Members to create a room with. Filled from the launch intent or from an invite result, and
     * turned into a JSON array of integer user ids when the room is created.
     */
    private ArrayList<InviteMember> mInviteMember = new ArrayList<InviteMember>();

    /**
     * Non-null only while the attach panel is shown as a popup over the keyboard; the popup's
     * dismiss listener sets it back to null, and isShowKeypadAttachPanel uses that to tell the
     * popup mode from the inline mode.
     */
    private PopupMorePanel mLayoutPanelPopup;
    private View mMessageInputLayout;

    /**
     * Comma-joined member names built while an invite turns a type 20 room into a group room;
     * setPrivateMoreRoomInfo copies it into mNotiName.
     */
    private String mTempNotiName;
    private String mUserId;

    /**
     * True when the last row of the list is visible, as tracked by the scroll listener;
     * refreshChattListItem then jumps to the newest row instead of showing the preview bar.
     */
    private boolean mIsLastLinePosition = false;
    /**
     * Guards the top-of-list paging in onScroll so a scroll event cannot start a second page load
     * while one is running.
     */
    private boolean mIsLoading = false;
    /**
     * Page of older messages most recently added to the list, counting from 1; each full reload
     * resets it to 1.
     */
    private int mCurrentPaging = 1;
    /**
     * Number of stored messages for the topic, or -1 before the first background load has counted
     * them. Paging stays off while it is 100 or less.
     */
    private int mTotalRecordCount = -1;

    /**
     * Shared per-topic state that records whether the room is on screen; the message handler reads
     * it to decide whether to acknowledge arrivals at once.
     */
    private ChattRoomState mChattRoomState = ChattRoomState.getInstance();

    /**
     * Room topic. It is null or empty while a new room has not yet been created on the server, and
     * every listener compares event topics against it before touching the list.
     */
    private String mTopic = null;
    /**
     * Room kind: 10 takes a group id from the topic path and colours the title bar, and 20 and 30
     * are the values createRoom picks for exactly two ids and for any other count. It is -1 when
     * the launch intent has no type.
     */
    private int mRoomType = 0;
    /**
     * Room display name. In multi-member rooms it is kept as comma-separated member names, so exit
     * notices can remove one name and invite notices can append new ones.
     */
    private String mNotiName = null;
    /**
     * Id of a member who left the room. While it is set, the send button first re-adds that user
     * through addChatMember and only then sends.
     */
    private String mLeveUser = null;
    /**
     * Member count shown in the title of type 30 rooms; invite and exit notices raise and lower
     * it.
     */
    private int mMemberCount = 0;

    private TalkData mTalkData = TalkData.getInstance();
    private TTTalkContent.TTTalkDataSet mTTTalkDataSet = TTTalkContent.TTTalkDataSet.getInstance();
    private MQTTNController mMQTTNController = null;
    private Context mContext = null;

    /**
     * Shared downloader and uploader; the listeners added in onCreate are removed in onDestroy.
     */
    private ChattFileDownloader mFileDownloader = ChattFileDownloader.getInstance();
    private ChattFileUploader mFileUploader = ChattFileUploader.getInstance();

    /**
     * True from a create launch until the server returns an existing topic or a first send creates
     * the room. While it is true and mTopic is empty, pressing send creates the room instead of
     * sending to a topic.
     */
    private boolean mIsCreateRoom = false;
    /**
     * Set when an arriving message was not acknowledged at once, because it was this user's own
     * message or the room was not active. onResume then acknowledges every stored unread message
     * and clears the flag.
     */
    private boolean mIsReadMessage = false;

    /**
     * Opens the room in create mode. No topic is passed, so initData asks the server for one from
     * the invited ids; FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
     * instance of this screen in the task.
     */
    public static void startCreateRoom(Context context, ArrayList<InviteMember> inviteMember, int memberCount, String mRoomName, int chatRoomType) {
        final Intent intent = new Intent(context, ChattRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(INTENT_EXTRA_KEY_INVITE_MEMBER, inviteMember);
        intent.putExtra(INTENT_EXTRA_KEY_MEMBER_COUNT, memberCount);
        intent.putExtra(INTENT_EXTRA_KEY_ROOM_REAL_NAME, mRoomName);
        intent.putExtra(INTENT_EXTRA_KEY_CHATT_TYPE, chatRoomType);
        intent.putExtra(INTENT_EXTRA_KEY_IS_CREATEROOM, INTENT_KEY_CREATE);
        context.startActivity(intent);
    }

    /**
     * Opens a known topic. leave_user_id carries the id of a member who left, which the next send
     * re-adds before publishing.
     */
    public static void startChattRoom(Context context, int memberCount, String mRoomName, String leave_user_id, String topic, int chatRoomType) {
        final Intent intent = new Intent(context, ChattRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(INTENT_EXTRA_KEY_MEMBER_COUNT, memberCount);
        intent.putExtra(INTENT_EXTRA_KEY_ROOM_REAL_NAME, mRoomName);
        intent.putExtra(INTENT_EXTRA_KEY_LEVE_USER_ID, leave_user_id);
        intent.putExtra(INTENT_EXTRA_KEY_TOPIC, topic);
        intent.putExtra(INTENT_EXTRA_KEY_CHATT_TYPE, chatRoomType);
        context.startActivity(intent);
    }

    /**
     * Order matters: the extras must be read before the room is marked active and before initView,
     * which picks the title text and colour from mNotiName, mRoomType and mTopic. initData then
     * needs the list view and adapter that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = ChattRoomActivity.this;
        setContentView(R.layout.chatt_zone_activity);

        mNotiName = getIntent().getStringExtra(INTENT_EXTRA_KEY_ROOM_REAL_NAME);
        mRoomType = getIntent().getIntExtra(INTENT_EXTRA_KEY_CHATT_TYPE, -1);
        mTopic = getIntent().getStringExtra(INTENT_EXTRA_KEY_TOPIC);
        mLeveUser = getIntent().getStringExtra(INTENT_EXTRA_KEY_LEVE_USER_ID);
        mInviteMember = (ArrayList<InviteMember>) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_INVITE_MEMBER);
        mMemberCount = getIntent().getIntExtra(INTENT_EXTRA_KEY_MEMBER_COUNT, 0);
        // Any value other than INTENT_KEY_CREATE, including the -1 default when the extra is
        // absent, means an existing room.
        mIsCreateRoom = getIntent().getIntExtra(INTENT_EXTRA_KEY_IS_CREATEROOM, -1) == INTENT_KEY_CREATE;
        mUserId = TTTalkApplication.getUserId_2();

        // On the create path no topic extra is sent, so this marks a null key. initData marks the
        // real topic once the server supplies one.
        mChattRoomState.setRoomActive(mTopic, true);
        if (Log.DEBUG)
            Log.i(TAG, "onCreate - active is true, mTopic=" + mTopic);

        // The controller is a shared instance that reports events for all rooms; this listener is
        // removed again in onDestroy.
        mMQTTNController = MQTTNController.getInstance(mContext);
        mMQTTNController.addMessageListener(mOnMessageListener);

        mFileUploader.addUploadListener(mOnChattUploadListener);
        mFileDownloader.addDownloadListener(mOnChattDownloadListener);

        // initView must come first, because initData and loadChatMessages use mListView and
        // mChattAdapter.
        initView();
        initData();
    }

    /**
     * Paints the title bar and, through the base class, the status bar in the same colour.
     */
    private void setGroupTitleBarColor(int color) {
        mTitleBarLayout.setBackgroundColor(color);
        setStatusBarColor(color);
    }

    private void closeActivity() {
        if (Log.DEBUG)
            Log.d(TAG, "closeActivity - close ChattRoomActivity");
        ChattRoomActivity.this.finish();
    }

    /**
     * Chooses between three starts: create mode asks the server for a topic matching the invited
     * ids, a known topic loads stored messages at once, and with neither the list stays empty. In
     * create mode nothing loads until the server answers with a topic.
     */
    @Override
    public void initData() {
        super.initData();

        if (Log.DEBUG)
            Log.d(TAG, "initData - mIsCreateRoom =" + mIsCreateRoom);

        if (mIsCreateRoom) {
            if (Log.DEBUG) Log.d(TAG, "initData - createRoom");

            // With no invited members there is no room to create, so the screen closes.
            if (mInviteMember.size() >= 1) {

                JSONArray json = new JSONArray();
                for (InviteMember member : mInviteMember) {
                    // User ids arrive as strings and are sent as JSON numbers; for example ids
                    // "12" and "40" become [12,40]. A non-numeric id makes parseInt throw
                    // NumberFormatException.
                    json.put(Integer.parseInt(member.userId));
                }

                // getTopic shows a progress dialog that both callbacks hide. On success the answer
                // is read from the private room kept in shared TalkData, not from the result
                // object.
                getTopic(mContext, mRoomType + "", json.toString(), new IServerResponseCallback() {
                    @Override
                    public void onRequestSucceed(ServerTask parser, ServerResult result) {
                        Util.HideProgress();
                        if (mTalkData.getPrivateChattRoom() != null && mTalkData.getPrivateChattRoom() != null) {
                            // An empty topic or the literal text "null" means the server has no
                            // room for these members yet, so create mode stays on and the first
                            // send creates one.
                            if (!TextUtils.isEmpty(mTalkData.getPrivateChattRoom().topic) && !"null".equalsIgnoreCase(mTalkData.getPrivateChattRoom().topic)) {
                                String topic = mTalkData.getPrivateChattRoom().topic;
                                String leveUser = mTalkData.getPrivateChattRoom().leave_user_id;
                                if (Log.DEBUG) Log.d(TAG, "initData - 생성된 채팅방 있음  topic=" + topic);

                                // A leaver id that comes back with the room is kept, so the next
                                // send re-adds that member before publishing.
                                if (!TextUtils.isEmpty(leveUser) && !leveUser.equalsIgnoreCase("null")) {
                                    mLeveUser = leveUser;
                                }

                                mTopic = topic;
                                mChattRoomState.setRoomActive(mTopic, true);
                                mIsCreateRoom = false;
                                // true marks the loaded messages for the delivered-state pass in
                                // loadChatMessages, and create mode has been switched off just
                                // above so send now publishes to this topic.
                                loadChatMessages(true);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(ServerTask parser, ServerResult result) {
                        Util.HideProgress();
                    }
                });

            } else {
                if (Log.LOGGER_WRONG) Log.w(TAG, "initData - null inviteMemver");
                closeActivity();
            }
        } else if (mTopic != null) {
            if (Log.DEBUG) Log.d(TAG, "initData - loadChattMessage");
            loadChatMessages(true);
        }
    }

    /**
     * Switches the screen to an existing topic found for the enlarged member set. It empties the
     * list, sets the topic, takes the names from mTempNotiName and, when they hold more than one
     * name, sets type 30 and drops any leaver before reloading. A null mTempNotiName raises
     * NullPointerException, which is caught after the topic has already been replaced and the list
     * emptied.
     */
    private void setPrivateMoreRoomInfo(String topic) {
        try {
            mChattItemList.clear();
            mChattAdapter.notifyDataSetChanged();
            mTopic = topic;
            // Example: "a,b" splits into two names, so the room becomes type 30; a single name
            // keeps the current type and leaver.
            String[] member = mTempNotiName.split(",");
            mNotiName = mTempNotiName;
            if (member.length > 1) {
                mRoomType = 30;
                mLeveUser = null;
            }
            mChattRoomState.setRoomActive(mTopic, true);
            // Reloads without the delivered-state pass.
            loadChatMessages();
        } catch (NullPointerException e) {
            if (Log.LOGGER_WRONG)
                Log.w(TAG, "RoomInfo - NullPointerException ", e);
        } catch (PatternSyntaxException e) {
            if (Log.LOGGER_WRONG)
                Log.w(TAG, "RoomInfo - PatternSyntaxException ", e);
        }
    }

    /**
     * Reload used after deletes and room switches; it skips the delivered-state pass that the
     * first load applies.
     */
    private void loadChatMessages() {
        loadChatMessages(false);
    }

    /**
     * Full reload of one topic. The list is cleared on the calling thread and the topic's
     * notification cancelled, then a background task counts and loads stored messages, sets the
     * topic's unread count to 0 and sends read acknowledgements; back on the UI thread the result
     * fills the list. With isInit true, every loaded message whose state is not 1 is set to 2 in
     * memory first.
     */
    private void loadChatMessages(final boolean isInit) {
        if (TextUtils.isEmpty(mTopic)) {
            if (Log.DEBUG) Log.w(TAG, "loadChatMessages - mTopic is NULL");
            return;
        }

        // Cleared before the task starts, so the list shows nothing rather than another topic's
        // rows while loading; the page counter restarts at 1 to match a fresh load.
        mChattItemList.clear();

        mCurrentPaging = 1;
        if (Log.DEBUG) Log.d(TAG, "loadChatMessages - load Chatt Messages");

        // Cancels the status bar notification for this topic, since its messages are about to be
        // shown.
        NotificationController notification = NotificationController.getInstance(mContext);
        notification.cancelChatNotification(mTopic);

        // executeParallel runs the task on the thread pool executor, so it is not queued behind
        // AsyncTasks on the default serial executor.
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, ArrayList<TTTalkContent.Chatt>>() {
            @Override
            protected ArrayList<TTTalkContent.Chatt> doInBackground(Void... params) {
                try {
                    // Written on the background thread and read by the scroll listener on the UI
                    // thread; paging stays off until this count is above 100.
                    mTotalRecordCount = mTTTalkDataSet.getChattCount(mTopic);
                    ArrayList<TTTalkContent.Chatt> messages = mTTTalkDataSet.loadChattMessages(mTopic, new TTTalkContent.OnDataSetListener() {

                        @Override
                        public void onDataSetLoaded(int count) {
                            // The hide is posted to the list view, so it runs on the UI thread
                            // whichever thread calls onDataSetLoaded.
                            mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Util.HideProgress();
                                }
                            });
                        }
                    });

                    // Sets the room's unread counter in shared TalkData to 0 before the read
                    // acknowledgements go out.
                    mTalkData.setChattUnread(mTopic, 0);

                    // Only the in-memory objects change here: every message not in state 1 becomes
                    // state 2, and nothing in this block writes the state back to storage.
                    if (isInit && messages != null && messages.size() > 0) {
                        for (TTTalkContent.Chatt chatt : messages) {
                            if (chatt.mMessageState != 1)
                                chatt.mMessageState = 2;
                        }
                    }

                    // All stored unread message ids for the topic are acknowledged in one call. A
                    // publishing failure is logged and does not stop the loaded messages from
                    // being returned.
                    ArrayList<String> messageIds = mTTTalkDataSet.getUnReadMessageIds(mTopic);
                    if (!messageIds.isEmpty()) {
                        if (Log.DEBUG) Log.d(TAG, "onDataSetLoaded - STEP 001-4 읽지 않은 메시지 읽음 처리, unread message count=" + messageIds.size());
                        try {
                            mMQTTNController.sendChatReadMessage(mTopic, messageIds.toArray(new String[0]));
                        } catch (Exception e) {
                            if (Log.DEBUG)
                                Log.w(TAG, "loadChatMessages - sendChatReadMessage Exception=" + e.getMessage(), e);
                        }
                    }

                    return messages;
                } catch (Exception e) {
                    if (Log.DEBUG)
                        Log.w(TAG, "loadChatMessages - Exception=" + e.getMessage(), e);
                }

                // Any exception during the load returns null, and onPostExecute then leaves the
                // list empty.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<TTTalkContent.Chatt> result) {
                if (Log.DEBUG) Log.d(TAG, "onDataSetLoaded - postExecute result is" + (result == null ? "NULL" : "NOT NULL"));

                // A new adapter is built over the same list on every load and replaces the one
                // from initView; mChattAdapter is reassigned so later notify calls reach the
                // adapter the list view shows.
                if (result != null) {
                    mChattItemList.addAll(result);
                    mChattAdapter = new ChattMessageAdapter(ChattRoomActivity.this, mChattItemList, mOnClickChattMessage);
                    mListView.setAdapter(mChattAdapter);
                    mChattAdapter.notifyDataSetChanged();
                }
            }
        }, new Void[]{});
    }

    /**
     * Looks up the views, chooses title text and colour from the intent values, builds the attach
     * panel, and attaches the scroll, text, touch and resize listeners. It must run before
     * initData and before any listener can fire, because those use mChattAdapter and mListView.
     */
    public void initView() {
        mTitleBarLayout = findViewById(R.id.layout_title_bar);
        mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
        mTitleBarLeftHomeButton = (Button) findViewById(R.id.btn_title_left_home);
        mTitleBarRightMoreButon = (Button) findViewById(R.id.btn_title_right_more);

        mTitleBarLeftHomeButton.setVisibility(View.VISIBLE);
        mTitleBarRightMoreButon.setVisibility(View.VISIBLE);

        mTitleBarLeftHomeButton.setOnClickListener(mOnTitleBarListener);
        mTitleBarRightMoreButon.setOnClickListener(mOnTitleBarListener);

        // Rooms of type 30 show a member count instead of the name; for example a count of 3 fills
        // the chatt_group format with 3. A type 30 room with count 0 keeps the layout's default
        // title.
        if (!TextUtils.isEmpty(mNotiName) && mRoomType != 30) {
            mTitleBarTitleName.setText(mNotiName);
        } else if (mMemberCount > 0 && mRoomType == 30) {
            mTitleBarTitleName.setText(String.format(this.getResources().getString(R.string.chatt_group), mMemberCount));
        }

        // Group rooms start with the base class colour, and the colour may then be replaced from
        // the group found through the topic.
        if (mRoomType == 10) {
            setGroupTitleBarColor(getGroupColor());

            // The topic is parsed as a URI and a path with exactly two segments gives the group id
            // in the second; for example topic "a/25" has segments "a" and "25", so group 25 is
            // looked up.
            if (!TextUtils.isEmpty(mTopic)) {
                Uri chattUri = Uri.parse(mTopic);
                List<String> topicSplit = chattUri.getPathSegments();

                if (topicSplit.size() == 2) {
                    String group_id = topicSplit.get(1);
                    if (Log.DEBUG)
                        Log.w(TAG, "initView - mTopic=" + mTopic + ", groupId=" + group_id);
                    // parseInt throws NumberFormatException for a non-numeric second segment.
                    Group group = mTalkData.getGroup(Integer.parseInt(group_id));
                    // lowerColorId counts from 1 into the colour list: ids 2 to 13 pick index id-1
                    // (id 5 gives index 4), ids above 13 pick index 0, and ids of 1 or less keep
                    // the GROUP_COLOR already set.
                    if (group != null && group.lowerColorId > 1) {
                        if (group.lowerColorId > 13)
                            GROUP_COLOR = Util.getColorList(this)[0];
                        else
                            GROUP_COLOR = Util.getColorList(this)[group.lowerColorId - 1];
                    }
                }
            }

            // Applied again so a colour chosen from the group replaces the one set from
            // getGroupColor above.
            setGroupTitleBarColor(GROUP_COLOR);
        } else {
            setGroupTitleBarColor(getResources().getColor(R.color.title_bar_color));
        }

        // Root layout that reports the soft keyboard opening and closing to mSoftKeyboardListener;
        // showKeypadAttachPanel also asks it whether the keyboard is shown.
        mKeyboardHandleView = (SoftKeyboardHandleView) this.findViewById(R.id.chatt_zone_layout);
        mKeyboardHandleView.setOnKeyboardChangeListener(mSoftKeyboardListener);

        aniDown = AnimationUtils.loadAnimation(this, R.anim.translate_down);
        aniUp = AnimationUtils.loadAnimation(this, R.anim.translate_up);

        uploadMenu = (LinearLayout) findViewById(R.id.chatt_zone_rl_file_upload);
        uploadMenu.setVisibility(View.GONE);

        ImageView writeMovie = (ImageView) findViewById(R.id.chatt_zone_write_movie);
        ImageView writePhoto = (ImageView) findViewById(R.id.chatt_zone_write_photo);

        mListView = (ListView) findViewById(R.id.chatt_zone_lv_messagelist);

        mMoreButton = (ImageButton) findViewById(R.id.chatt_zone_btn_more);
        mMoreButton.setOnClickListener(mOnMoreClickListener);

        mMessageInputLayout = findViewById(R.id.chatt_zone_input_layout);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so showKeypadAttachPanel can add the same view either to the
        // popup or to the inline panel.
        mKeypadAttachPanel = (KeypadAttachPanelView) inflater.inflate(R.layout.layout_kaypad_attach_panel_view, null);
        // Each item's id is its request code, which the panel click listener switches on to start
        // the matching picker.
        mKeypadAttachPanel.addItem(PHOTO_PICKED_WITH_DATA, R.drawable.btn_chat_album, "사진첩");
        mKeypadAttachPanel.addItem(CAMERA_PICKED_WITH_DATA, R.drawable.btn_chat_camera, "카메라");
        mKeypadAttachPanel.addItem(VIDEO_PICKED_WITH_DATA, R.drawable.btn_chat_video, "동영상");
        mKeypadAttachPanel.addItem(FILE_PICKED_WITH_DATA, R.drawable.btn_chat_attach, "파일첨부");
        mKeypadAttachPanel.setOnItemClickListener(mOnPanelItemClickListener);

        // Starts hidden; showKeypadAttachPanel sizes it to the stored keyboard height when it is
        // shown inline.
        mLayoutPanel = (ViewGroup) this.findViewById(R.id.layout_panel);
        mLayoutPanel.setVisibility(View.GONE);

        mSendButton = (TextView) findViewById(R.id.chatt_zone_btn_send);
        mEdtTextMessage = (ChattComposeView) findViewById(R.id.chatt_zone_et_message);
        mTxtCuttentChatt = (TextView) findViewById(R.id.chatt_zone_txt_current_chatt);
        mTxtCuttentChatt.setVisibility(View.GONE);

        // When the compose box changes height, the newest row is kept in view only if it was
        // already the last visible row, so a user reading older messages is not moved. The jump is
        // posted so it runs after the current layout pass.
        mEdtTextMessage.setOnResizeListener(new ChattComposeView.OnResizeListener() {
            @Override
            public void onResizeChanged(ChattComposeView v) {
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

        // A touch on the compose box closes the attach panel; returning false lets the edit text
        // still handle the touch, take focus and show the keyboard.
        mEdtTextMessage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowKeypadAttachPanel()) {
                    hideKeypadAttachPanel();
                }

                return false;
            }
        });

        Util.setEditTextFontSize(mContext, mEdtTextMessage);
        Util.setTextFontSize(mContext, mSendButton);
        Util.setTextFontSize(mContext, mTxtCuttentChatt);

        // Send starts disabled; the text watcher below enables it once the trimmed text is not
        // empty.
        mSendButton.setEnabled(false);
        // First adapter over the still empty list, so the resize, keyboard and scroll handlers
        // have an adapter before any load finishes.
        mChattAdapter = new ChattMessageAdapter(this, mChattItemList, mOnClickChattMessage);

        mListView.setAdapter(mChattAdapter);
        mTxtCuttentChatt.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        writeMovie.setOnClickListener(this);
        writePhoto.setOnClickListener(this);

        // Tracks whether the user is at the bottom and loads older pages when the first row
        // reaches the top.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // All rows to the end are visible, e.g. first 40 plus 10 visible equals a total of
                // 50, so the user is at the bottom and the preview bar is hidden.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (mTxtCuttentChatt.getVisibility() == View.VISIBLE) {
                        mTxtCuttentChatt.setVisibility(View.GONE);
                    }

                    mIsLastLinePosition = true;
                } else {
                    mIsLastLinePosition = false;
                }

                // Load the next page of older messages (100 per page) when scrolled to the top
                if (firstVisibleItem == 0 && visibleItemCount > 0) {

                    // Paging only applies beyond one page of 100. Example: 250 records give
                    // 250/100 = 2 plus 1 for the remainder of 50, so 3 pages; from page 1 the next
                    // two scrolls to the top load pages 2 and 3, and later ones load nothing.
                    if (!mIsLoading && mTotalRecordCount > 100) {
                        int totalPaging = mTotalRecordCount / 100
                                + ((mTotalRecordCount % 100) > 0 ? 1 : 0);
                        if (totalPaging > mCurrentPaging) {
                            mIsLoading = true;
                            mCurrentPaging++;
                            // Runs on the UI thread and adds older rows to the same list; the
                            // returned length goes to setSelection, so after the insert the list
                            // stands at that row instead of index 0.
                            int length = mTTTalkDataSet.addChattMessages(mChattItemList, mTopic, mCurrentPaging, mTotalRecordCount);
                            mChattAdapter.notifyDataSetChanged();
                            mListView.setSelection(length);
                            // The flag is reset in the same call, because the load above completes
                            // before it returns.
                            mIsLoading = false;
                        }
                    }
                }
            }
        });

        // Switches the send button between its active and inactive look as the text changes.
        mEdtTextMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty.
                String text = Util.getTrimmedString(s.toString());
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (Log.DEBUG)
            Log.d(TAG, "STEP 01. init View End");
    }

    /**
     * Name placed as senderName in the join and exit notices.
     */
    private String getMyRealName() {
        return AppData.getUserRealName(this);
    }


    /**
     * Toggles the group's chat alarm on the server. The group id comes from the topic path, the
     * stored alarm row for that group gives the current values, and the opposite chat value is
     * sent with the unchanged post and comment values; on success a toast names the new state.
     * Nothing is sent unless the path has two segments and a stored alarm row exists.
     */
    private void setAlarm() {
        Uri chattUri = Uri.parse(mTopic);
        List<String> topicSplit = chattUri.getPathSegments();

        if (topicSplit.size() == 2) {
            String group_id = topicSplit.get(1);
            final TTTalkContent.GroupAlarm alarm = mTTTalkDataSet.getGroupAlarm(group_id);

            if (alarm != null) {

                ApiSetting apiSetting = new ApiSetting(mContext, R.string.api_set_setting_alarm_group);
                Map<String, String> request = new HashMap<>();

                request.put("user_id", TTTalkApplication.getUserId_2());
                request.put("group_id", group_id);


                // Current value 1 sends 9 and any other value sends 1; for example mChattAlarm 1
                // gives chat=9 and the off toast. The stored alarm row is not changed in this
                // method.
                if (alarm.mChattAlarm == 1) {
                    request.put("chat", String.valueOf(9));
                } else {
                    request.put("chat", String.valueOf(1));
                }

                request.put("post", String.valueOf(alarm.mNewPostAlarm));
                request.put("comment", String.valueOf(alarm.mReplyAlarm));

                apiSetting.setRequest(request);
                apiSetting.setCallback(new IServerResponseCallback() {
                    @Override
                    public void onRequestSucceed(ServerTask parser, ServerResult result) {

                        // Shows the toast only when the response belongs to the alarm setting
                        // request.
                        if (parser.getApiId() == R.string.api_set_setting_alarm_group) {
                            if (alarm.mChattAlarm == 1)
                                Util.showToast(mContext, R.string.chatt_zone_off_alarm_info);
                            else
                                Util.showToast(mContext, R.string.chatt_zone_on_alarm_info);
                        }
                    }

                    @Override
                    public void onRequestFailed(ServerTask parser, ServerResult result) {
                    }
                });

                TalkData.runOnForegroundThread(apiSetting);
            }
        }
    }

    /**
     * Asks the server for the topic of a room with the given type and JSON array of user ids. The
     * answer is read from TalkData's private room by the callers, and each caller's callbacks hide
     * the progress dialog shown here.
     */
    public void getTopic(Context context, String roomType, String inviteUserIdsJsonArray, IServerResponseCallback callBack) {
        ApiGetChattingTopic api = new ApiGetChattingTopic(mContext);
        Map<String, String> Request = new HashMap<String, String>();

        Request.put("chatt_room_type", roomType);
        Request.put("invite_user_ids", inviteUserIdsJsonArray);
        api.setRequest(Request);
        api.setCallback(callBack);
        TalkData.runOnForegroundThread(api);

        Util.ShowProgress(mContext);
    }

    /**
     * Requests the member list of a topic with the user's locale; on success the callback reads
     * the members from TalkData.getChattMember.
     */
    public void getChattMember(Context context, String topic, IServerResponseCallback callBack) {
        ApiGetChattMember apiGetChattMember = new ApiGetChattMember(context);
        Map<String, String> Request = new HashMap<>();
        Request.put("user_locale", Util.getUserLocale(context));
        Request.put("chatt_room_id", topic);
        apiGetChattMember.setRequest(Request);
        apiGetChattMember.setCallback(callBack);
        TalkData.runOnForegroundThread(apiGetChattMember);
    }

    /**
     * Adds the ids in enterUsersJson to the topic on the server on behalf of the current user,
     * with the given room type. Every caller hides the progress dialog shown here in both
     * callbacks.
     */
    public void addChatMember(Context context, String topic, String enterUsersJson, String roomType, IServerResponseCallback callback) {
        ApiAddChattMember apiGetChattAddMember = new ApiAddChattMember(this);
        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", mUserId);
        Request.put("user_locale", Util.getUserLocale(mContext));
        Request.put("chatt_room_id", topic);
        Request.put("invite_user_ids", enterUsersJson);
        Request.put("chatt_room_type", roomType);
        apiGetChattAddMember.setRequest(Request);
        apiGetChattAddMember.setCallback(callback);
        TalkData.runOnForegroundThread(apiGetChattAddMember);

        Util.ShowProgress(this);
    }

    /**
     * Creates a room under a topic made on the client: the invited ids go to addChatMember, and on
     * success the screen leaves create mode, takes the topic, clears the invite list and sends the
     * typed text as the first message.
     */
    private void createRoom(Context context, final ArrayList<InviteMember> inviteMember, final String createTopic) {
        JSONArray json = new JSONArray();
        for (InviteMember member : inviteMember) {
            json.put(Integer.parseInt(member.userId));
        }

        String roomType;
        // Exactly two ids give type "20" and any other count gives "30"; for example three
        // invitees give "30".
        if (json.length() == 2)
            roomType = "20";
        else
            roomType = "30";


        addChatMember(mContext, createTopic, json.toString(), roomType, new IServerResponseCallback() {
            @Override
            public void onRequestSucceed(ServerTask parser, ServerResult result) {
                Util.HideProgress();
                // mTopic must be set before sendMessage, because the new message takes its topic
                // from mTopic; the room is then marked active under the new topic.
                mIsCreateRoom = false;
                mTopic = createTopic;
                inviteMember.clear();
                sendMessage();
                mChattRoomState.setRoomActive(mTopic, true);
            }

            @Override
            public void onRequestFailed(ServerTask parser, ServerResult result) {
                Util.HideProgress();
            }
        });
    }

    /**
     * Adds the current user to the topic with room type 10 and, on success, publishes a join
     * notice with noticeType 1 and the user's name so other members see the entry.
     */
    private void enterRoom() {
        ApiAddChattMember apiGetChattAddMember = new ApiAddChattMember(this);
        Map<String, String> Request = new HashMap<String, String>();
        JSONArray json = new JSONArray();
        json.put(Integer.parseInt(mUserId));
        Request.put("user_id", mUserId);
        Request.put("user_locale", Util.getUserLocale(this));
        Request.put("chatt_room_id", mTopic);
        Request.put("invite_user_ids", json.toString());
        // The user's own id is the only invited id.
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
                    mMQTTNController.sendJoinRoomMessage(ChattRoomActivity.this, mTopic, mUserId, json.toString());
                } catch (Exception e) {
                    Log.w(TAG, "enterRoom.onRequestSucceed - Exception=" + e.getMessage(), e);
                }
            }

            @Override
            public void onRequestFailed(ServerTask parser, ServerResult result) {
                Util.HideProgress();
            }
        });
        TalkData.runOnForegroundThread(apiGetChattAddMember);

        Util.ShowProgress(this);
    }

    /**
     * Removes the current user from the topic on the server; on success the room's stored messages
     * and cache files are deleted and the screen closes. Its only caller is the success callback
     * of the exit notice, so the notice is always published first.
     */
    private void exitRoom() {
        ApiGetChattDeleteMember apiGetChattDeleteMember = new ApiGetChattDeleteMember(this);
        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", mUserId);
        Request.put("user_locale", Util.getUserLocale(this));
        Request.put("chatt_room_id", mTopic);
        apiGetChattDeleteMember.setRequest(Request);
        apiGetChattDeleteMember.setCallback(new IServerResponseCallback() {
            @Override
            public void onRequestSucceed(ServerTask parser, ServerResult result) {
                Util.HideProgress();
                // Clears the stored messages of the room before closing, so leaving also wipes the
                // local history.
                clearRoomChatts();
                closeActivity();
            }

            @Override
            public void onRequestFailed(ServerTask parser, ServerResult result) {
                Util.HideProgress();
            }
        });
        TalkData.runOnForegroundThread(apiGetChattDeleteMember);
    }

    /**
     * Opens a chooser for mp4 video; the result arrives as VIDEO_PICKED_WITH_DATA.
     * EXTRA_LOCAL_ONLY false allows sources that are not on the device, and an
     * ActivityNotFoundException is caught without any message.
     */
    private void doPickVideoFromGallery() {
        try {
            final Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
            i.setType("video/mp4");
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
            startActivityForResult(Intent.createChooser(i, getText(R.string.attach_video)), VIDEO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Multi-select is requested only where Config.isOverOSJellyBeen allows it; onActivityResult
     * reads either a ClipData with several items or a single URI from getData.
     */
    protected void doPickPhotoFromGallery() {
        final Intent intent = new Intent();

        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        if (Config.isOverOSJellyBeen()) {
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
        }

        startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), PHOTO_PICKED_WITH_DATA);
    }

    /**
     * Reserves a unique cache file named yyyyMMdd_HHmmss.jpg from the current time and asks the
     * camera to write there through the output extra.
     */
    private void doPickPhotoFromCamera() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date date = new Date(System.currentTimeMillis());
            String fileName = dateFormat.format(date) + ".jpg";
            // createUniqueFile picks the file name; mPhotoUri then keeps that location, because
            // onActivityResult uploads from it.
            final File file = FileLoader.createUniqueFile(FileLoader.getCacheTempDir(this), fileName);
            mPhotoUri = Uri.fromFile(file);

            // The action and the "output" extra are the platform's image capture action and output
            // extra written as literals.
            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", mPhotoUri);
            startActivityForResult(Intent.createChooser(intent, getText(R.string.attach_photo)), CAMERA_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException anfe) {
            Log.w(TAG, "doPickPhotoFromCamera - Exception=" + anfe.getMessage(), anfe);
        }
    }

    /**
     * The picker returns an ExFilePickerParcelObject that onActivityResult reads under
     * FILE_PICKED_WITH_DATA.
     */
    private void doPickFileFromPicker() {
        Intent intent = new Intent(getApplicationContext(), ExFilePickerActivity.class);
        startActivityForResult(intent, FILE_PICKED_WITH_DATA);
    }

    /**
     * Runs when the photo source dialog opened from the photo view closes: selection 1 opens the
     * gallery, 2 the camera, and any other value does nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        GroupPostDialog dialog = (GroupPostDialog) dialogInterface;

        switch (dialog.getSelect()) {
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

    /**
     * Builds the room menu for the current state and acts on the choice when the dialog closes.
     * Which entries appear depends on whether a topic exists and on the room type.
     */
    public void showMoreMenu() {
        if (mEdtTextMessage != null)
            Util.hideKeyboard(mEdtTextMessage);

        ChattZoneMoreMenuDialog dialog = new ChattZoneMoreMenuDialog(this);
        // With no topic yet, or the literal "null", there is no server room, so delete, member,
        // alarm and invite entries are hidden.
        if (TextUtils.isEmpty(mTopic) || mTopic.equalsIgnoreCase("null")) {
            dialog.setHideDeleteMessage();
            dialog.setHideMember();
            dialog.setHideAlarm();
            dialog.setHideInviteUser();
        } else if (mRoomType == 20) {
            dialog.setShowExit();
            dialog.setHideMember();
            dialog.setHideAlarm();
        } else if (mRoomType == 30) {
            dialog.setHideAlarm();
            dialog.setShowExit();
        } else if (mRoomType == 10) {
            // Group rooms hide exit and invite, and the alarm entry is preset from the stored
            // group alarm found through the topic's second path segment.
            dialog.setHideExit();
            dialog.setHideInviteUser();

            Uri chattUri = Uri.parse(mTopic);
            List<String> topicSplit = chattUri.getPathSegments();

            if (topicSplit.size() == 2) {
                String group_id = topicSplit.get(1);
                TTTalkContent.GroupAlarm alarm = mTTTalkDataSet.getGroupAlarm(group_id);
                if (alarm != null)
                    dialog.setAlarm(alarm.mChattAlarm == 1 ? true : false);
            }
        }
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ChattZoneMoreMenuDialog chattZoneDialog = (ChattZoneMoreMenuDialog) dialog;
                // Choices: 1 opens the invite screen, 3 asks for confirmation and then deletes all
                // stored messages, 4 leaves the room, 5 shows the member list, 6 toggles the chat
                // alarm.
                switch (chattZoneDialog.getSelect()) {
                    case 1:
                        ChattInviteMemberActivity.startFromInviteChattMember(mContext, mTopic);
                        break;
                    case 3:
                        DisplayPopupDialog mDeletePopupDialog = new DisplayPopupDialog(ChattRoomActivity.this, 20, getResources()
                                .getString(R.string.dialog_app_delete_message), new PopupMessage() {

                            @Override
                            public void ok(String appurn) {
                                clearRoomChatts();
                            }

                            @Override
                            public void close() {
                            }
                        });
                        mDeletePopupDialog.show();
                        break;

                    // With a real topic, a user who is already recorded as the one who left only
                    // closes the screen and sends no second exit notice.
                    case 4:
                        if (mTopic != null && !mTopic.equalsIgnoreCase("null")) {

                            // Both ids must be non-empty and equal; otherwise the exit
                            // confirmation is shown.
                            if (!TextUtils.isEmpty(mLeveUser) && !TextUtils.isEmpty(mUserId) && mLeveUser.equals(mUserId)) {
                                closeActivity();
                            } else {
                                DisplayPopupDialog mDisplayPopupDialog = new DisplayPopupDialog(ChattRoomActivity.this, 20, getResources()
                                        .getString(R.string.dialog_app_exit_room), new PopupMessage() {

                                    @Override
                                    public void ok(String appurn) {
                                        try {
                                            JsonObject json = new JsonObject();
                                            // The exit notice uses noticeType 2 and carries the
                                            // sender's name and the room type.
                                            json.addProperty("noticeType", 2);
                                            json.addProperty("senderName", getMyRealName());
                                            json.addProperty("chat_room_type", mRoomType);

                                            Util.ShowProgress(mContext);

                                            // The notice is published first and exitRoom runs only
                                            // after the controller reports success; on failure a
                                            // toast is shown and the user stays in the room.
                                            mMQTTNController.sendExitRoomMessage(mContext, mTopic, mUserId, json.toString(), new MQTTNController.OnActionListener() {

                                                @Override
                                                public void onSuccess(MQTTNController.Action action) {
                                                    exitRoom();
                                                    Util.HideProgress();
                                                }

                                                @Override
                                                public void onFailure(MQTTNController.Action action, Throwable exception) {
                                                    Util.HideProgress();
                                                    Util.showToast(mContext, mContext.getResources().getString(R.string.chatt_zone_exit_room));
                                                }
                                            });
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void close() {
                                    }
                                });
                                mDisplayPopupDialog.show();
                            }

                        } else {
                            // With no topic there is nothing to leave on the server, so the screen
                            // just closes.
                            closeActivity();
                        }
                        break;

                    case 5:
                        ChattMembeListActivity.startFromChattMember(mContext, mTopic);
                        break;

                    case 6:
                        setAlarm();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Receives events for every room from the shared controller, so each handler compares the
     * event topic with mTopic before it changes the list or the title.
     */
    private MQTTNController.OnMessageListener mOnMessageListener = new MQTTNController.OnMessageListener() {

        // Called with the server timestamp of a message matched by id in the list: that row takes
        // the timestamp and state 1, and the list is sorted again so the row moves to its new
        // place. An id not found in the list changes nothing.
        @Override
        public void OnChatMessageEchoed(String topic, int contentType, String messageId, long timestamp) {
            if (TextUtils.isEmpty(mTopic) || !mTopic.equals(topic)) {
                return;
            }

            if (Log.DEBUG)
                Log.d(TAG, "OnChatMessageArrived - handler, topic=" + topic + ", messageId=" + messageId);

            try {
                setMessageTimeStamp(messageId, timestamp, 1);

                // Two sorts in a row: Collections.sort is stable, so rows that sortState treats as
                // equal keep the order produced by the first comparator.
                Collections.sort(mChattItemList, new TTTalkContent.ChattText());
                Collections.sort(mChattItemList, TTTalkContent.sortState());
                mChattAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.w(TAG, "OnChatMessageArrived - Exception=" + e.getMessage(), e);
            }
        }


        // Appends every arrived message for this topic and skips the rest. A message from someone
        // else is acknowledged at once while the room is active; otherwise mIsReadMessage is set
        // so onResume sends the acknowledgements later.
        @Override
        public void OnChatMessagesArrived(TTTalkContent.Chatt[] chatMessages) {
            try {
                for (TTTalkContent.Chatt chatt : chatMessages) {
                    if (TextUtils.isEmpty(mTopic) || !mTopic.equals(chatt.mTopic)) {
                        continue;
                    }

                    if (Log.DEBUG)
                        Log.d(TAG, "OnChatMessagesArrived - handler " +
                                "다른사람이 보낸 메시지 아이템에 추가 "
                                + ", topic=" + chatt.mTopic
                                + ", senderId=" + chatt.mSenderId);

                    mChattItemList.add(chatt);

                    // The flag is overwritten for each matching message, so after a batch it holds
                    // the outcome for the last one.
                    if (!chatt.mSenderId.equals(mUserId) && mChattRoomState.isRoomActive(mTopic)) {
                        mMQTTNController.sendChatReadMessage(chatt.mTopic, new String[]{chatt.mMessageId});
                        mIsReadMessage = false;
                    } else {
                        mIsReadMessage = true;
                    }
                }

                Collections.sort(mChattItemList, new TTTalkContent.ChattText());
                Collections.sort(mChattItemList, TTTalkContent.sortState());
                // refreshChattListItem either jumps to the end or shows the preview bar, depending
                // on mIsLastLinePosition.
                refreshChattListItem();
            } catch (Exception e) {
                if (Log.DEBUG)
                    Log.w(TAG, "OnChatMessagesArrived - Exception=" + e.getMessage(), e);
            }
        }


        // A delete event for any room reloads this room from storage; the timestamp is only
        // logged.
        @Override
        public void OnChatMessageDelete(long timestamp) {
            if (Log.DEBUG)
                Log.d(TAG, "OnChatMessageDelete - msg delete=" + timestamp);
            loadChatMessages();
        }

        // Applies read counts for this topic by message id, then refreshes the list once.
        @Override
        public void OnReadMessageArrived(String topic, ArrayList<TTTalkContent.TTTalkDataSet.ChattReadCount> reader) {
            if (TextUtils.isEmpty(mTopic) || !mTopic.equals(topic)) {
                return;
            }

            try {
                if (Log.DEBUG)
                    Log.d(TAG, "OnReadMessageArrived - handler, topic=" + topic);

                // In type 20 rooms a read receipt shows the other member is present again, so the
                // leaver id is cleared and the next send no longer re-adds them.
                if (mRoomType == 20 && !TextUtils.isEmpty(mLeveUser)) {
                    mLeveUser = null;
                }

                for (TTTalkContent.TTTalkDataSet.ChattReadCount count : reader) {
                    setReadCount(count.mMessageId, count.mReadCount);
                }

                mChattAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.w(TAG, "OnReadMessageArrived - Exception=" + e.getMessage(), e);
            }
        }

        @Override
        public void OnReadMessageComplete(String topic, int messageType, String[] messageIds) {
        }

        // Adds a local notice row for an invite, then appends each invited name to mNotiName and
        // raises mMemberCount by one per name. Example: count 3 and inviteUser "a,b" give count 5,
        // names ending in ",a,b", and the title shows 5.
        @Override
        public void OnNoticeInviteRoomArrived(String topic, int contentType, String senderName, String inviteUser, long timestamp) {
            if (TextUtils.isEmpty(mTopic) || !mTopic.equals(topic)) {
                return;
            }

            if (Log.DEBUG)
                Log.d(TAG, "OnNoticeInviteRoomArrived - handler"
                        + ", topic=" + topic
                        + ", senderRealName=" + senderName
                        + ", inviteUserRealName=" + inviteUser);

            if (Log.DEBUG)
                Log.d(TAG, "mNotiName : " + mNotiName);

            // Notice rows are built locally with message type 3, state 1 and marked read, and are
            // added only to the in-memory list.
            TTTalkContent.Chatt notiChatt = new TTTalkContent.ChattText();
            notiChatt.mTopic = topic;
            notiChatt.mContentType = contentType;
            notiChatt.mMessageType = 3;
            notiChatt.mTimeStamp = timestamp;
            notiChatt.mMessageState = 1;
            notiChatt.mIsReadMessage = true;
            notiChatt.setContent(String.format(getResources().getString(R.string.chatt_invite_room), senderName, inviteUser));

            mChattItemList.add(notiChatt);
            refreshChattListItem();

            if (Log.DEBUG)
                Log.d(TAG, "기존 이름 : " + mNotiName);

            // An empty inviteUser leaves the names, the count and the title unchanged.
            if (!TextUtils.isEmpty(inviteUser)) {
                String[] member = inviteUser.split(",");
                for (String userName : member) {
                    mNotiName += "," + userName;
                    mMemberCount = mMemberCount + 1;
                }
                mTitleBarTitleName.setText(String.format(getResources().getString(R.string.chatt_group), mMemberCount));
            }
        }

        // Adds a local join row (message type 4, content type 1) naming the user who joined; the
        // member count and the title stay unchanged.
        @Override
        public void OnNoticeJoinRoomArrived(String url, int contentType, String message, long timestamp, String userId, String userName) {
            if (TextUtils.isEmpty(mTopic) || !mTopic.equals(url)) {
                return;
            }

            if (Log.DEBUG)
                Log.d(TAG, "OnNoticeJoinRoomArrived - topic=" + url + ", message=" + message);

            TTTalkContent.Chatt notiChatt = new TTTalkContent.ChattText();
            notiChatt.mTopic = url;
            notiChatt.mContentType = 1;
            notiChatt.mMessageType = 4;
            notiChatt.mSenderId = userId;
            notiChatt.mTimeStamp = timestamp;
            notiChatt.mMessageState = 1;
            notiChatt.mIsReadMessage = true;
            notiChatt.setContent(String.format(mContext.getResources().getString(R.string.chatt_enter_room), userName));

            mChattItemList.add(notiChatt);
            refreshChattListItem();
        }

        // Handles another member leaving. In type 20 rooms only the leaver's id is stored in
        // mLeveUser and no row is added; in type 30 rooms, for someone other than this user, the
        // name is removed, the count lowered and an exit row added. Other room types add nothing.
        @Override
        public void OnNoticeExitRoomArrived(String url, int contentType, String message, long timestamp, String userId, String userName) {
            if (TextUtils.isEmpty(mTopic) || !mTopic.equals(url)) {
                return;
            }

            if (Log.DEBUG)
                Log.d(TAG, "OnNoticeExitRoomArrived - topic=" + url + ", message=" + message);

            try {
                // The leaver is re-added by the send button while mLeveUser is set.
                if (mRoomType == 20)
                    mLeveUser = userId;
                else if (mRoomType == 30 && !userId.equals(mUserId)) {
                    // With two members one leaving leaves only this user, so the title shows the
                    // no-member text and the count becomes 1 without editing the names.
                    if (mMemberCount == 2 && mRoomType == 30) {
                        mTitleBarTitleName.setText(getResources().getString(R.string.chatt_zone_no_member));
                        mMemberCount = 1;
                    } else if (!mNotiName.isEmpty() && mNotiName.contains(",") && mNotiName.split(",").length > 1) {
                        String[] member = mNotiName.split(",");
                        String tempName = "";

                        // Rebuilds the comma list without the leaver's name: for example "a,b,c"
                        // with b leaving gives "a,c", and every entry equal to the name is
                        // dropped.
                        for (String user : member) {
                            if (!user.equals(userName) && TextUtils.isEmpty(tempName)) {
                                tempName = user;
                            } else {
                                if (!user.equals(userName)) {
                                    tempName += "," + user;
                                }
                            }
                        }

                        mNotiName = tempName;
                        // Example: 4 members become 3 and the title shows 3; a count below 2 shows
                        // the no-member text instead.
                        mMemberCount = mMemberCount - 1;
                        if (mMemberCount < 2 && mRoomType == 30) {
                            mTitleBarTitleName.setText(getResources().getString(R.string.chatt_zone_no_member));
                        } else {
                            mTitleBarTitleName.setText(String.format(getResources().getString(R.string.chatt_group), mMemberCount));
                        }
                    }

                    TTTalkContent.Chatt notiChatt = new TTTalkContent.ChattText();
                    notiChatt.mTopic = url;
                    notiChatt.mContentType = 1;
                    notiChatt.mMessageType = 4;
                    notiChatt.mSenderId = userId;
                    notiChatt.mTimeStamp = timestamp;
                    notiChatt.mMessageState = 1;
                    notiChatt.mIsReadMessage = true;
                    notiChatt.setContent(String.format(mContext.getResources().getString(R.string.chatt_exit_room), userName));

                    mChattItemList.add(notiChatt);
                    refreshChattListItem();
                }
            } catch (Exception e) {
                Log.w(TAG, "OnNoticeExitRoomArrived - Exception=" + e.getMessage(), e);
            }
        }

        @Override
        public void OnPushMessageArrived(String serviceType, String url) {
        }

        // Only type 2 deliveries for this topic are handled: the row with that message id moves to
        // state 1 and the list refreshes; other types are ignored.
        @Override
        public void OnDeliveryComplete(String url, int messageType, String messageId) {
            if (Log.DEBUG)
                Log.d(TAG, "OnDeliveryComplete - topic=" + url + ", messageId=" + messageId);

            if (TextUtils.isEmpty(mTopic) || !mTopic.equals(url)) {
                return;
            }

            switch (messageType) {

                case 2:
                    if (!TextUtils.isEmpty(messageId)) {
                        if (Log.DEBUG) {
                            Log.d(TAG, "OnDeliveryComplete - [MSG_STATE_SUCCESS] send success, messageId=" + messageId);
                            Log.d(TAG, "getTalkChatt(messageId).mMessageState=" + getTalkChatt(messageId).mMessageState);
                        }

                        setMessageState(messageId, 1);

                        refreshChattListItem();
                    }

                    break;
            }
        }
    };

    /**
     * Starts the picker for the tapped attach item. runUiThread posts the start to the list view
     * with a 200 ms delay, so it runs on the UI thread after the click has been handled.
     */
    private KeypadAttachPanelView.OnPanelItemClickListener mOnPanelItemClickListener = new KeypadAttachPanelView.OnPanelItemClickListener() {

        @Override
        public void onItemClick(final int itemId) {
            // The item id equals one of the request codes registered with addItem in initView; any
            // other id does nothing.
            runUiThread(new Runnable() {

                @Override
                public void run() {
                    switch (itemId) {
                        case PHOTO_PICKED_WITH_DATA:
                            doPickPhotoFromGallery();
                            break;
                        case CAMERA_PICKED_WITH_DATA:
                            doPickPhotoFromCamera();
                            break;
                        case VIDEO_PICKED_WITH_DATA:
                            doPickVideoFromGallery();
                            break;
                        case FILE_PICKED_WITH_DATA:
                            doPickFileFromPicker();
                            break;
                        default:
                            break;
                    }
                }
            }, 200);
        }
    };

    /**
     * The more button only opens the panel; it is closed by back, a touch on the compose box, the
     * keyboard closing or onPause.
     */
    private View.OnClickListener mOnMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isShowKeypadAttachPanel()) {
                showKeypadAttachPanel();
            }
        }
    };

    /**
     * Keeps the newest row visible when the keyboard opens, but only if it was the last visible
     * row before, and closes the attach panel when the keyboard closes.
     */
    private SoftKeyboardHandleView.SoftKeyboardListener mSoftKeyboardListener = new SoftKeyboardHandleView.SoftKeyboardListener() {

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

        // A shown panel, popup or inline, is closed together with the keyboard.
        @Override
        public void onHidenKeyboard() {
            if (isShowKeypadAttachPanel()) {
                hideKeypadAttachPanel();
            }
        }
    };

    private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_title_left_home:
                    closeActivity();
                    break;

                case R.id.btn_title_right_more:
                    showMoreMenu();
                    break;
            }
        }
    };

    /**
     * Shows upload progress on the row of the uploading message. getMessageListItemView searches
     * only the rows on screen, so a message scrolled out of view gets no progress update here.
     */
    private ChattFileUploader.OnChattUploadListener mOnChattUploadListener = new ChattFileUploader.OnChattUploadListener() {

        @Override
        public void onStartUpload(TTTalkContent.ChattUpload uploadChatt) {
            // Upload callbacks are ignored while this screen has no topic yet.
            if (!TextUtils.isEmpty(mTopic) && mTopic.equals(uploadChatt.mTopic)) {
                ChattMessageListItem itemView = getMessageListItemView(uploadChatt);
                if (itemView != null) {
                    itemView.setUploadProgress(0);
                }
            }
        }

        @Override
        public void onProgressUpload(TTTalkContent.ChattUpload uploadChatt, float progress) {
            if (!TextUtils.isEmpty(mTopic) && mTopic.equals(uploadChatt.mTopic)) {
                if (Log.DEBUG)
                    Log.d(TAG, "onProgressUpload - progress=" + progress);
                ChattMessageListItem itemView = getMessageListItemView(uploadChatt);
                if (itemView != null) {
                    // Progress arrives as a float and is cut to an int, e.g. 42.7 shows as 42.
                    itemView.setUploadProgress((int) progress);
                }
            }
        }

        @Override
        public void onSuccessUpload(TTTalkContent.ChattUpload uploadChatt) {
            try {
                if (!TextUtils.isEmpty(mTopic) && mTopic.equals(uploadChatt.mTopic)) {
                    // The listed message is found by mId, the same row id that sendMessage uses
                    // with CONTENT_URI, and takes the state the uploader set.
                    TTTalkContent.Chatt chatt = getTalkChat(uploadChatt.mId);
                    if (chatt != null) {
                        chatt.mMessageState = uploadChatt.mMessageState;
                    }

                    ChattMessageListItem itemView = getMessageListItemView(uploadChatt);
                    if (itemView != null) {
                        itemView.showUploadProgress(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "onSuccessUpload - Exception=" + e.getMessage(), e);
            }
        }

        // Copies the failure state onto the listed message and sorts the list again, so the failed
        // row moves to the place sortState gives it.
        @Override
        public void onFailureUpload(TTTalkContent.ChattUpload uploadChatt) {
            if (!TextUtils.isEmpty(mTopic) && mTopic.equals(uploadChatt.mTopic)) {
                if (Log.DEBUG)
                    Log.d(TAG, "onFailureUpload - chattUpload.mMessageState=" + uploadChatt.mMessageState);

                TTTalkContent.Chatt chatt = getTalkChat(uploadChatt.mId);
                if (chatt != null) {
                    chatt.mMessageState = uploadChatt.mMessageState;
                }

                Collections.sort(mChattItemList, new TTTalkContent.ChattText());
                Collections.sort(mChattItemList, TTTalkContent.sortState());
                refreshChattListItem();
            }
        }
    };

    /**
     * On success the listed file message takes the downloaded local path, so the object that
     * onFile inspects later holds the file's location. Failure events for this topic change
     * nothing.
     */
    private ChattFileDownloader.OnChattDownloadListener mOnChattDownloadListener = new ChattFileDownloader.OnChattDownloadListener() {

        @Override
        public void onSuccess(TTTalkContent.ChattFile chattFile) {
            if (!TextUtils.isEmpty(mTopic) && mTopic.equals(chattFile.mTopic)) {
                // The cast assumes the message with this id is a file message.
                TTTalkContent.ChattFile fileChatt = (TTTalkContent.ChattFile) getTalkChat(chattFile.mId);
                if (fileChatt != null) {
                    fileChatt.mLocalPathFile = chattFile.mLocalPathFile;
                }
            }
        }

        @Override
        public void onFailure(TTTalkContent.ChattFile chattFile, int errorCode) {
            if (!TextUtils.isEmpty(mTopic) && mTopic.equals(chattFile.mTopic)) {
                switch (errorCode) {

                }
            }
        }
    };

    /**
     * Click callbacks from the adapter's rows; each receives the object held in mChattItemList, so
     * changes made here are what the adapter shows.
     */
    private OnClickChattMessage mOnClickChattMessage = new OnClickChattMessage() {

        // Inserts "@name" at the cursor, replacing any selection; Math.min and Math.max handle
        // selections made from right to left. Example: a selection from 8 back to 3 is replaced
        // between 3 and 8.
        @Override
        public void onName(View v, final TTTalkContent.Chatt chatt) {
            int start = mEdtTextMessage.getSelectionStart();
            int end = mEdtTextMessage.getSelectionEnd();

            String realName = chatt.mUserName;

            if (chatt != null && !TextUtils.isEmpty(realName)) {
                realName = "@" + realName;
                // replace takes the whole "@name" string, from 0 to its length, as the inserted
                // text.
                mEdtTextMessage.getText().replace(Math.min(start, end), Math.max(start, end),
                        realName, 0, realName.length());
            }
        }


        // Offers retry (choice 7) or delete (choice 8) for a failed message. Retry needs a network
        // connection and otherwise shows a toast.
        @Override
        public void onFail(View v, final TTTalkContent.Chatt chatt) {
            ChattZoneOKCancelDialog dialog = new ChattZoneOKCancelDialog(mContext);
            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ChattZoneOKCancelDialog failMsgDialog = (ChattZoneOKCancelDialog) dialog;
                    switch (failMsgDialog.getSelect()) {
                        case 7:
                            if (Util.CheckNetwork(mContext))
                                sendMessageRetry(chatt);
                            else
                                Toast.makeText(mContext, getResources().getString(R.string.chatt_zone_send_error_network_fail), Toast.LENGTH_SHORT).show();
                            break;
                        case 8:
                            // Delete applies only to messages in state 2 or 5: it removes the
                            // cache, the stored row by message id and the list entry, then
                            // refreshes the list.
                            if ((chatt.mMessageState == 2) || (chatt.mMessageState == 5)) {
                                chatt.deleteCache();

                                Uri chattUri = TTTalkContent.Chatt.withAppendedMessageId(chatt.mMessageId);
                                mContext.getContentResolver().delete(chattUri, null, null);
                                mChattItemList.remove(chatt);
                                refreshChattListItem();
                            }
                            break;
                    }
                }
            });
        }

        // For topics whose path has two segments the profile dialog also gets the group id from
        // the second segment; in type 20 rooms the dialog's chat icon is hidden.
        @Override
        public void onProfile(View v, final TTTalkContent.Chatt chatt) {
            Uri chattUri = Uri.parse(mTopic);
            List<String> chattTopic = chattUri.getPathSegments();
            if (chattTopic.size() == 2) {
                String group_id = chattTopic.get(1);
                ChattProfileDialog dialog = new ChattProfileDialog(mContext, chatt.mSenderId, group_id);

                if (mRoomType == 20)
                    dialog.hideChatIcon();

                dialog.show();
            } else {
                ChattProfileDialog dialog = new ChattProfileDialog(mContext, chatt.mSenderId);

                if (mRoomType == 20)
                    dialog.hideChatIcon();

                dialog.show();
            }
        }

        // Opens the message options dialog: text messages (content type 1) pass 7, which is 6 with
        // bit 1 set, and other messages pass 6. Choice 1 copies the text to the clipboard, choice
        // 2 deletes the message's cache, stored row and list entry.
        @Override
        public void onMessage(View v, final TTTalkContent.Chatt chatt) {
            // 6 | 1 = 7, so only text messages set the lowest bit.
            int message_type = 6;
            if (chatt.mContentType == 1) {
                message_type = message_type | 1;
            }

            ChattDialog dialog = new ChattDialog(mContext, message_type);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ChattDialog chattDialog = (ChattDialog) dialog;

                    switch (chattDialog.getSelect()) {
                        case 1:
                            TTTalkContent.ChattText chattText = (TTTalkContent.ChattText) chatt;
                            Util.setTextClipBoard(mContext, chattText.mTextContent);
                            Util.showToast(mContext, R.string.chatt_copy_info);
                            break;

                        case 2:
                            chatt.deleteCache();

                            Uri chattUri = TTTalkContent.Chatt.withAppendedMessageId(chatt.mMessageId);
                            mContext.getContentResolver().delete(chattUri, null, null);
                            mChattItemList.remove(chatt);

                            mChattAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });
            dialog.show();
        }

        // Opens the list of members who read this message id.
        @Override
        public void onRead(View v, TTTalkContent.Chatt chatt) {
            ChattMembeListActivity.startFromReadMember(mContext, mTopic, chatt.mMessageId);
        }

        // Opens the photo viewer from the tapped thumbnail with the whole message list and
        // mPhotoViewerInterface, which the viewer calls to find a photo's image on screen. Without
        // a loaded bitmap the tap does nothing.
        @Override
        public void onPhoto(View v, TTTalkContent.ChattPhoto chatt) {
            try {
                ImageView imageView = (ImageView) v;

                // The cast assumes the thumbnail is a BitmapDrawable; an empty image view returns
                // early.
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                if (drawable == null) {
                    if (Log.DEBUG)
                        Log.w(TAG, "onPhoto - thumbnail is NULL");
                    return;
                }

                Bitmap thumbnail = drawable.getBitmap();
                if (thumbnail == null) {
                    if (Log.DEBUG)
                        Log.w(TAG, "onPhoto - thumbnail is NULL");
                    return;
                }

                PhotoViewer pv = PhotoViewer.getInstance();
                pv.setActivity(ChattRoomActivity.this);
                // Any exception while opening the viewer is logged and the tap does nothing.
                pv.openPhoto(imageView, thumbnail, mChattItemList, chatt, mPhotoViewerInterface);
            } catch (Exception e) {
                Log.w(TAG, "onPhoto - Exception=" + e.getMessage(), e);
            }
        }

        // Opens the video in another app with type video/<extension>; for example a path ending
        // .mp4 gives video/mp4.
        @Override
        public void onVideo(View v, TTTalkContent.ChattVideo chatt) {
            try {
                String videoPath = chatt.getVideoFilePath();
                // getFileExtensionFromUrl returns the extension without its dot, and replace
                // removes any dot that remains.
                String ext = MimeTypeMap.getFileExtensionFromUrl(videoPath).replace(".", "");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(videoPath), "video/" + ext);
                startActivity(intent);
            } catch (Exception e) {
                Log.w(TAG, "onVideo - Exception=" + e.getMessage(), e);
            }
        }

        // A downloaded file opens in another app with a MIME type taken from its name; if no app
        // can open it, a notice dialog appears. Otherwise the user is asked whether to download,
        // and a download already running for the file is not started again.
        @Override
        public void onFile(View v, final TTTalkContent.ChattFile chattFile) {
            if (chattFile.isExistFile()) {
                try {
                    String mimeType = FileLoader.getMimeType(chattFile.mFileName);
                    if (Log.DEBUG) {
                        Log.i(TAG, "onFile - LocalPath=" + chattFile.getLocalFilePath());
                        Log.i(TAG, "onFile - mFilaName=" + chattFile.mFileName + ", mimeType=" + mimeType);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(chattFile.getLocalFilePath()), mimeType);
                    // The intent grants read access to the receiving app for the URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DialogInd dialog = DialogMessage.createDialog(ChattRoomActivity.this, 4278190080L, "알림", "열수 없는 파일 입니다.", null);
                    dialog.show();
                }
            } else {
                // The dismiss runs for either button, and only the positive button starts the
                // download.
                DialogInd dialog = DialogMessage.createDialog(ChattRoomActivity.this, 4278190335L, "알림", "다운로드 하시겠습니까?", new DialogMessage.OnDialogClickListener() {

                    @Override
                    public void onDialogClick(DialogInterface dialog, int which) {
                        try {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (!mFileDownloader.isDownloading(chattFile))
                                    mFileDownloader.download(chattFile);
                            }

                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.w(TAG, "onFile - open Exception=" + e.getMessage(), e);
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * Lets the photo viewer find the on-screen image of a photo message: it scans the visible rows
     * and picks the outgoing image view when this user sent the message, otherwise the incoming
     * one. It returns null when the row is not on screen.
     */
    private PhotoViewer.PhotoViewerInterface mPhotoViewerInterface = new PhotoViewer.PhotoViewerInterface() {

        @Override
        public ImageView getPhotoImageView(PhotoViewer.PhotoEntity photo) {
            TTTalkContent.Chatt chatt = (TTTalkContent.Chatt) photo;
            for (int index = 0; index < mListView.getChildCount(); index++) {
                ChattMessageListItem view = (ChattMessageListItem) mListView.getChildAt(index);
                if (view.isEqualChattMessage(chatt)) {
                    if (mUserId.equals(chatt.mSenderId)) {
                        return view.mFromMediaImage;
                    } else {
                        return view.mToMediaImage;
                    }
                }
            }
            return null;
        }

        // Same search as getPhotoImageView, returning the bitmap of that image; the cast assumes a
        // BitmapDrawable.
        @Override
        public Bitmap getPhotoBitmap(PhotoViewer.PhotoEntity photo) {
            TTTalkContent.Chatt chatt = (TTTalkContent.Chatt) photo;
            for (int index = 0; index < mListView.getChildCount(); index++) {
                ChattMessageListItem view = (ChattMessageListItem) mListView.getChildAt(index);
                if (view.isEqualChattMessage(chatt)) {
                    if (mUserId.equals(chatt.mSenderId)) {
                        BitmapDrawable drawable = (BitmapDrawable) view.mFromMediaImage.getDrawable();
                        return drawable.getBitmap();
                    } else {
                        BitmapDrawable drawable = (BitmapDrawable) view.mToMediaImage.getDrawable();
                        return drawable.getBitmap();
                    }
                }
            }
            return null;
        }
    };

    /**
     * Marks the room active again, restores the title colour and, if an arrival was left
     * unacknowledged, sends acknowledgements for every stored unread id.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Log.DEBUG)
            Log.i(TAG, "onResume - active is true, mTopic=" + mTopic);

        // Arrivals while the screen is shown are acknowledged at once from this point.
        mChattRoomState.setRoomActive(mTopic, true);

        if (mRoomType == 10)
            setGroupTitleBarColor(getGroupColor());
        else
            setGroupTitleBarColor(getResources().getColor(R.color.title_bar_color));

        // mIsReadMessage is cleared only after the acknowledgements are sent, so a failed send is
        // tried again at the next resume.
        if (!TextUtils.isEmpty(mTopic) && mIsReadMessage) {
            ArrayList<String> messageIds = mTTTalkDataSet.getUnReadMessageIds(mTopic);
            if (messageIds != null && !messageIds.isEmpty()) {
                if (Log.DEBUG) Log.d(TAG, "onDataSetLoaded - STEP 001-4 읽지 않은 메시지 읽음 처리, unread message count=" + messageIds.size());
                try {
                    mMQTTNController.sendChatReadMessage(mTopic, messageIds.toArray(new String[0]));
                    mIsReadMessage = false;
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the attach panel before the base pause, then marks the room inactive so messages that
     * arrive while away are not acknowledged as read.
     */
    @Override
    protected void onPause() {
        if (isShowKeypadAttachPanel())
            hideKeypadAttachPanel();

        super.onPause();

        if (Log.DEBUG)
            Log.i(TAG, "onPause - active is false, mTopic=" + mTopic);

        // Uses the same key as setRoomActive in onCreate and onResume; mTopic may have changed
        // since, for example after a room is created.
        mChattRoomState.setRoomActive(mTopic, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases the photo viewer, unregisters from the controller, uploader and downloader, and
     * frees adapter resources and the bitmaps of the view tree.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Log.DEBUG)
            Log.i(TAG, "onDestroy - destroy ChattRoomActivity");

        PhotoViewer.getInstance().destroyPhotoViewer();
        // The three shared singletons would otherwise keep calling into this finished screen.
        mMQTTNController.removeMessageListener(mOnMessageListener);
        mFileUploader.removeUploadListener(mOnChattUploadListener);
        mFileDownloader.removeDownloadListener(mOnChattDownloadListener);

        if (mChattAdapter != null)
            mChattAdapter.recycle();
        Util.recursiveRecycle(getWindow().getDecorView());
    }

    /**
     * With a popup present its own state decides; otherwise the inline panel counts as shown only
     * when it is visible and holds the attach view. The && binds inside the else branch of the
     * conditional.
     */
    private boolean isShowKeypadAttachPanel() {
        return mLayoutPanelPopup != null ? mLayoutPanelPopup.isShow() : mLayoutPanel.getVisibility() == View.VISIBLE
                && mLayoutPanel.getChildCount() > 0;
    }

    /**
     * Two display modes. With the keyboard open the attach view goes into a popup placed by
     * mLayoutPanel and the input row, and the popup clears itself on dismiss; with the keyboard
     * closed the inline panel takes the stored keyboard height and the list stays at its bottom
     * row if it was there.
     */
    private void showKeypadAttachPanel() {
        boolean isShowKeyboard = mKeyboardHandleView.isShownKeyboard();
        if (Log.DEBUG)
            Log.d(TAG, "showKeypadAttachPanel - isShowKeyboard=" + isShowKeyboard);

        if (mKeyboardHandleView.isShownKeyboard()) {
            // A new popup is made on each show; its dismiss listener removes the attach view and
            // sets mLayoutPanelPopup to null.
            mLayoutPanelPopup = new PopupMorePanel(this);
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
            // The keyboard height saved in AppData becomes the height of the inline panel.
            final int height = AppData.getInstance().getKeypadHeight();
            if (Log.DEBUG)
                Log.d(TAG, "showKeypadAttachPanel - panel height=" + height);

            ViewGroup.LayoutParams params = mLayoutPanel.getLayoutParams();
            params.height = height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mLayoutPanel.setLayoutParams(params);


            // A view can have only one parent, so the attach view is added only while the panel is
            // empty; hideKeypadAttachPanel removes it again.
            if (mLayoutPanel.getChildCount() == 0) {
                mLayoutPanel.addView(mKeypadAttachPanel);
            }

            mLayoutPanel.setVisibility(View.VISIBLE);

            // Keeps the newest row in view when the panel takes space, but only if it was already
            // the last visible row.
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
     * Closes both modes: dismissing the popup runs its listener, which detaches the attach view
     * and clears mLayoutPanelPopup, and removing the inline children frees the attach view for the
     * next show.
     */
    private void hideKeypadAttachPanel() {
        if (Log.DEBUG) Log.d(TAG, "hideKeypadAttachPanel - hide KeypadAttachPanel");
        if (mLayoutPanelPopup != null) {
            mLayoutPanelPopup.dismiss();
        }
        mLayoutPanel.removeAllViews();
        mLayoutPanel.setVisibility(View.GONE);
    }

    /**
     * Back closes the photo viewer first, then the attach panel, and only then the screen.
     */
    @Override
    public void onBackPressed() {
        PhotoViewer photoViewer = PhotoViewer.getInstance();

        if (photoViewer.isVisible()) {
            photoViewer.closePhoto(true);
        } else if (isShowKeypadAttachPanel()) {
            hideKeypadAttachPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatt_zone_txt_current_chatt:
                // Tapping the preview bar jumps to the newest row; with one row or none
                // (lastPosition 0 or -1) the list does not move.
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
                // The photo source dialog's choice is handled by this activity's onDismiss.
                GroupPostDialog dialog2 = new GroupPostDialog(this, 627204);
                dialog2.setOnDismissListener(this);
                dialog2.show();
                break;

            case R.id.chatt_zone_write_movie:
                doPickVideoFromGallery();
                break;
            case R.id.chatt_zone_btn_send:


                if (Log.DEBUG) {
                    Log.d(TAG, "## 보내기 ");
                    Log.d(TAG, "## mTopic : " + mTopic);
                    Log.d(TAG, "## leveUser : " + mLeveUser);
                    Log.d(TAG, "## mInviteMember : " + mInviteMember);
                }

                // Re-invite the user who left a one-to-one room before sending
                if (!TextUtils.isEmpty(mLeveUser)) {
                    if (Log.DEBUG) Log.d(TAG, "나간사용자 : " + mLeveUser);

                    JSONArray jsonArray = new JSONArray();
                    // parseInt needs a numeric id. On success the leaver and invite list are
                    // cleared and the typed text is sent; server error 11 also sends, while any
                    // other error shows the server message and keeps the text in the box.
                    jsonArray.put(Integer.parseInt(mLeveUser));


                    addChatMember(mContext, mTopic, jsonArray.toString(), mRoomType + "", new IServerResponseCallback() {
                        @Override
                        public void onRequestSucceed(ServerTask parser, ServerResult result) {
                            Util.HideProgress();
                            JsonObject json = new JsonObject();
                            json.addProperty("noticeType", 1);
                            json.addProperty("senderName", getMyRealName());

                            mLeveUser = null;
                            mInviteMember = null;

                            sendMessage();
                            mChattRoomState.setRoomActive(mTopic, true);
                        }

                        @Override
                        public void onRequestFailed(ServerTask parser, ServerResult result) {
                            Util.HideProgress();
                            if (parser.getResponseError() == 11) {
                                sendMessage();
                                mLeveUser = null;
                                mInviteMember = null;
                            } else {
                                Util.showToast(getApplicationContext(), parser.getResponseMsg());
                            }
                        }
                    });
                } else {
                    // A screen still in create mode creates the room first; createRoom sends the
                    // text after the members are added, using a topic made by Util.getTopic.
                    if (TextUtils.isEmpty(mTopic) && mIsCreateRoom) {
                        if (Log.DEBUG) {
                            for (InviteMember member : mInviteMember) {
                                Log.d(TAG, "방생성 멤버 : " + member.realName);
                            }
                        }
                        createRoom(mContext, mInviteMember, Util.getTopic(mContext));
                    } else {
                        if (Util.CheckNetwork(mContext))
                            sendMessage();
                        else
                            Toast.makeText(mContext, getResources().getString(R.string.chatt_zone_send_error_network_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.chatt_zone_blank_enterroom:
                enterRoom();
                break;
        }
    }

    /**
     * Sends the compose text as a new message. The connection is checked first, then a text
     * message in state 0 is saved, shown at once and the box cleared before publishing. A failure
     * reported later sets state 2 with the captured timestamp; an exception while publishing
     * writes state 2 straight to the stored row.
     */
    private void sendMessage() {
        try {
            if (!mMQTTNController.isConnected()) {
                Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
                return;
            }

            // Captured once for the failure callback, which stores it as the message time; the
            // message itself takes a second currentTimeMillis reading below.
            final long timeStamp = System.currentTimeMillis();

            final TTTalkContent.Chatt chatt = new TTTalkContent.ChattText();
            chatt.mTopic = mTopic;
            chatt.mContentType = 1;
            chatt.mMessageType = 2;
            // The message id is made from the user id; the echo, delivery and read handlers find
            // the row by this id.
            chatt.mMessageId = Util.generateMsgId(mUserId);
            chatt.mSenderId = mUserId;
            chatt.mTimeStamp = System.currentTimeMillis();
            chatt.mMessageState = 0;
            chatt.mIsReadMessage = true;
            chatt.setContent(Util.getTrimmedString(mEdtTextMessage.getText().toString()));
            // Saved before publishing, so the message keeps a stored row with a row id even if
            // publishing fails and can be retried from the list.
            chatt.save(mContext);

            TTTalkContent.User user = mTTTalkDataSet.getUser(mUserId);
            if (user != null)
                chatt.mImageUrl = user.mImageUrl;

            // The box is cleared after the text has been copied into the message.
            mEdtTextMessage.setText("");
            mChattItemList.add(chatt);
            refreshChattListItem();

            // Posted 200 ms later so it runs after the new row is laid out; the large negative
            // offset puts the last row's top far above the list, which the list clamps, leaving it
            // scrolled to the bottom even for a tall row.
            mListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    final int lastPosition = mChattItemList.size() - 1;
                    mListView.setSelectionFromTop(lastPosition, -100000 - mListView.getPaddingTop());
                }
            }, 200);

            // Type 20 rooms send the sender's own name as room name and other rooms send
            // mNotiName; either way Util.getTrimmedRoomName trims it.
            String roomName = mNotiName;
            if (mRoomType == 20)
                roomName = AppData.getUserRealName(this);

            roomName = Util.getTrimmedRoomName(mContext, roomName);
            try {
                mMQTTNController.sendChatMessage(mContext, mRoomType, roomName, chatt, new MQTTNController.OnActionListener() {

                    @Override
                    public void onSuccess(MQTTNController.Action asyncActionToken) {
                    }

                    @Override
                    public void onFailure(MQTTNController.Action asyncActionToken, Throwable exception) {
                        // setMessageStateWithDB passes both the new time and the state to the
                        // message object.
                        setMessageStateWithDB(chatt, timeStamp, 2);
                        refreshChattListItem();
                    }
                });
            } catch (Exception e1) {
                // Only a saved message has a row to update: msg_state 2 is written by row id and
                // the in-memory state is set to match.
                if (chatt.isSaved()) {
                    ContentValues values = new ContentValues();
                    values.put("msg_state", 2);
                    Uri chattUri = ContentUris.withAppendedId(TTTalkContent.Chatt.CONTENT_URI, chatt.mId);
                    mContext.getContentResolver().update(chattUri, values, null, null);

                    chatt.mMessageState = 2;
                    mChattAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e1) {
            Log.w(TAG, "sendMessageRenew - Exception=" + e1.getMessage(), e1);
        }
    }

    /**
     * Retries a failed message. Uploads in state 5 go back to the uploader in state 3; text is
     * reset to state 0 with a new timestamp and republished under the same room name as a first send.
     */
    private void sendMessageRetry(final TTTalkContent.Chatt chatt) {
        try {
            if (!mMQTTNController.isConnected()) {
                Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
                return;
            }

            // Type 20 rooms use the sender's own name as room name, the same rule as in
            // sendMessage.
            String roomName = Util.getTrimmedRoomName(mContext, mRoomType == 20 ? AppData.getUserRealName(this) : mNotiName);
            if (chatt.isChattUpload() && (chatt.mMessageState == 5)) {
                chatt.setMessageState(3);
                mFileUploader.upload(mContext, mRoomType, roomName, new TTTalkContent.Chatt[]{chatt});
                refreshChattListItem();
            } else {
                // Captured once: the reset to state 0 and the failure callback both use this time.
                final long timeStamp = System.currentTimeMillis();
                setMessageStateWithDB(chatt, timeStamp, 0);
                refreshChattListItem();

                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final int lastPosition = mChattItemList.size() - 1;
                        mListView.setSelectionFromTop(lastPosition, -100000 - mListView.getPaddingTop());
                    }
                }, 200);

                mMQTTNController.sendChatMessage(mContext, mRoomType, roomName, chatt, new MQTTNController.OnActionListener() {

                    @Override
                    public void onSuccess(MQTTNController.Action asyncActionToken) {
                    }

                    @Override
                    public void onFailure(MQTTNController.Action asyncActionToken, Throwable exception) {
                        setMessageStateWithDB(chatt, timeStamp, 2);
                        refreshChattListItem();
                    }
                });
            }
        } catch (Exception e) {
            Log.w(TAG, "sendMessageRetry - Exception=" + e.getMessage(), e);
        }
    }

    /**
     * Publishes a message object that already exists, without saving it, adding it to the list or
     * clearing the compose box. On failure it stores the time of the failure with state 2; an
     * exception while publishing writes state 2 to the stored row.
     */
    private void sendMessage(final TTTalkContent.Chatt chatt) {
        try {
            if (!mMQTTNController.isConnected()) {
                Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
                return;
            }

            mListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    final int lastPosition = mChattItemList.size() - 1;
                    mListView.setSelectionFromTop(lastPosition, -100000 - mListView.getPaddingTop());
                }
            }, 200);

            String roomName = mNotiName;
            if (mRoomType == 20)
                roomName = AppData.getUserRealName(this);

            roomName = Util.getTrimmedRoomName(mContext, roomName);
            try {
                mMQTTNController.sendChatMessage(mContext, mRoomType, roomName, chatt, new MQTTNController.OnActionListener() {

                    @Override
                    public void onSuccess(MQTTNController.Action asyncActionToken) {
                    }

                    @Override
                    public void onFailure(MQTTNController.Action asyncActionToken, Throwable exception) {
                        final long timeStamp = System.currentTimeMillis();
                        setMessageStateWithDB(chatt, timeStamp, 2);
                        refreshChattListItem();
                    }
                });
            } catch (Exception e1) {
                if (chatt.isSaved()) {
                    ContentValues values = new ContentValues();
                    values.put("msg_state", 2);
                    Uri chattUri = ContentUris.withAppendedId(TTTalkContent.Chatt.CONTENT_URI, chatt.mId);
                    mContext.getContentResolver().update(chattUri, values, null, null);

                    chatt.mMessageState = 2;
                    mChattAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e1) {
            Log.w(TAG, "sendMessageRenew - Exception=" + e1.getMessage(), e1);
        }
    }

    /**
     * Linear search of the list by row id; returns the first match or null.
     */
    private TTTalkContent.Chatt getTalkChat(long id) {
        for (TTTalkContent.Chatt check : mChattItemList) {
            if (check.mId == id)
                return check;
        }

        return null;
    }

    /**
     * Linear search by message id; rows with a null id are skipped and an empty id returns null at
     * once.
     */
    private TTTalkContent.Chatt getTalkChatt(String messageId) {
        if (!TextUtils.isEmpty(messageId)) {
            if (Log.DEBUG)
                Log.d(TAG, "mMessageId" + messageId);
            for (TTTalkContent.Chatt check : mChattItemList) {
                if (check.mMessageId != null && messageId.equals(check.mMessageId)) {
                    if (Log.DEBUG)
                        Log.d(TAG, "chatt.mMessageId=" + check.mMessageId);
                    return check;
                }
            }
        }

        return null;
    }

    /**
     * Sets time and state in memory only; nothing is written to storage here.
     */
    private void setMessageTimeStamp(String messageId, long timestamp, int messageState) {
        TTTalkContent.Chatt chatt = getTalkChatt(messageId);
        if (chatt != null) {
            chatt.mTimeStamp = timestamp;
            chatt.mMessageState = messageState;
        }
    }

    /**
     * In-memory state change only, used when a delivery is confirmed.
     */
    private void setMessageState(String messageId, int messageState) {
        TTTalkContent.Chatt chatt = getTalkChatt(messageId);
        if (chatt != null) {
            chatt.mMessageState = messageState;
        }
    }

    /**
     * Unlike setMessageState, this goes through the message object's own setMessageState with both
     * the new timestamp and the state.
     */
    private void setMessageStateWithDB(TTTalkContent.Chatt chatt, long timestamp, int messageState) {
        chatt.setMessageState(timestamp, messageState);
    }

    /**
     * Stores the number of readers in memory for the row with this message id; the caller
     * refreshes the adapter.
     */
    private void setReadCount(String messageId, int readCount) {
        TTTalkContent.Chatt chatt = getTalkChatt(messageId);
        if (chatt != null) {
            chatt.mMessageReadCount = readCount;
        }
    }

    /**
     * After notifying the adapter, either jumps to the newest row when the user is at the bottom
     * or, when the newest row is a chat message (type 2) from someone else, shows the preview bar
     * with sender name and summary. This user's own messages and notice rows never fill the
     * preview bar.
     */
    private void refreshChattListItem() {
        mChattAdapter.notifyDataSetChanged();

        // mIsLastLinePosition comes from the last scroll callback, so it describes the list before
        // the new rows were added.
        if (mIsLastLinePosition) {
            int lastPosition = mChattItemList.size() - 1;
            mListView.setSelection(lastPosition);
        } else {
            int last = mChattItemList.size() - 1;

            if (last >= 0) {
                final TTTalkContent.Chatt chatt = mChattItemList.get(last);

                // Show a preview of the newest message from someone else when not scrolled to the bottom
                if (chatt != null && !TextUtils.isEmpty(chatt.mSenderId)) {
                    if (!chatt.mSenderId.equals(TTTalkApplication.getUserId_2())) {
                        if (chatt.mMessageType == 2
                                && chatt != null && !mUserId.equals(chatt.mSenderId)) {
                            if (mTxtCuttentChatt.getVisibility() != View.VISIBLE) {
                                mTxtCuttentChatt.setVisibility(View.VISIBLE);
                            }

                            // The text is set in a posted runnable; a sender without a stored name
                            // shows only the summary.
                            mTxtCuttentChatt.post(new Runnable() {

                                @Override
                                public void run() {
                                    TTTalkContent.User user = mTTTalkDataSet.getUser(chatt.mSenderId);

                                    if (user != null && !TextUtils.isEmpty(user.mUserName)) {
                                        mTxtCuttentChatt.setText(String.format("%s : %s", user.mUserName, chatt.toSummary()));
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
    }

    /**
     * Deletes the topic's cache files and all stored rows in the background. The in-memory list is
     * cleared only when both steps succeed, so on failure the screen keeps its rows.
     */
    private void clearRoomChatts() {
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    mTTTalkDataSet.deleteChattAllCacheFile(mTopic);

                    Uri chattUri = TTTalkContent.Chatt.withAppendedTopic(mTopic);
                    mContext.getContentResolver().delete(chattUri, null, null);
                } catch (Exception e) {
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread, so clearing the list and notifying the adapter happen
                // together.
                if (result) {
                    mChattItemList.clear();
                    mChattAdapter.notifyDataSetChanged();
                }
            }
        }, new Void[]{});
    }

    /**
     * Handles picker and camera results by request code, plus request code 100 for invited
     * members.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Log.DEBUG) {
            Log.d(TAG, "requst code : " + requestCode);
            Log.d(TAG, "result code : " + resultCode);
        }

        // Cancelled or failed results are ignored before any case runs.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:

                // Config.getClipData returns the multi-select result; null means a single pick,
                // read from data.getData().
                ClipData clipData = Config.getClipData(data);

                if (clipData != null) {
                    // For example 11 picks show the limit warning and upload nothing, while 10 all
                    // go to the uploader.
                    if (clipData.getItemCount() > 0 && clipData.getItemCount() > MAX_ATTACH_IMAGE_COUNT) {
                        Util.showToast(this, R.string.group_post_max_photo_warning);
                        return;
                    }

                    // The connection is checked before any upload rows are saved.
                    if (!mMQTTNController.isConnected()) {
                        Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
                        return;
                    }

                    ArrayList<Uri> uris = new ArrayList<Uri>();

                    for (int index = 0; index < clipData.getItemCount(); index++) {
                        ClipData.Item item = clipData.getItemAt(index);
                        uris.add(item.getUri());
                    }

                    if (!uris.isEmpty()) {
                        launchUploadPhoto(uris.toArray(new Uri[0]));
                    }

                } else {
                    // A single gallery pick goes straight to the upload as content type 2.
                    Uri selectedImageUri = data.getData();
                    launchUploadPhoto(selectedImageUri);
                }

                break;

            case CAMERA_PICKED_WITH_DATA:

                // Without the camera URI set by doPickPhotoFromCamera there is nothing to upload.
                if (mPhotoUri == null) {
                    return;
                }

                if (!mMQTTNController.isConnected()) {
                    Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
                    return;
                }

                // The camera has written the image to mPhotoUri, so that file is uploaded as a
                // photo.
                launchUploadPhoto(new Uri[]{mPhotoUri});
                break;

            case VIDEO_PICKED_WITH_DATA:

                Uri selectedVideoUri = data.getData();

                if (selectedVideoUri == null)
                    return;

                if (!mMQTTNController.isConnected()) {
                    Util.showToast(mContext, R.string.chatt_zone_info_reconnect);
                    return;
                }

                launchUploadVideo(selectedVideoUri);
                break;

            case FILE_PICKED_WITH_DATA:
                // The picker returns a folder path and a list of names. Only the first name is
                // used, joined to the path as is: for example path "/sdcard/Download/" plus
                // "a.pdf" gives "/sdcard/Download/a.pdf".
                ExFilePickerParcelObject object = (ExFilePickerParcelObject) data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
                if (object.count > 0) {

                    if (Log.DEBUG)
                        Log.d(TAG, "onActivityResult - [FILE_PICKED_WITH_DATA] path=" + object.path);

                    // With a count of 0 nothing is uploaded.
                    String fileName = object.names.get(0);
                    String path = object.path + fileName;
                    Uri uri = Uri.parse(path);

                    launchUploadAttach(uri);
                }
                break;

            case 100:
                // Request code 100 returns the chosen members under SELECT_MEMBER.
                if (data != null && data.getStringArrayListExtra("SELECT_MEMBER") != null) {
                    mTempNotiName = "";
                    final ArrayList<InviteMember> inviteMemberList = (ArrayList<InviteMember>) data.getSerializableExtra("SELECT_MEMBER");

                    // A one-to-one room becomes a group room with the existing and the invited members
                    if (mRoomType == 20) {
                        // Two steps: first the current members are fetched, then the topic of a
                        // type 30 room with old and new ids together is requested. No topic means
                        // a fresh room, so the screen resets into create mode with all members and
                        // the next send creates it; a topic means such a room exists, and
                        // setPrivateMoreRoomInfo switches to it.
                        IServerResponseCallback callbackChattMember = new IServerResponseCallback() {
                            @Override
                            public void onRequestSucceed(ServerTask parser, ServerResult result) {
                                Util.HideProgress();

                                final ArrayList<InviteMember> allMember = new ArrayList<InviteMember>();
                                JSONArray json = new JSONArray();
                                ArrayList<ChattMember> chattMember = mTalkData.getChattMember();
                                String name = "";
                                // Builds the comma-joined names of the existing members without
                                // this user's own name; for example members me, a and b give
                                // "a,b". Every member id goes into the JSON array, this user's
                                // included.
                                for (ChattMember member : chattMember) {
                                    Log.d(TAG, "기존방에 참여한 멤버 :  " + member.realName);
                                    json.put(Integer.parseInt(member.userId));
                                    allMember.add(new InviteMember(member.userId, member.realName));
                                    if (TextUtils.isEmpty(name)) {

                                        if (member.realName.equals(AppData.getUserRealName(mContext))) {
                                            name = "";
                                        } else {
                                            name += member.realName;
                                        }
                                    } else {
                                        if (!member.realName.equals(AppData.getUserRealName(mContext))) {
                                            name += "," + member.realName;
                                        }
                                    }

                                }
                                // Invited names are appended after ", " and their ids added to the
                                // same array; for example "a,b" plus c gives "a,b, c".
                                for (InviteMember member : inviteMemberList) {
                                    Log.d(TAG, "초대된 멤버 : " + member.realName);
                                    json.put(Integer.parseInt(member.userId));
                                    allMember.add(member);
                                    if (TextUtils.isEmpty(name)) {
                                        name += member.realName;
                                    } else {
                                        name += ", " + member.realName;
                                    }
                                }
                                mTempNotiName = name;

                                if (json.length() > 0) {
                                    getTopic(mContext, "30", json.toString(), new IServerResponseCallback() {
                                        @Override
                                        public void onRequestSucceed(ServerTask parser, ServerResult result) {
                                            Util.HideProgress();
                                            // Both the missing-room branch and the "null" text
                                            // branch below reset the list, set create mode with
                                            // type 30 and take the new member count.
                                            if (mTalkData.getPrivateChattRoom() == null || TextUtils.isEmpty(mTalkData.getPrivateChattRoom().topic)) {
                                                Log.d(TAG, "REQUESTCODE_INTVITE 방생성2!!");
                                                for (InviteMember member : allMember) {
                                                    Log.d(TAG, "REQUESTCODE_INTVITE member=" + member.realName);
                                                }
                                                mInviteMember = allMember;
                                                mChattItemList.clear();
                                                mChattAdapter.notifyDataSetChanged();
                                                mTopic = null;
                                                mIsCreateRoom = true;
                                                mRoomType = 30;
                                                mNotiName = mTempNotiName;
                                                mMemberCount = allMember.size();
                                                mTitleBarTitleName.setText(String.format(getResources().getString(R.string.chatt_group), mMemberCount));
                                                loadChatMessages();
                                            } else {
                                                Log.d(TAG, "REQUESTCODE_INTVITE 방에 참여한상태에서 멤버추가 " + mTalkData.getPrivateChattRoom().topic);
                                                String topic = mTalkData.getPrivateChattRoom().topic;
                                                // The literal text "null" counts as no topic, the
                                                // same as in initData.
                                                if (TextUtils.isEmpty(topic) || topic.equalsIgnoreCase("null")) {
                                                    Log.d(TAG, "REQUESTCODE_INTVITE 방생성!!");
                                                    for (InviteMember member : allMember) {
                                                        Log.d(TAG, "REQUESTCODE_INTVITE member=" + member.realName);
                                                    }
                                                    mInviteMember = allMember;
                                                    mChattItemList.clear();
                                                    mChattAdapter.notifyDataSetChanged();
                                                    mIsCreateRoom = true;
                                                    mTopic = null;
                                                    mRoomType = 30;
                                                    mNotiName = mTempNotiName;
                                                    mMemberCount = allMember.size();
                                                    mTitleBarTitleName.setText(String.format(getResources().getString(R.string.chatt_group), mMemberCount));
                                                    loadChatMessages();

                                                } else {
                                                    Log.d(TAG, "REQUESTCODE_INTVITE- 이미 해당방이 생성되어 있음 : " + mTempNotiName);
                                                    // The count is the number of names plus one for this
                                                    // user, e.g. "a,b" gives 3.
                                                    mMemberCount = mTempNotiName.split(",").length + 1;
                                                    mTitleBarTitleName.setText(String.format(getResources().getString(R.string.chatt_group), mMemberCount));
                                                    setPrivateMoreRoomInfo(topic);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onRequestFailed(ServerTask parser, ServerResult result) {
                                            Util.HideProgress();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onRequestFailed(ServerTask parser, ServerResult result) {
                                Util.HideProgress();
                            }
                        };
                        // The member request uses the current one-to-one topic.
                        getChattMember(mContext, mTopic, callbackChattMember);
                    } else {
                        // In other rooms the invited ids are added to the current topic, and on
                        // success an invite notice is published.
                        JSONArray json = new JSONArray();
                        for (InviteMember member : inviteMemberList) {
                            json.put(Integer.parseInt(member.userId));
                        }

                        addChatMember(mContext, mTopic, json.toString(), mRoomType + "", new IServerResponseCallback() {
                            @Override
                            public void onRequestSucceed(ServerTask parser, ServerResult result) {
                                Util.HideProgress();
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("noticeType", 3);
                                    json.put("senderName", getMyRealName());

                                    JSONArray jsonArray = new JSONArray();
                                    for (InviteMember member : inviteMemberList) {
                                        jsonArray.put(member.realName);
                                    }

                                    json.put("inviteUser", jsonArray);
                                    // The notice carries noticeType 3, the sender's name and the
                                    // invited names as a JSON array.
                                    mMQTTNController.sendInviteUserMessage(ChattRoomActivity.this, mTopic, json.toString());
                                } catch (Exception e1) {
                                    if (Log.DEBUG)
                                        Log.w(TAG, "addChattMember.onRequestSucceed - Exception=" + e1.getMessage(), e1);
                                }
                            }

                            @Override
                            public void onRequestFailed(ServerTask parser, ServerResult result) {
                                Util.HideProgress();
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Content type 2 is the photo branch of launchUploadFile.
     */
    private void launchUploadPhoto(Uri[] uris) {
        launchUploadFile(uris, 2);
    }

    private void launchUploadPhoto(Uri uris) {
        launchUploadFile(new Uri[]{uris}, 2);
    }

    /**
     * Rejects a URI that FileLoader cannot map to a file and files over 50 MB (1024 * 1024 * 50 =
     * 52,428,800 bytes); anything else uploads as content type 3.
     */
    private void launchUploadVideo(Uri uri) {
        File videoFile = FileLoader.getFile(uri);
        if (videoFile == null) {
            DialogInd dialogInd = DialogMessage.createDialog(mContext, 4278190080L, "알림", "지원하지 않는 파일이거나 해당파일이 없습니다.", null);
            dialogInd.show();
        } else {
            // The size limit applies only when the path is a regular file.
            if (videoFile.isFile() && videoFile.length() > (1024 * 1024 * 50)) {
                DialogInd dialogInd = DialogMessage.createDialog(mContext, 4278190080L, "알림", "동영상 업로드는 50MB까지 지원됩니다.", null);
                dialogInd.show();
            } else {
                launchUploadFile(new Uri[]{uri}, 3);
            }
        }
    }

    /**
     * Same checks as launchUploadVideo, but the file is uploaded as content type 4.
     */
    private void launchUploadAttach(Uri uri) {
        File attachFile = FileLoader.getFile(uri);
        if (attachFile == null) {
            DialogInd dialogInd = DialogMessage.createDialog(mContext, 4278190080L, "알림", "지원하지 않는 파일이거나 해당파일이 없습니다.", null);
            dialogInd.show();
        } else {
            if (attachFile.isFile() && attachFile.length() > (1024 * 1024 * 50)) {
                DialogInd dialogInd = DialogMessage.createDialog(mContext, 4278190080L, "알림", "동영상 업로드는 50MB까지 지원됩니다.", null);
                dialogInd.show();
            } else {
                launchUploadFile(new Uri[]{uri}, 4);
            }
        }
    }

    /**
     * In the background, turns each URI into a saved message in state 3: photos are copied into
     * the chat cache with their size, videos must exist, have a thumbnail and end in mp4, and
     * files must exist. Rejected entries are skipped, and unsupported videos show a dialog. On the
     * UI thread the saved messages join the list and the whole batch goes to the uploader with the
     * room name.
     */
    private void launchUploadFile(final Uri[] uriPaths, final int contentType) {
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, ArrayList<TTTalkContent.Chatt>>() {
            @Override
            protected ArrayList<TTTalkContent.Chatt> doInBackground(Void... params) {
                ArrayList<TTTalkContent.Chatt> uploads = new ArrayList<TTTalkContent.Chatt>();

                for (Uri uri : uriPaths) {
                    switch (contentType) {
                        case 2:
                            // The photo is copied into the chat cache, and the message keeps that
                            // cache path, the file name and the width and height.
                            FileLoader.FileImage fimage = FileLoader.savePhotoToCacheChatt(uri);
                            if (Log.DEBUG) {
                                Log.d(TAG, "launchUploadFile - uri=" + uri.toString() + ", location=" + fimage.mFilePath);
                            }

                            TTTalkContent.ChattPhoto chattPhoto = new TTTalkContent.ChattPhoto();
                            chattPhoto.mTopic = mTopic;
                            chattPhoto.mContentType = 2;
                            chattPhoto.mMessageType = 2;
                            chattPhoto.mMessageId = Util.generateMsgId(mUserId);
                            chattPhoto.mSenderId = mUserId;
                            chattPhoto.mTimeStamp = System.currentTimeMillis();
                            chattPhoto.mMessageState = 3;
                            chattPhoto.mIsReadMessage = true;
                            chattPhoto.mLocalPathCache = fimage.mFilePath;
                            chattPhoto.mFileName = fimage.mFileName;
                            chattPhoto.mWidth = fimage.mWidth;
                            chattPhoto.mHeight = fimage.mHeight;
                            chattPhoto.save(mContext);

                            TTTalkContent.User user = mTTTalkDataSet.getUser(mUserId);
                            if (user != null) {
                                chattPhoto.mImageUrl = user.mImageUrl;
                                chattPhoto.mUserName = user.mUserName;
                            }

                            uploads.add(chattPhoto);
                            break;

                        // A missing video file is skipped without a dialog.
                        case 3:
                            File videoFile = FileLoader.getFile(uri);
                            if (!videoFile.exists()) {
                                if (Log.DEBUG) {
                                    Log.d(TAG, "launchUploadFile - videoFile not exist, uri=" + uri.toString());
                                }
                                continue;
                            }

                            FileLoader.FileImage vimage = FileLoader.saveVideoThumbToCacheChatt(uri);

                            String ext = MimeTypeMap.getFileExtensionFromUrl(videoFile.getPath());

                            // The extension check ignores case, so clip.MP4 passes and clip.mov
                            // shows the unsupported dialog; a missing thumbnail also shows it.
                            if (vimage == null || TextUtils.isEmpty(ext) || !ext.equalsIgnoreCase("mp4")) {
                                // The worker thread cannot show dialogs, so the dialog is posted
                                // to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogInd dialogInd = DialogMessage.createDialog(mContext, 4278190080L, "알림", "지원되지 않는 형식입니다.", null);
                                        dialogInd.show();
                                    }
                                });

                                continue;
                            }

                            if (Log.DEBUG) {
                                Log.d(TAG, "launchUploadFile - uri=" + uri.toString() + ", location=" + vimage.mFilePath);
                            }

                            TTTalkContent.ChattVideo chattVideo = new TTTalkContent.ChattVideo();
                            chattVideo.mTopic = mTopic;
                            chattVideo.mContentType = 3;
                            chattVideo.mMessageType = 2;
                            chattVideo.mMessageId = Util.generateMsgId(mUserId);
                            chattVideo.mSenderId = mUserId;
                            chattVideo.mTimeStamp = System.currentTimeMillis();
                            chattVideo.mMessageState = 3;
                            chattVideo.mIsReadMessage = true;
                            chattVideo.mLocalVideoFile = videoFile.getAbsolutePath();
                            chattVideo.mLocalThumbCache = vimage.mFilePath;
                            chattVideo.mFileName = vimage.mFileName;
                            chattVideo.mFileSize = videoFile.length();
                            chattVideo.mWidth = vimage.mWidth;
                            chattVideo.mHeight = vimage.mHeight;
                            chattVideo.save(mContext);

                            TTTalkContent.User videoUser = mTTTalkDataSet.getUser(mUserId);
                            if (videoUser != null)
                                chattVideo.mImageUrl = videoUser.mImageUrl;

                            uploads.add(chattVideo);
                            break;

                        // Any file type is accepted; the message keeps the absolute path, name and
                        // size.
                        case 4:
                            File attachFile = FileLoader.getFile(uri);
                            if (!attachFile.exists()) {
                                if (Log.DEBUG) {
                                    Log.d(TAG, "launchUploadFile - attachFile not exist, uri=" + uri.toString());
                                }
                                continue;
                            }

                            TTTalkContent.ChattFile chattFile = new TTTalkContent.ChattFile();
                            chattFile.mTopic = mTopic;
                            chattFile.mContentType = 4;
                            chattFile.mMessageType = 2;
                            chattFile.mMessageId = Util.generateMsgId(mUserId);
                            chattFile.mSenderId = mUserId;
                            chattFile.mTimeStamp = System.currentTimeMillis();
                            chattFile.mMessageState = 3;
                            chattFile.mIsReadMessage = true;
                            chattFile.mLocalPathFile = attachFile.getAbsolutePath();
                            chattFile.mFileName = attachFile.getName();
                            chattFile.mFileSize = attachFile.length();

                            chattFile.save(mContext);

                            TTTalkContent.User fileUser = mTTTalkDataSet.getUser(mUserId);
                            if (fileUser != null)
                                chattFile.mImageUrl = fileUser.mImageUrl;

                            uploads.add(chattFile);
                            break;
                    }
                }

                return uploads;
            }

            @Override
            protected void onPostExecute(ArrayList<TTTalkContent.Chatt> uploads) {
                // An empty batch, for example when every entry was rejected, adds nothing and
                // starts no upload.
                if (!uploads.isEmpty()) {
                    Log.d(TAG, "launchUploadFile - upload");

                    // Type 20 rooms use the sender's own name as room name, as in sendMessage.
                    String roomName = mNotiName;
                    if (mRoomType == 20)
                        roomName = AppData.getUserRealName(mContext);

                    roomName = Util.getTrimmedRoomName(mContext, roomName);

                    for (TTTalkContent.Chatt chatt : uploads) {
                        mChattItemList.add(chatt);
                    }

                    refreshChattListItem();

                    mListView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            final int lastPosition = mChattItemList.size() - 1;
                            mListView.setSelectionFromTop(lastPosition, -100000 - mListView.getPaddingTop());
                        }
                    }, 200);

                    // The uploader receives the same objects that were added to the list, so the
                    // state it sets is what the upload listener copies back.
                    mFileUploader.upload(mContext, mRoomType, roomName, uploads.toArray(new TTTalkContent.Chatt[0]));
                }
            }
        }, new Void[]{});
    }

    /**
     * Searches only the rows attached to the list right now, so a message scrolled off screen
     * returns null; each child is cast to ChattMessageListItem.
     */
    private ChattMessageListItem getMessageListItemView(TTTalkContent.Chatt chatt) {
        for (int index = 0; index < mListView.getChildCount(); index++) {
            ChattMessageListItem view = (ChattMessageListItem) mListView.getChildAt(index);
            if (view.isEqualChattMessage(chatt)) {
                return view;
            }
        }

        return null;
    }

    /**
     * Posts r to the list view's message queue after delay milliseconds, so it runs on the UI
     * thread.
     */
    private void runUiThread(Runnable r, long delay) {
        mListView.postDelayed(r, delay);
    }
}
