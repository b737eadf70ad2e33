/*
 * Hosts a five-page pager (group grid, notice, news, chat rooms, members) under a title bar whose
 * buttons switch pages and carry unread badges. The static start methods build back stacks: the
 * main screen with CLEAR_TOP, optionally with a group screen and a detail screen on top. When no
 * access key is stored, they open only the intro screen. onCreate registers MQTT message and sync
 * listeners, and onDestroy removes them. Those listeners and page changes refresh the badges and
 * the fragments that the adapter records in mFragments. Badge counts live in TalkData: chat counts
 * come from the local database, while notice, news and per-group counts come from a server
 * request.
 */
package com.lorsatix.newcllay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsatix.newcllay.activity.TTTalkIntro;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupActivity;
import com.lorsatix.newcllay.group.GroupPostDetailActivity;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.ChattFileDownloader;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController;
import com.lorsatix.newcllay.mqtt.chat.SyncDataController;
import com.lorsatix.newcllay.mqtt.chat.dispath.TTTalkAsyncTask;
import com.lorsatix.newcllay.mqtt.chat.service.MQTTNServiceWatcher;
import com.lorsatix.newcllay.net.HttpRequestAPIs;
import com.lorsatix.newcllay.net.http.OnHttpRequestListener;
import com.lorsatix.newcllay.net.response.PostUnreadInfoResponse;
import com.lorsatix.newcllay.net.response.Response;
import com.lorsatix.newcllay.notice.NoticeDetailActivity;
import com.lorsatix.newcllay.setting.MainSettingActivity;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.sql.TTTalkContent.TTTalkDataSet.ChattReadCount;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

/**
 * 메인 화면: 그룹, 공지, 새소식, 채팅, 멤버 페이지와 홈 타이틀 바.
 */
public class MainActivity extends TalkActivity {

    public static final String TAG = "MainActivity";

    /**
     * Pager positions. They index mFragments and mArrows and are sent as EXTRA_PAGE, so they must
     * match the order in MainPagerAdapter.getItem.
     */
    private static final int PAGE_GROUP = 0;
    private static final int PAGE_NOTICE = 1;
    private static final int PAGE_NEWS = 2;
    private static final int PAGE_CHAT = 3;
    private static final int PAGE_COUNT = 5; // page 4: FragmentMember

    /**
     * Set as the intent action only when startFromNotificationToChat is given a non-null topic.
     */
    private static final String ACTION_CHAT = "com.lorsatix.newcllay.action.CHAT";
    private static final String EXTRA_CHAT_TOPIC = "com.lorsatix.newcllay.extra.CHAT_TOPIC";
    /**
     * Read in onCreate to choose the first page; when it is absent, the group page is shown.
     */
    private static final String EXTRA_PAGE = "com.lorsatix.newcllay.extra.MAIN_PAGE";

    private ViewPager mViewPager;
    /**
     * Filled by MainPagerAdapter.instantiateItem. A slot stays null until the pager creates or
     * restores that page, so every use checks for null.
     */
    private Fragment[] mFragments = new Fragment[PAGE_COUNT];
    /**
     * Only the notice, news and chat slots get views in initTitleBar. The group and member slots
     * stay null, and updateTitleBar skips them.
     */
    private View[] mArrows = new View[PAGE_COUNT];
    private TextView mNoticeBadge;
    private TextView mNewsBadge;
    private TextView mChatBadge;
    private MQTTNController mMQTTNController;
    private SyncDataController mSyncDataController;
    /**
     * Shared object; updateTitleBar writes the main news list flag into it on every page change.
     */
    private ShowViewState mShowViewState = ShowViewState.getInstance();
    /**
     * Handed to the unread-info request in loadNoticeInfo.
     */
    private TTTalkAsyncTask.Tracker mTaskTracker = new TTTalkAsyncTask.Tracker();

    /**
     * With a null topic the intent carries no page extra, so onCreate falls back to the group
     * page.
     */
    public static void startFromNotificationToChat(Context context, String topic) {
        Intent intent = getMainIntent(context);
        if (topic != null) {
            // FragmentChattRoomList reads the action and topic in onCreate and opens the room.
            intent.setAction(ACTION_CHAT);
            intent.putExtra(EXTRA_CHAT_TOPIC, topic);
            intent.putExtra(EXTRA_PAGE, PAGE_CHAT);
        }
        startIntents(context, intent);
    }

    /**
     * Opens the post detail with from type 102 and move-last 0 over the group post page.
     */
    public static void startFromNotificationToPost(Context context, String groupId, String postId) {
        startGroupPost(context, groupId, postId, GroupActivity.PAGE_GROUP_POST, 102, 0);
    }

    /**
     * Passes the parent comment id where startGroupPost expects the post id, with from type 102
     * and move-last 1.
     */
    public static void startFromNotificationToComment(Context context, String groupId, String parentCommentId, String childCommentId) {
        startGroupPost(context, groupId, parentCommentId, GroupActivity.PAGE_GROUP_POST, 102, 1);
    }

    /**
     * Alerts open over the group notice page with from type 101. Move-last is 1 only when a child
     * alert id is given.
     */
    public static void startFromNotificationToAlert(Context context, String groupId, String alertId, String childAlertId) {
        startGroupPost(context, groupId, alertId, GroupActivity.PAGE_GROUP_NOTICE, 101, childAlertId == null ? 0 : 1);
    }

    /**
     * A null or non-numeric parent id parses to -1, and like zero it opens only the main screen on
     * its notice page. Example: parent "12" with a child id gives push id 12 and move-last 1.
     */
    public static void startFromNotificationToNotice(Context context, String groupId, String parentNoticeId, String childNoticeId) {
        Intent main = getMainIntent(context);
        main.putExtra(EXTRA_PAGE, PAGE_NOTICE);
        int noticeId = parseId(parentNoticeId);
        if (noticeId <= 0) {
            startIntents(context, main);
            return;
        }
        Intent detail = new Intent(context, NoticeDetailActivity.class);
        detail.putExtra(NoticeDetailActivity.EXTRA_KEY_PUSH_ID, noticeId);
        detail.putExtra(NoticeDetailActivity.EXTRA_KEY_MOVE_LAST, childNoticeId == null ? 0 : 1);
        startIntents(context, main, detail);
    }

    /**
     * 그룹을 현재 그룹으로 정하고 메인, 그룹, 글 상세 화면을 차례로 띄운다. 잘못된 id 면 메인만 띄운다.
     */
    private static void startGroupPost(Context context, String groupId, String postId, int groupPage, int fromType, int moveLast) {
        Intent main = getMainIntent(context);
        int group = parseId(groupId);
        int post = parseId(postId);
        if (group <= 0 || post <= 0) {
            startIntents(context, main);
            return;
        }
        // Stored before the activities start, so it is already the current group when they read
        // it. Switching to a different group also clears TalkData's photo list.
        TalkData.getInstance().setCurrentGroup(context, group);

        Intent groupIntent = new Intent(context, GroupActivity.class);
        groupIntent.putExtra(GroupActivity.EXTRA_CHANGE_SCREEN, groupPage);

        Intent detail = new Intent(context, GroupPostDetailActivity.class);
        // These extras use literal keys, so they must equal the keys GroupPostDetailActivity
        // reads.
        detail.putExtra("extra_key_group_id", group);
        detail.putExtra("extra_key_post_id", post);
        detail.putExtra("extra_key_from_type", fromType);
        detail.putExtra("extra_key_move_last", moveLast);
        // startActivities stacks the three in order: the post detail shows first, back returns to
        // the group screen, then to main.
        startIntents(context, main, groupIntent, detail);
    }

    private static Intent getMainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP removes activities above
        // an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * 로그인 정보가 없으면 인트로로 보낸다.
     */
    private static void startIntents(Context context, Intent... intents) {
        // When Util.isNull reports the stored access key as missing, every given intent is dropped
        // and only the intro opens.
        if (Util.isNull(AppData.getAccesskey(context))) {
            Intent intro = new Intent(context, TTTalkIntro.class);
            // CLEAR_TASK together with NEW_TASK empties the task, so back cannot return to screens
            // opened earlier.
            intro.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intro);
            return;
        }
        context.startActivities(intents);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * both give -1, e.g. "abc" gives -1. Callers treat any value of 0 or below as invalid.
     */
    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Log.DEBUG) Log.d(TAG, "onCreate - create MainActivity");

        setTitleBarColorDefault();
        setContentView(R.layout.activity_main);

        // Runs on every creation of the main screen, before the MQTT watcher starts.
        AppData.setLogin(this, true);
        TalkData.getInstance().setAppRunning(true);
        MQTTNServiceWatcher.startWatcher(this);
        try {
            // A failed registration is only logged and the screen still opens. onDestroy
            // unregisters either way.
            ChattFileDownloader.getInstance().registerDownloadReceiver(getApplicationContext());
        } catch (ChattFileDownloader.FileDownloaderException e) {
            Log.w(TAG, "onCreate - " + e.getMessage());
        }

        initTitleBar();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of PAGE_COUNT - 1 = 4 keeps all five pages alive, so each fragment is created
        // once and stays in mFragments.
        mViewPager.setOffscreenPageLimit(PAGE_COUNT - 1);
        mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Page from the starting intent, e.g. PAGE_NOTICE from startFromNotificationToNotice;
        // defaults to PAGE_GROUP.
        int page = getIntent().getIntExtra(EXTRA_PAGE, PAGE_GROUP);
        mViewPager.setCurrentItem(page);
        // Called directly because the page listener is not called when the first page stays 0.
        updateTitleBar(page);

        mMQTTNController = MQTTNController.getInstance(this);
        // Both listeners are removed again in onDestroy, so the shared controllers stop calling
        // into this activity after it is gone.
        mMQTTNController.addMessageListener(mOnMessageListener);
        mSyncDataController = SyncDataController.getInstance(this);
        mSyncDataController.addSyncListener(mOnSyncListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The chat count is re-read from the local database, and the notice,
        // news and per-group counts are requested from the server.
        updateChattCount();
        loadNoticeInfo(true);
    }

    @Override
    protected void onDestroy() {
        mMQTTNController.removeMessageListener(mOnMessageListener);
        mSyncDataController.removeSyncListener(mOnSyncListener);
        ChattFileDownloader.getInstance().unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Hands the exit confirmation string to Util.showDialog instead of calling super, so back
        // does not finish the activity here.
        Util.showDialog(this, R.string.dialog_app_exit_confirm);
    }

    private void initTitleBar() {
        findViewById(R.id.layout_title_bar).setBackgroundColor(getGroupColor());
        setStatusBarColor(getGroupColor());

        findViewById(R.id.btn_title_left_menu).setOnClickListener(this);
        findViewById(R.id.title_logo_image).setOnClickListener(this);
        findViewById(R.id.btn_title_right_notice).setOnClickListener(this);
        findViewById(R.id.btn_title_right_news).setOnClickListener(this);
        findViewById(R.id.btn_title_right_chat).setOnClickListener(this);

        mNoticeBadge = (TextView) findViewById(R.id.btn_title_right_notice_bagde);
        mNewsBadge = (TextView) findViewById(R.id.btn_title_right_news_bagde);
        mChatBadge = (TextView) findViewById(R.id.btn_title_right_chat_bagde);

        mArrows[PAGE_NOTICE] = findViewById(R.id.btn_title_right_notice_arrow);
        mArrows[PAGE_NEWS] = findViewById(R.id.btn_title_right_news_arrow);
        mArrows[PAGE_CHAT] = findViewById(R.id.btn_title_right_chat_arrow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Title buttons only move the pager. onPageSelected then updates the arrows and
            // refreshes the page that is now shown.
            case R.id.btn_title_left_menu:
                Util.GoToActivity(this, MainSettingActivity.class);
                break;
            case R.id.title_logo_image:
                mViewPager.setCurrentItem(PAGE_GROUP);
                break;
            case R.id.btn_title_right_notice:
                mViewPager.setCurrentItem(PAGE_NOTICE);
                break;
            case R.id.btn_title_right_news:
                mViewPager.setCurrentItem(PAGE_NEWS);
                break;
            case R.id.btn_title_right_chat:
                mViewPager.setCurrentItem(PAGE_CHAT);
                break;
            default:
                break;
        }
    }

    /**
     * 현재 페이지의 버튼 아래에만 화살표를 보인다.
     */
    private void updateTitleBar(int position) {
        // Null slots (group, member) are skipped. For example, position 0 hides all three arrows.
        for (int i = 0; i < PAGE_COUNT; i++) {
            if (mArrows[i] != null) {
                mArrows[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
            }
        }
        // Same flag the notice and news fragments set in onResume: push notifications wait while shown.
        mShowViewState.setMainNewsListActive(position == PAGE_NOTICE || position == PAGE_NEWS);
    }

    /**
     * A count above zero shows the text from Util.getCheckCount. Zero or a negative count removes
     * the badge from the layout with GONE.
     */
    private void setBadge(TextView badge, int count) {
        if (count > 0) {
            badge.setText(Util.getCheckCount(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the chat badge; TalkData's counts are left unchanged.
     */
    public void setChattCount(int unread) {
        setBadge(mChatBadge, unread);
    }

    private void updateChattCount() {
        TalkData talkData = TalkData.getInstance();
        // The database's per-topic unread map replaces TalkData's. The badge then shows the sum
        // over all topics, e.g. {a:2, b:3} gives 5.
        talkData.setChattUnread(TTTalkContent.TTTalkDataSet.getInstance().getUnreadChattCount());
        setChattCount(talkData.getChattAllUnread());
    }

    /**
     * 공지, 새소식 배지 수를 서버에서 받아온다. groups 면 그룹별 새 글 수도 받는다.
     */
    private void loadNoticeInfo(final boolean groups) {
        // Request id 0. The response callback parses the counts and stores them in TalkData; the
        // success callback only reads them back into the badges.
        HttpRequestAPIs.requestGetPostUnreadInfo(mTaskTracker, 0, AppData.getUserID(this), new OnHttpRequestListener() {
            @Override
            public Response onHttpSendResponse(int callId, String responseUrl, String strResponse) {
                PostUnreadInfoResponse info = new PostUnreadInfoResponse().parse(strResponse);
                // Written to TalkData's static fields, which the success callback reads.
                TalkData.NoticeCount = info.mUnreadNotice;
                TalkData.NewsCount = info.mUnreadPostt;
                for (PostUnreadInfoResponse.GroupNewsCount count : info.getGroupNewsCounts()) {
                    // With groups false, the server's per-group counts are skipped, so counts
                    // raised locally in OnPushMessageArrived stay as they are.
                    if (groups) TalkData.getInstance().setPosttUnread(count.mGroupId, count.mNewsCount);
                }
                return info;
            }

            @Override
            public void onHttpSendUrl(int callId, String destUrl) {
            }

            @Override
            public void onHttpSendSuccess(int callId, String responseUrl, Response response) {
                setBadge(mNoticeBadge, TalkData.NoticeCount);
                setBadge(mNewsBadge, TalkData.NewsCount);
                // Null until the pager has created the group page.
                FragmentMainGrid grid = (FragmentMainGrid) mFragments[PAGE_GROUP];
                if (grid != null) grid.updateGroupNewsCount();
            }

            @Override
            public void onHttpSendFailure(int callId, int statusCode, Response response) {
            }
        }).cancelPreviousAndExecuteSerial();
    }

    /**
     * Called only when the selected page changes; setCurrentItem to the page already shown does
     * not trigger it.
     */
    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateTitleBar(position);
            // Fragments load only in onResume, so the shown page is refreshed here.
            switch (position) {
                case PAGE_GROUP:
                    // Each cast matches the type MainPagerAdapter.getItem creates at that
                    // position. A page not yet created is skipped.
                    FragmentMainGrid grid = (FragmentMainGrid) mFragments[PAGE_GROUP];
                    if (grid != null) {
                        grid.updateGroupList();
                        grid.updateGroupNewsCount();
                    }
                    break;
                case PAGE_NOTICE:
                    FragmentNoticeList notice = (FragmentNoticeList) mFragments[PAGE_NOTICE];
                    if (notice != null) notice.RefreshloadData();
                    break;
                case PAGE_NEWS:
                    FragmentNewsList news = (FragmentNewsList) mFragments[PAGE_NEWS];
                    if (news != null) news.loadNewsList();
                    break;
                case PAGE_CHAT:
                    FragmentChattRoomList chat = (FragmentChattRoomList) mFragments[PAGE_CHAT];
                    if (chat != null) chat.loadRoomList();
                    break;
                // The member page is not refreshed on selection.
                default:
                    break;
            }
        }
    };

    private MQTTNController.OnMessageListener mOnMessageListener = new MQTTNController.OnMessageListener() {
        @Override
        public void OnChatMessagesArrived(TTTalkContent.Chatt[] chatt) {
            // Arriving messages re-read all unread counts from the database, then pass the new
            // messages to the chat room list.
            updateChattCount();
            FragmentChattRoomList chat = (FragmentChattRoomList) mFragments[PAGE_CHAT];
            if (chat != null) chat.loadUnreadCount(chatt);
        }

        @Override
        public void OnPushMessageArrived(String serviceType, String groupId) {
            // Only ids that Util.isNumber accepts raise that group's count by one, e.g. 3 becomes
            // 4. Other pushes go straight to the server reload.
            if (Util.isNumber(groupId)) {
                TalkData talkData = TalkData.getInstance();
                talkData.setPosttUnread(groupId, talkData.getPosttUnread(groupId) + 1);
                FragmentMainGrid grid = (FragmentMainGrid) mFragments[PAGE_GROUP];
                if (grid != null) grid.updateGroupNewsCount();
            }
            // The push already counted its group, which the server may not have yet.
            loadNoticeInfo(false);
        }

        // The remaining message events are not used by this screen.
        @Override
        public void OnChatMessageDelete(long timeStamp) {
        }

        @Override
        public void OnNoticeInviteRoomArrived(String topic, int contentType, String senderRealName, String inviteUserRealName, long timeStamp) {
        }

        @Override
        public void OnNoticeJoinRoomArrived(String topic, int contentType, String messageDecoded, long timeStamp, String senderId, String senderRealName) {
        }

        @Override
        public void OnNoticeExitRoomArrived(String topic, int contentType, String messageDecoded, long timeStamp, String senderId, String senderRealName) {
        }

        @Override
        public void OnReadMessageArrived(String topic, ArrayList<ChattReadCount> readers) {
        }

        @Override
        public void OnChatMessageEchoed(String topic, int contentType, String messageId, long timeStamp) {
        }

        @Override
        public void OnDeliveryComplete(String topic, int messageType, String messageId) {
        }

        @Override
        public void OnReadMessageComplete(String topic, int messageType, String[] readMessageIds) {
        }
    };

    /**
     * Only group changes matter here: the grid reloads its list, and the other sync events are
     * ignored.
     */
    private SyncDataController.OnSyncListener mOnSyncListener = new SyncDataController.OnSyncListener() {
        @Override
        public void onFinished(int state) {
        }

        @Override
        public void onDataMemberChanged(ArrayList<TTTalkContent.User> users, ArrayList<TTTalkContent.UserGroup> userGroups) {
        }

        @Override
        public void onDataGroupChanged(ArrayList<Group> groups) {
            FragmentMainGrid grid = (FragmentMainGrid) mFragments[PAGE_GROUP];
            if (grid != null) grid.updateGroupList();
        }
    };

    /**
     * The order in getItem must match the PAGE_ constants; any position outside 0 to 3 yields the
     * member page.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_GROUP:
                    return FragmentMainGrid.newInstance();
                case PAGE_NOTICE:
                    return FragmentNoticeList.newInstance();
                case PAGE_NEWS:
                    return FragmentNewsList.newInstance();
                case PAGE_CHAT:
                    return FragmentChattRoomList.newInstance();
                default:
                    return FragmentMember.newInstance();
            }
        }

        /**
         * Keeps the fragment the pager really uses, also one restored by the FragmentManager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
