/*
 * Maps the rows of a chat app's local content provider to Java objects and back, and runs the SQL
 * reads that the rest of the app uses. The abstract base holds the row id and base URI. Each
 * nested subclass covers one table (users, user-group links, message readers, chat messages,
 * groups, group alarm switches) and converts between a Cursor row and ContentValues. Chat messages
 * split into text, photo, video and file variants, chosen by content type, and the media variants
 * keep their fields as a JSON string in one content column. save inserts a row and records the new
 * id, after which getUri and update can address that row. TTTalkDataSet is one shared object that
 * sends SQL through the ContentResolver, caches users and groups in maps, and loads chat messages
 * in pages of 100.
 */
package com.lorsatix.newcllay.sql;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.lorsatix.newcllay.PhotoViewer;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.net.HttpRequestAPIs;
import com.lorsatix.newcllay.net.http.HttpProtocol;
import com.lorsatix.newcllay.net.http.HttpUploadTask;
import com.lorsatix.newcllay.net.http.OnHttpProgressListener;
import com.lorsatix.newcllay.util.FileLoader;
import com.lorsatix.newcllay.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class TTTalkContent {
	
	/**
	 * Column names of the TTT_USER table, used as keys by User.toContentValues; the SQL strings in
	 * TTTalkDataSet spell the same names out literally, so a rename must be made in both places.
	 */
	public static interface UserColumns {
		public static final String ID = "_id";

		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		public static final String PHONE_NUMBER = "phone_number";
		public static final String EAMIL = "email";
		public static final String DEPATURE = "depature";
		public static final String CHATT_ALLOW = "chatt_allow";
	    public static final String APP_INSTALL = "app_install";
	    public static final String IMAGE_URL = "profile_image_url";
	}

    /**
     * Column names of the TTT_USER_GROUP table, which links a user_id to a group_id and carries
     * that member's per-group flags; GroupMember mixes these with UserColumns.
     */
    public static interface UserGroupColumns {
        public static final String ID = "_id";

        public static final String GROUP_ID = "group_id";
        public static final String USER_ID = "user_id";
        public static final String BIRTH_DAY = "birth_day";
        public static final String IS_LEADER = "is_leader";
        public static final String IS_OPEN_PHONE_NUMBER = "is_open_phone_number";
        public static final String IS_OPEN_BRITH_DAY = "is_open_birth_day";
    }

	/**
	 * Column names of the TTT_CHATT table. MSG_READ_COUNT maps to a column called "count", and
	 * that is the name the message queries in TTTalkDataSet select.
	 */
	public static interface ChattColumns {
		public static final String ID = "_id";
		
		public static final String TOPIC = "topic";
		public static final String MSG_ID = "msg_id";
        public static final String SENDER_ID = "sender_id";
        public static final String MSG_TYPE = "msg_type";
        public static final String CONTENT_TYPE = "content_type";
        public static final String CONTENT = "content";
        public static final String MSG_TIME = "msg_time";
        public static final String MSG_STATE = "msg_state";
        public static final String MSG_READ_COUNT = "count";
        public static final String MSG_READ = "msg_read";
	}
	
	/**
	 * Column names of the TTT_READER table, which holds one row per topic, message and reader;
	 * getChattReadCounts counts these rows per message.
	 */
	public static interface ReaderColumns {
		public static final String ID = "_id";

		public static final String TOPIC = "topic";
		public static final String MSG_ID = "msg_id";
        public static final String READER_ID = "reader_id";
	}

    /**
     * Column names of the TTT_GROUP table. Group.restore reads columns by index, so the order of
     * this list says nothing about the order of columns in the table.
     */
    public static interface GroupColumns {
        public static final String ID = "_id";

        public static final String GROUP_ID = "group_id";
        public static final String GROUP_NAME = "group_name";
        public static final String GROUP_UPPER_COLOR = "group_upper_color";
        public static final String GROUP_LOWER_COLOR = "group_lower_color";
        public static final String GROUP_ICON_ID = "group_icon_id";
        public static final String GROUP_IMAGE_URL = "group_image_url";
        public static final String GROUP_LEADER = "group_leader";
        public static final String GROUP_LEADER_OPEN_CELLPHONE = "leader_open_cellphone";
        public static final String GROUP_LEADER_OPEN_BIRTHDAY = "leader_open_birthday";
        public static final String GROUP_ALARM_NEW_POST = "group_alarm_new_post";
        public static final String GROUP_ALARM_COMMENT = "group_alarm_comment";
        public static final String GROUP_ALARM_CHAT = "group_alarm_chat";
        public static final String GROUP_TYPE = "group_type";
        public static final String GROUP_FILE_ID = "group_file_id";
        public static final String GROUP_CATEGROY = "group_categroy";
        public static final String GROUP_OWNER_ID = "group_owner_id";
        public static final String GROUP_SINCE = "group_since";
        public static final String GROUP_MEMBER_COUNT = "member_count";
    }
    
    /**
     * Column names of the TTT_GROUP_ALARM table. They are camelCase, unlike the other tables, and
     * getGroupAlarm writes them out the same way in its SQL.
     */
    public static interface GroupAlarmColumns {
        public static final String ID = "_id";

        public static final String GROUP_ID = "groupId";
        public static final String NEW_POST = "newPost";
        public static final String REPLY = "reply";
        public static final String CHATT = "chatt";
    }

	/**
	 * Returned by isExistUserGroup when no matching row is found, so callers compare against it
	 * instead of against a valid _id.
	 */
	public static final long INVALID_ID = -1;
	public static final int INVALID_VALUE = -1;
	public static final String RECORD_ID = "_id";
    /**
     * Root URI of the provider; every table class builds its own URIs by appending a path segment
     * to this text, for example "/user" or "/chatt".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorsatix.newcllay.sql.provider");

    // Sync states
    public static final int STATE_SYNC_UNKNOW = -1;
    public static final int STATE_SYNC_INSERT = 0;
    public static final int STATE_SYNC_UPDATE = 1;
    public static final int STATE_SYNC_DELETE = 2;

    /**
     * Sentinel for an object that has no row yet; isSaved compares mId to it, and save replaces it
     * with the id parsed from the inserted row's URI.
     */
    private static final int NOT_SAVED = -1;
    public long mId = NOT_SAVED;
    public Uri mBaseUri = null;
    /**
     * Filled lazily by getUri and never reset, so it keeps whatever mId held on the first getUri
     * call; call getUri only after mId holds the row's final id.
     */
    private Uri mUri = null;
    public int mSyncState = STATE_SYNC_UNKNOW;
	
	private TTTalkContent() {
    }

    public Uri getUri() {
        if (mUri == null) {
            mUri = ContentUris.withAppendedId(mBaseUri, mId);
        }
        return mUri;
    }
    public abstract String getTableName();
	/**
	 * Fills this object from the cursor's current row and returns it. The generic return type lets
	 * getContent hand back the caller's subclass without a cast at the call site.
	 */
	public abstract <T extends TTTalkContent> T restore(Cursor cursor);
    public abstract ContentValues toContentValues();

    /**
     * Creates an instance of the given subclass of TTTalkContent from the content at the given
     * cursor.
     */
    @SuppressWarnings("unchecked")
    public static <T extends TTTalkContent> T getContent(Cursor cursor, Class<T> klass) {
        try {
        	// Chatt is abstract, so Class.newInstance would throw InstantiationException for it.
        	// Instead the content type column is read first and newInstance picks the concrete
        	// text, photo, video or file subclass.
        	if (klass.equals(TTTalkContent.Chatt.class)) {
        		// Index 5 is the content_type column in the Chatt column order (_id, topic,
        		// msg_id, sender_id, msg_type, content_type, ...), so the cursor must be laid out
        		// that way.
        		int contentType = cursor.getInt(Chatt.CONTENT_ID_CONTENT_TYPE);
        		TTTalkContent content = Chatt.newInstance(contentType);
            	content.mId = cursor.getLong(Chatt.CONTENT_ID_COLUMN);
            	return (T) content.restore(cursor);
        	} else {
        		T content = klass.newInstance();
				// Every other class is built by reflection and takes its id from column 0, so each
				// query fed to getContent must select _id first; restore then reads the same
				// column again.
				content.mId = cursor.getLong(0);
				return (T) content.restore(cursor);
        	}
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a boolean indicating whether this item has been saved.
     * @return true if the item has been saved
     */
    public boolean isSaved() {
        return mId != NOT_SAVED;
    }

    public long getId() {
        return mId;
    }
	
	/**
     * Inserts the content. This can only be used if isSaved() returns false.
     * @param context The Context to use to get the ContentResover
     * @return The Uri used to save the content
     */
	public Uri save(Context context) {
		// An object that already has a row cannot be inserted again; callers use update for that
		// case.
		if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        // The insert goes to the table's base URI with all of the subclass's column values; _id is
        // not in those values, so the table assigns it.
        Uri res = context.getContentResolver().insert(mBaseUri, toContentValues());
        mId = Long.parseLong(res.getPathSegments().get(1));
        return res;
	}
	
	/**
     * Updates the content. This can only be used if the content has already been saved.
     * @param context The Context to use to get the ContentResover
     * @param contentValues ContentValues to update
     * @return the number of records affected
     */
    public int update(Context context, ContentValues contentValues) {
        // Only a saved object has a row URI to update, so an unsaved one throws here before
        // touching the resolver.
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        // Targets just this row through its id URI with no selection, so only the given columns of
        // one record change and the in-memory fields are left alone.
        return context.getContentResolver().update(getUri(), contentValues, null, null);
    }

	/**
	 * One row of TTT_USER: a contact with name, phone, email, department text, a chat-allowed
	 * flag, an app-installed flag and a profile image URL.
	 */
	public static class User extends TTTalkContent implements UserColumns {
		public static final String TABLE_NAME = "TTT_USER";

		public static final Uri CONTENT_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/user");
        /**
         * Path for addressing a user by its user_id text instead of by _id; withAppendedUserId
         * adds the id as the last segment.
         */
        public static final Uri USER_ID_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/userUserIdField");

        /**
         * These indices must match the column order of the SELECT strings in getUser, getAllUsers
         * and getReadUsers, which list _id, user_id, user_name and so on in this order.
         */
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_ID_USER_ID  = 1;
        public static final int CONTENT_ID_USER_NAME  = 2;
        public static final int CONTENT_ID_PHONE_NUMBER = 3;
        public static final int CONTENT_ID_EMAIL = 4;
        public static final int CONTENT_ID_DEPATURE = 5;
        public static final int CONTENT_ID_CHATT_ALLOW = 6;
        public static final int CONTENT_ID_APP_INSTALL = 7;
        public static final int CONTENT_ID_IMAGE_URL = 8;

		public String mUserId;
		public String mUserName;
		public String mPhoneNumber;
		public String mEmail;
		public String mDepature;
		public int mChattAllow;
		public int mAppInstall;
		public String mImageUrl;

        /**
         * appendPath encodes the id as one path segment, so characters such as "/" in a user id
         * cannot split it into extra segments.
         */
        public static Uri withAppendedUserId(String userId) {
            return USER_ID_URI.buildUpon().appendPath(userId).build();
        }

		public User() {
			mBaseUri = CONTENT_URI;
		}

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

		@Override
		public User restore(Cursor cursor) {
            // The base URI is set again so that an instance made by reflection, or one reused for
            // another row, still points at the user table before getUri is called.
            mBaseUri = CONTENT_URI;
			mId = cursor.getLong(CONTENT_ID_COLUMN);
			mUserId = cursor.getString(CONTENT_ID_USER_ID);
			mUserName = cursor.getString(CONTENT_ID_USER_NAME);
			mPhoneNumber = cursor.getString(CONTENT_ID_PHONE_NUMBER);
			mEmail = cursor.getString(CONTENT_ID_EMAIL);
			mDepature = cursor.getString(CONTENT_ID_DEPATURE);
			mChattAllow = cursor.getInt(CONTENT_ID_CHATT_ALLOW);
			mAppInstall = cursor.getInt(CONTENT_ID_APP_INSTALL);
			mImageUrl = cursor.getString(CONTENT_ID_IMAGE_URL);
			return this;
		}

		/**
		 * Builds the insert or update payload from every field except mId, so the same values can
		 * go to a fresh insert or to a full-row update.
		 */
		@Override
		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			values.put(UserColumns.USER_ID, mUserId);
			values.put(UserColumns.USER_NAME, mUserName);
			values.put(UserColumns.PHONE_NUMBER, mPhoneNumber);
			values.put(UserColumns.EAMIL, mEmail);
			values.put(UserColumns.DEPATURE, mDepature);
			values.put(UserColumns.CHATT_ALLOW, mChattAllow);
			values.put(UserColumns.APP_INSTALL, mAppInstall);
			values.put(UserColumns.IMAGE_URL, mImageUrl);
			return values;
		}
	}

    /**
     * A joined view of a user and one of that user's group memberships. save and update are
     * overridden to do nothing, so this class only carries data that was read from a cursor.
     */
    public static class GroupMember extends TTTalkContent implements UserGroupColumns, UserColumns {
        public static final String TABLE_NAME = "TTT_USER_GROUP";

        /**
         * The bare provider root with no table path; getGroupLeader sends its query here.
         */
        public static final Uri CONTENT_URI = Uri.parse("" + TTTalkContent.CONTENT_URI);

        /**
         * Expected column order of a cursor passed to restore: user fields first, then the
         * membership fields from TTT_USER_GROUP.
         */
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_ID_USER_ID = 1;
        public static final int CONTENT_ID_USER_NAME = 2;
        public static final int CONTENT_ID_PHONE_NUMBER = 3;
        public static final int CONTENT_ID_EMAIL = 4;
        public static final int CONTENT_ID_DEPATURE = 5;
        public static final int CONTENT_ID_IMAGE_URL = 6;
        public static final int CONTENT_GROUP_ID = 7;
        public static final int CONTENT_BIRTH_DAY = 8;
        public static final int CONTENT_IS_LEADER = 9;
        public static final int CONTENT_IS_OPEN_PHONE_NUMBER = 10;
        public static final int CONTENT_IS_OPEN_BRITH_DAY = 11;

        public String mUserId;
        public String mUserName;
        public String mPhoneNumber;
        public String mEmail;
        public String mDepature;
        public String mImageUrl;
        public String mGroupId;
        public String mBirthDay;
        public boolean mIsLeader;
        public boolean mIsOpenPhoneNumber;
        public boolean mIsOpenBirthDay;

        public GroupMember() {
            mBaseUri = CONTENT_URI;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public GroupMember restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(CONTENT_ID_COLUMN);
            mUserId = cursor.getString(CONTENT_ID_USER_ID);
            mUserName = cursor.getString(CONTENT_ID_USER_NAME);
            mPhoneNumber = cursor.getString(CONTENT_ID_PHONE_NUMBER);
            mEmail = cursor.getString(CONTENT_ID_EMAIL);
            mDepature = cursor.getString(CONTENT_ID_DEPATURE);
            mImageUrl = cursor.getString(CONTENT_ID_IMAGE_URL);
            mGroupId = cursor.getString(CONTENT_GROUP_ID);
            mBirthDay = cursor.getString(CONTENT_BIRTH_DAY);
            // Flags are stored as integers; only the value 1 reads as true, so 0, null (read as 0)
            // and any other number read as false.
            mIsLeader = (cursor.getInt(CONTENT_IS_LEADER) == 1);
            mIsOpenPhoneNumber = (cursor.getInt(CONTENT_IS_OPEN_PHONE_NUMBER) == 1);
            mIsOpenBirthDay = (cursor.getInt(CONTENT_IS_OPEN_BRITH_DAY) == 1);
            return this;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(UserColumns.USER_ID, mUserId);
            values.put(UserColumns.USER_NAME, mUserName);
            values.put(UserColumns.PHONE_NUMBER, mPhoneNumber);
            values.put(UserColumns.EAMIL, mEmail);
            values.put(UserColumns.DEPATURE, mDepature);
            values.put(UserColumns.IMAGE_URL, mImageUrl);
            values.put(UserGroupColumns.GROUP_ID, mGroupId);
            values.put(UserGroupColumns.BIRTH_DAY, mBirthDay);
            values.put(UserGroupColumns.IS_LEADER, mIsLeader);
            values.put(UserGroupColumns.IS_OPEN_PHONE_NUMBER, mIsOpenPhoneNumber);
            values.put(UserGroupColumns.IS_OPEN_BRITH_DAY, mIsOpenBirthDay);
            return values;
        }
        @Override
        public Uri save(Context context) {
            return null;
        }

        @Override
        public int update(Context context, ContentValues contentValues) {
            return 0;
        }

    }

    /**
     * One row of TTT_USER_GROUP: membership of a user in a group, with the leader flag and the
     * member's choices to show phone number and birthday.
     */
    public static class UserGroup extends TTTalkContent implements UserGroupColumns {
        public static final String TABLE_NAME = "TTT_USER_GROUP";

        public static final Uri CONTENT_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/userGroup");
        public static final Uri USER_ID_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/userGroupUserIdField");

        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_GROUP_ID = 1;
        public static final int CONTENT_USER_ID = 2;
        public static final int CONTENT_BIRTH_DAY = 3;
        public static final int CONTENT_IS_LEADER = 4;
        public static final int CONTENT_IS_OPEN_PHONE_NUMBER = 5;
        public static final int CONTENT_IS_OPEN_BRITH_DAY = 6;

        public String mGroupId;
        public String mUserId;
        public String mBirthDay;
        public boolean mIsLeader;
        public boolean mIsOpenPhoneNumber;
        public boolean mIsOpenBirthDay;

        /**
         * Builds a row URI from a known _id without needing an instance, e.g. record 5 gives
         * .../userGroup/5.
         */
        public static Uri withAppendedRecordId(long recordId) {
            return ContentUris.withAppendedId(CONTENT_URI, recordId);
        }

        public static Uri withAppendedUserId(String userId) {
            return USER_ID_URI.buildUpon().appendPath(userId).build();
        }

        public UserGroup() {
            mBaseUri = CONTENT_URI;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public UserGroup restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(CONTENT_ID_COLUMN);
            mGroupId = cursor.getString(CONTENT_GROUP_ID);
            mUserId = cursor.getString(CONTENT_USER_ID);
            mBirthDay = cursor.getString(CONTENT_BIRTH_DAY);
            mIsLeader = (cursor.getInt(CONTENT_IS_LEADER) == 1);
            mIsOpenPhoneNumber = (cursor.getInt(CONTENT_IS_OPEN_PHONE_NUMBER) == 1);
            mIsOpenBirthDay = (cursor.getInt(CONTENT_IS_OPEN_BRITH_DAY) == 1);
            return this;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(UserGroupColumns.GROUP_ID, mGroupId);
            values.put(UserGroupColumns.USER_ID, mUserId);
            values.put(UserGroupColumns.BIRTH_DAY, mBirthDay);
            // Booleans are written as 1 or 0 so that restore's equals-1 test reads them back
            // unchanged.
            values.put(UserGroupColumns.IS_LEADER, mIsLeader ? 1 : 0);
            values.put(UserGroupColumns.IS_OPEN_PHONE_NUMBER, mIsOpenPhoneNumber ? 1 : 0);
            values.put(UserGroupColumns.IS_OPEN_BRITH_DAY, mIsOpenBirthDay ? 1 : 0);
            return values;
        }
    }

	/**
	 * One row of TTT_READER, recording that a reader id has read a given message id in a topic.
	 */
	public static final class Reader extends TTTalkContent implements ReaderColumns {
        public static final String TABLE_NAME = "TTT_READER";

		public static final Uri CONTENT_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/reader");
        public static final Uri MESSAGE_ID_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/readerMessageIdField");

        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_ID_TOPIC = 1;
        public static final int CONTENT_ID_MESSAGE_ID = 2;
        public static final int CONTENT_ID_READER_ID = 3;

        public String mTopic;
        public String mMessageId;
        public String mReaderId;

        /**
         * Path for addressing reader rows by message id text; the id goes in as one encoded
         * segment.
         */
        public static Uri withAppendedMessageId(String messageId) {
            return MESSAGE_ID_URI.buildUpon().appendPath(messageId).build();
        }

		public Reader() {
			mBaseUri = CONTENT_URI;
		}

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
		public Reader restore(Cursor cursor) {
			mBaseUri = CONTENT_URI;
			mId = cursor.getLong(CONTENT_ID_COLUMN);
            mTopic = cursor.getString(CONTENT_ID_TOPIC);
            mMessageId = cursor.getString(CONTENT_ID_MESSAGE_ID);
            mReaderId = cursor.getString(CONTENT_ID_READER_ID);
			return this;
		}

		@Override
		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();
            values.put(ReaderColumns.TOPIC, mTopic);
            values.put(ReaderColumns.MSG_ID, mMessageId);
            values.put(ReaderColumns.READER_ID, mReaderId);
			return values;
		}
	}
	
	/**
	 * Base of every chat message. It implements Comparator so that any instance, such as new
	 * ChattText(), can serve as the time-order comparator in loadChattMessages and
	 * addChattMessages.
	 */
	public static abstract class Chatt extends TTTalkContent implements ChattColumns, Comparator<Chatt> {
		public static final String TABLE_NAME = "TTT_CHATT";

        public static final Uri CONTENT_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/chatt");
        public static final Uri MESSAGE_ID_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/chattMessageIdField");
        public static final Uri TOPIC_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/chattTopicField");
        /**
         * applyBatchLimitStore sends a delete with no selection and no arguments to this path;
         * what it removes depends on how the provider handles the path.
         */
        public static final Uri STORE_LIMIT = Uri.parse(TTTalkContent.CONTENT_URI + "/chattStoreLimit");

		/**
		 * Values of the msg_state column; the first three track sending and the last three track a
		 * media upload. isSentFail and sortState both treat only MSG_STATE_SUCCESS specially.
		 */
		public static final int MSG_STATE_PROCESS = 0;
		public static final int MSG_STATE_SUCCESS = 1;
        public static final int MSG_STATE_FAIL = 2;
        public static final int MSG_STATE_UPLOAD_PROCESS = 3;
        public static final int MSG_STATE_UPLOAD_SUCCESS = 4;
        public static final int MSG_STATE_UPLOAD_FAIL = 5;
		/**
		 * Values written to the msg_read column; restore treats only 1 as read.
		 */
		public static final int MSG_READ_FALSE = 0;
		public static final int MSG_READ_TRUE = 1;

        /**
         * Column order expected by restore, matching the SELECT list in getLastMessageContent. The
         * paged loaders use a join with a different order and fill the fields by hand instead.
         */
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_ID_TOPIC = 1;
        public static final int CONTENT_ID_MESSAGE_ID = 2;
        public static final int CONTENT_ID_SENDER_ID = 3;
        public static final int CONTENT_ID_MESSAGE_TYPE = 4;
        public static final int CONTENT_ID_CONTENT_TYPE = 5;
        public static final int CONTENT_ID_MESSAGE_CONTENT = 6;
        public static final int CONTENT_ID_TIMESTAMP = 7;
        public static final int CONTENT_ID_MESSAGE_STATE = 8;
        public static final int CONTENT_ID_MESSAGE_READ_COUNT = 9;
        public static final int CONTENT_ID_MESSAGE_READ = 10;

        /**
         * mUserName and mImageUrl have no column in TTT_CHATT; they are filled only by the joins
         * in loadChattMessages and addChattMessages, and toContentValues does not write them.
         */
        public String mTopic;
        public String mMessageId;
        public String mSenderId;
        public int mMessageType;
        public int mContentType;
        public long mTimeStamp;
        public int mMessageState;
        public int mMessageReadCount;
        public boolean mIsReadMessage;
        public String mUserName;
        public String mImageUrl;

        public static Uri withAppendedMessageId(String messageId) {
            return MESSAGE_ID_URI.buildUpon().appendPath(messageId).build();
        }
        
        public static Uri withAppendedTopic(String topic) {
            return TOPIC_URI.buildUpon().appendPath(topic).build();
        }
        
        /**
         * Fires one delete against the store-limit path using the given context's resolver and
         * ignores the returned row count.
         */
        public static void applyBatchLimitStore(Context context) {
        	Uri storeUri = STORE_LIMIT.buildUpon().build();
        	context.getContentResolver().delete(storeUri, null, null);
        }

        /**
         * Creates the Chatt subclass matching the given content type.
         */
        public static Chatt newInstance(int contentType) {
        	Chatt content;
        	// Content type 2 gives ChattPhoto, 3 ChattVideo, 4 ChattFile; every other value,
        	// including unknown ones, falls back to ChattText so a row can always be built and
        	// shown.
        	switch (contentType) {
        	case 2:
        		content = new ChattPhoto();
        		break;
        	case 3:
        		content = new ChattVideo();
        		break;
        	case 4:
        		content = new ChattFile();
        		break;
        	default:
        		content = new ChattText();
        		break;
        	}
            return content;
        }

		/**
		 * New messages start in the processing state and unread; restore overwrites both from the
		 * row.
		 */
		public Chatt() {
			mBaseUri = CONTENT_URI;
			mMessageState = MSG_STATE_PROCESS;
			mIsReadMessage = false;
		}

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * Parses the stored content column into the subclass's fields; restore calls it last,
         * after all other columns are read.
         */
        public abstract void setContent(String content);

        /**
         * Builds the text stored in the content column; for the media types this includes local
         * file paths.
         */
        public abstract String toContent() throws Exception;

        /**
         * Builds the payload meant to leave the device; the media types leave out local paths
         * here.
         */
        public abstract String toMessage() throws Exception;

        public abstract String toSummary();

        /**
         * Every content type except 1 counts as an upload message, including unknown types that
         * newInstance turns into ChattText.
         */
        public boolean isChattUpload() {
        	return mContentType != 1;
        }
        
        /**
         * Returns true for every state except success, so processing and every upload state also
         * count as not sent.
         */
        public boolean isSentFail() {
        	return mMessageState != MSG_STATE_SUCCESS;
        }

        /**
         * Sets state and timestamp in memory first; if the row exists, both columns are written
         * through the application context, otherwise the values reach the database only when save
         * runs later.
         */
        public void setMessageState(long timeStamp, int messageState) {
        	mMessageState = messageState;
        	mTimeStamp = timeStamp;

            if (isSaved()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(ChattColumns.MSG_STATE, messageState);
				contentValues.put(ChattColumns.MSG_TIME, timeStamp);
                update(TTTalkApplication.applicationContext, contentValues);
            }
        }

        /**
         * Same as the two-argument form but leaves mTimeStamp and the msg_time column untouched.
         */
        public void setMessageState(int messageState) {
            mMessageState = messageState;

            if (isSaved()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ChattColumns.MSG_STATE, messageState);
                update(TTTalkApplication.applicationContext, contentValues);
            }
        }

        /**
         * Default for types with no local cache; ChattPhoto and ChattVideo override it to delete
         * their cached files.
         */
        public void deleteCache() {
        	// Nothing to do
        }

        @Override
        public Chatt restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(CONTENT_ID_COLUMN);
            mTopic = cursor.getString(CONTENT_ID_TOPIC);
            mMessageId = cursor.getString(CONTENT_ID_MESSAGE_ID);
            mSenderId = cursor.getString(CONTENT_ID_SENDER_ID);
            mMessageType = cursor.getInt(CONTENT_ID_MESSAGE_TYPE);
            mContentType = cursor.getInt(CONTENT_ID_CONTENT_TYPE);
            mTimeStamp = cursor.getLong(CONTENT_ID_TIMESTAMP);
            mMessageState = cursor.getInt(CONTENT_ID_MESSAGE_STATE);
            mMessageReadCount = cursor.getInt(CONTENT_ID_MESSAGE_READ_COUNT);
            mIsReadMessage = cursor.getInt(CONTENT_ID_MESSAGE_READ) == 1;

            // Content is passed to the subclass only after the other columns are set, so a
            // subclass parser can rely on the common fields.
            String content = cursor.getString(CONTENT_ID_MESSAGE_CONTENT);
            setContent(content);

            return this;
        }

        @Override
        public ContentValues toContentValues() {
        	// If toContent throws, the warning is logged and null is returned, so save would then
        	// insert with null values.
        	ContentValues values = null;

        	try {
        		values = new ContentValues();
        		values.put(ChattColumns.TOPIC, mTopic);
        		values.put(ChattColumns.MSG_ID, mMessageId);
        		values.put(ChattColumns.SENDER_ID, mSenderId);
        		values.put(ChattColumns.MSG_TYPE, mMessageType);
        		values.put(ChattColumns.CONTENT_TYPE, mContentType);
        		values.put(ChattColumns.CONTENT, toContent());
        		values.put(ChattColumns.MSG_TIME, mTimeStamp);
        		values.put(ChattColumns.MSG_STATE, mMessageState);
        		values.put(ChattColumns.MSG_READ_COUNT, mMessageReadCount);
        		values.put(ChattColumns.MSG_READ, mIsReadMessage ? MSG_READ_TRUE : MSG_READ_FALSE);
            } catch (Exception e) {
                Log.w("THINGTHING_TALK", "toContentValues - TTTalkContent.Chatt, Exception=" + e.getMessage(), e);
                values = null;
            }
            return values;
        }

        @Override
        public int compare(Chatt lhs, Chatt rhs) {
        	int sort = 0;
        	long lhsTimeStamp = lhs.mTimeStamp;
        	long rhsTimeStamp = rhs.mTimeStamp;
        	if (lhsTimeStamp < 1 || rhsTimeStamp < 1)
        		return sort;

			if (lhsTimeStamp < rhsTimeStamp)
				sort = -1;
			else if (lhsTimeStamp == rhsTimeStamp)
				sort = 0;
			else
				sort = 1;
			return sort;
		}
	}
	
	/**
	 * Plain text message: the content column holds the text as is, and toContent, toMessage and
	 * toSummary all return it unchanged.
	 */
	public static final class ChattText extends Chatt {
		public String mTextContent;
		
		public ChattText() {
			super();
		}

		@Override
		public void setContent(String content) {
			this.mTextContent = content;
		}

		@Override
		public String toContent() throws Exception {
			return this.mTextContent;
		}
		
		@Override
		public String toMessage() throws Exception {
			return this.mTextContent;
		}

		@Override
		public String toSummary() {
			return this.mTextContent;
		}
	}

    /**
     * Adds upload progress and room fields shared by photo, video and file messages; each subclass
     * keeps its own multipart task and uses its own request method.
     */
    public static abstract class ChattUpload extends Chatt {
        public String mRoomName;
        public int mRoomType;
        /**
         * Progress lives only in memory; toContentValues does not write it, so it starts at 0
         * again after a row is reloaded.
         */
        protected int mUploadProgress;

		public int getUploadProgress() {
    		return mUploadProgress;
    	}
    	
    	public void setUploadProgress(int progress) {
    		mUploadProgress = progress;
    	}

        public abstract void cancelUpload();

        public abstract String getUploadFilePath();

        public abstract boolean isUploading();

        /**
         * Starts an upload for the given file and keeps the returned task, which isUploading and
         * cancelUpload then pass to HttpProtocol.
         */
        public abstract void requestUpload(Context context, int reqCode, String userId, String filePath, OnHttpProgressListener listener);
    }

    /**
     * Photo message. It also implements PhotoViewer.PhotoEntity, whose getters expose the sender,
     * time and a path the viewer can load.
     */
    public static final class ChattPhoto extends ChattUpload implements PhotoViewer.PhotoEntity {
        /**
         * JSON keys inside the content column. local_cache_path is written only by toContent for
         * local storage; toMessage leaves it out.
         */
        private static final String JSON_REMOTE_IMAGE_URL = "remote_path_url";
        private static final String JSON_REMOTE_THUMB_URL = "remote_thumb_url";
        private static final String JSON_FILE_NAME = "file_name";
		private static final String JSON_WIDTH = "width";
		private static final String JSON_HEIGHT = "height";
        private static final String JSON_LOCAL_PATH_CACHE = "local_cache_path";

        public int mWidth;
        public int mHeight;
        public String mLocalPathCache;
        public String mRemotePathUrl;
        public String mRemoteThumbUrl;
        public String mFileName;
        
        /**
         * Null until requestUpload runs; isUploading and cancelUpload hand this field to
         * HttpProtocol as it is.
         */
        public HttpUploadTask.HttpMultipartTask mHttpMultipartTask = null;

        public ChattPhoto() {
			super();
		}

        @Override
        public String getUploadFilePath() {
            return mLocalPathCache;
        }

        @Override
        public boolean isUploading() {
            return HttpProtocol.isHttpTaskRuning(mHttpMultipartTask);
        }

        @Override
        public void requestUpload(Context context, int reqCode, String userId, String filePath, OnHttpProgressListener listener) {
            mHttpMultipartTask = HttpRequestAPIs.requestUploadPhotoChatt(context, reqCode, userId, filePath, listener);
        }

        @Override
        public void cancelUpload() {
            HttpProtocol.cancelTaskInterrupt(mHttpMultipartTask);
        }

		@Override
		public void deleteCache() {
			// Does nothing when no cache path is set. The path goes through FileLoader.getFile,
			// and if delete fails the file is marked with deleteOnExit, which removes it when the
			// VM exits.
			if (!TextUtils.isEmpty(mLocalPathCache)) {
				File cacheFile = FileLoader.getFile(mLocalPathCache);
				if (cacheFile.exists()) {
					if (Log.DEBUG)
						Log.i("THINGTHING_TALK", "deleteCache - photo path=" + mLocalPathCache);
					if (!cacheFile.delete())
						cacheFile.deleteOnExit();
				}
			}
		}

		@Override
        public void setContent(String message) {
            // Width and height default to 0 and file name to an empty string; the three paths
            // change only when their key is present, so earlier values survive. Parse errors are
            // swallowed and leave every field as it was.
            try {
                JSONObject jsonParser = new JSONObject(message);
                this.mWidth = jsonParser.optInt(JSON_WIDTH, 0);
                this.mHeight = jsonParser.optInt(JSON_HEIGHT, 0);
                this.mFileName = jsonParser.optString(JSON_FILE_NAME);
                if (jsonParser.has(JSON_LOCAL_PATH_CACHE))
                    this.mLocalPathCache = jsonParser.optString(JSON_LOCAL_PATH_CACHE);
                if (jsonParser.has(JSON_REMOTE_THUMB_URL))
                    this.mRemoteThumbUrl = jsonParser.optString(JSON_REMOTE_THUMB_URL);
                if (jsonParser.has(JSON_REMOTE_IMAGE_URL))
                    this.mRemotePathUrl = jsonParser.optString(JSON_REMOTE_IMAGE_URL);
            } catch (Exception e) {
            }
		}

        @Override
        public String toContent() throws Exception {
			JSONObject jsonObject = new JSONObject();
			// The local path is stored only when non-empty, so a photo received from elsewhere
			// keeps no local_cache_path key until one is set.
			if (!TextUtils.isEmpty(mLocalPathCache)) {
                jsonObject.put(JSON_LOCAL_PATH_CACHE, mLocalPathCache);
			}

            // JSONObject.put with a null value leaves the key out, so a null URL is simply missing
            // from the JSON; setContent's has() check then leaves the field null when reading it
            // back.
            jsonObject.put(JSON_REMOTE_THUMB_URL, mRemoteThumbUrl);
            jsonObject.put(JSON_REMOTE_IMAGE_URL, mRemotePathUrl);
			jsonObject.put(JSON_FILE_NAME, mFileName);
			jsonObject.put(JSON_WIDTH, mWidth);
			jsonObject.put(JSON_HEIGHT, mHeight);
            return jsonObject.toString();
        }
		
		@Override
        public String toMessage() throws Exception {
			JSONObject jsonObject = new JSONObject();
            jsonObject.put(JSON_REMOTE_THUMB_URL, mRemoteThumbUrl);
            jsonObject.put(JSON_REMOTE_IMAGE_URL, mRemotePathUrl);
			jsonObject.put(JSON_FILE_NAME, mFileName);
			jsonObject.put(JSON_WIDTH, mWidth);
			jsonObject.put(JSON_HEIGHT, mHeight);
            return jsonObject.toString();
        }

        @Override
        public String toSummary() {
            return "사진";
        }

        /**
         * True for any non-empty remote URL; it does not check the URL's form.
         */
        public boolean hasRemoteUrl() {
            return !TextUtils.isEmpty(mRemotePathUrl);
        }

        /**
         * Empty path means no cache; otherwise the path is resolved by FileLoader.getFile and the
         * file must exist on disk right now.
         */
        public boolean isExistCache() {
            if (TextUtils.isEmpty(mLocalPathCache)) {
                return false;
            } else {
                File cacheFile = FileLoader.getFile(mLocalPathCache);
                return cacheFile.exists();
            }
        }

		@Override
		public long getDateTime() {
			return mTimeStamp;
		}

		@Override
		public String getSenderId() {
			return mSenderId;
		}

		@Override
		public String getSenderName() {
			return mUserName;
		}

		@Override
		public String getProfileImage() {
			return mImageUrl;
		}

		@Override
		public String getFilePath() {
			String filePath = null;
			if (isExistCache()) {
				filePath = mLocalPathCache;
				if (!filePath.startsWith("file:///"))
					filePath = "file:///" + mLocalPathCache;
			} else {
				filePath = mRemotePathUrl;
				if (filePath.startsWith("/"))
					filePath = ApiUrl.getApiUrl(filePath);
			}
			return filePath;
		}

		@Override
		public String getFileName() {
			return mFileName;
		}
    }

    /**
     * Video message with a thumbnail. The video path is resolved through FileLoader.getFile, while
     * the thumbnail path is opened directly with new File.
     */
    public static final class ChattVideo extends ChattUpload {
        private static final String JSON_REMOTE_VIDEO_URL = "remote_path_url";
        private static final String JSON_REMOTE_THUMB_URL = "remote_thumb_url";
        private static final String JSON_FILE_NAME = "file_name";
        private static final String JSON_FILE_SIZE = "file_size";
        private static final String JSON_THUMB_WIDTH = "width";
        private static final String JSON_THUMB_HEIGHT = "height";
        private static final String JSON_LOCAL_PATH_THUMB = "local_thumb_path";
        /**
         * Local paths are stored only in the content column, never in toMessage's payload.
         */
        private static final String JSON_LOCAL_PATH_VIDEO = "local_video_path";

        public int mWidth;
        public int mHeight;
        public long mFileSize;
        public String mLocalThumbCache;
        public String mLocalVideoFile;
        public String mRemotePathUrl;
        public String mRemoteThumbUrl;
        public String mFileName;

        /**
         * Null until requestUpload runs; isUploading and cancelUpload pass it to HttpProtocol as
         * it is.
         */
        public HttpUploadTask.HttpMultipartTask mHttpMultipartTask = null;

        public ChattVideo() {
            super();
        }

        @Override
        public String getUploadFilePath() {
            return mLocalVideoFile;
        }

        @Override
        public boolean isUploading() {
            return HttpProtocol.isHttpTaskRuning(mHttpMultipartTask);
        }

        @Override
        public void requestUpload(Context context, int reqCode, String userId, String filePath, OnHttpProgressListener listener) {
            mHttpMultipartTask = HttpRequestAPIs.requestUploadVideoChatt(context, reqCode, userId, filePath, listener);
        }

        @Override
        public void cancelUpload() {
            HttpProtocol.cancelTaskInterrupt(mHttpMultipartTask);
        }

        @Override
        public void deleteCache() {
        	if (!TextUtils.isEmpty(mLocalThumbCache)) {
	        	File cacheFile = new File(mLocalThumbCache);
				if (cacheFile.exists()) {
					if (Log.DEBUG)
						Log.i("THINGTHING_TALK", "deleteCache - video path=" + mLocalThumbCache);
					if (!cacheFile.delete())
						cacheFile.deleteOnExit();
				}
        	}
        }

        @Override
        public void setContent(String message) {
            // Missing keys give 0 for numbers and an empty string for the file name; paths and
            // URLs change only when present. A parse failure is logged and leaves the fields as
            // they were.
            try {
                JSONObject jsonParser = new JSONObject(message);

                this.mFileName = jsonParser.optString(JSON_FILE_NAME);
                this.mFileSize = jsonParser.optLong(JSON_FILE_SIZE, 0);
                this.mWidth = jsonParser.optInt(JSON_THUMB_WIDTH, 0);
                this.mHeight = jsonParser.optInt(JSON_THUMB_HEIGHT, 0);
                if (jsonParser.has(JSON_LOCAL_PATH_THUMB))
                    this.mLocalThumbCache = jsonParser.optString(JSON_LOCAL_PATH_THUMB);
                if (jsonParser.has(JSON_LOCAL_PATH_VIDEO))
                    this.mLocalVideoFile = jsonParser.optString(JSON_LOCAL_PATH_VIDEO);
                if (jsonParser.has(JSON_REMOTE_THUMB_URL))
                    this.mRemoteThumbUrl = jsonParser.optString(JSON_REMOTE_THUMB_URL);
                if (jsonParser.has(JSON_REMOTE_VIDEO_URL))
                    this.mRemotePathUrl = jsonParser.optString(JSON_REMOTE_VIDEO_URL);
			} catch (Exception e) {
				Log.w("THINGTHING_TALK", "setContent - ChattViode Exception=" + e.getMessage(), e);
			}
		}

        @Override
        public String toSummary() {
            return "비디오";
        }

        @Override
        public String toContent() throws Exception {
			JSONObject jsonObject = new JSONObject();
			// Each local path is written only when non-empty, so messages received from elsewhere
			// carry neither key.
			if (!TextUtils.isEmpty(mLocalThumbCache))
                jsonObject.put(JSON_LOCAL_PATH_THUMB, mLocalThumbCache);
			if (!TextUtils.isEmpty(mLocalVideoFile))
                jsonObject.put(JSON_LOCAL_PATH_VIDEO, mLocalVideoFile);

			jsonObject.put(JSON_REMOTE_THUMB_URL, mRemoteThumbUrl);
			jsonObject.put(JSON_REMOTE_VIDEO_URL, mRemotePathUrl);
            jsonObject.put(JSON_FILE_NAME, mFileName);
            jsonObject.put(JSON_FILE_SIZE, mFileSize);
			jsonObject.put(JSON_THUMB_WIDTH, mWidth);
			jsonObject.put(JSON_THUMB_HEIGHT, mHeight);
            return jsonObject.toString();
        }

        @Override
        public String toMessage() throws Exception {
			// Payload without either local path; the remote URLs, file name, size and thumbnail
			// size are sent.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(JSON_REMOTE_THUMB_URL, mRemoteThumbUrl);
			jsonObject.put(JSON_REMOTE_VIDEO_URL, mRemotePathUrl);
            jsonObject.put(JSON_FILE_NAME, mFileName);
            jsonObject.put(JSON_FILE_SIZE, mFileSize);
			jsonObject.put(JSON_THUMB_WIDTH, mWidth);
			jsonObject.put(JSON_THUMB_HEIGHT, mHeight);
            return jsonObject.toString();
        }

        public boolean hasRemoteUrl() {
            return !TextUtils.isEmpty(mRemotePathUrl);
        }

        /**
         * False for an empty path; otherwise the file resolved by FileLoader.getFile must exist.
         */
        public boolean isExistVideo() {
            if (!TextUtils.isEmpty(mLocalVideoFile)) {
                File videoFile = FileLoader.getFile(mLocalVideoFile);
                return videoFile.exists();
            } else {
                return false;
            }
        }

        /**
         * Unlike isExistVideo, the thumbnail path is checked with new File and not through
         * FileLoader.
         */
        public boolean isExistThumb() {
            if (!TextUtils.isEmpty(mLocalThumbCache)) {
                File thumbFile = new File(mLocalThumbCache);
                return thumbFile.exists();
            } else {
                return false;
            }
        }

        public String getVideoFilePath() {
            String filePath = null;
            if (isExistVideo()) {
                filePath = mLocalVideoFile;
                if (!filePath.startsWith("file:///"))
                    filePath = "file:///" + mLocalVideoFile;
            } else {
                filePath = mRemotePathUrl;
				if (filePath.startsWith("/"))
					filePath = ApiUrl.getApiUrl(filePath);
			}
			return filePath;
		}

		/**
		 * Same choice as getVideoFilePath but for the thumbnail, using isExistThumb and
		 * mRemoteThumbUrl.
		 */
		public String getThumbFilePath() {
            String filePath = null;
            if (isExistThumb()) {
                filePath = mLocalThumbCache;
                if (!filePath.startsWith("file:///"))
                    filePath = "file:///" + mLocalThumbCache;
            } else {
                filePath = mRemoteThumbUrl;
				if (filePath.startsWith("/"))
					filePath = ApiUrl.getApiUrl(filePath);
			}
			return filePath;
		}
	}

	/**
	 * Generic file message. It keeps deleteCache's default, so the cache-cleaning methods in
	 * TTTalkDataSet never remove its local file.
	 */
	public static final class ChattFile extends ChattUpload {
		private static final String JSON_FILE_NAME = "file_name";
		private static final String JSON_FILE_SIZE = "file_size";
        private static final String JSON_LOCAL_PATH_FILE = "local_file_path";
        private static final String JSON_REMOTE_FILE_URL = "remote_path_url";

		public String mLocalPathFile;
        public String mRemotePathUrl;
        public String mFileName;
		public long mFileSize;

        /**
         * Null until requestUpload runs; isUploading and cancelUpload pass it to HttpProtocol as
         * it is.
         */
        public HttpUploadTask.HttpMultipartTask mHttpMultipartTask = null;

		public ChattFile() {
			super();
		}

        @Override
        public String getUploadFilePath() {
            return mLocalPathFile;
        }

        @Override
        public boolean isUploading() {
            return HttpProtocol.isHttpTaskRuning(mHttpMultipartTask);
        }

        @Override
        public void requestUpload(Context context, int reqCode, String userId, String filePath, OnHttpProgressListener listener) {
            mHttpMultipartTask = HttpRequestAPIs.requestUploadFileChatt(context, reqCode, userId, filePath, listener);
        }

        @Override
        public void cancelUpload() {
            HttpProtocol.cancelTaskInterrupt(mHttpMultipartTask);
        }

        /**
         * The field is set first; for a saved message the whole content JSON is then rebuilt and
         * written. An exception from toContent propagates after the field has already changed.
         */
        public void setLocalPathFile(String path) throws Exception {
			mLocalPathFile = path;

            if (isSaved()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(ChattColumns.CONTENT, toContent());
                update(TTTalkApplication.applicationContext, contentValues);
            }
		}

		@Override
		public void setContent(String json) {
			// Size defaults to 0 and name to an empty string; the local path and remote URL change
			// only when present. Parse failures are logged and leave the fields alone.
			try {
				JSONObject jsonParser = new JSONObject(json);
				mFileName = jsonParser.optString(JSON_FILE_NAME);
				mFileSize = jsonParser.optLong(JSON_FILE_SIZE, 0);
                if (jsonParser.has(JSON_LOCAL_PATH_FILE))
                    mLocalPathFile = jsonParser.optString(JSON_LOCAL_PATH_FILE);
                if (jsonParser.has(JSON_REMOTE_FILE_URL))
                    mRemotePathUrl = jsonParser.optString(JSON_REMOTE_FILE_URL);
			} catch (Exception e) {
				Log.w("THINGTHING_TALK", "setContent - ChattFile Exception=" + e.getMessage(), e);
			}
        }

        @Override
        public String toSummary() {
            return "파일";
        }

		@Override
		public String toContent() throws Exception {
			JSONObject jsonObject = new JSONObject();
			if (!TextUtils.isEmpty(JSON_LOCAL_PATH_FILE))
                jsonObject.put(JSON_LOCAL_PATH_FILE, mLocalPathFile);

			// A null remote URL is left out of the JSON by put, so a freshly created file message
			// stores no remote_path_url key.
			jsonObject.put(JSON_REMOTE_FILE_URL, mRemotePathUrl);
            jsonObject.put(JSON_FILE_NAME, mFileName);
            jsonObject.put(JSON_FILE_SIZE, mFileSize);
            return jsonObject.toString();
		}

        @Override
        public String toMessage() throws Exception {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JSON_REMOTE_FILE_URL, mRemotePathUrl);
            jsonObject.put(JSON_FILE_NAME, mFileName);
            jsonObject.put(JSON_FILE_SIZE, mFileSize);
            return jsonObject.toString();
        }

        public boolean hasRemoteUrl() {
            return !TextUtils.isEmpty(mRemotePathUrl);
        }

        /**
         * False for an empty path; otherwise the file resolved by FileLoader.getFile must exist.
         */
        public boolean isExistFile() {
            if (!TextUtils.isEmpty(mLocalPathFile)) {
                File file = FileLoader.getFile(mLocalPathFile);
                return file.exists();
            } else {
                return false;
            }
        }

        /**
         * A path starting with "/" goes through ApiUrl.getApiUrl; anything else is returned as is.
         * mRemotePathUrl must be non-null.
         */
        public String getRemoteFilePath() {
			String filePath = mRemotePathUrl;
			if (filePath.startsWith("/"))
				filePath = ApiUrl.getApiUrl(filePath);
			return filePath;
		}

		public String getLocalFilePath() {
			String filePath = mLocalPathFile;
			if (!filePath.startsWith("file:///"))
				filePath = "file:///" + mLocalPathFile;
			return filePath;
		}
	}
	
	/**
	 * One row of TTT_GROUP with display colors, icon, image, leader, privacy flags, alarm
	 * switches, type, category, owner, creation time and member count.
	 */
	public static class Group extends TTTalkContent implements GroupColumns {
        public static final String TABLE_NAME = "TTT_GROUP";

        public static final Uri CONTENT_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/group");
        public static final Uri GROUP_ID_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/groupGroupIdField");

        /**
         * getGroup and getGroupList use SELECT *, so these indices must follow the column order of
         * the table definition; note that birthday sits at 8 and cellphone at 9, unlike the order
         * in GroupColumns.
         */
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_ID_GROUP_ID = 1;
        public static final int CONTENT_ID_GROUP_NAME = 2;
        public static final int CONTENT_ID_GROUP_UPPER_COLOR = 3;
        public static final int CONTENT_ID_GROUP_LOWER_COLOR = 4;
        public static final int CONTENT_ID_GROUP_ICON_ID = 5;
        public static final int CONTENT_ID_GROUP_IMAGE_URL = 6;
        public static final int CONTENT_ID_GROUP_LEADER = 7;
        public static final int CONTENT_ID_GROUP_LEADER_OPEN_BIRTHDAY = 8;
        public static final int CONTENT_ID_GROUP_LEADER_OPEN_CELLPHONE = 9;
        public static final int CONTENT_ID_GROUP_ALARM_NEW_POST = 10;
        public static final int CONTENT_ID_GROUP_ALARM_COMMENT = 11;
        public static final int CONTENT_ID_GROUP_ALARM_CHAT = 12;
        public static final int CONTENT_ID_GROUP_TYPE = 13;
        public static final int CONTENT_ID_GROUP_FILE_ID = 14;
        public static final int CONTENT_ID_GROUP_CATEGROY = 15;
        public static final int CONTENT_ID_GROUP_OWNER_ID = 16;
        public static final int CONTENT_ID_GROUP_SINCE = 17;
        public static final int CONTENT_ID_GROUP_MEMBER_COUNT = 18;

        public String mGroupId;
        public String mGroupName;
        public int mUpperColor;
        public int mLowerColor;
        public int mIconId;
        public String mImageUrl;
        public String mLeader;
        public boolean mLeaderOpenBirthday;
        public boolean mLeaderOpenCellphone;
        public int mNewPostAlarm;
        public int mCommentAlarm;
        public int mChatAlarm;
        public String mType;
        public String mFileId;
        public String mGroupCategroy;
        public String mGroupOwnerId;
        public long mGroupSince;
        public int mGroumMemberCount;


        /**
         * Path for addressing a group by its group_id text, with the id appended as one segment.
         */
        public static Uri withAppendedGroupId(String groupId) {
            return GROUP_ID_URI.buildUpon().appendPath(groupId).build();
        }

        public Group() {
            mBaseUri = CONTENT_URI;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public Group restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(CONTENT_ID_COLUMN);
            mGroupId = cursor.getString(CONTENT_ID_GROUP_ID);
            mGroupName = cursor.getString(CONTENT_ID_GROUP_NAME);
            mUpperColor = cursor.getInt(CONTENT_ID_GROUP_UPPER_COLOR);
            mLowerColor = cursor.getInt(CONTENT_ID_GROUP_LOWER_COLOR);
            mIconId = cursor.getInt(CONTENT_ID_GROUP_ICON_ID);
            mImageUrl = cursor.getString(CONTENT_ID_GROUP_IMAGE_URL);
            mLeader = cursor.getString(CONTENT_ID_GROUP_LEADER);
            // The two leader flags are stored as text; Util.boolToString writes them in
            // toContentValues and Util.strToBool reads them back here.
            mLeaderOpenBirthday = Util.strToBool(cursor.getString(CONTENT_ID_GROUP_LEADER_OPEN_BIRTHDAY));
            mLeaderOpenCellphone = Util.strToBool(cursor.getString(CONTENT_ID_GROUP_LEADER_OPEN_CELLPHONE));
            mNewPostAlarm = cursor.getInt(CONTENT_ID_GROUP_ALARM_NEW_POST);
            mCommentAlarm = cursor.getInt(CONTENT_ID_GROUP_ALARM_COMMENT);
            mChatAlarm = cursor.getInt(CONTENT_ID_GROUP_ALARM_CHAT);
            mType = cursor.getString(CONTENT_ID_GROUP_TYPE);
            mFileId = cursor.getString(CONTENT_ID_GROUP_FILE_ID);
            mGroupCategroy = cursor.getString(CONTENT_ID_GROUP_CATEGROY);
            mGroupOwnerId = cursor.getString(CONTENT_ID_GROUP_OWNER_ID);
            mGroupSince = cursor.getLong(CONTENT_ID_GROUP_SINCE);
            mGroumMemberCount = cursor.getInt(CONTENT_ID_GROUP_MEMBER_COUNT);
            return this;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(GroupColumns.GROUP_ID, mGroupId);
            values.put(GroupColumns.GROUP_NAME, mGroupName);
            values.put(GroupColumns.GROUP_UPPER_COLOR, mUpperColor);
            values.put(GroupColumns.GROUP_LOWER_COLOR, mLowerColor);
            values.put(GroupColumns.GROUP_ICON_ID, mIconId);
            values.put(GroupColumns.GROUP_IMAGE_URL, mImageUrl);
            values.put(GroupColumns.GROUP_LEADER, mLeader);
            values.put(GroupColumns.GROUP_LEADER_OPEN_BIRTHDAY, Util.boolToString(mLeaderOpenBirthday));
            values.put(GroupColumns.GROUP_LEADER_OPEN_CELLPHONE, Util.boolToString(mLeaderOpenCellphone));
            values.put(GroupColumns.GROUP_ALARM_NEW_POST, mNewPostAlarm);
            values.put(GroupColumns.GROUP_ALARM_COMMENT, mCommentAlarm);
            values.put(GroupColumns.GROUP_ALARM_CHAT, mChatAlarm);
            values.put(GroupColumns.GROUP_TYPE, mType);
            values.put(GroupColumns.GROUP_FILE_ID, mFileId);
            values.put(GroupColumns.GROUP_CATEGROY, mGroupCategroy);
            values.put(GroupColumns.GROUP_OWNER_ID, mGroupOwnerId);
            values.put(GroupColumns.GROUP_SINCE, mGroupSince);
            values.put(GroupColumns.GROUP_MEMBER_COUNT, mGroumMemberCount);
            return values;
        }

	}
    
    /**
     * Per-group notification switches for new posts, replies and chat; all three default to 1, and
     * getGroupAlarm returns that default when no row exists.
     */
    public static final class GroupAlarm extends TTTalkContent implements GroupAlarmColumns {
        public static final String TABLE_NAME = "TTT_GROUP_ALARM";

        public static final Uri CONTENT_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/groupAlarm");
        public static final Uri GROUP_ID_URI = Uri.parse(TTTalkContent.CONTENT_URI + "/groupAlarmGroupIdField");

        public static final int DEFAULT_ALARM_NEWPOST = 1;
        public static final int DEFAULT_ALARM_REPLY = 1;
        public static final int DEFAULT_ALARM_CHATT = 1;

        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_ID_GROUP_ID = 1;
        public static final int CONTENT_ID_NEWPOST_ALARM = 2;
        public static final int CONTENT_ID_REPLY_ALARM = 3;
        public static final int CONTENT_ID_CHATT_ALARM = 4;

        public String mGroupId;
        public int mNewPostAlarm = DEFAULT_ALARM_NEWPOST;
        public int mReplyAlarm = DEFAULT_ALARM_REPLY;
        public int mChattAlarm = DEFAULT_ALARM_CHATT;

        /**
         * Path for addressing alarm rows by group id text.
         */
        public static Uri withAppendedGroupId(String groupId) {
            return GROUP_ID_URI.buildUpon().appendPath(groupId).build();
        }

        public GroupAlarm() {
            mBaseUri = CONTENT_URI;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public GroupAlarm restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(CONTENT_ID_COLUMN);
            mGroupId = cursor.getString(CONTENT_ID_GROUP_ID);
            // Whatever the row holds replaces the defaults set at construction.
            mNewPostAlarm = cursor.getInt(CONTENT_ID_NEWPOST_ALARM);
            mReplyAlarm = cursor.getInt(CONTENT_ID_REPLY_ALARM);
            mChattAlarm = cursor.getInt(CONTENT_ID_CHATT_ALARM);
            return this;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(GroupAlarmColumns.GROUP_ID, mGroupId);
            values.put(GroupAlarmColumns.NEW_POST, mNewPostAlarm);
            values.put(GroupAlarmColumns.REPLY, mReplyAlarm);
            values.put(GroupAlarmColumns.CHATT, mChattAlarm);
            return values;
        }

    }

    /**
     * Called by loadChattMessages after sorting, with the number of messages loaded.
     */
    public static interface OnDataSetListener {
        public abstract void onDataSetLoaded(int size);
    }

    /**
     * Query helper and in-memory cache over the tables above. Every method uses the context
     * captured at construction and closes its cursor in a finally block, including on early
     * return.
     */
    public static class TTTalkDataSet {
		private static final String TAG_DATASET = "TTTalkDataSet";
		/**
		 * Page size for chat loading: loadChattMessages reads at most this many rows, and
		 * addChattMessages uses it to compute offsets and the last page's size.
		 */
		public static final int LOAD_CHATT_COUNT = 100;

		private Context mContext = null;
        /**
         * Cache keyed by user_id, filled by getUser and emptied only by clearCache, clearCacheUser
         * and removeCacheUser, so later changes to a user row are not seen until then.
         */
        private ConcurrentHashMap<String, User> mUsers = new ConcurrentHashMap<String, User>();
		/**
		 * Cache of app-level group objects keyed by numeric group id, filled by getGroup and
		 * emptied by clearCache, clearCacheGroup and removeGroup.
		 */
		private ConcurrentHashMap<Integer, com.lorsatix.newcllay.data.Group> mGroups = new ConcurrentHashMap<Integer, com.lorsatix.newcllay.data.Group>();
		
		private TTTalkDataSet() {
			this.mContext = TTTalkApplication.applicationContext;
		}

        private static TTTalkDataSet THIS;

        /**
         * The first call creates the instance and captures TTTalkApplication.applicationContext at
         * that moment, so that context must already be set; later calls return the same object.
         */
        public static TTTalkDataSet getInstance() {
            if (THIS == null)
                THIS = new TTTalkDataSet();

            return THIS;
        }

		public void clearCache() {
            mGroups.clear();
            mUsers.clear();
		}

		public void clearCacheUser() {
            mUsers.clear();
		}

		public void clearCacheGroup() {
			mGroups.clear();
		}

		/**
		 * ConcurrentHashMap rejects a null key, so a null userId throws NullPointerException here.
		 */
		public void removeCacheUser(String userId) {
            if (mUsers.containsKey(userId))
                mUsers.remove(userId);
		}

		/**
		 * The int is boxed to an Integer key to match how getGroup stores entries.
		 */
		public void removeGroup(int groupId) {
			if (mGroups.containsKey(groupId))
				mGroups.remove(Integer.valueOf(groupId));
		}

        /**
         * Builds a quoted, comma-separated list for an SQL IN clause, doubling single quotes, e.g.
         * [a, O'Neil] gives 'a', 'O''Neil'. A null id is appended as the text null inside quotes,
         * and an empty list gives an empty string.
         */
        private static String toWhereString(ArrayList<String> userIds) {
            StringBuffer strBuffer = new StringBuffer();
            int lastIndex = userIds.size() - 1;
            for (int i=0; i<userIds.size(); i++) {
                String id = userIds.get(i);
                strBuffer.append("'");
                strBuffer.append(id != null ? id.replace("'", "''") : id);
                strBuffer.append("'");
                if (i != lastIndex)
                    strBuffer.append(", ");
            }
            return strBuffer.toString();
        }

        /**
         * Array version of the same quoting: each element is wrapped in single quotes with
         * embedded quotes doubled and joined with ", ".
         */
        private static String toWhereString(String[] userIds) {
            StringBuffer strBuffer = new StringBuffer();
            int lastIndex = userIds.length - 1;
            for (int i=0; i<userIds.length; i++) {
                String id = userIds[i];
                strBuffer.append("'");
                strBuffer.append(id != null ? id.replace("'", "''") : id);
                strBuffer.append("'");
                if (i != lastIndex)
                    strBuffer.append(", ");
            }
            return strBuffer.toString();
        }

        /**
         * Joins ids with single spaces and no quoting, e.g. [a, b, c] gives "a b c"; an empty list
         * gives "".
         */
        public static String toSpaceDelimiter(ArrayList<String> userIds) {
            StringBuffer strBuffer = new StringBuffer();
            int lastIndex = userIds.size() - 1;
            for (int i=0; i<userIds.size(); i++) {
                strBuffer.append(userIds.get(i));
                if (i != lastIndex)
                    strBuffer.append(" ");
            }
            return strBuffer.toString();
        }

        /**
         * The whole SELECT is passed as the selection argument of query together with its bound
         * value; the method returns true only when a cursor exists and has at least one row.
         */
        public boolean isExistUser(String userId) throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT _id FROM TTT_USER WHERE user_id=?";
            Cursor rsCursor = null;
            try {
                rsCursor = cResolver.query(User.CONTENT_URI, null, sqlQuery, new String[]{userId}, null);
                if (rsCursor == null)
                    return false;

                if (!rsCursor.moveToFirst())
                    return false;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
            return true;
        }

        /**
         * Returns the _id of the first link row for this user and group, or INVALID_ID when the
         * cursor is null or empty.
         */
        public long isExistUserGroup(String userId, String groupId) throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT _id FROM TTT_USER_GROUP WHERE user_id=? AND group_id=?";
            Cursor rsCursor = null;
            try {
                rsCursor = cResolver.query(UserGroup.CONTENT_URI, null, sqlQuery, new String[]{userId, groupId}, null);
                if (rsCursor == null)
                    return TTTalkContent.INVALID_ID;

                if (!rsCursor.moveToFirst())
                    return TTTalkContent.INVALID_ID;

                return rsCursor.getLong(0);
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }

        /**
         * Serves from the cache when present; otherwise queries one row, converts it with
         * getContent and caches it under the requested id. No row, or a failed conversion, returns
         * null and caches nothing.
         */
        public User getUser(String userId) throws SQLiteException {
            User retUser = null;
            if (mUsers.containsKey(userId)) {
                return mUsers.get(userId);
            } else {
                ContentResolver cResolver = mContext.getContentResolver();
                // The column list matches User's CONTENT_ID indices, which restore relies on.
                String sqlQuery = "SELECT _id, user_id, user_name, phone_number, email, depature, chatt_allow, app_install, profile_image_url" +
                        " FROM TTT_USER WHERE user_id=?";
                Cursor rsCursor = null;
                try {
                    rsCursor = cResolver.query(User.CONTENT_URI, null, sqlQuery, new String[]{userId}, null);
                    if (rsCursor == null)
                        return null;

                    if (rsCursor.moveToFirst()) {
                        retUser = User.getContent(rsCursor, User.class);
                        if (retUser == null)
                            return null;

                        mUsers.put(userId, retUser);
                    }
                } finally {
                    if (rsCursor != null)
                        rsCursor.close();
                }
            }
            return retUser;
        }

        /**
         * Returns every user whose chatt_allow column equals "1", sorted by name. Results are not
         * added to the cache.
         */
        public ArrayList<User> getAllUsers() throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT _id, user_id, user_name, phone_number, email, depature, chatt_allow, app_install, profile_image_url" +
                    " FROM TTT_USER WHERE chatt_allow=\"1\" ORDER BY user_name ASC";
            Cursor rsCursor = null;
            try {
                ArrayList<User> retUsers = new ArrayList<User>();
                rsCursor = cResolver.query(User.CONTENT_URI, null, sqlQuery, null, null);
                while (rsCursor.moveToNext()) {
                    User retUser = User.getContent(rsCursor, User.class);
                    retUsers.add(retUser);
                }
                return retUsers;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }

        /**
         * Same as getAllUsers but drops the given user ids; they are inlined into the SQL through
         * toWhereString, which doubles any single quotes.
         */
        public ArrayList<User> getAllUsers(ArrayList<String> exUsers) throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlFormat = "SELECT _id, user_id, user_name, phone_number, email, depature, chatt_allow, app_install, profile_image_url" +
                    " FROM TTT_USER WHERE chatt_allow=\"1\" and user_id NOT IN ( %s ) ORDER BY user_name ASC";
            String sqlQuery = String.format(sqlFormat, toWhereString(exUsers));
            Cursor rsCursor = null;
            try {
                ArrayList<User> retUsers = new ArrayList<User>();
                rsCursor = cResolver.query(User.CONTENT_URI, null, sqlQuery, null, null);
                while (rsCursor.moveToNext()) {
                    User retUser = User.getContent(rsCursor, User.class);
                    retUsers.add(retUser);
                }
                return retUsers;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }

        /**
         * Lists every reader id recorded for one message in one topic, in whatever order the query
         * returns them.
         */
        public ArrayList<String> getReadUserIds(String topic, String messageId) throws SQLiteException {
            String sqlQuery = "SELECT reader_id FROM TTT_READER WHERE topic=? AND msg_id=?";

            Log.d(TAG_DATASET, "getReadUserIds - topic=" + topic + ", messageId=" + messageId);
			ContentResolver cResolver = mContext.getContentResolver();
            Cursor rsCursor = null;
            try {
                ArrayList<String> readUserIds = new ArrayList<String>();
                rsCursor = cResolver.query(User.CONTENT_URI, null, sqlQuery, new String[]{topic, messageId}, null);
                while (rsCursor.moveToNext())
                    readUserIds.add(rsCursor.getString(0));

                return readUserIds;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }

        /**
         * Uses a subquery on TTT_READER so that readers without a TTT_USER row are left out, and
         * sorts the rest by name.
         */
        public ArrayList<User> getReadUsers(String topic, String messageId) throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT _id, user_id, user_name, phone_number, email, depature, chatt_allow, app_install, profile_image_url" +
                    " FROM TTT_USER WHERE user_id IN ( SELECT reader_id FROM TTT_READER WHERE topic=? AND msg_id=? ) ORDER BY user_name ASC";
            Cursor rsCursor = null;
            try {
                ArrayList<User> retUsers = new ArrayList<User>();
                rsCursor = cResolver.query(User.CONTENT_URI, null, sqlQuery, new String[]{topic, messageId}, null);
                while (rsCursor.moveToNext()) {
                    User retUser = User.getContent(rsCursor, User.class);
                    retUsers.add(retUser);
                }
                return retUsers;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }
        
        /**
         * Returns the first membership row for this user and group, or null when the cursor is
         * null, empty, or the row cannot be converted.
         */
        public UserGroup getUserGroup(String userId, String groupId) throws SQLiteException {
			UserGroup retUserGroup = null;
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT _id, group_id, user_id, birth_day, is_leader, is_open_phone_number, is_open_birth_day" +
                    " FROM TTT_USER_GROUP WHERE user_id=? AND group_id=?";
            Cursor rsCursor = null;
            try {
                rsCursor = cResolver.query(UserGroup.CONTENT_URI, null, sqlQuery, new String[]{userId, groupId}, null);
                if (rsCursor == null)
                    return null;

				if (rsCursor.moveToFirst()) {
					retUserGroup = UserGroup.getContent(rsCursor, UserGroup.class);
					if (retUserGroup == null)
						return null;
				}
			} finally {
				if (rsCursor != null)
					rsCursor.close();
			}
			return retUserGroup;
		}

        /**
         * Picks the single newest message in the topic whose msg_type is 2; getContent then
         * chooses the subclass from the content_type column.
         */
        public Chatt getLastMessageContent (String topic) throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT _id, topic, msg_id, sender_id, msg_type, content_type, content, msg_time, msg_state, count, msg_read" +
                    " FROM TTT_CHATT WHERE topic=? AND msg_type=?ORDER BY msg_time DESC LIMIT 1";
            Cursor rsCursor = null;
            try {
                rsCursor = cResolver.query(Chatt.CONTENT_URI, null, sqlQuery, new String[]{topic, String.valueOf(2)}, null);
                if (rsCursor == null)
                    return null;

                if (rsCursor.moveToFirst())
                    return Chatt.getContent(rsCursor, Chatt.class);

            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }

            return null;
        }

        /**
         * Ids of messages in the topic whose msg_read column equals MSG_READ_FALSE, newest first.
         */
        public ArrayList<String> getUnReadMessageIds (String topic) throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT msg_id FROM TTT_CHATT WHERE topic=? AND msg_read=? ORDER BY msg_time DESC";
            Cursor rsCursor = null;
            try {
                ArrayList<String> retMessageIds = new ArrayList<String>();
                rsCursor = cResolver.query(Chatt.CONTENT_URI, null, sqlQuery, new String[]{topic, String.valueOf(Chatt.MSG_READ_FALSE)}, null);
                while (rsCursor.moveToNext())
                    retMessageIds.add(rsCursor.getString(0));

                return retMessageIds;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }

		/**
		 * Ids of every message in the topic that this reader has a TTT_READER row for.
		 */
		public ArrayList<String> getReadMessageIds (String topic, String senderId) {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT msg_id FROM TTT_READER WHERE topic=? AND reader_id=?";
            Cursor rsCursor = null;
            try {
                ArrayList<String> retMessageIds = new ArrayList<String>();
                rsCursor = cResolver.query(Reader.CONTENT_URI, null, sqlQuery, new String[]{topic, senderId}, null);
                while (rsCursor.moveToNext())
                    retMessageIds.add(rsCursor.getString(0));

                return retMessageIds;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
		}

		/**
		 * Returns the subset of messageIds that this reader already has rows for in the topic;
		 * topic and reader are bound, while the id list is inlined through toWhereString.
		 */
		public ArrayList<String> existReadMessageIds (String topic, String senderId, ArrayList<String> messageIds) throws SQLiteException {
			ContentResolver cResolver = mContext.getContentResolver();
			String sqlFormat = "SELECT msg_id FROM TTT_READER WHERE topic=? AND reader_id=? AND msg_id IN (%s)";
            String sqlQuery = String.format(sqlFormat, toWhereString(messageIds));
            Cursor rsCursor = null;
            try {
                ArrayList<String> readMessageIds = new ArrayList<String>();
                rsCursor = cResolver.query(Reader.CONTENT_URI, null, sqlQuery, new String[]{topic, senderId}, null);
                while (rsCursor.moveToNext())
                    readMessageIds.add(rsCursor.getString(0));

                return readMessageIds;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
			}
        }

        /**
         * Returns the number of rows in the topic, or 0 when the cursor is null or has no row.
         */
        public int getChattCount(String topic) throws SQLiteException {
        	ContentResolver cResolver = mContext.getContentResolver();
        	String sqlQuery = "SELECT COUNT(_id) FROM TTT_CHATT WHERE topic=?";
        	Cursor rsCursor = null;
        	try {
        		rsCursor = cResolver.query(Chatt.CONTENT_URI, null, sqlQuery, new String[]{topic}, null);
	        	if (rsCursor == null)
					return 0;

                if (rsCursor.moveToFirst())
        			return rsCursor.getInt(0);
        	} finally {
        		if (rsCursor != null)
        			rsCursor.close();
        	}

        	return 0;
        }

        /**
         * Pairs a message id with the number of reader rows recorded for it.
         */
        public static class ChattReadCount {
        	public String mMessageId;
        	public int mReadCount;
        	public ChattReadCount(String messageId, int count) {
				mMessageId = messageId;
				mReadCount = count;
			}
        }

        /**
         * Groups TTT_READER rows by message; messages with no reader rows do not appear in the
         * result at all, so callers must treat a missing id as a count of 0.
         */
        public ArrayList<ChattReadCount> getChattReadCounts(ArrayList<String> messageIds) throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlFormat = "SELECT msg_id, COUNT(reader_id) FROM TTT_READER WHERE msg_id IN (%s) GROUP BY msg_id";
            String sqlQuery = String.format(sqlFormat, toWhereString(messageIds));
			Cursor rsCursor = null;
			try {
				ArrayList<ChattReadCount> retCounts = new ArrayList<ChattReadCount>();
                rsCursor = cResolver.query(Reader.CONTENT_URI, null, sqlQuery, null, null);
				while (rsCursor.moveToNext()) {
					String messageId = rsCursor.getString(0);
					int readCount = rsCursor.getInt(1);
					retCounts.add(new ChattReadCount(messageId, readCount));
				}
				return retCounts;
			} finally {
				if (rsCursor != null)
					rsCursor.close();
			}
        }

        /**
         * Counts every message with msg_read 0 across all topics and all message types.
         */
        public int getUnreadAllChattCount() throws SQLiteException {
        	ContentResolver cResolver = mContext.getContentResolver();
        	String sqlQuery = "SELECT COUNT(_id) FROM TTT_CHATT WHERE msg_read=0";
        	Cursor rsCursor = null;
        	try {
                rsCursor = cResolver.query(Reader.CONTENT_URI, null, sqlQuery, null, null);
        		if (rsCursor.moveToNext())
        			return rsCursor.getInt(0);
        	} finally {
        		if (rsCursor != null)
        			rsCursor.close();
        	}
        	return 0;
        }

		/**
		 * Maps each topic to its count of unread messages with msg_type 2; topics with none are
		 * absent from the map.
		 */
		public HashMap<String, Integer> getUnreadChattCount() throws SQLiteException{
			ContentResolver cResolver = mContext.getContentResolver();
			String sqlQuery = "SELECT topic, COUNT(_id) FROM TTT_CHATT WHERE msg_read=0 AND msg_type=? GROUP BY topic";
			Cursor rsCursor = null;
			try {
				HashMap<String, Integer> mapUnread = new HashMap<String, Integer>();
				rsCursor = cResolver.query(Reader.CONTENT_URI, null, sqlQuery, new String[]{String.valueOf(2)}, null);
				while (rsCursor.moveToNext()) {
					String topic = rsCursor.getString(0);
					int unReadCount = rsCursor.getInt(1);
					mapUnread.put(topic, unReadCount);
				}

				return mapUnread;
			} finally {
				if (rsCursor != null)
					rsCursor.close();
			}
		}

        /**
         * In SQL, rows not in state 1 sort first, then the newest, so pending and failed messages
         * always fall within the limit of 100. The rows are then sorted in memory by time and
         * state.
         */
        public ArrayList<Chatt> loadChattMessages(String topic, OnDataSetListener listener) throws SQLiteException {
			ContentResolver cResolver = mContext.getContentResolver();
			String sqlQuery = "SELECT C._id, topic, C.msg_id, C.sender_id, U.user_name, U.profile_image_url, msg_type, content_type, content, msg_time, msg_state, count, msg_read" +
					" FROM TTT_CHATT C LEFT OUTER JOIN TTT_USER U ON(C.sender_id=U.user_id)" +
					" WHERE topic=? ORDER BY CASE WHEN msg_state=1 THEN 2 ELSE 1 END, msg_time DESC LIMIT " + LOAD_CHATT_COUNT;
			Cursor rsCursor = null;
			try {
				ArrayList<Chatt> retDatas = new ArrayList<Chatt>();
				rsCursor = cResolver.query(Chatt.CONTENT_URI, null, sqlQuery, new String[]{topic}, null);
				// Column order follows the joined query above
				while (rsCursor.moveToNext()) {
					// In this joined column order content_type sits at index 7 and content at 8,
					// unlike the Chatt CONTENT_ID indices, which is why the fields are assigned by
					// hand and restore is not used.
					int contentType = rsCursor.getInt(7);
					Chatt retData = Chatt.newInstance(contentType);
					retData.mId = rsCursor.getLong(0);
					retData.mTopic = rsCursor.getString(1);
					retData.mMessageId = rsCursor.getString(2);
					retData.mSenderId = rsCursor.getString(3);
					retData.mUserName = rsCursor.getString(4);
                    retData.mImageUrl = rsCursor.getString(5);
					retData.mMessageType = rsCursor.getInt(6);
					retData.mContentType = rsCursor.getInt(7);
					retData.mTimeStamp = rsCursor.getLong(9);
					retData.mMessageState = rsCursor.getInt(10);
					retData.mMessageReadCount = rsCursor.getInt(11);
					retData.mIsReadMessage = rsCursor.getInt(12) == 1;
					// Content is parsed after the other fields are set, in the same order restore
					// uses.
					String content = rsCursor.getString(8);
					retData.setContent(content);
					retDatas.add(retData);
				}

				// Collections.sort is stable, so sorting by time and then by state leaves
				// successful messages first in time order, followed by the rest in time order;
				// e.g. success at 5 and 9 with a failure at 7 gives 5, 9, 7.
				Collections.sort(retDatas, new ChattText());
				Collections.sort(retDatas, TTTalkContent.sortState());

				if (listener != null)
					listener.onDataSetLoaded(retDatas.size());
				return retDatas;
			} finally {
				if (rsCursor != null)
					rsCursor.close();
			}
		}

		/**
		 * Adds one more page of older messages to retDatas and returns how many new rows were
		 * added. paging counts from 1, and totalCount should be the topic's row count.
		 */
		public int addChattMessages(ArrayList<Chatt> retDatas, String topic, int paging, int totalCount) throws SQLiteException {
			ContentResolver cResolver = mContext.getContentResolver();
			String sqlQuery;
			// Example with totalCount 250: restCount is 50 and totalPaging is ceil(2.5) = 3. Page
			// 3 takes the special branch and reads 50 rows; pages 1 and 2 read 100 rows at offsets
			// 0 and 100.
			int restCount = totalCount % LOAD_CHATT_COUNT;
			int totalPaging = (int) Math.ceil((float) totalCount / (float) LOAD_CHATT_COUNT);
			if (totalPaging == paging && restCount != 0) {
				// On the last, partial page the order is reversed (successful messages first,
				// oldest first) and only restCount rows are taken, which gives the oldest rows of
				// the topic.
				sqlQuery = "SELECT C._id, topic, C.msg_id, C.sender_id, U.user_name, U.profile_image_url, msg_type, content_type, content, msg_time, msg_state, count, msg_read" +
						" FROM TTT_CHATT C LEFT OUTER JOIN TTT_USER U ON(C.sender_id=U.user_id)" +
						" WHERE topic=? ORDER BY CASE WHEN msg_state=1 THEN 1 ELSE 2 END, msg_time ASC LIMIT " + restCount;
                Log.d(TAG_DATASET, "addChattMessages restCount != 0");
			} else {
                Log.d(TAG_DATASET, "addChattMessages restCount");
				// Uses the same order as loadChattMessages, so page n skips the (n-1)*100 rows
				// shown on earlier pages.
				sqlQuery = "SELECT C._id, topic, C.msg_id, C.sender_id, U.user_name, U.profile_image_url, msg_type, content_type, content, msg_time, msg_state, count, msg_read" +
						" FROM TTT_CHATT C LEFT OUTER JOIN TTT_USER U ON(C.sender_id=U.user_id)" +
						" WHERE topic=? ORDER BY CASE WHEN msg_state=1 THEN 2 ELSE 1 END, msg_time DESC LIMIT " + LOAD_CHATT_COUNT + " OFFSET " + (paging - 1) * LOAD_CHATT_COUNT;
			}

			if (Log.DEBUG)
				Log.d(TAG_DATASET, "addChattMessages - totalPaging=" + totalPaging + ", restCount=" + restCount + ", paging=" + paging + ", total=" + totalCount);

			long timeStart = System.currentTimeMillis();
			Cursor rsCursor = null;
			try {
				rsCursor = cResolver.query(Chatt.CONTENT_URI, null, sqlQuery, new String[]{topic}, null);
				int recordCount = 0;
				while (rsCursor.moveToNext()) {
					int contentType = rsCursor.getInt(7);
					Chatt retData = Chatt.newInstance(contentType);
					retData.mId = rsCursor.getLong(0);
					retData.mTopic = rsCursor.getString(1);
					retData.mMessageId = rsCursor.getString(2);
					retData.mSenderId = rsCursor.getString(3);
					retData.mUserName = rsCursor.getString(4);
					retData.mImageUrl = rsCursor.getString(5);
					retData.mMessageType = rsCursor.getInt(6);
					retData.mContentType = rsCursor.getInt(7);
					retData.mTimeStamp = rsCursor.getLong(9);
					retData.mMessageState = rsCursor.getInt(10);
					retData.mMessageReadCount = rsCursor.getInt(11);
					retData.mIsReadMessage = rsCursor.getInt(12) == 1;
					String content = rsCursor.getString(8);
					retData.setContent(content);
					Log.d(TAG_DATASET,"toSummary:"+retData.toSummary());
					Log.d(TAG_DATASET,"mTimeStamp:"+Util.DATE_PARSE.format(new Date(retData.mTimeStamp)));
					// A row already in the list (same _id) is skipped, so overlap between pages is
					// not shown twice; the check scans the whole list for each row.
					if (isContainChatt(retDatas, retData.mId)) {
						if (Log.DEBUG)
							Log.w(TAG_DATASET, "addChattMessages - Already Exist message=" + rsCursor.getString(8));
						continue;
					}

					// New rows go to the front; the sorts below then put the whole list back in
					// order.
					retDatas.add(0, retData);
					recordCount++;
				}
				
				// With nothing new, the method returns before sorting, so retDatas stays exactly
				// as it was.
				if (recordCount == 0)
					return 0;
				
				Collections.sort(retDatas, new ChattText());
				Collections.sort(retDatas, TTTalkContent.sortState());

				if (Log.DEBUG) {
					Log.d(TAG_DATASET, "addChattMessages - recordCount=" + recordCount);
					Log.w(TAG_DATASET, "addChattMessages - [LOAD MESSAGE TIME] time=" + (System.currentTimeMillis() - timeStart));
				}
				return recordCount;
			} finally {
				if (rsCursor != null)
					rsCursor.close();
			}
		}

		/**
		 * For photo and video rows in the topic, rebuilds each message from its content JSON alone
		 * and deletes its local cache. The rows themselves stay, and the count is the number of
		 * rows visited.
		 */
		public int deleteChattAllCacheFile(String topicName) throws SQLiteException {
			ContentResolver cResolver = mContext.getContentResolver();
			String sqlQuery = "SELECT content_type, content FROM TTT_CHATT WHERE topic=? AND content_type IN (? , ?) ";
			Cursor rsCursor = null;
			try {
				String typePhoto = String.valueOf(2);
				String typeVideo = String.valueOf(3);
				int recordCount = 0;
				rsCursor = cResolver.query(Chatt.CONTENT_URI, null, sqlQuery, new String[]{topicName, typePhoto, typeVideo}, null);
				while (rsCursor.moveToNext()) {
					int contentType = rsCursor.getInt(0);
					Chatt retData = Chatt.newInstance(contentType);
					// Only the content JSON is loaded, which is all that deleteCache needs to find
					// the cached file paths.
					retData.setContent(rsCursor.getString(1));
					retData.deleteCache();
					recordCount++;
				}
				return recordCount;
			} finally {
				if (rsCursor != null)
					rsCursor.close();
			}
		}
		
		public int deleteChattAllCacheFile(long timeStamp) throws SQLiteException {
			ContentResolver cResolver = mContext.getContentResolver();
			// Matches every row older than the given time regardless of content type. Text and
			// file rows hit the empty default deleteCache but still add to the returned count.
			String sqlQuery = "SELECT content_type, content FROM TTT_CHATT WHERE msg_time < ?";
			Cursor rsCursor = null;
			try {
				String typePhoto = String.valueOf(2);
				String typeVideo = String.valueOf(3);
				int recordCount = 0;
                rsCursor = cResolver.query(Chatt.CONTENT_URI, null, sqlQuery, new String[]{String.valueOf(timeStamp)}, null);
				while (rsCursor.moveToNext()) {
					int contentType = rsCursor.getInt(0);
					Chatt retData = Chatt.newInstance(contentType);
					retData.setContent(rsCursor.getString(1));
					retData.deleteCache();
					recordCount++;
				}
				return recordCount;
			} finally {
				if (rsCursor != null)
					rsCursor.close();
			}
		}

		/**
		 * Linear search by row id; each call costs one pass over the list.
		 */
		private boolean isContainChatt(ArrayList<Chatt> datas, long rowId) {
			for (Chatt data : datas) {
				if (data.mId == rowId)
					return true;
			}
			return false;
		}

        /**
         * Converts the numeric id to its decimal string, because the groupId column is matched as
         * text.
         */
        public GroupAlarm getGroupAlarm(int groupId) throws SQLiteException {
            return getGroupAlarm(Integer.toString(groupId));
        }

        public GroupAlarm getGroupAlarm(String groupId) throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT _id, groupId, newPost, reply, chatt FROM TTT_GROUP_ALARM WHERE groupId=?";
            Cursor rsCursor = null;
            try {
                rsCursor = cResolver.query(GroupAlarm.CONTENT_URI, null, sqlQuery, new String[]{groupId}, null);
                GroupAlarm retData;
                // When no row exists, an unsaved GroupAlarm carrying the requested group id and
                // all three defaults is returned; mId stays unsaved, so the caller can call save
                // on it.
                if (rsCursor != null && rsCursor.moveToFirst()) {
                    retData = GroupAlarm.getContent(rsCursor, GroupAlarm.class);
                } else {
                    retData = new GroupAlarm();
                    retData.mGroupId = groupId;
                    retData.mNewPostAlarm = GroupAlarm.DEFAULT_ALARM_NEWPOST;
                    retData.mChattAlarm = GroupAlarm.DEFAULT_ALARM_CHATT;
                    retData.mReplyAlarm = GroupAlarm.DEFAULT_ALARM_REPLY;
                }

                return retData;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }

		/**
		 * True when at least one chat row has this msg_id, for example so a message already stored
		 * is not stored twice.
		 */
		public boolean isExistMessageId(String messageId) throws SQLiteException {
			String sqlQuery = "SELECT msg_id FROM TTT_CHATT WHERE msg_id=?";
			Cursor rsCursor = null;
			try {
				rsCursor = mContext.getContentResolver().query(Group.CONTENT_URI, null, sqlQuery, new String[]{messageId}, null);
				if (rsCursor == null)
					return false;

                if (rsCursor.moveToFirst())
					return true;

			} finally {
				if (rsCursor != null)
					rsCursor.close();
			}

			return false;
		}
	
        /**
         * True when at least one TTT_GROUP row has this group_id.
         */
        public boolean isExistGroup(String groupId) throws SQLiteException {
        	String sqlQuery = "SELECT _id FROM TTT_GROUP WHERE group_id=?";
        	Cursor rsCursor = null;
        	try {
        		rsCursor = mContext.getContentResolver().query(Group.CONTENT_URI, null, sqlQuery, new String[]{groupId}, null);
        		if (rsCursor == null)
        			return false;
        		
        		if (rsCursor.moveToFirst())
        			return true;
        		
        	} finally {
        		if (rsCursor != null)
        			rsCursor.close();
        	}
        	
        	return false;
        }

        public com.lorsatix.newcllay.data.Group getGroup(int groupId) throws SQLiteException {
            com.lorsatix.newcllay.data.Group retGroup = null;
            if (mGroups.contains(groupId)) {
                return mGroups.get(groupId);
            } else {
                ContentResolver cResolver = mContext.getContentResolver();
                // SELECT * returns the table's own column order, which Group's CONTENT_ID indices
                // must match; the numeric id is bound as a string.
                String sqlQuery = "SELECT * FROM TTT_GROUP WHERE group_id=?";
                Cursor rsCursor = null;
                try {
                    rsCursor = cResolver.query(Group.CONTENT_URI, null, sqlQuery, new String[]{String.valueOf(groupId)}, null);
                    if (rsCursor == null)
                        return retGroup;

                    if (rsCursor.moveToFirst()) {
                        Group group = Group.getContent(rsCursor, Group.class);
                        if (group == null)
                            return retGroup;

                        // The table row is copied into the app-level group object through setData,
                        // and that object is what gets cached and returned.
                        retGroup = new com.lorsatix.newcllay.data.Group();
                        retGroup.setData(group);

                        mGroups.put(groupId, retGroup);
                    }
                } finally {
                    if (rsCursor != null)
                        rsCursor.close();
                }
            }
            return retGroup;
        }

        /**
         * Groups are ordered by creation time and then by name; rows that getContent cannot
         * convert are skipped. Results are not cached.
         */
        public ArrayList<com.lorsatix.newcllay.data.Group> getGroupList() throws SQLiteException {
            ContentResolver cResolver = mContext.getContentResolver();
            String sqlQuery = "SELECT * FROM TTT_GROUP ORDER BY group_since, group_name ASC";
            Cursor rsCursor = null;
            try {
                ArrayList<com.lorsatix.newcllay.data.Group> retGroups = new ArrayList<com.lorsatix.newcllay.data.Group>();
                rsCursor = cResolver.query(Group.CONTENT_URI, null, sqlQuery, null, null);
                while (rsCursor.moveToNext()) {
                    Group group = Group.getContent(rsCursor, Group.class);
                    if (group != null) {
                        com.lorsatix.newcllay.data.Group retGroup = new com.lorsatix.newcllay.data.Group();
                        retGroup.setData(group);
                        retGroups.add(retGroup);
                    }
                }
                return retGroups;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }

        public void updateGroupTable(String groupId, int isOpenCellPhone, int isOpenBirthday) {

            ContentResolver cResolver = mContext.getContentResolver();

            // The two flags are ints concatenated straight into the SQL text, while the group id
            // is bound as an argument; the statement is sent through query and not through update.
            String sqlQuery = "UPDATE TTT_GROUP SET leader_open_cellphone=" + isOpenCellPhone + ", leader_open_birthday=" + isOpenBirthday + " WHERE group_id=?";
            Cursor rsCursor = null;

            try {
                rsCursor = cResolver.query(User.CONTENT_URI, null, sqlQuery, new String[]{groupId}, null);
                Log.d("test", "updateGroupMember  sqlQuery"+sqlQuery);
                Log.d("test", "updateGroupMember  rsCursor"+rsCursor.getCount());
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }

        }

        /**
         * Returns the matching member with role and privacy flags, or null when no row joins. If
         * several rows match, the last one read wins. The current user id must be non-null.
         */
        public com.lorsatix.newcllay.data.GroupMember getGroupMember(String groupId, String userId) {
            String myUserId = TTTalkApplication.getUserId_2();
            String sqlQuery = "SELECT U.user_id, U.chatt_allow, U.app_install, user_name, phone_number, email" +
                    ", depature, profile_image_url, group_id, birth_day, is_leader, is_open_phone_number, is_open_birth_day" +
                    " FROM TTT_USER U INNER JOIN TTT_USER_GROUP G ON(U.user_id=G.user_id)" +
                    " WHERE group_id=? and U.user_id=?";
            Cursor rsCursor = null;
            try {
                com.lorsatix.newcllay.data.GroupMember retData = null;
                rsCursor = mContext.getContentResolver().query(TTTalkContent.UserGroup.CONTENT_URI, null, sqlQuery, new String[] {groupId,userId}, null);
                while (rsCursor.moveToNext()) {
                    retData = new com.lorsatix.newcllay.data.GroupMember();
                    retData.userId = rsCursor.getString(0);
                    retData.isAgreeChat = rsCursor.getInt(1) == 1;
                    retData.isAppinstall = rsCursor.getInt(2) == 1;
                    retData.realName = rsCursor.getString(3);
                    retData.cellPhone = rsCursor.getString(4);
                    retData.email = rsCursor.getString(5);
                    retData.depature = rsCursor.getString(6);
                    retData.profileImageUrl = rsCursor.getString(7);
                    retData.groupId = rsCursor.getInt(8);
                    retData.birthday = rsCursor.getString(9);
                    boolean isLeader = rsCursor.getInt(10) == 1;
                    com.lorsatix.newcllay.data.GroupMember.WHOIS whois;
                    // Role rules: current user and leader gives ME_LEADER, any other leader gives
                    // LEADER, the current user as non-leader gives ME, everyone else MEMBER.
                    if (myUserId.equals(retData.userId) && isLeader) {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.ME_LEADER;
                    } else if (isLeader) {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.LEADER;
                    } else if (myUserId.equals(retData.userId)) {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.ME;
                    } else {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.MEMBER;
                    }
                    retData.whois = whois;
                    retData.isOpenCellPhone = rsCursor.getInt(11) == 1;
                    retData.isOpenBirthday = rsCursor.getInt(12) == 1;
                }
                return retData;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }
        public ArrayList<com.lorsatix.newcllay.data.GroupMember> getGroupMember(String groupId, ArrayList<String> exUsers) {
            String myUserId = TTTalkApplication.getUserId_2();
            // SQLite puts NULLs last in DESC and first in ASC. So the first key puts the current
            // user first, the second puts leaders (NULL there) before other members, and the third
            // orders the leaders by name, giving: me, leaders by name, then members by name.
            String sqlFormat = "SELECT U.user_id, U.chatt_allow, U.app_install, user_name, phone_number, email" +
                    ", depature, profile_image_url, group_id, birth_day, is_leader, is_open_phone_number, is_open_birth_day" +
                    " FROM TTT_USER U INNER JOIN TTT_USER_GROUP G ON(U.user_id=G.user_id)" +
                    " WHERE group_id=? and U.user_id NOT IN ( %s )" +
                    " ORDER BY CASE WHEN U.user_id=? THEN user_name END DESC" +
                    ", CASE WHEN is_leader!=1 THEN user_name END ASC" +
                    ", CASE WHEN is_leader=1 THEN user_name END ASC";
            // Excluded ids are inlined with toWhereString, while the group id and the current user
            // id are bound, in that order, to the two placeholders.
            String sqlQuery = String.format(sqlFormat, toWhereString(exUsers));
            Cursor rsCursor = null;
            try {
                ArrayList<com.lorsatix.newcllay.data.GroupMember> retDatas = new ArrayList<com.lorsatix.newcllay.data.GroupMember>();
                rsCursor = mContext.getContentResolver().query(TTTalkContent.UserGroup.CONTENT_URI, null, sqlQuery, new String[] {groupId,myUserId}, null);
                while (rsCursor.moveToNext()) {
                    com.lorsatix.newcllay.data.GroupMember retData = new com.lorsatix.newcllay.data.GroupMember();
                    retData.userId = rsCursor.getString(0);
                    retData.isAgreeChat = rsCursor.getInt(1) == 1;
                    retData.isAppinstall = rsCursor.getInt(2) == 1;
                    retData.realName = rsCursor.getString(3);
                    retData.cellPhone = rsCursor.getString(4);
                    retData.email = rsCursor.getString(5);
                    retData.depature = rsCursor.getString(6);
                    retData.profileImageUrl = rsCursor.getString(7);
                    retData.groupId = rsCursor.getInt(8);
                    retData.birthday = rsCursor.getString(9);
                    boolean isLeader = rsCursor.getInt(10) == 1;
                    com.lorsatix.newcllay.data.GroupMember.WHOIS whois;
                    if (myUserId.equals(retData.userId) && isLeader) {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.ME_LEADER;
                    } else if (isLeader) {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.LEADER;
                    } else if (myUserId.equals(retData.userId)) {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.ME;
                    } else {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.MEMBER;
                    }
                    retData.whois = whois;
                    retData.isOpenCellPhone = rsCursor.getInt(11) == 1;
                    retData.isOpenBirthday = rsCursor.getInt(12) == 1;
                    retDatas.add(retData);
                }
                return retDatas;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }

        /**
         * Same query and role rules as the exclusion overload, without the NOT IN filter; the
         * current user id is bound for the ORDER BY placeholder.
         */
        public ArrayList<com.lorsatix.newcllay.data.GroupMember> getGroupMember(String groupId) {
            String myUserId = TTTalkApplication.getUserId_2();
            String sqlQuery = "SELECT U.user_id, U.chatt_allow, U.app_install, user_name, phone_number, email" +
                    ", depature, profile_image_url, group_id, birth_day, is_leader, is_open_phone_number, is_open_birth_day" +
                    " FROM TTT_USER U INNER JOIN TTT_USER_GROUP G ON(U.user_id=G.user_id)" +
                    " WHERE group_id=?" +
                    "ORDER BY CASE WHEN U.user_id=? THEN user_name END DESC" +
                    ", CASE WHEN is_leader!=1 THEN user_name END ASC" +
                    ", CASE WHEN is_leader=1 THEN user_name END ASC";

            Cursor rsCursor = null;
            try {
                ArrayList<com.lorsatix.newcllay.data.GroupMember> retDatas = new ArrayList<com.lorsatix.newcllay.data.GroupMember>();
                rsCursor = mContext.getContentResolver().query(TTTalkContent.UserGroup.CONTENT_URI, null, sqlQuery, new String[] {groupId,myUserId}, null);
                while (rsCursor.moveToNext()) {
                    com.lorsatix.newcllay.data.GroupMember retData = new com.lorsatix.newcllay.data.GroupMember();
                    retData.userId = rsCursor.getString(0);
                    retData.isAgreeChat = rsCursor.getInt(1) == 1;
                    retData.isAppinstall = rsCursor.getInt(2) == 1;
                    retData.realName = rsCursor.getString(3);
                    retData.cellPhone = rsCursor.getString(4);
                    retData.email = rsCursor.getString(5);
                    retData.depature = rsCursor.getString(6);
                    retData.profileImageUrl = rsCursor.getString(7);
                    retData.groupId = rsCursor.getInt(8);
                    retData.birthday = rsCursor.getString(9);
                    boolean isLeader = rsCursor.getInt(10) == 1;
                    com.lorsatix.newcllay.data.GroupMember.WHOIS whois;
                    if (myUserId.equals(retData.userId) && isLeader) {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.ME_LEADER;
                    } else if (isLeader) {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.LEADER;
                    } else if (myUserId.equals(retData.userId)) {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.ME;
                    } else {
                        whois = com.lorsatix.newcllay.data.GroupMember.WHOIS.MEMBER;
                    }
                    retData.whois = whois;
                    retData.isOpenCellPhone = rsCursor.getInt(11) == 1;
                    retData.isOpenBirthday = rsCursor.getInt(12) == 1;
                    retDatas.add(retData);
                }
                return retDatas;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }

        /**
         * Joins every leader's trimmed user id with "|", e.g. two leaders give "a|b"; with no
         * leader the result is the empty string.
         */
        public String getGroupLeader(String groupId) {

            String sqlQuery = "SELECT user_id FROM TTT_USER_GROUP WHERE group_id=? and is_leader=1;";
            Cursor rsCursor = null;
            try {
                String leaders = "";
                rsCursor = mContext.getContentResolver().query(GroupMember.CONTENT_URI, null, sqlQuery, new String[]{groupId}, null);
                while (rsCursor.moveToNext()) {
                    if (!leaders.isEmpty())
                        leaders += "|";
                    leaders += rsCursor.getString(0).trim();
                }
                return leaders;
            } finally {
                if (rsCursor != null)
                    rsCursor.close();
            }
        }
	}
	
	// Orders messages in MSG_STATE_SUCCESS ahead of the others
	public static Comparator<Chatt> sortState() {
		return new Comparator<Chatt>() {
			@Override
			public int compare(Chatt object1, Chatt object2) {
				// Returns 0 when both or neither are successful, so used after the time sort the
				// stable sort keeps time order within each group.
				int sort = 0;
				boolean lhsState = (object1.mMessageState == Chatt.MSG_STATE_SUCCESS);
				boolean rhsState = (object2.mMessageState == Chatt.MSG_STATE_SUCCESS);
				if (lhsState && rhsState) {
					return sort;
				} else if (lhsState && !rhsState) {
					sort = -1;
				} else if (!lhsState && rhsState) {
					sort = 1;
				} else if (!lhsState && !rhsState) {
					sort = 0;
				}
				return sort;
			}
		};
	}
}
