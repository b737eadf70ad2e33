/*
 * Downloads group and member data from the server, parses the JSON reply with JsonReader and
 * writes it to the content provider, with one batch for the group section and one for the member
 * section. doSyncData reads the stored sync time and sends it with the user ID. Its response
 * callback walks the root object and hands each section's array to syncGroups or syncMember. Each
 * of those parses its entries into model objects and builds ContentProviderOperations. A stored
 * time of 0 clears the table and refills it; otherwise each entry's state (I, U or D), checked
 * against existing rows, picks insert, update or delete. Outcomes and change lists reach
 * registered OnSyncListener objects through posts on the shared Handler.
 */
package com.lorsatix.newcllay.mqtt.chat;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.SyncMember;
import com.lorsatix.newcllay.data.SyncMemberOption;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.dispath.TTTalkAsyncTask;
import com.lorsatix.newcllay.net.HttpRequestAPIs;
import com.lorsatix.newcllay.net.http.HttpRequestTask;
import com.lorsatix.newcllay.net.http.OnHttpRequestListener;
import com.lorsatix.newcllay.net.response.Response;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Singleton from getInstance; the one instance owns the listener list, the request tracker and the
 * Handler that every listener callback is posted through.
 */
public class SyncDataController {
	private static String TAG = "SyncDataController";
	// ===============================================================================================
	// Consatnts
	// ===============================================================================================
	public static int SYNC_DATA_EMPTY = 0;
	/**
	 * Status codes passed to onFinished. SYNC_DATA_EMPTY (0, above) is sent after a sync with
	 * stored time 0 in which syncMember never ran. SYNC_SUCCESS is sent after the parsed sections
	 * are applied. SYNC_ERROR is sent when parsing or a batch throws, and SYNC_NETWORK comes from
	 * the HTTP failure callback.
	 */
	public static int SYNC_SUCCESS = 1;
	public static int SYNC_ERROR = -1;
	public static int SYNC_NETWORK = -2;
	
	/**
	 * Values of the "state" field on groups, members and member-group entries; a first sync treats
	 * every non-D state as live, while the incremental path tests I, U and D explicitly.
	 */
	private static final String SYNC_INSERT = "I";
	private static final String SYNC_UPDATE = "U";
	private static final String SYNC_DELETE = "D";
	// ===============================================================================================
	// Interface & Class
	// ===============================================================================================
	public interface OnSyncListener {
		/**
		 * Always invoked through mHandler, on the thread whose Looper the Handler was built with.
		 */
		public void onFinished(int state);
		/**
		 * Receives the user and user-group rows touched by an incremental member sync, each tagged
		 * with mSyncState 0 for insert, 1 for update or 2 for delete; a first sync leaves both
		 * lists empty, so it never triggers this call.
		 */
		public void onDataMemberChanged(ArrayList<TTTalkContent.User> users, ArrayList<TTTalkContent.UserGroup> userGroups);
		/**
		 * Same tagging as onDataMemberChanged, for groups; only the incremental path of syncGroups
		 * fills the list it receives.
		 */
		public void onDataGroupChanged(ArrayList<Group> groups);
	}
	
	// ===============================================================================================
	// Variables
	// ===============================================================================================
	private TTTalkAsyncTask.Tracker mSyncTaskTracker = new TTTalkAsyncTask.Tracker();
	/**
	 * Guarded by synchronizing on the list itself in add, remove and every dispatch loop;
	 * initialize clears it without that lock.
	 */
	private ArrayList<OnSyncListener> mSyncEventListener = new ArrayList<OnSyncListener>();
	private static SyncDataController THIS = null;
	private Context mContext;
	/**
	 * Built in the constructor, so it posts to the Looper of the thread that first called
	 * getInstance; every listener callback runs there.
	 */
	private Handler mHandler;
	
	// ===============================================================================================
	// Constructor & Destoryed
	// ===============================================================================================
	private SyncDataController(Context context) {
		// The no-argument Handler constructor binds to the calling thread's Looper, so the first
		// getInstance call must come from a thread that has one.
		mHandler = new Handler();
		// Only the application context is kept, so the singleton holds no reference to the
		// caller's Activity or Service.
		mContext = context.getApplicationContext();
	}
	
	/**
	 * The check is unsynchronized, and the first caller's context fixes the instance; contexts
	 * passed later are ignored.
	 */
	public static SyncDataController getInstance(Context context) {
		if (THIS == null) {
			THIS = new SyncDataController(context);
		}
		
		return THIS;
	}
	
	/**
	 * Drops every registered listener, so anyone that still wants sync events must call
	 * addSyncListener again after this.
	 */
	public void initialize() {
		mSyncTaskTracker.cancellAllInterrupt();
		mSyncEventListener.clear();
		
	}
	
	// ===============================================================================================
	// Event Listener
	// ===============================================================================================
	public void addSyncListener(OnSyncListener listener) {
		synchronized (mSyncEventListener) {
			mSyncEventListener.add(listener);
		}
	}
	
	public void removeSyncListener(OnSyncListener listener) {
		synchronized (mSyncEventListener) {
			mSyncEventListener.remove(listener);
		}
	}
	
	// ===============================================================================================
	// Request
	// ===============================================================================================
	public void doSyncData() {
		// 0 selects the full-reload path in both syncGroups and syncMember; the variable is final
		// because the response callback reads it again.
		final long lastUpdateTime = AppData.getProfileSyncTime(mContext);
		String userId = AppData.getUserID(mContext);
		
		// The last sync time goes out as a decimal string, e.g. 1700000000000L becomes
		// "1700000000000".
		HttpRequestTask.HttpTracker tracker = HttpRequestAPIs.requestGetPostSync(mSyncTaskTracker, 0, userId, String.valueOf(lastUpdateTime), new OnHttpRequestListener() {
			@Override
			public void onHttpSendUrl(int reqId, String url) {
				
			}
			
			@Override
			public Response onHttpSendResponse(int reqId, String url, String data) {
				Log.d(TAG, "onHttpSendResponse  - 싱크 시작");
				long start_time = System.currentTimeMillis();
				
				try {
					// Runs before any parsing, on the same call path as the batches below.
					TTTalkContent.Chatt.applyBatchLimitStore(mContext);
					int memberSize = 0;
					
					// The whole reply is already in memory as a String, so the reader streams over
					// it rather than over the network.
					JsonReader reader = new JsonReader(new StringReader(data));
					reader.beginObject();	// ROOT
					
					// Sections are handled in the order the keys appear, and each one applies its
					// own batch, so the group batch can already be committed when the member
					// section starts.
					while(reader.hasNext()){
						String id = reader.nextName();
						if (id.equals("getCachingGroupList") && reader.peek() != JsonToken.NULL) { // 그룹 정보
							syncGroups(reader, lastUpdateTime);
						}
						else if (id.equals("getCachingMemberList") && reader.peek() != JsonToken.NULL) { // 멤버 정보
							memberSize = syncMember(reader, lastUpdateTime);
						}
					}
					reader.endObject(); // END ROOT
					// syncMember returns the number of batch operations, and on a first sync that
					// count includes its two table-wide deletes, so it is at least 2. memberSize
					// is therefore 0 here with lastUpdateTime 0 only when syncMember never ran.
					if (memberSize == 0 && lastUpdateTime == 0){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								synchronized (mSyncEventListener) {
									for (OnSyncListener listener : mSyncEventListener) {
										listener.onFinished(SYNC_DATA_EMPTY);
									}
								}
							}
						});
					}
					else {
						// The new time is taken after both batches finish, not when the request
						// went out; the error path never reaches this line, so a failed sync
						// retries from the old time.
						AppData.setProfileSyncTime(mContext, System.currentTimeMillis());
						Log.d(TAG, "onHttpSendResponse  - 싱크 종료=" + (System.currentTimeMillis() - start_time));
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								synchronized (mSyncEventListener) {
									for (OnSyncListener listener : mSyncEventListener) {
										listener.onFinished(SYNC_SUCCESS);
									}
								}
							}
						});
					}
				} catch (Exception e) {
					// Any parse or batch exception ends here, and nothing already applied is
					// rolled back: a committed group batch stays in the database even if the
					// member section then fails.
					Log.w(TAG, "doSync - Exception=" + e.getMessage(), e);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							synchronized (mSyncEventListener) {
								for (OnSyncListener listener : mSyncEventListener) {
									listener.onFinished(SYNC_ERROR);
								}
							}
						}
					});
				}
				
				// Every outcome is reported through onFinished posts, so no Response object is
				// built.
				return null;
			}
			
			@Override
			public void onHttpSendSuccess(int reqId, String url, Response result) {
								
			}
			
			@Override
			public void onHttpSendFailure(int reqId, int errorCode, Response message) {
				// Sends only SYNC_NETWORK; the stored sync time is left as it was.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mSyncEventListener) {
							for (OnSyncListener listener : mSyncEventListener) {
								listener.onFinished(SYNC_NETWORK);
							}
						}
					}
				});
			}
		});
			
		// The tracker comes from mSyncTaskTracker, the same tracker initialize works on.
		tracker.cancelPreviousAndExecuteSerial();
	}
	
	/**
	 * Returns the number of batch operations built, not the number of groups parsed; doSyncData
	 * ignores the value.
	 */
	private int syncGroups(JsonReader reader, long lastUpdateTime) throws Exception {
		TTTalkContent.TTTalkDataSet db = TTTalkContent.TTTalkDataSet.getInstance(); 
		// Final because the dispatch Runnable captures it; listeners receive this same list
		// object.
		final ArrayList<Group> changedIds = new ArrayList<Group>();
		Log.d(TAG, "2. 그룹싱크");
		
		// 그룹 정보 예제
		// "getCachingGroupList": [
		//					  	{
		//			                "state": "I",
		//			                "group_id": 115,
		//			                "group_name": "...",
		//			                "group_categroy": "PRODUCTION",
		//			                "group_owner_id": "1",
		//			                "real_name": null,
		//			                "group_since": "1448005200000",
		//			                "member_count": 0,
		//			                "group_icon_id": 1,
		//			                "group_image_url": ""
		//			            },
		//			                          .............
		//			         ]

		reader.beginArray(); 
		
		// 1. JSON Data 수신
		ArrayList<Group> listGroup = new ArrayList<Group>();
		// Every array element becomes a Group, even one that holds only unknown keys, so
		// listGroup.size() matches the array length.
		while(reader.hasNext()){
			reader.beginObject();	// ONE GROUP
			
			Group group = new Group();
			while (reader.hasNext()) {
				String name = reader.nextName();
				
				// A key with a JSON null value fails its non-null test and reaches skipValue, so
				// that Group field keeps its default.
				if (name.equals("state") && reader.peek() != JsonToken.NULL) {
					group.state = reader.nextString();
				}
				else if (name.equals("group_id") && reader.peek() != JsonToken.NULL) {
					group.id = reader.nextInt();
				}
				else if (name.equals("group_name") && reader.peek() != JsonToken.NULL) {
					group.name = reader.nextString();
				}
				else if (name.equals("group_categroy") && reader.peek() != JsonToken.NULL) {
					group.groupCategory = reader.nextString();
				}
				else if (name.equals("group_owner_id") && reader.peek() != JsonToken.NULL) {
					group.ownerId = reader.nextString();
				}
				else if (name.equals("group_since") && reader.peek() != JsonToken.NULL) {
					// JsonReader.nextLong also accepts a quoted number, so the sample's
					// "1448005200000" string parses to 1448005200000L.
					group.sinceDate = reader.nextLong();
				}
				else if (name.equals("member_count") && reader.peek() != JsonToken.NULL) {
					group.memberCount = reader.nextInt();
				}
				else if (name.equals("leader_open_birthday") && reader.peek() != JsonToken.NULL) {
					group.isOpenBirthday = Util.strToBool(reader.nextString());
				}
				else if (name.equals("leader_open_cellphone") && reader.peek() != JsonToken.NULL) {
					group.isOpenCellphone = Util.strToBool(reader.nextString());
				}
				else if (name.equals("group_icon_id") && reader.peek() != JsonToken.NULL) {
					group.iconId = reader.nextInt();
				}
				else if (name.equals("group_upper_color") && reader.peek() != JsonToken.NULL) {
					group.upperColorId = reader.nextInt();
				}
				else if (name.equals("group_lower_color") && reader.peek() != JsonToken.NULL) {
					group.lowerColorId = reader.nextInt();
				}
				else if (name.equals("group_image_url") && reader.peek() != JsonToken.NULL) {
					group.iconUrl = reader.nextString();
				}
				else {
					reader.skipValue();
				}
			}
			
			listGroup.add(group);
			reader.endObject(); // END ONE GROUP
		}
		
		reader.endArray();
		
		int groupSize = listGroup.size();

		// 2. Database에 Cache
		ArrayList<ContentProviderOperation> dbOperations = new ArrayList<ContentProviderOperation>();
		
		// A stored time of 0 means a full rebuild: every group row is removed and the parsed list
		// is inserted again.
		if (lastUpdateTime == 0) {
			Log.d(TAG, "2-1. 그룹싱크 - 최초 설정=" + groupSize);
			// applyBatch runs operations in list order, so this table-wide delete must come first
			// or it would also erase the inserts that follow.
			dbOperations.add(ContentProviderOperation.newDelete(TTTalkContent.Group.CONTENT_URI).build());
			for (int i = 0; i < listGroup.size(); i++) {
				// 하위 값이 없고, state가 D인 경우 - 체크
				if (listGroup != null && listGroup.size() > 0) {
					if (!listGroup.get(i).state.equals(SYNC_DELETE)) {
						// The leader is read through db before the batch runs, so the value comes
						// from the rows as they stood before this sync.
						String leaderId = db.getGroupLeader(listGroup.get(i).IdToString());
						ContentValues cv = listGroup.get(i).getContentValues();
						cv.put("group_leader", leaderId);
						dbOperations.add(ContentProviderOperation.newInsert(TTTalkContent.Group.CONTENT_URI).withValues(cv).build());
					}
				}
			}
		}
		else {
			Log.d(TAG, "2-1. 그룹싱크 - 업데이트=" + groupSize);
			// 처리 진행
			for (int i = 0; i < groupSize; i++) {
				// 하위 값이 없고, state가 D인 경우 - 체크
				if (listGroup != null && listGroup.size() > 0) {
					if (!listGroup.get(i).state.equals(SYNC_DELETE)) {
						if (!db.isExistGroup(listGroup.get(i).IdToString())) {
							// 삽입 - 업데이트 정보가 존재하지 않는 경우
							dbOperations.add(ContentProviderOperation.newInsert(TTTalkContent.Group.CONTENT_URI).withValues(listGroup.get(i).getContentValues()).build());
							// mSyncState tells listeners what happened to the row: 0 for insert, 1
							// for update and 2 for delete.
							listGroup.get(i).mSyncState = 0;
						}
						else {
							// 정보가 존재하는 경우
							dbOperations.add(ContentProviderOperation.newUpdate(TTTalkContent.Group.withAppendedGroupId(listGroup.get(i).IdToString())).withValues(listGroup.get(i).getContentValues()).build());
							listGroup.get(i).mSyncState = 1;
						}
						changedIds.add(listGroup.get(i));
					}
					else if (listGroup.get(i).state.equals(SYNC_DELETE) && db.isExistGroup(listGroup.get(i).IdToString())) {
						// 삭제
						dbOperations.add(ContentProviderOperation.newDelete(TTTalkContent.Group.withAppendedGroupId(listGroup.get(i).IdToString())).build());
						// A D entry for a group that is not stored adds no operation and is not
						// reported.
						listGroup.get(i).mSyncState = 2;
						changedIds.add(listGroup.get(i));
					}
				}
			}
		}
		
		// Reused to hold the operation count; e.g. a first sync with 3 groups, one of them marked
		// D, gives 1 delete plus 2 inserts, so 3.
		groupSize = dbOperations.size();
		if (!dbOperations.isEmpty()) {
			// All of the group changes go to the provider in this single call.
			mContext.getContentResolver().applyBatch("com.lorsatix.newcllay.sql.provider", dbOperations);
			
			// changedIds is filled only on the incremental path, so a full rebuild never posts
			// onDataGroupChanged.
			if (!changedIds.isEmpty()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mSyncEventListener) {
							for (OnSyncListener listener : mSyncEventListener) {
								listener.onDataGroupChanged(changedIds);
							}
						}
					}
				});
			}
		}
		
		return groupSize;
	}
	
	/**
	 * Parses every member with its nested group entries, then builds user and user-group
	 * operations. Returns the operation count, which doSyncData uses for its SYNC_DATA_EMPTY test.
	 */
	private int syncMember(JsonReader reader, long lastUpdateTime) throws Exception {
		Log.d(TAG, "3. 멤버 싱크");
		reader.beginArray();

		// 1. JSON Data 수신
		ArrayList<SyncMember> listMember = new ArrayList<SyncMember>(); 
		while(reader.hasNext()){
			reader.beginObject();	// ONE MEMBER
			
			SyncMember member = new SyncMember();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// As with groups, a null value drops through to skipValue and leaves the
				// SyncMember default.
				if (name.equals("state") && reader.peek() != JsonToken.NULL) {
					member.state = reader.nextString();
				}
				else if (name.equals("user_id") && reader.peek() != JsonToken.NULL) {
					member.userId = reader.nextInt();
				}
				else if (name.equals("user_no") && reader.peek() != JsonToken.NULL) {
					member.userNo = reader.nextString();
				}
				else if (name.equals("real_name") && reader.peek() != JsonToken.NULL) {
					member.realName = reader.nextString();
				}
				else if (name.equals("depature") && reader.peek() != JsonToken.NULL) {
					member.depature = reader.nextString();
				}
				else if (name.equals("email") && reader.peek() != JsonToken.NULL) {
					member.email = reader.nextString();
				}
				else if (name.equals("cell_phone") && reader.peek() != JsonToken.NULL) {
					member.cellPhone = reader.nextString();
				}
				else if (name.equals("birthday") && reader.peek() != JsonToken.NULL) {
					member.birthday = reader.nextString();
				}
				else if (name.equals("is_chatting_allow") && reader.peek() != JsonToken.NULL) {
					member.isChattingAllow = reader.nextInt();
				}
				else if (name.equals("is_app_install") && reader.peek() != JsonToken.NULL) {
					member.isAppInstall = reader.nextInt();
				}
				else if (name.equals("member_profile_image_url") && reader.peek() != JsonToken.NULL) {
					member.memberProfileIimageUrl = reader.nextString();
				}
				else if (name.equals("groups") && reader.peek() != JsonToken.NULL) {
					// ONE GROUP
					reader.beginArray();
					 // Each member's "groups" array becomes a list of SyncMemberOption, one per
					 // element, with null or unknown keys skipped the same way.
					 ArrayList<SyncMemberOption> listMemberOption = new ArrayList<SyncMemberOption>();
					while (reader.hasNext()) {
						reader.beginObject();
						SyncMemberOption option = new SyncMemberOption();
						while (reader.hasNext()) {
							String sub = reader.nextName();
							if (sub.equals("state") && reader.peek() != JsonToken.NULL) {
								option.state = reader.nextString();
							}
							else if (sub.equals("group_id") && reader.peek() != JsonToken.NULL) {
								option.groupId = reader.nextString();
							}
							else if (sub.equals("is_leader") && reader.peek() != JsonToken.NULL) {
								option.isLeader = reader.nextInt();
							}
							else if (sub.equals("is_open_cellphone") && reader.peek() != JsonToken.NULL) {
								option.isOpenCellphone = reader.nextInt();
							}
							else if (sub.equals("is_open_birthday")  && reader.peek() != JsonToken.NULL) {
								option.isOpenBirthday = reader.nextInt();
							}
							else if (sub.equals("birthday")  && reader.peek() != JsonToken.NULL) {
								option.birthday = reader.nextString();
							}
							else {
								reader.skipValue();
							}
						}
						
						listMemberOption.add(option);
						reader.endObject();
					}
					
					reader.endArray();
					// END ONE GROUP
					member.groups = listMemberOption;
				}
				else {
					reader.skipValue();
				}
			}
			
			listMember.add(member);
			reader.endObject(); // END ONE MEMBER
		}

		reader.endArray();
		
		// The cache is cleared before the isExistUser and isExistUserGroup lookups below run.
		TTTalkContent.TTTalkDataSet db = TTTalkContent.TTTalkDataSet.getInstance();
		db.clearCache();

		final ArrayList<TTTalkContent.User> changedUsers = new ArrayList<TTTalkContent.User>();
		final ArrayList<TTTalkContent.UserGroup> changedGroups = new ArrayList<TTTalkContent.UserGroup>();
		int memberSize = listMember.size();
		

		// 2. Database에 Cache
		ArrayList<ContentProviderOperation> dbOperations = new ArrayList<ContentProviderOperation>();
		
		// Full rebuild: both the user and user-group tables are wiped, then every non-D member and
		// its non-D group entries are inserted.
		if (lastUpdateTime == 0) {
			Log.d(TAG, "3-1. 멤버 싱크 - 최초설정=" + memberSize);
			// These two deletes come first so the inserts appended after them survive the batch.
			dbOperations.add(ContentProviderOperation.newDelete(TTTalkContent.User.CONTENT_URI).build());
			dbOperations.add(ContentProviderOperation.newDelete(TTTalkContent.UserGroup.CONTENT_URI).build());
			
			for (int i = 0 ; i < memberSize ; i++) {
				TTTalkContent.User user = new TTTalkContent.User();
				user.mUserId = String.valueOf(listMember.get(i).userId);
				user.mUserName = listMember.get(i).realName;
				user.mDepature = listMember.get(i).depature;
				user.mChattAllow = listMember.get(i).isChattingAllow;
				user.mAppInstall = listMember.get(i).isAppInstall;
				
				String phoneNumber = listMember.get(i).cellPhone;
				// Phone, email and image URL are set only when non-empty; otherwise User keeps
				// whatever its own field holds.
				if (!TextUtils.isEmpty(phoneNumber)) {
					user.mPhoneNumber = phoneNumber;
				}

				String email = listMember.get(i).email;
				if (!TextUtils.isEmpty(email)) {
					user.mEmail = email;
				}

				String profileImg = listMember.get(i).memberProfileIimageUrl;
				if (!TextUtils.isEmpty(profileImg)) {
					user.mImageUrl = profileImg;
				}

				String state = listMember.get(i).state;
				// A member marked D is skipped along with all its group entries, since the table
				// was already cleared.
				if (!state.equals(SYNC_DELETE)) {
					// profile table
					dbOperations.add(ContentProviderOperation.newInsert(TTTalkContent.User.CONTENT_URI)
							.withValues(user.toContentValues())
							.build());
					
					// group table
					for (int j = 0; j < listMember.get(i).groups.size(); j++) {
						String stateGroup = listMember.get(i).groups.get(j).state;
						if (!stateGroup.equals(SYNC_DELETE)) {
							TTTalkContent.UserGroup group = new TTTalkContent.UserGroup();
							group.mUserId = user.mUserId;
							group.mGroupId = listMember.get(i).groups.get(j).groupId;
							group.mBirthDay = listMember.get(i).groups.get(j).birthday;
							// Only the value 1 maps to true; 0, 2 or any other integer gives
							// false.
							group.mIsLeader = listMember.get(i).groups.get(j).isLeader == 1;
							group.mIsOpenBirthDay = listMember.get(i).groups.get(j).isOpenBirthday == 1;
							group.mIsOpenPhoneNumber = listMember.get(i).groups.get(j).isOpenCellphone == 1;
							
							dbOperations.add(ContentProviderOperation.newInsert(TTTalkContent.UserGroup.CONTENT_URI)
									.withValues(group.toContentValues())
									.build());
							
						}
					}
				}
			}
		}
		else {
			Log.d(TAG, "3-1. 멤버 싱크 - 업데이트=" + memberSize);
			for (int i = 0; i < memberSize; i++) {
				TTTalkContent.User user = new TTTalkContent.User();
				user.mUserId = String.valueOf(listMember.get(i).userId);
				user.mUserName = listMember.get(i).realName;
				user.mDepature = listMember.get(i).depature;
				user.mChattAllow = listMember.get(i).isChattingAllow;
				user.mAppInstall = listMember.get(i).isAppInstall;
				
				String phoneNumber = listMember.get(i).cellPhone;
				if (!TextUtils.isEmpty(phoneNumber)) {
					user.mPhoneNumber = phoneNumber;
				}

				String email = listMember.get(i).email;
				if (!TextUtils.isEmpty(email)) {
					user.mEmail = email;
				}

				String profileImg = listMember.get(i).memberProfileIimageUrl;
				if (!TextUtils.isEmpty(profileImg)) {
					user.mImageUrl = profileImg;
				}

				String state = listMember.get(i).state;
				if (state.equals(SYNC_INSERT) || state.equals(SYNC_UPDATE)) {
					if (!db.isExistUser(user.mUserId)) {
						// insert
						dbOperations.add(ContentProviderOperation.newInsert(TTTalkContent.User.CONTENT_URI)
							.withValues(user.toContentValues())
							.build());
						user.mSyncState = 0;
					}
					else {
						// update
						dbOperations.add(ContentProviderOperation.newUpdate(TTTalkContent.User.withAppendedUserId(user.mUserId))
							.withValues(user.toContentValues())
							.build());
						user.mSyncState = 1;
					}
					changedUsers.add(user);
				}
				else if (state.equals(SYNC_DELETE)) { 
					// Only a member that is already stored produces a delete here.
					if (db.isExistUser(user.mUserId)) {
						// delete - the user's groups are not processed
						dbOperations.add(ContentProviderOperation.newDelete(TTTalkContent.User.withAppendedUserId(user.mUserId))
							.build());
						user.mSyncState = 2;
						changedUsers.add(user);
						// Skips the group loop below for a deleted user.
						continue;
					}
				}

				// group table
				for (int j = 0; j < listMember.get(i).groups.size(); j++) {
					TTTalkContent.UserGroup group = new TTTalkContent.UserGroup();
					group.mUserId = user.mUserId;
					group.mGroupId = listMember.get(i).groups.get(j).groupId;
					group.mBirthDay = listMember.get(i).groups.get(j).birthday;
					group.mIsLeader = listMember.get(i).groups.get(j).isLeader == 1;
					group.mIsOpenBirthDay = listMember.get(i).groups.get(j).isOpenBirthday == 1;
					group.mIsOpenPhoneNumber = listMember.get(i).groups.get(j).isOpenCellphone == 1;
					
					String stateGroup = listMember.get(i).groups.get(j).state;
					if (stateGroup.equals(SYNC_INSERT) || stateGroup.equals(SYNC_UPDATE)) {
						// The lookup returns a record ID, and a value above 0 means the row
						// exists; e.g. 0 becomes an insert, while 42 updates record 42.
						group.mId = db.isExistUserGroup(group.mUserId, group.mGroupId);
						if (group.mId > 0) {
							// update
							dbOperations.add(ContentProviderOperation.newUpdate(TTTalkContent.UserGroup.withAppendedRecordId(group.mId))
								.withValues(group.toContentValues())
								.build());
							group.mSyncState = 1;
						}
						else {
							// insert
							dbOperations.add(ContentProviderOperation.newInsert(TTTalkContent.UserGroup.CONTENT_URI)
								.withValues(group.toContentValues())
								.build());
							group.mSyncState = 0;
						}
						changedGroups.add(group);
					}
					else if (stateGroup.equals(SYNC_DELETE)) {
						group.mId = db.isExistUserGroup(group.mUserId, group.mGroupId);
						// As with groups, a D entry with no stored row adds nothing and is not
						// reported.
						if (group.mId > 0) {
							// delete
							dbOperations.add(ContentProviderOperation.newDelete(TTTalkContent.UserGroup.withAppendedRecordId(group.mId))
									.build());
							group.mSyncState = 2;
							changedGroups.add(group);
						}
					}
				}
			}
		}
		
		// Counts operations, not members; e.g. a first sync of 3 live members with one live group
		// each gives 2 deletes + 3 + 3 = 8.
		memberSize = dbOperations.size();
		if (!dbOperations.isEmpty()) {
			// The entire member change set is applied here in one batch; an exception propagates
			// to doSyncData's catch.
			mContext.getContentResolver().applyBatch("com.lorsatix.newcllay.sql.provider", dbOperations);
			
			// Both lists are filled only on the incremental path, so a full rebuild posts no
			// member-change event.
			if (!changedUsers.isEmpty() || !changedGroups.isEmpty()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mSyncEventListener) {
							for (OnSyncListener listener : mSyncEventListener) {
								listener.onDataMemberChanged(changedUsers, changedGroups);
							}
						}
					}
				});
			}
		}
		
		// The value is at least 2 whenever lastUpdateTime was 0, because of the two table-wide
		// deletes.
		return memberSize;
		

	}
	
}
