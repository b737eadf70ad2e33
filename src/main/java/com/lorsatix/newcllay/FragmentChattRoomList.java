/*
 * Shows the user's chat rooms as a list built from the server room list, locally stored last
 * messages and unread counts, ordered newest first. The list reloads when the swipe gesture fires
 * and on resume while the pager shows position 3; loadRoomList sends the request and
 * onRequestSucceed refills mChattRoomItem through sortChattRoomList. A launch intent with the CHAT
 * action and a topic instead fetches the list once and opens the matching room. A long press
 * offers to leave a room: an MQTT exit message goes first, then exitRoom tells the server and
 * deletes the room's local data. The invite screen's result (request 100) reaches createRoom,
 * which picks the 1:1 or group type and starts the new room.
 */
package com.lorsatix.newcllay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.chatt.ChattInviteMemberActivity;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.data.ChattRoom;
import com.lorsatix.newcllay.data.InviteMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.ChattRoomListAdapter;
import com.lorsatix.newcllay.listadapter.item.Item;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController;
import com.lorsatix.newcllay.net.ApiGetChattDeleteMember;
import com.lorsatix.newcllay.net.ApiGetChattRoomList;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.popup.DisplayPopupDialog;
import com.lorsatix.newcllay.popup.PopupMessage;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 대화방 리스트
 */
public class FragmentChattRoomList extends Fragment implements IServerResponseCallback {

    public static final String TAG = FragmentChattRoomList.class.getSimpleName();

    private Context mContext;
    /**
     * Backing list for every ChattRoomListAdapter built here, so it is cleared and refilled in
     * place rather than replaced; changes show only after notifyDataSetChanged.
     */
    private ArrayList<Item> mChattRoomItem = new ArrayList<Item>();
    private ListView mListView = null;
    private ChattRoomListAdapter mChattRoomListAdapter = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Obtained in onCreate and used only by the long-press exit flow to send the exit message.
     */
    private MQTTNController mMQTTNController = null;

    /**
     * Shared local store used to recompute unread counts and to delete a left room's cache files.
     */
    private TTTalkContent.TTTalkDataSet mTTTalkDataSet = TTTalkContent.TTTalkDataSet.getInstance();

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FragmentChattRoomList.
     */
    public static FragmentChattRoomList newInstance() {
        // No arguments are set; all state comes from the hosting activity and shared singletons.
        FragmentChattRoomList fragment = new FragmentChattRoomList();
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor, so it must stay.
     */
    public FragmentChattRoomList() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity is kept as the context for every later listener and server
        // callback, including those that run after the view is gone.
        mContext = getActivity();
        mMQTTNController = MQTTNController.getInstance(mContext);

        String action = getActivity().getIntent().getAction();

        if ("com.lorsatix.newcllay.action.CHAT".equals(action)) {
            final String topic = getActivity().getIntent().getStringExtra("com.lorsatix.newcllay.extra.CHAT_TOPIC");

            if (Log.DEBUG) Log.d(TAG, "onCreateView - chatt topic = " + topic);

            // With the CHAT action and a topic, the room list is fetched once and the room whose
            // id equals the topic is opened. The request sends page_count 1 and count 200.
            if (topic != null) {
                if (Log.DEBUG) Log.d(TAG, " FragmentChattRoom -> privateChatt");

                ApiGetChattRoomList apiGetRoomList = new ApiGetChattRoomList(getActivity());
                Map<String, String> Request = new HashMap<String, String>();
                Request.put("user_id", TTTalkApplication.getUserId_2());
                Request.put("user_locale", Util.getUserLocale(getActivity()));
                Request.put("page_count", String.valueOf(1));
                Request.put("count", String.valueOf(200));
                apiGetRoomList.setRequest(Request);

                apiGetRoomList.setCallback(new IServerResponseCallback() {
                    @Override
                    public void onRequestSucceed(ServerTask parser, ServerResult result) {
                        Util.HideProgress();
                        // The matching room is looked up in TalkData's shared room list, not in
                        // result.
                        ArrayList<ChattRoom> chattRoom = TalkData.getInstance().getChattRoomList();
                        for (int i = 0; i < chattRoom.size(); i++) {
                            ChattRoom item = chattRoom.get(i);
                            if (item.chatt_room_id.equals(topic)) {
                                // Only a matching room with a type above zero is opened, and the
                                // loop stops at that room. A match with type 0 or below lets the
                                // search go on. Type 30 builds its title from chatt_group and
                                // join_cnt; other types use the room name. The title only decides
                                // whether startChattRoom is called, and startChattRoom is given
                                // chatt_room_name.
                                if (item.chatt_room_type > 0) {
                                    String title = null;
                                    if (item.chatt_room_type == 30) {
                                        title = String.format(getResources().getString(R.string.chatt_group), item.join_cnt);
                                    } else {
                                        title = item.chatt_room_name;
                                    }

                                    if (title != null) {
                                        ChattRoomActivity.startChattRoom(mContext,
                                                item.join_cnt,
                                                item.chatt_room_name,
                                                item.leave_user_id,
                                                item.chatt_room_id,
                                                item.chatt_room_type);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(ServerTask parser, ServerResult result) {
                        Util.HideProgress();
                    }
                });
                TalkData.runOnForegroundThread(apiGetRoomList);
                // The progress shown here after the request is dispatched is hidden by both
                // callbacks above.
                Util.ShowProgress(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView ");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_chatt_room_list, container, false);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        if (Log.DEBUG) Log.d(TAG, "onAttach ");
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Log.DEBUG) Log.d(TAG, "onResume - resume FragmentChattRoomList");

        // The list reloads only while the activity's pager shows position 3. Any other position,
        // or an activity without a pager, keeps the current list.
        ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
        if (pager != null
                && pager.getCurrentItem() == 3) {
            loadRoomList();
        }
    }

    public void initView(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.room_list_list);
        TextView addChat = (TextView) rootView.findViewById(R.id.room_list_txt_add_chat);
        addChat.setClickable(true);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.room_list_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);

        // initView has to run before loadRoomList or the server callbacks, because they use
        // mListView, mSwipeRefreshLayout and this adapter.
        mChattRoomListAdapter = new ChattRoomListAdapter(getActivity(), mChattRoomItem);
        mListView.setAdapter(mChattRoomListAdapter);

        //새대화
        addChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ChattInviteMemberActivity.class);
                // Request code 100 is the one onActivityResult hands to createRoom.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 100: 대화 상대 초대 요청
                startActivityForResult(i, 100);
            }
        });

        //새로고침
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRoomList();
            }
        });

        //대화방 클릭시
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null and section rows are ignored; any other row is treated as a ChattRoom.
                if (mChattRoomListAdapter != null && mChattRoomListAdapter.getItem(position) != null && !((Item) mChattRoomListAdapter.getItem(position)).isSection()) {
                    ChattRoom room = (ChattRoom) mChattRoomListAdapter.getItem(position);
                    ChattRoomActivity.startChattRoom(mContext, room.join_cnt, room.chatt_room_name, room.leave_user_id, room.chatt_room_id, room.chatt_room_type);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mChattRoomListAdapter != null && mChattRoomListAdapter.getItem(position) != null && !((Item) mChattRoomListAdapter.getItem(position)).isSection()) {
                    final ChattRoom room = (ChattRoom) mChattRoomListAdapter.getItem(position);

                    // Type 10 rooms return false, so the long press is not consumed and no exit
                    // popup appears.
                    if (room.chatt_room_type == 10) {
                        return false;
                    }

                    String title = null;
                    if (room.chatt_room_type == 30) {
                        title = String.format(getResources().getString(R.string.chatt_group), room.join_cnt);
                    } else {
                        title = room.chatt_room_name;
                    }

                    //대화방나가기 팝업
                    DisplayPopupDialog exitRoomPopup = new DisplayPopupDialog(mContext, 20, getResources().getString(R.string.dialog_app_exit_room), new PopupMessage() {

                        @Override
                        public void ok(String appurn) {
                            try {

                                // The notice sent with the exit message carries noticeType 2, the
                                // sender's real name and the room type.
                                JsonObject json = new JsonObject();
                                json.addProperty("noticeType", 2);
                                json.addProperty("senderName", AppData.getUserRealName(mContext));
                                json.addProperty("chat_room_type", room.chatt_room_type);
                                Util.ShowProgress(mContext);
                                // The server is told about the exit (exitRoom) only after the MQTT
                                // exit message succeeds. On failure the progress is hidden, a
                                // toast is shown and the list stays unchanged.
                                mMQTTNController.sendExitRoomMessage(mContext, room.chatt_room_id, TTTalkApplication.getUserId_2(), json.toString(),
                                        new MQTTNController.OnActionListener() {
                                            @Override
                                            public void onSuccess(MQTTNController.Action context) {
                                                exitRoom(room.chatt_room_id);
                                                Util.HideProgress();
                                            }

                                            @Override
                                            public void onFailure(MQTTNController.Action context, Throwable exception) {
                                                Util.HideProgress();
                                                Util.showToast(mContext, mContext.getResources().getString(R.string.chatt_zone_exit_room));
                                            }
                                        }
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void close() {
                        }
                    });

                    exitRoomPopup.show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Removes the current user from the room on the server. Only on success is the room's local
     * data deleted and the room dropped from the list. The progress shown in the popup's ok is
     * hidden by either callback here.
     */
    private void exitRoom(final String topic) {
        ApiGetChattDeleteMember apiGetChattDeleteMember = new ApiGetChattDeleteMember(mContext);
        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", TTTalkApplication.getUserId_2());
        Request.put("user_locale", Util.getUserLocale(mContext));
        Request.put("chatt_room_id", topic);
        apiGetChattDeleteMember.setRequest(Request);
        apiGetChattDeleteMember.setCallback(new IServerResponseCallback() {
            @Override
            public void onRequestSucceed(ServerTask parser, ServerResult result) {

                Util.HideProgress();

                // The cache files and stored messages are deleted on a background thread; the room
                // leaves mChattRoomItem, which backs the adapter, in onPostExecute on the UI thread.
                AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            mTTTalkDataSet.deleteChattAllCacheFile(topic);
                            Uri chattUri = TTTalkContent.Chatt.withAppendedTopic(topic);
                            mContext.getContentResolver().delete(chattUri, null, null);
                        } catch (Exception e) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        try {
                            // A failed delete, an empty topic or an empty list in memory leaves
                            // the list as it is.
                            if (result && !TextUtils.isEmpty(topic) && mChattRoomItem != null && mChattRoomItem.size() != 0) {
                                for (int i = 0; i < mChattRoomItem.size(); i++) {
                                    // Every entry is cast to ChattRoom. A section Item in
                                    // mChattRoomItem would throw here, and the exception is caught
                                    // below, so the rest of the list is not searched.
                                    ChattRoom chattRoom = (ChattRoom) mChattRoomItem.get(i);
                                    if (chattRoom.chatt_room_id.equals(topic)) {
                                        mChattRoomItem.remove(mChattRoomItem.get(i));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The adapter is notified even when nothing was removed or the delete
                        // failed.
                        if (mChattRoomListAdapter != null) {
                            mChattRoomListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onRequestFailed(ServerTask parser, ServerResult result) {
                Util.HideProgress();
            }
        });
        // The request runs through TalkData's runner, and its callbacks above do the cleanup.
        TalkData.runOnForegroundThread(apiGetChattDeleteMember);
    }

    /**
     * Refreshes unread counts and, when new messages are given, each room's last message summary,
     * raw timestamp and display time, and then re-sorts the list. It does nothing before the
     * fragment is attached.
     */
    public void loadUnreadCount(final TTTalkContent.Chatt[] chatts) {
        if (isAdded()) {
            ConcurrentHashMap<String, Integer> mapUnread = TalkData.getInstance().getChattUnread();
            for (Item item : mChattRoomItem) {
                if (item instanceof ChattRoom) {
                    ChattRoom room = (ChattRoom) item;
                    // Rooms missing from the unread map keep their previous count, while
                    // sortChattRoomList sets them to 0.
                    Integer unread = mapUnread.get(room.chatt_room_id);
                    if (unread != null) {
                        room.unread_count = unread.intValue();
                    }
                }
            }

            // When chatts is null, only the counts in memory change and the adapter is not
            // notified here.
            if (chatts != null) {
                if (mChattRoomListAdapter != null && mChattRoomItem != null) {

                    for (TTTalkContent.Chatt chat : chatts) {
                        for (Item item : mChattRoomItem) {
                            // Every item is cast without a type check, unlike the unread loop
                            // above. Only the first room whose id equals the message topic is
                            // updated.
                            ChattRoom chattRoom = (ChattRoom) item;
                            if (!chattRoom.chatt_room_id.equals(chat.mTopic)) {
                                continue;
                            }
                            try {
                                chattRoom.last_content = chat.toSummary();
                                chattRoom.timeStamp = chat.mTimeStamp;
                                chattRoom.last_time = Util.getPostDisplayDate(mContext, chat.mTimeStamp, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    // The list is rebuilt from TalkData's room list by sortChattRoomList, which
                    // again reads each room's last message from the local store and the unread
                    // counts.
                    mChattRoomItem.clear();
                    mChattRoomItem.addAll(sortChattRoomList());
                    mChattRoomListAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (Log.DEBUG) Log.d(TAG, "loadUnreadCount - FragmentChattRoomList isn't added yet !!!");
        }
    }

    /**
     * Updates only the unread counts and redraws. It expects initView to have created the adapter
     * already.
     */
    public void loadUnreadCount() {
        if (isAdded()) {
            ConcurrentHashMap<String, Integer> mapUnread = TalkData.getInstance().getChattUnread();
            for (Item item : mChattRoomItem) {
                if (item instanceof ChattRoom) {
                    ChattRoom room = (ChattRoom) item;
                    Integer unread = mapUnread.get(room.chatt_room_id);
                    if (unread != null) {
                        room.unread_count = unread.intValue();
                    }
                }
            }
            mChattRoomListAdapter.notifyDataSetChanged();
        } else {
            if (Log.DEBUG) Log.d(TAG, "loadUnreadCount - FragmentChattRoomList isn't added yet !!!");
        }
    }

    public void loadRoomList() {

        if (!isAdded()) {
            if (Log.DEBUG) Log.d(TAG, "loadRoomList - FragmentChattRoomList isn't added yet !!!");
            return;
        }

        if (Log.DEBUG) Log.d(TAG, "loadRoomList");

        // The adapter and TalkData's shared room list are both emptied before the request, so the
        // screen is blank until onRequestSucceed refills it.
        if (mChattRoomListAdapter != null)
            mChattRoomListAdapter.clear();

        TalkData.getInstance().getChattRoomList().clear();

        ApiGetChattRoomList apiGetRoomList = new ApiGetChattRoomList(getActivity());
        Map<String, String> Request = new HashMap<String, String>();
        // Unlike the request in onCreate, this one sends no user_locale.
        Request.put("user_id", TTTalkApplication.getUserId_2());
        Request.put("page_count", String.valueOf(1));
        Request.put("count", String.valueOf(200));
        apiGetRoomList.setRequest(Request);

        apiGetRoomList.setCallback(this);
        TalkData.runOnForegroundThread(apiGetRoomList);

        // A swipe refresh already shows its own spinner, so the progress dialog appears only for
        // other triggers. Both callbacks stop the dialog and the spinner.
        if (!mSwipeRefreshLayout.isRefreshing())
            Util.ShowProgress(getActivity());

    }

    /**
     * 대화방 생성
     *
     * @param inviteMember
     */
    private void createRoom(ArrayList<InviteMember> inviteMember) {
        Log.w(TAG, "ChattRoomList - createRoom");
        // An empty selection only logs a message and starts nothing.
        if (inviteMember.size() < 1) {
            Log.w(TAG, "createRoom -- 초대 유저 없음.");
        } else {
            // The current user is appended to the caller's list, so a size of 2 means one invitee
            // and gives type 20. For example, 3 invitees plus the user makes 4, which gives type
            // 30.
            inviteMember.add(new InviteMember(AppData.getUserID(mContext), AppData.getUserRealName(mContext)));

            int chatRoomType = 30;
            if (inviteMember.size() == 2) {
                chatRoomType = 20;
            }

            String roomRealName = "";
            // A 1:1 room is named after the first member whose id is not the current user's.
            if (chatRoomType == 20) {//1:1 대화방
                for (InviteMember member : inviteMember) {
                    if (!member.userId.equals(AppData.getUserID(mContext))) {
                        roomRealName = member.realName;
                        break;
                    }
                }
            } else {//그룹채팅방
                // A group room is named by joining every member's real name with commas, in list
                // order with the current user last, for example "A,B,Me".
                for (InviteMember member : inviteMember) {
                    Log.d(TAG, "chatt room list userId=" + member.userId);
                    Log.d(TAG, "chatt room list realName=" + member.realName);
                    if (TextUtils.isEmpty(roomRealName)) {
                        roomRealName = member.realName;
                    } else {
                        roomRealName = roomRealName + "," + member.realName;
                    }
                }
            }

            // The member count passed here includes the current user.
            ChattRoomActivity.startCreateRoom(mContext, inviteMember, inviteMember.size(), roomRealName, chatRoomType);

        }

    }

    //액티비티 결과 처리
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Log.DEBUG) {
            Log.d(TAG, "onActivityResult - requestCode=" + requestCode + ", resultCode=" + resultCode);
        }
        switch (requestCode) {
            case 100:
                if (Log.DEBUG) Log.d(TAG, "onActivityResult - 방생성");
                // Only request 100 is handled; its SELECT_MEMBER extra becomes the member list for
                // createRoom.
                if (data != null && data.getStringArrayListExtra("SELECT_MEMBER") != null) {
                    ArrayList<InviteMember> memberList = (ArrayList<InviteMember>) data.getSerializableExtra("SELECT_MEMBER");
                    createRoom(memberList);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Orders rooms by name with String.compareTo, which is lexical and case-sensitive. A null name
     * would throw.
     */
    private final static Comparator<ChattRoom> mSortName = new Comparator<ChattRoom>() {
        public int compare(ChattRoom object1, ChattRoom object2) {
            int compare = object1.chatt_room_name.compareTo(object2.chatt_room_name);

            return compare;
        }
    };
    /**
     * Orders the larger timestamp first, so newer rooms come first; equal timestamps compare as 0.
     */
    private final static Comparator<ChattRoom> mSortTime = new Comparator<ChattRoom>() {
        public int compare(ChattRoom object1, ChattRoom object2) {

            int compare = object1.timeStamp > object2.timeStamp ? -1 : (object1.timeStamp < object2.timeStamp ? 1 : 0);
            return compare;
        }
    };

    /**
     * Copies TalkData's room list into a new list. The room objects are the same instances, so the
     * fields set here also change the rooms TalkData holds.
     */
    public ArrayList<ChattRoom> sortChattRoomList() {
        ArrayList<ChattRoom> chattRoomList = new ArrayList<ChattRoom>();
        ArrayList<ChattRoom> selectChattList = new ArrayList<ChattRoom>();
        ConcurrentHashMap<String, Integer> mapUnread = TalkData.getInstance().getChattUnread();
        chattRoomList.addAll(TalkData.getInstance().getChattRoomList());

        for (ChattRoom room : chattRoomList) {
            // A room with a stored last message takes its display time, summary and timestamp; a
            // room without one keeps its existing values.
            TTTalkContent.Chatt lastMsg = TTTalkContent.TTTalkDataSet.getInstance().getLastMessageContent(room.chatt_room_id);
            if (lastMsg != null) {
                room.last_time = Util.getPostDisplayDate(mContext, lastMsg.mTimeStamp, true);
                room.last_content = lastMsg.toSummary();
                room.timeStamp = lastMsg.mTimeStamp;
            }

            Integer unreadCount = mapUnread.get(room.chatt_room_id);
            // A room missing from the unread map gets 0, so counts from an earlier load are reset.
            room.unread_count = unreadCount == null ? 0 : unreadCount.intValue();

            selectChattList.add(room);
        }
        // Collections.sort is stable, so sorting by name and then by time leaves rooms with equal
        // timestamps in name order. Two rooms named "b" and "a" with the same timestamp end up as
        // "a", "b".
        Collections.sort(selectChattList, mSortName);
        Collections.sort(selectChattList, mSortTime);

        return selectChattList;
    }

    /////////////////////////////////////////////////////////////////
    //대화방 리스트 관련 Callback
    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        Log.e(TAG, "onRequestSucceed " + result.isError() + " " + parser.getErrorInfo());
        Util.HideProgress();
        // Assumes the view exists, since mSwipeRefreshLayout is set in initView.
        mSwipeRefreshLayout.setRefreshing(false);

        // Only the room-list API refills the list; any other API id just stops the progress.
        switch (parser.getApiId()) {
            case R.string.api_get_chatt_list:
                TalkData dataTalkInstance = TalkData.getInstance();
                // Unread counts are recomputed from the local store and put into TalkData before
                // the list is rebuilt, so sortChattRoomList reads the new counts. The total goes
                // to the host's badge when the host is attached, and the cast expects the host to
                // be a MainActivity.
                dataTalkInstance.setChattUnread(mTTTalkDataSet.getUnreadChattCount());

                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.setChattCount(dataTalkInstance.getChattAllUnread());
                }

                mChattRoomItem.clear();
                mChattRoomItem.addAll(sortChattRoomList());

                // A new adapter over the same mChattRoomItem replaces the current one on the
                // ListView.
                mChattRoomListAdapter = new ChattRoomListAdapter(mContext, mChattRoomItem);
                mListView.setAdapter(mChattRoomListAdapter);
                mChattRoomListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        // On failure only the progress and the refresh spinner stop. The list stays as
        // loadRoomList emptied it.
        Log.e(TAG, "onRequestSucceed " + result.isError() + " " + parser.getErrorInfo());
        Util.HideProgress();
        mSwipeRefreshLayout.setRefreshing(false);
        if (result.isError()) {

        }
    }
}
