/*
 * Holds one shared instance, created at class load, whose fields cache screen data. It caches
 * groups and posts by id, member, notice, chat and photo lists, and unread counters per chat topic
 * and per group. Setters mostly replace references and getters return the live objects, so callers
 * share and change the same lists. The keyed maps are concurrent; the plain lists are not. Static
 * fields hold the access key, device id and the notice and news counts that MainActivity writes
 * from the unread-info response, and a lazily created single-thread executor runs queued tasks one
 * at a time.
 */
package com.lorsatix.newcllay.engine;

import android.content.Context;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.data.AddCommentDetail;
import com.lorsatix.newcllay.data.AddPostDetail;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.ChattGroup;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.data.ChattRoom;
import com.lorsatix.newcllay.data.ChattRoomPrivate;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.data.GroupPostDetail;
import com.lorsatix.newcllay.data.LikeDetail;
import com.lorsatix.newcllay.data.NewsList;
import com.lorsatix.newcllay.data.Notice;
import com.lorsatix.newcllay.data.Photo;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.sql.TTTalkContent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide store of what the screens loaded from the server, and the worker that runs the
 * server requests. List getters return the live stored lists.
 */
public class TalkData {
	private static final String TAG = "TalkData";
	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static TalkData THIS = new TalkData();

	public static String ACCESSKEY = "";
	public static String DEVICE_ID = "";
	/**
	 * Set from the unread-info response in MainActivity and read back when its badges update.
	 */
	public static int NoticeCount = 0;
	public static int NewsCount = 0;

	/**
	 * Created on first use by runOnForegroundThread and reset to null by stopForegroundThreads;
	 * both methods are synchronized on the class.
	 */
	private static ExecutorService sWorker;

	/**
	 * Never replaced, so every caller gets the same object.
	 */
	private final GroupMember mMyProfile = new GroupMember();
	private GroupMember mCurrentProfile;
	private GroupMember mCurrentGroupMember;
	/**
	 * Filled lazily by getGroup from the database; nothing here removes entries.
	 */
	private final ConcurrentHashMap<Integer, Group> mGroups = new ConcurrentHashMap<Integer, Group>();
	private final ArrayList<GroupMember> mGroupMemberList = new ArrayList<GroupMember>();
	private ArrayList<NewsList> mNewsList = new ArrayList<NewsList>();
	private final ArrayList<Notice> mNoticeList = new ArrayList<Notice>();
	private Notice mNoticeDetail;
	private final ArrayList<ChattRoom> mChattRoomList = new ArrayList<ChattRoom>();
	/**
	 * Maps topic to unread count and is replaced as a whole by setChattUnread(Map).
	 */
	private final ConcurrentHashMap<String, Integer> mChattUnread = new ConcurrentHashMap<String, Integer>();
	private ArrayList<ChattMember> mChattMember = new ArrayList<ChattMember>();
	private final ArrayList<String> mAddMember = new ArrayList<String>();
	private ChattRoomPrivate mPrivateChattRoom;
	private ChattGroup mChattGroup;
	private ArrayList<ChattMember> mNotJoinedMember;
	private ArrayList<AttachFiles> mChattFile;
	private final AddPostDetail mAddPostDetail = new AddPostDetail();
	private AddPostDetail mAddSuccessPostDetail;
	private AddCommentDetail mAddCommentDetail;
	private GroupPostDetail mGroupPostDetail = new GroupPostDetail();
	private final ConcurrentHashMap<Integer, GroupPost> mGroupPosts = new ConcurrentHashMap<Integer, GroupPost>();
	private LikeDetail mLikeDetail;
	private final ArrayList<Photo> mPhotoList = new ArrayList<Photo>();
	private int mPhotoTotalCount;
	/**
	 * Maps group id as text to unread post count; a group with no entry reads as 0.
	 */
	private final ConcurrentHashMap<String, Integer> mPostUnread = new ConcurrentHashMap<String, Integer>();
	private int mAlertCount;
	private int mPostCount;
	private ArrayList<ChattMember> mReadNoticeMember = new ArrayList<ChattMember>();
	private ArrayList<Group> mSettingGroupList = new ArrayList<Group>();
	private boolean mAppRunning;

	private TalkData() {
	}

	public static TalkData getInstance() {
		return THIS;
	}

	/**
	 * Runs the task on the one worker thread, after the tasks queued before it.
	 */
	public static synchronized void runOnForegroundThread(final Runnable task) {
		// Lazily started; a worker stopped by stopForegroundThreads is replaced here by a new one.
		if (sWorker == null) {
			sWorker = Executors.newSingleThreadExecutor();
		}
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				// A failing task is logged and swallowed, so the caller sees no error and the next
				// queued task still runs.
				try {
					task.run();
				} catch (Throwable e) {
					Log.w(TAG, "runOnForegroundThread - Exception=" + e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Drops queued tasks and stops the worker; the next task starts a new one.
	 */
	public static synchronized void stopForegroundThreads() {
		if (sWorker != null) {
			// shutdownNow drops queued tasks and interrupts the running one. A task that ignores
			// interruption keeps running while a new worker may already start.
			sWorker.shutdownNow();
			sWorker = null;
		}
	}

	public GroupMember getMyProfile() {
		return mMyProfile;
	}

	public void setCurrentProfile(GroupMember member) {
		mCurrentProfile = member;
	}

	public GroupMember getCurrentGroupMember() {
		return mCurrentGroupMember;
	}

	public void setCurrentGroupMember(GroupMember member) {
		mCurrentGroupMember = member;
	}

	/**
	 * Callers change the returned group in place, so it is kept for later calls.
	 */
	public Group getGroup(int groupId) {
		// Looks in the cache first, then the local database. A null from the database is not
		// cached, so a missing group is looked up again on every call.
		Group group = mGroups.get(groupId);
		if (group == null) {
			group = TTTalkContent.TTTalkDataSet.getInstance().getGroup(groupId);
			if (group != null) mGroups.put(groupId, group);
		}
		return group;
	}

	public Group getCurrentGroup(Context ctx) {
		// Null when the stored current group is neither cached nor in the database.
		return getGroup(AppData.getCurrentGroupId(ctx));
	}

	public void setCurrentGroup(Context ctx, int groupId) {
		// The album list is the current group's: another group starts without it.
		if (AppData.getCurrentGroupId(ctx) != groupId) mPhotoList.clear();
		AppData.setCurrentGroupId(ctx, groupId);
	}

	public ArrayList<GroupMember> getGroupMemberList() {
		return mGroupMemberList;
	}

	/**
	 * Returns the same list as getGroupMemberList.
	 */
	public ArrayList<GroupMember> getMemberList() {
		return mGroupMemberList;
	}

	public GroupMember getGroupMember(String userId) {
		for (GroupMember member : mGroupMemberList) {
			// Linear scan returning the first member whose id equals userId; a null argument never
			// matches.
			if (member.userId.equals(userId)) return member;
		}
		return null;
	}

	public ArrayList<NewsList> getNewsList() {
		return mNewsList;
	}

	public void setNewsList(ArrayList<NewsList> list) {
		// Replaces the reference, so a list obtained earlier from getNewsList is no longer the
		// stored one.
		mNewsList = list;
	}

	public ArrayList<Notice> getNoticeList() {
		return mNoticeList;
	}

	public Notice getNoticeDetail() {
		return mNoticeDetail;
	}

	public void setNoticeDetail(Notice notice) {
		mNoticeDetail = notice;
	}

	public Notice getNotice(int pushId) {
		for (Notice notice : mNoticeList) {
			// First notice with that push id, or null.
			if (notice.pushId == pushId) return notice;
		}
		return null;
	}

	public ArrayList<ChattRoom> getChattRoomList() {
		return mChattRoomList;
	}

	public ConcurrentHashMap<String, Integer> getChattUnread() {
		return mChattUnread;
	}

	public void setChattUnread(Map<String, Integer> unread) {
		// Clears first, so topics absent from the new map lose their count. ConcurrentHashMap
		// rejects null keys and values, so such entries are skipped, e.g. {a:2, b:null} keeps only
		// a.
		mChattUnread.clear();
		for (Map.Entry<String, Integer> entry : unread.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) mChattUnread.put(entry.getKey(), entry.getValue());
		}
	}

	public void setChattUnread(String topic, int count) {
		// A null topic throws NullPointerException, since ConcurrentHashMap rejects null keys.
		mChattUnread.put(topic, count);
	}

	public int getChattAllUnread() {
		int sum = 0;
		// Sum over all topics, e.g. 2 + 0 + 5 = 7; with no topics it is 0.
		for (int count : mChattUnread.values()) {
			sum += count;
		}
		return sum;
	}

	public ArrayList<ChattMember> getChattMember() {
		return mChattMember;
	}

	public void setChattMember(ArrayList<ChattMember> list) {
		mChattMember = list;
	}

	public ChattMember getChattMember(String userId) {
		for (ChattMember member : mChattMember) {
			// Skips members without an id; a null argument never matches.
			if (member.userId != null && member.userId.equals(userId)) return member;
		}
		return null;
	}

	public ArrayList<String> getAddMember() {
		return mAddMember;
	}

	public void setAddMember(String realName) {
		// Appends and keeps duplicates; this method is the only one that changes the list.
		mAddMember.add(realName);
	}

	public ChattRoomPrivate getPrivateChattRoom() {
		return mPrivateChattRoom;
	}

	public void setPrivateChattRoom(ChattRoomPrivate room) {
		mPrivateChattRoom = room;
	}

	public void setChattGroup(ChattGroup group) {
		mChattGroup = group;
	}

	public void setNotJoinedMember(ArrayList<ChattMember> list) {
		mNotJoinedMember = list;
	}

	public void setmChattFile(ArrayList<AttachFiles> files) {
		mChattFile = files;
	}

	public AddPostDetail getAddPostDetail() {
		return mAddPostDetail;
	}

	public void setAddSuccessPostDetail(AddPostDetail detail) {
		mAddSuccessPostDetail = detail;
	}

	public void setAddCommentDetail(AddCommentDetail detail) {
		mAddCommentDetail = detail;
	}

	public GroupPostDetail getGroupPostDetail() {
		return mGroupPostDetail;
	}

	public void setGroupPostDetail(GroupPostDetail detail) {
		mGroupPostDetail = detail;
	}

	/** Keeps the posts a board list loaded, so that getGroupPost finds them. */
	public void putGroupPosts(ArrayList<GroupPost> posts) {
		// Later lists overwrite entries with the same post id. The map is never cleared, so it
		// grows with every list loaded.
		for (GroupPost post : posts) mGroupPosts.put(post.postId, post);
	}

	/**
	 * A post of a loaded board list, else the post of the loaded post detail when it has that id, else null.
	 */
	public GroupPost getGroupPost(int postId) {
		GroupPost listed = mGroupPosts.get(postId);
		if (listed != null) return listed;
		// Read once into a local, because setGroupPostDetail may replace the field between the
		// checks.
		GroupPostDetail detail = mGroupPostDetail;
		if (detail != null && detail.postDetail != null && detail.postDetail.postId == postId) return detail.postDetail;
		return null;
	}

	/** Who liked the open post (ApiGetLikeDetail); null when none is loaded. */
	public LikeDetail getLikeDetail() {
		return mLikeDetail;
	}

	public void setLikeDetail(LikeDetail likeDetail) {
		mLikeDetail = likeDetail;
	}

	public ArrayList<Photo> getPhotoList() {
		return mPhotoList;
	}

	public int getPhotoTotalCount() {
		return mPhotoTotalCount;
	}

	public void setPhotoTotalCount(int count) {
		mPhotoTotalCount = count;
	}

	public int getPosttUnread(String groupId) {
		Integer count = mPostUnread.get(groupId);
		// A group with no entry reads as 0, so a push for it raises the count from 0 to 1.
		return count == null ? 0 : count;
	}

	public void setPosttUnread(String groupId, int count) {
		// Overwrites the stored count; MainActivity passes either a server count or a push-raised
		// count.
		mPostUnread.put(groupId, count);
	}

	public int getAlertCount() {
		return mAlertCount;
	}

	public void setAlertCount(int count) {
		mAlertCount = count;
	}

	public int getPostCount() {
		return mPostCount;
	}

	public void setPostCount(int count) {
		mPostCount = count;
	}

	public ArrayList<ChattMember> getReadNoticeMember() {
		return mReadNoticeMember;
	}

	public void setReadNoticeMember(ArrayList<ChattMember> list) {
		mReadNoticeMember = list;
	}

	public ArrayList<Group> getSettingGroupList() {
		return mSettingGroupList;
	}

	public void setSettingGroupList(ArrayList<Group> list) {
		mSettingGroupList = list;
	}

	public void setAppRunning(boolean running) {
		mAppRunning = running;
	}
}
