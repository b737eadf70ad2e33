/*
 * Exposes the app's local SQLite store of users, group memberships, chat messages, read receipts,
 * group alarm settings and groups through a ContentProvider addressed by URI. Each request URI is
 * matched to an integer code whose upper bits pick the table from TABLE_NAMES and whose low bits
 * pick the operation, so insert, update and delete share one decoding step before choosing a WHERE
 * clause. Every call goes through getDatabase, which opens the file once and reuses the same
 * connection, so applyBatch can wrap all per-operation calls in one outer transaction. Deletes by
 * user, message or topic also remove dependent rows in the same transaction, and a store-limit URI
 * trims old chat history per topic.
 */
package com.lorsatix.newcllay.sql;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.lorsatix.newcllay.log.Log;

import java.util.ArrayList;

public class TTTalkDBProvider extends ContentProvider {

    // authority 는 객체를 특정짓기 위해 쓴다. 컨텐트 프로바이더를 식별할 수 있는 키워드
    // authority 는 항상 고유한 이름으로 설정해야 한다.
    public static final String TTTALK_AUTHORITY = "com.lorsatix.newcllay.sql.provider";

    /**
     * These table names are used in the DDL below and, through TABLE_NAMES, as the target of
     * URI-based operations; the cascading deletes also name TTT_USER_GROUP and TTT_READER directly
     * through these constants.
     */
    public static final String USER_TABLE_NAME          = "TTT_USER";
    public static final String USER_GROUP_TABLE_NAME    = "TTT_USER_GROUP";
    public static final String CHATT_TABLE_NAME         = "TTT_CHATT";
    public static final String READER_TABLE_NAME        = "TTT_READER";
    public static final String GROUP_ALARM_TABLE_NAME   = "TTT_GROUP_ALARM";
    public static final String GROUP_TABLE_NAME         = "TTT_GROUP";

    // 컨텐트 리졸버가 컨텐트 프로바이더에게 특정 데이터셋을 지정하고 작업을 요청하는 사용하는 값
    private static final int USER_BASE = 0x00000;
    /**
     * Each table's codes are its index in TABLE_NAMES shifted left by BASE_SHIFT, plus a small
     * offset for the URI shape: the base for the whole table, +1 for a numeric _id, and +2 or more
     * for a lookup by another column; offsets must stay below 0x1000 or the shift would land on
     * the next table.
     */
    private static final int USER = USER_BASE;
    private static final int USER_ID = USER_BASE + 1;
    private static final int USER_USER_ID = USER_BASE + 2;

    private static final int USER_GROUP_BASE = 0x01000;
    private static final int USER_GROUP = USER_GROUP_BASE;
    private static final int USER_GROUP_ID = USER_GROUP_BASE + 1;
    private static final int USER_GROUP_USER_ID = USER_GROUP_BASE + 2;

    /**
     * For example CHATT_MESSAGE_ID is 0x02002, and 0x02002 >> 12 gives 2, the position of
     * TTT_CHATT in TABLE_NAMES.
     */
    private static final int CHATT_BASE = 0x02000;
    private static final int CHATT = CHATT_BASE;
    private static final int CHATT_ID = CHATT_BASE + 1;
    private static final int CHATT_MESSAGE_ID = CHATT_BASE + 2;
    private static final int CHATT_TOPIC = CHATT_BASE + 3;
    /**
     * CHATT_STORE_LIMIT carries no row key; only delete accepts it, and it trims every topic's
     * history at once.
     */
    private static final int CHATT_STORE_LIMIT = CHATT_BASE + 4;

    private static final int READER_BASE = 0x03000;
    private static final int READER = READER_BASE;
    private static final int READER_ID = READER_BASE + 1;
    private static final int READER_MESSAGE_ID = READER_BASE + 2;

    private static final int GROUP_ALARM_BASE = 0x04000;
    private static final int GROUP_ALARM = GROUP_ALARM_BASE;
    private static final int GROUP_ALARM_ID = GROUP_ALARM_BASE + 1;
    private static final int GROUP_ALARM_GROUP_ID = GROUP_ALARM_BASE + 2;

    private static final int GROUP_BASE = 0x05000;
    private static final int GROUP = GROUP_BASE;
    private static final int GROUP_ID = GROUP_BASE + 1;
    private static final int GROUP_GROUP_ID = GROUP_BASE + 2;

    /**
     * NO_MATCH makes match return -1 for any URI not registered below, and every switch in this
     * class sends -1 to its default branch before the table index is used.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // URI 코드의 상위 비트가 TABLE_NAMES 의 인덱스가 된다.
    private static final int BASE_SHIFT = 12;
    
    private static final String DATABASE_NAME = "TTTalkDBProvider.db";
    
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the version stored in the
     * existing file as oldVersion.
     */
    public static final int DATABASE_VERSION = 5;

    static {

        // "#" matches only a numeric path segment and "*" matches any single segment, so lookups
        // by text keys use their own path prefix, such as userUserIdField, instead of sharing
        // "user/#"; the segment after the prefix is what update and delete read back as path
        // segment 1.
        sURIMatcher.addURI(TTTALK_AUTHORITY, "user", USER);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "user/#", USER_ID);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "userUserIdField/*", USER_USER_ID);

        sURIMatcher.addURI(TTTALK_AUTHORITY, "userGroup", USER_GROUP);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "userGroup/#", USER_GROUP_ID);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "userGroupUserIdField/*", USER_GROUP_USER_ID);

        sURIMatcher.addURI(TTTALK_AUTHORITY, "chatt", CHATT);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "chatt/#", CHATT_ID);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "chattMessageIdField/*", CHATT_MESSAGE_ID);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "chattTopicField/*", CHATT_TOPIC);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "chattStoreLimit", CHATT_STORE_LIMIT);
        
        sURIMatcher.addURI(TTTALK_AUTHORITY, "reader", READER);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "reader/#", READER_ID);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "readerMessageIdField/*", READER_MESSAGE_ID);

        sURIMatcher.addURI(TTTALK_AUTHORITY, "groupAlarm", GROUP_ALARM);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "groupAlarm/#", GROUP_ALARM_ID);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "groupAlarmGroupIdField/*", GROUP_ALARM_GROUP_ID);

        sURIMatcher.addURI(TTTALK_AUTHORITY, "group", GROUP);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "group/#", GROUP_ID);
        sURIMatcher.addURI(TTTALK_AUTHORITY, "groupGroupIdField/*", GROUP_GROUP_ID);

    }

    /**
     * Connection shared by every call on this provider instance; null until the first request, and
     * replaced only when found closed.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * Synchronized so two binder threads arriving together cannot both open the file; it returns
     * the cached connection while that connection is open, otherwise it builds a new helper and
     * opens it writable, which runs DBOpenHelper.onCreate or onUpgrade as the file requires.
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase db = null;
        if ( mDatabase != null && mDatabase.isOpen() ) {
            db = mDatabase;
        }
        else {
            DBOpenHelper openHelper = new DBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
            if ( Log.DEBUG ) Log.i(TAG, "getDatabase :: open Database");
            mDatabase = openHelper.getWritableDatabase();
            db = mDatabase;
        }
        
        return db;
    }

    // 이 어플리케이션이 시작되었을 때 콜백에서 처리.
    @Override
    public boolean onCreate() {
        // The database is not opened here; the first query, insert, update or delete opens it
        // lazily through getDatabase.
        return false;
    }

    // selection 을 SQL 문장 그대로 데이터베이스에서 실행.
    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
    	Context context = getContext();
    	SQLiteDatabase db = getDatabase(context);
    	// The uri, projection and sortOrder are not used, so the caller's selection must be a
    	// complete SELECT statement with ? placeholders bound from selectionArgs; the returned
    	// cursor belongs to the caller, who must close it.
    	Cursor cursor = db.rawQuery(selection, selectionArgs);

        return cursor;
        
    }

    // 특정 데이터셋을 조회하는 uri를 넣어주면, ContentType 을 넘겨주는 작업.
    @Override
    public String getType(Uri uri) {
        String contentType = null;
        // Codes not registered in sURIMatcher come back as -1 and reach the default branch, so an
        // unknown URI throws instead of returning null.
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case USER: {
                contentType = "vnd.android.cursor.dir.user";
                break;
            }
            case USER_ID: {
                contentType = "vnd.android.cursor.item.user-id";
                break;
            }
            case USER_USER_ID: {
                contentType = "vnd.android.cursor.itm.user-user-id";
                break;
            }
            case USER_GROUP: {
                contentType = "vnd.android.cursor.dir.user-group";
                break;
            }
            case USER_GROUP_ID: {
                contentType = "vnd.android.cursor.itm.user-group-id";
                break;
            }
            case USER_GROUP_USER_ID: {
                contentType = "vnd.android.cursor.item.user-group-user-id";
                break;
            }
            case CHATT: {
                contentType = "vnd.android.cursor.dir.chatt";
                break;
            }
            case CHATT_ID: {
                contentType = "vnd.android.cursor.item.chatt-id";
                break;
            }
            case CHATT_MESSAGE_ID: {
            	// chattMessageIdField/*
                contentType = "vnd.android.cursor.item.chatt-messageid";
                break;
            }
            case CHATT_TOPIC: {
            	contentType = "vnd.android.cursor.item.chatt-topic";
            	break;
            }
            case CHATT_STORE_LIMIT: {
                contentType = "vnd.android.cursor.item.chatt-store-limit";
                break;
            }
            case READER: {
            	contentType = "vnd.android.cursor.dir.reader";
            	break;
            }
            case READER_ID: {
                contentType = "vnd.android.cursor.item.reader-id";
                break;
            }
            case GROUP_ALARM: {
                contentType = "vnd.android.cursor.dir.group-alarm";
                break;
            }
            case GROUP_ALARM_ID: {
                contentType = "vnd.android.cursor.item.group-alarm-id";
                break;
            }
            case GROUP_ALARM_GROUP_ID: {
                contentType = "vnd.android.cursor.item.group-alarm-groupid";
                break;
            }
            case GROUP: {
                contentType = "vnd.android.cursor.dir.group";
                break;
            }
            case GROUP_ID: {
                contentType = "vnd.android.cursor.itm.group-id";
                break;
            }
            case GROUP_GROUP_ID: {
                contentType = "vnd.android.cursor.itm.group-group-id";
                break;
            }
            default :
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return contentType;
    }


    // 데이터를 삽입
    @Override
    public Uri insert(Uri uri, ContentValues values) {

    	Context context = getContext();
    	int uriType = sURIMatcher.match(uri);
    	// This index is computed before the switch; for an unmatched URI it is -1, but the default
    	// branch throws before it is ever used as an array index.
    	int tableIndex = ( uriType >> BASE_SHIFT );

    	SQLiteDatabase db = getDatabase(context);
    	Uri retUri = null;
    	try {
	        switch (uriType)	{
    			case USER: // user_data
    			case USER_GROUP: // user_group_data
    			case CHATT: // chatt_data
    			case READER: // reader_data
                case GROUP_ALARM: // group_alarm_data
    			case GROUP: // group_data
                case GROUP_GROUP_ID:
    	        {
                    // Each listed code inserts into the table that its upper bits select, and the
                    // new row id returned by SQLiteDatabase.insert is appended to the request URI,
                    // so inserting through "chatt" yields "chatt/42"; an insert that fails without
                    // an exception returns -1, which is appended the same way.
                    long rid = db.insert(TABLE_NAMES[tableIndex], "foo", values);
                    retUri = ContentUris.withAppendedId( uri, rid );

    	            break;
    	        }
    	        default:
    		        throw(new IllegalArgumentException("Unknown URI " + uri));
	
	        }
    	}
        catch( SQLiteException ex ) {
            // The failure is logged with the URI and rethrown unchanged, so the caller still sees
            // the SQLiteException and no Uri is returned.
            Log.w( TAG, "insert - uri=" + uri, ex );
            throw(ex);
        }

        return retUri;
    }

    // URI 경로의 값에 해당하는 요소를 DB에서 갱신하는 작업. 리턴타입은 갱신된 row의 갯수.
    public int update(Uri uri,
                          ContentValues values,
                          String selection,
                          String[] selectionArgs) {
    	Context context = getContext();
    	// Only single-row or keyed URIs are accepted here; selection and selectionArgs are ignored
    	// and the WHERE clause comes from the URI, so updating a whole table through a URI such as
    	// "user" throws IllegalArgumentException.
    	int uriType = sURIMatcher.match(uri);
    	int tableIndex = ( uriType >> BASE_SHIFT );

    	SQLiteDatabase db = getDatabase(context);
        int rowsUpdated = 0;
    	String id;
    	
    	try {
	    	
	        switch (uriType)
	        {
		        case USER_ID: {
		        	// For "user/17" the path segments are ["user", "17"], so segment 1 is the key;
		        	// it is bound as a parameter and never concatenated into the SQL.
		        	id = uri.getPathSegments().get(1);
		            rowsUpdated = db.update(TABLE_NAMES[tableIndex], values,
		            		"_id=?",
		            		new String[] { id });
		            
		            break;
		        }
		        case USER_USER_ID: {
		        	id = uri.getPathSegments().get(1);
		            rowsUpdated = db.update(TABLE_NAMES[tableIndex], values,
		            		"user_id=?",
		            		new String[] { id });
		            
		            break;
		        }
		        case USER_GROUP_ID: {
		        	id = uri.getPathSegments().get(1);
		            rowsUpdated = db.update(TABLE_NAMES[tableIndex], values,
		            		"_id=?",
		            		new String[] { id });
		            break;
		        }
		        case USER_GROUP_USER_ID: {
		        	id = uri.getPathSegments().get(1);
		            rowsUpdated = db.update(TABLE_NAMES[tableIndex], values,
		            		"user_id=?", 
		            		new String[]{id});
		            break;
		        }
		        case CHATT_ID: {
		        	id = uri.getPathSegments().get(1);
		            rowsUpdated = db.update(TABLE_NAMES[tableIndex], values,
		            		"_id=?",
		            		new String[]{id});
		            break;
		        }
		        case CHATT_MESSAGE_ID: {
		        	// Messages are matched here by the text msg_id rather than the row _id,
		        	// matching the lookup URI chattMessageIdField/{msg_id}.
		        	id = uri.getPathSegments().get(1);
		            rowsUpdated = db.update(TABLE_NAMES[tableIndex], values,
		            		"msg_id=?", 
		            		new String[]{id});
		            break;
		        }
                case GROUP_ALARM_ID: {
                    id = uri.getPathSegments().get(1);
                    rowsUpdated = db.update(TABLE_NAMES[tableIndex], values,
                            "_id=?",
                            new String[]{id});
                    break;
                }
                case GROUP_ALARM_GROUP_ID: {
                    // TTT_GROUP_ALARM names its key column groupId, unlike group_id in TTT_GROUP
                    // and TTT_USER_GROUP, so this clause must keep that spelling.
                    id = uri.getPathSegments().get(1);
                    rowsUpdated = db.update(TABLE_NAMES[tableIndex], values,
                            "groupId=?",
                            new String[]{id});
                    break;
                }
                case GROUP_GROUP_ID: {
                    id = uri.getPathSegments().get(1);
                    rowsUpdated = db.update(TABLE_NAMES[tableIndex], values,
                            "group_id=?",
                            new String[]{id});
                    break;
                }
		        default: {
			        throw new IllegalArgumentException("Unknown URI " + uri);
		        }
	        }
    	}
    	catch( SQLiteException ex ) {
            Log.w( TAG, "insert - uri=" + uri, ex );
            throw(ex);
        }
        
        // Zero means no row matched the key; it is returned as a count and not treated as an
        // error.
        return rowsUpdated;
    }
    
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	Context context = getContext();
    	// Whole-table codes pass the caller's selection straight to SQLite, so a null selection
    	// deletes every row of that table, while keyed codes build their own WHERE clause and
    	// ignore it.
    	int uriType = sURIMatcher.match(uri);
    	int tableIndex = ( uriType >> BASE_SHIFT );

    	SQLiteDatabase db = getDatabase(context);
        int rowsDeleted = 0;
    	String id;
    	try {
        
    		switch (uriType) {
    			case USER: {
    				rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                            selection,
                            selectionArgs);
    				break;
    			}
    			case USER_ID: {
    				id = uri.getPathSegments().get(1);
    				rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                            "_id=?",
                            new String[] { id });
    				break;
    			}
    			case USER_USER_ID: {
    				id = uri.getPathSegments().get(1);
                    try {
                        // The user's membership rows are removed before the user row inside one
                        // transaction, so either both go or neither does; rowsDeleted counts only
                        // the TTT_USER rows, not the removed memberships.
                        db.beginTransaction();
                        db.delete(USER_GROUP_TABLE_NAME,
                                "user_id=?",
                                new String[] { id });

                        rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                                "user_id=?",
                                new String[] { id });
                        // Without this call, endTransaction in the finally block rolls back both
                        // deletes, which is what happens if either delete throws.
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
	                
    				break;
    			}
    			case USER_GROUP: {
    				rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
    						selection, 
    						selectionArgs);
    				break;
    			}
    			case USER_GROUP_ID: {
    				id = uri.getPathSegments().get(1);
    				rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                            "_id=?",
                            new String[] { id });
    				break;
    			}
    			case CHATT: {
    				rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
    						selection,
    						selectionArgs);
    				break;
    			}
    			case CHATT_ID: {
    				id = uri.getPathSegments().get(1);
    				rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                            "_id=?",
                            new String[] { id });
    				break;
    			}
    			case CHATT_MESSAGE_ID: {
    				id = uri.getPathSegments().get(1);
                    try {
                        db.beginTransaction();
                        // Read receipts that refer to the message are removed in the same
                        // transaction before the message itself, so no TTT_READER row is left
                        // pointing at a deleted msg_id.
                        db.delete(READER_TABLE_NAME,
                                "msg_id=?",
                                new String[] { id });

                        rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                                "msg_id=?",
                                new String[] { id });

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    
	                
    				break;
    			}
    			// READ삭제 read_data를 삭제하는 부분.
                case CHATT_TOPIC: {
                    // 이런놈은 commit으로 처리가 된다.
                    Cursor rsCursor = null;
                    try {
                        id = uri.getPathSegments().get(1);
                        try {
                            db.beginTransaction();
                            // Deleting by topic clears every receipt and every message of that
                            // chat room atomically; the returned count covers the TTT_CHATT rows
                            // only.
                            db.delete(READER_TABLE_NAME,
                                    "topic=?",
                                    new String[] { id });

                            rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                                    "topic=?",
                                    new String[] { id });

                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    } finally {
                        if ( rsCursor != null ) rsCursor.close();
                    }

            		break;
            	}
    			case CHATT_STORE_LIMIT: {
                    Cursor rsRooms = null;
                    int resultDeleted = 0;
                    try {
                        // 방별로 삭제하고, 방별 READER_DATA를 삭제하는 거랑 동일하다.
                        ArrayList<ChattsDelete> chattsDeletes = new ArrayList<ChattsDelete>();

                        // The per-topic counts are collected into a list and the cursor is read to
                        // the end before any delete runs, so the rows being counted do not change
                        // under the open cursor.
                        rsRooms = db.rawQuery("SELECT topic, COUNT(_id) FROM " + CHATT_TABLE_NAME + " GROUP BY topic", null);
                        while (rsRooms.moveToNext()) {
                            String topicName = rsRooms.getString(0);
                            int deleteNumber = rsRooms.getInt(1);

                            // Trimming starts only when a topic holds more than
                            // LIMIT_CHATT_DATA_COUNTS rows, and it then cuts the topic down to
                            // KEEPS_CHATT_DATA_COUNTS: a topic with 1600 rows gets mDeletes = 1600
                            // - 1000 = 600, while a topic with exactly 1500 rows is left alone.
                            if ( deleteNumber > LIMIT_CHATT_DATA_COUNTS ) {
                                ChattsDelete jDelete = new ChattsDelete();
                                jDelete.mTopic = topicName;
                                jDelete.mDeletes = deleteNumber-KEEPS_CHATT_DATA_COUNTS;
                                chattsDeletes.add(jDelete);
                            }
                        }

                        if ( !chattsDeletes.isEmpty() ) {
                            try {
                                db.beginTransaction();

                                for( ChattsDelete jDelete : chattsDeletes ) {
                                    // The subquery picks the oldest mDeletes rows of the topic by
                                    // msg_time, so the newest rows are kept, and LIMIT receives
                                    // the count as a bound string parameter; all topics are
                                    // trimmed inside one transaction.
                                    db.delete(CHATT_TABLE_NAME, 
                                            "_id IN (SELECT _id FROM " + CHATT_TABLE_NAME + " WHERE topic=? ORDER BY msg_time ASC LIMIT ?)", 
                                            new String[] {jDelete.mTopic, Integer.toString(jDelete.mDeletes)});
                                }
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }

                            // This runs after the trimming transaction commits and deletes
                            // receipts whose msg_id is not among the msg_id values still present
                            // in TTT_CHATT; its count is only logged, and rowsDeleted stays 0 for
                            // this URI.
                            resultDeleted = db.delete(READER_TABLE_NAME, 
                                    "msg_id NOT IN (SELECT msg_id FROM " + CHATT_TABLE_NAME + ")", 
                                    null);
                            if ( Log.DEBUG ) Log.i(TAG, "delete - [CHATT_LIMIT] - Reader Table, resultDeleted="+resultDeleted);

                        }

                    } finally {
                        if ( rsRooms != null ) rsRooms.close();
                    }

    				break;
    			}
    			
    			case READER_MESSAGE_ID: {
    				id = uri.getPathSegments().get(1);
                    rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                            "msg_id=?",
                            new String[] { id });
    				break;
    			}
                case GROUP_ALARM_ID: {
                    id = uri.getPathSegments().get(1);
                    rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                            "_id=?",
                            new String[] { id });
                    break;
                }
                case GROUP_ALARM_GROUP_ID: {
                    id = uri.getPathSegments().get(1);
                    rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                            "groupId=?",
                            new String[] { id });
                    break;
                }
                case GROUP: {
                    rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                            selection,
                            selectionArgs);
                    break;
                }
                case GROUP_GROUP_ID: {
                    id = uri.getPathSegments().get(1);
                    rowsDeleted = db.delete(TABLE_NAMES[tableIndex],
                            "group_id=?",
                            new String[] { id });
                    break;
                }

    			default: {
    				throw new IllegalArgumentException("Unknown URI " + uri);
    			}
    		}
    	}
    	catch( SQLiteException ex ) {
            // The exception is logged and rethrown; in the transactional cases, endTransaction in
            // their finally blocks runs first, so the transaction has already ended when the
            // exception reaches this point.
            Log.w( TAG, "delete - SQLiteException=[" + ex.getMessage() + "]", ex );
            throw(ex);
        }
        
    	return rowsDeleted;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
        Context context = getContext();
        // This fetches the same cached connection that insert, update and delete will use, so the
        // transaction opened here encloses every operation that super.applyBatch dispatches to
        // them.
        SQLiteDatabase db = getDatabase(context);
        ContentProviderResult[] cResults;
		try {
			db.beginTransaction();
	        cResults = super.applyBatch(operations);
	        // Reached only if every operation succeeded; any exception skips this line and
	        // endTransaction rolls back the whole batch, so the operations apply all-or-nothing.
	        db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
        return cResults;
	}    

    /**
     * Creates the schema on first open and migrates older files; getDatabase creates a new
     * instance each time the connection has to be reopened.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        
        @Override
        public void onOpen(SQLiteDatabase _db) {
        	super.onOpen(_db);
        }
        
        @Override
        public synchronized void close() {
        	super.close();
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            // Tables are created before the indexes below, because each CREATE INDEX refers to a
            // table that must already exist; every statement uses IF NOT EXISTS.
            _db.execSQL(CREATE_TABLE_TTT_USER);
            _db.execSQL(CREATE_TABLE_TTT_USER_GROUP);
            _db.execSQL(CREATE_TABLE_TTT_CHATT);
            _db.execSQL(CREATE_TABLE_TTT_READER);
            _db.execSQL(CREATE_TABLE_TTT_GROUP_ALARM);
            _db.execSQL(CREATE_TABLE_TTT_GROUP);


            _db.execSQL(CREATE_INDEX_CHATT_MESSAGE_ID);
            _db.execSQL(CREATE_INDEX_USER_USER_ID);
            _db.execSQL(CREATE_INDEX_READER_MESSAGE_ID);
            _db.execSQL(CREATE_INDEX_GROUP_GROUP_ID);
            _db.execSQL(CREATE_INDEX_USER_GROUP_TABLE_NAME);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Cases 1 and 2 fall through into case 3, so any file older than version 4 gets the
            // app_install column and then stops at the break, while a version 4 file only gets the
            // membership index; a fresh install never runs this, because CREATE_TABLE_TTT_USER
            // already includes app_install.
            switch ( oldVersion ) {
                case 1:

                case 2:

                case 3:
                    try {
                        db.execSQL("ALTER TABLE TTT_USER ADD COLUMN app_install Integer DEFAULT 0;");
                    }
                    catch ( IllegalStateException ex ) {
                        Log.e(TAG, "db Upgread error", ex);
                    }
                    break;
                case 4:
                    try {
                        db.execSQL(CREATE_INDEX_USER_GROUP_TABLE_NAME);
                        // The format fills only its two placeholders, giving "ANALYZE
                        // TTT_USER_GROUP_group_id", the name of the index just created, so SQLite
                        // refreshes its statistics for that index.
                        db.execSQL(String.format("ANALYZE %s_%s", USER_GROUP_TABLE_NAME, "group_id", USER_GROUP_TABLE_NAME));
                    }
                    catch ( IllegalStateException ex ) {
                        Log.e(TAG, "db Upgread error", ex);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * These column lists must match the keys callers put in ContentValues and the column names
     * used in the WHERE clauses above, such as user_id, msg_id, topic and group_id.
     */
    private final static String CREATE_TABLE_TTT_USER
    = "CREATE TABLE if not exists TTT_USER (_id INTEGER primary key autoincrement, user_id TEXT not null, user_name TEXT, phone_number TEXT, email TEXT, depature TEXT, chatt_allow INTEGER, app_install INTEGER, profile_image_url TEXT);";
	
    private final static String CREATE_TABLE_TTT_USER_GROUP
    = "CREATE TABLE if not exists TTT_USER_GROUP (_id INTEGER primary key autoincrement, group_id TEXT, user_id TEXT, birth_day TEXT, is_leader INTEGER, is_open_phone_number INTEGER, is_open_birth_day INTEGER);";

    /**
     * msg_time is the sort key the store-limit trim uses to find each topic's oldest messages.
     */
    private final static String CREATE_TABLE_TTT_CHATT
    = "CREATE TABLE if not exists TTT_CHATT (_id INTEGER primary key autoincrement, topic TEXT not null, msg_type INTEGER, content_type INTEGER, msg_id TEXT, sender_id TEXT, content TEXT, msg_time NUMERIC, count INTEGER, msg_state INTEGER, msg_read INTEGER);";
    
    /**
     * Each receipt stores both topic and msg_id, so it can be deleted together with its message
     * either by message or by whole topic.
     */
    private final static String CREATE_TABLE_TTT_READER
    = "CREATE TABLE if not exists TTT_READER (_id INTEGER primary key autoincrement, topic TEXT not null, msg_id TEXT not null, reader_id TEXT not null);";

    private final static String CREATE_TABLE_TTT_GROUP_ALARM
    = "CREATE TABLE if not exists TTT_GROUP_ALARM (_id INTEGER primary key autoincrement, groupId TEXT, newPost INTEGER, reply INTEGER, chatt INTEGER);";

    private final static String CREATE_TABLE_TTT_GROUP
    = "CREATE TABLE if not exists TTT_GROUP (_id INTEGER primary key autoincrement, group_id TEXT not null, group_name TEXT, group_upper_color INTEGER, group_lower_color INTEGER, group_icon_id INTEGER, group_image_url TEXT, group_leader TEXT, leader_open_birthday TEXT, leader_open_cellphone TEXT, group_alarm_new_post INTEGER, group_alarm_comment INTEGER, group_alarm_chat INTEGER, group_type TEXT, group_file_id TEXT, group_categroy TEXT, group_owner_id TEXT, group_since NUMERIC, member_count INTEGER);";

    /**
     * This yields index TTT_CHATT_msg_id on (msg_id, sender_id); because msg_id comes first,
     * lookups and deletes by msg_id alone can use the index.
     */
    private final static String CREATE_INDEX_CHATT_MESSAGE_ID 
    = String.format("CREATE INDEX IF NOT EXISTS %s_%s ON %s ( %s, %s )", CHATT_TABLE_NAME, "msg_id", CHATT_TABLE_NAME,  "msg_id", "sender_id");

    private final static String CREATE_INDEX_USER_USER_ID 
    = String.format("CREATE INDEX IF NOT EXISTS %s_%s ON %s ( %s )", USER_TABLE_NAME, "user_id", USER_TABLE_NAME,  "user_id" );

    private final static String CREATE_INDEX_READER_MESSAGE_ID 
    = String.format("CREATE INDEX IF NOT EXISTS %s_%s ON %s ( %s )", READER_TABLE_NAME, "msg_id", READER_TABLE_NAME,  "msg_id" );

    private final static String CREATE_INDEX_GROUP_GROUP_ID
    = String.format("CREATE INDEX IF NOT EXISTS %s_%s ON %s ( %s )", GROUP_TABLE_NAME, "group_id", GROUP_TABLE_NAME,  "group_id" );

    /**
     * The resulting index is named TTT_USER_GROUP_group_id; onCreate builds it for new files and
     * onUpgrade adds it to files at version 4.
     */
    private final static String CREATE_INDEX_USER_GROUP_TABLE_NAME
    = String.format("CREATE INDEX IF NOT EXISTS %s_%s ON %s ( %s, %s )", USER_GROUP_TABLE_NAME, "group_id", USER_GROUP_TABLE_NAME,  "group_id", "user_id" );

    private static final String TAG = "TTTalkDBProvider";
    
    /**
     * The gap between these two values means a topic trimmed to 1000 rows is not trimmed again
     * until it exceeds 1500, so the store-limit delete does not remove rows on every new message.
     */
    private final static int KEEPS_CHATT_DATA_COUNTS = 1000;
    private final static int LIMIT_CHATT_DATA_COUNTS = 1500;

    /**
     * Carries one topic's name and the number of rows to remove from the counting pass into the
     * trimming transaction.
     */
    private static class ChattsDelete {
        public String mTopic;
        public int mDeletes;
        public int mRecords;
    }

    /**
     * The order must match the *_BASE constants: index n here is the table whose codes lie from n
     * << 12 to (n << 12) + 0xFFF, so adding or reordering a table means renumbering its bases as
     * well.
     */
    private static final String[] TABLE_NAMES = {
            USER_TABLE_NAME,
            USER_GROUP_TABLE_NAME,
    		CHATT_TABLE_NAME,
    		READER_TABLE_NAME,
            GROUP_ALARM_TABLE_NAME,
            GROUP_TABLE_NAME
    };
}
