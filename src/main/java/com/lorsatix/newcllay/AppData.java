/*
 * Stores the app's settings and session values in one private SharedPreferences file, with a typed
 * getter and setter per key and a default returned when a key is absent. Each setter takes an
 * editor from getEditor and writes synchronously with commit; each static getter reads through
 * getPreference, which opens the file on first use and caches it in a static field for all later
 * calls. A few methods derive values rather than return raw ones: pixel sizes from size codes, the
 * do-not-disturb decision from a one-off end time and a repeating daily window, and elapsed-time
 * checks against the last app use. One lazily created instance also keeps the keypad height in
 * memory, loaded from the same file when that instance is built.
 */
package com.lorsatix.newcllay;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.util.Util;

import java.util.Calendar;

public class AppData
{
	/**
	 * Set on the first getPreference call and shared by every static accessor; the Context passed
	 * on that first call opens the file, and contexts passed later are not used for the lookup.
	 */
	private static SharedPreferences mPreference					= null;

	public static final String PREFERENCE_NAME								= "dns_thingthingtalk";
	public static final String PER_KEY_KEYPAD_HEIGHT					= "keypad_height";
	public static final String PRE_KEY_CURRENT_GROUP_ID					= "current_group_id";
	public static final String PRE_KEY_CURRENT_GROUP_NAME				= "current_group_name";
	public static final String PRE_KEY_CURRENT_GROUP_COLOR				= "current_group_color";
	public static final String PRE_KEY_USER_REAL_NAME					= "user_real_name";
	public static final String PRE_KEY_IS_LOGIN							= "is_login";
	public static final String PRE_KEY_PASSWORD_LOCK						= "password_lock";
	public static final String PRE_KEY_PASSWORD_LOCK_STRING				= "password_lock_string";
	public static final String PRE_KEY_PASSWORD_LOCK_CLEAR				= "password_lock_clear";
	public static final String PRE_KEY_ATTACH_PICTURE_SIZE				= "attach_picture_size";
	public static final String PRE_KEY_LAST_TIME_APP_USE					= "last_time_app_use";
	public static final String PRE_KEY_LAST_TIME_APP_USE_TEN_MINUTE	= "last_time_app_use_ten_minute";
	public static final String PRE_KEY_FONT_SIZE							= "font_size";
	public static final String PRE_KEY_PICTURE_QUALITY					= "picture_quality";

	public static final String PRE_KEY_NOT_DISTURB						= "not_disturb";
	public static final String PRE_KEY_NOT_DISTURB_REPEAT				= "not_disturb_repeat";
	public static final String PRE_KEY_NOT_DISTURB_START				= "not_disturb_start";
	public static final String PRE_KEY_NOT_DISTURB_END					= "not_disturb_end";
	public static final String PRE_KEY_NOT_DISTURB_NOW					= "not_disturb_now";
	
	public static final String PRE_KEY_ALARM_STYLE						= "setting_alarm_style";
	public static final String PRE_KEY_ALARM_STYLE_CHAT_POPUP			= "setting_alarm_style_chat_popup";
	public static final String PRE_KEY_ALARM_STYLE_POST_COMMENT_POPUP	= "setting_alarm_style_post_comment_popup";
	public static final String PRE_KEY_ALARM_STYLE_POST				= "setting_alarm_style_post";
	public static final String PRE_KEY_ALARM_STYLE_COMMENT				= "setting_alarm_style_comment";
	public static final String PRE_KEY_ALARM_STYLE_CHAT				= "setting_alarm_style_chat";
	public static final String PRE_KEY_ALARM_STYLE_PUSH				= "setting_alarm_style_push";
	public static final String PRE_KEY_ALARM_STYLE_SOUND				= "setting_alarm_style_sound";
	public static final String PRE_KEY_ALARM_STYLE_VIBRATE				= "setting_alarm_style_vibrate";
	public static final String PRE_KEY_ALARM_STYLE_PUSH_PREVIEW		= "setting_alarm_style_push_preview";
	

	public static final String PRE_KEY_MQTT_CLIENT_ID					= "tttalk_mqttClientId";//키 값들은 반드시 다 다른 값이어야 한다. 
	public static final String PRE_KEY_ACCESSKEY						= "tttalk_accesskey";

	public static final String PRE_KEY_GROUP_LAST_SYNC_TIME			= "group_last_sync_time";
	public static final String PRE_KEY_PROFILE_LAST_SYNC_TIME			= "profile_last_sync_time";
	public static final String PRE_KEY_USER_ID								= "user_id";

	
	/**
	 * Popup style codes stored under the chat and post/comment popup keys; both popup getters
	 * return ALARM_STYLE_PPOPUP_ALWAYS until a code is saved.
	 */
	public static final int ALARM_STYLE_PPOPUP_ALWAYS						= 1;		//항상 폰이 사용중일때도 설정된 팝업을 띄운다 
	public static final int ALARM_STYLE_PPOPUP_SCREEN_OFF					= 2;		//디바이스의 스크린이 꺼져 있을때만 팝업을 띄운다
	public static final int ALARM_STYLE_PPOPUP_OTHER_APP					= 3;	//설정한 어플이 다른 어플 위에서 실행중일때만 팝업을 띄운다
	public static final int ALARM_STYLE_PPOPUP_OFF							= 9;	//푸시 메세지를 끈다

	public static final int GROUP_IMAGE_WIDTH_SIZE						= 500;
	public static final int GROUP_IMAGE_HEIGHT_SIZE						= 500;

	public static final int PROFILE_IMAGE_WIDTH_SIZE						= 200;
	public static final int PROFILE_IMAGE_HEIGHT_SIZE					= 200;

	public static final int COMMENT_IMAGE_WIDTH_SIZE						= 1280;
	public static final int COMMENT_IMAGE_HEIGHT_SIZE						= 1280;

	/**
	 * Returned by getPassLockStr when no lock string has been saved.
	 */
	public static final String DEFAULT_PASSWORD								= "0000";

	/**
	 * Codes stored under PRE_KEY_PICTURE_QUALITY; getPicQuality returns HIGH when nothing is
	 * stored.
	 */
	public static final int PICTURE_QUALITY_LOW								= 1;
	public static final int PICTURE_QUALITY_HIGH							= 2;

	/**
	 * Codes stored under PRE_KEY_FONT_SIZE; getFontSizePx maps each to a dimension resource.
	 */
	public static final int FONT_SIZE_NORMAL								= 1;
	public static final int FONT_SIZE_LARGE									= 2;
	public static final int FONT_SIZE_XLARGE								= 3;
	
	/**
	 * Codes stored under PRE_KEY_ATTACH_PICTURE_SIZE; getPicSizePx maps them to the matching _PX
	 * values below, for example LARGE (2) to 1280.
	 */
	public static final int PICTURE_SIZE_NORMAL								= 1;
	public static final int PICTURE_SIZE_LARGE								= 2;
	public static final int PICTURE_SIZE_XLARGE								= 3;
	
	public static final int PICTURE_SIZE_NORMAL_PX							= 640;
	public static final int PICTURE_SIZE_LARGE_PX							= 1280;
	public static final int PICTURE_SIZE_XLARGE_PX							= 1920;
	
	/**
	 * ACTION_GET_CONTENT를 사용할 때 내부 파일선택 모듈과 외부 파일선택 모듈을 보여줄지 여부
	 */
	public static final boolean USE_EXTERNAL_FILE_CHOOSER 					= true;
	/**
	 * ACTION_GET_CONTENT를 사용할 때 다중 파일선택 가능 여부
	 */
	public static final String EXTRA_ALLOW_MULTIPLE							= "android.intent.extra.ALLOW_MULTIPLE";

	/*========================
	 * Group Current Set.
	 *========================*/
	public static void setCurrentGroupId(Context context, int groupId)
	{
		// Each setter follows the same pattern: a fresh editor from getEditor, one put, then
		// commit, which writes to disk before returning; the current group id reads back as 0
		// until set.
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putInt(PRE_KEY_CURRENT_GROUP_ID, groupId);
		localEditor.commit();
	}

	public static int getCurrentGroupId(Context context)
	{
		return getPreference(context).getInt(PRE_KEY_CURRENT_GROUP_ID, 0);
	}

	public static void setCurrentGroupName(Context context, String groupName)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putString(PRE_KEY_CURRENT_GROUP_NAME, groupName);
		localEditor.commit();
	}

	public static String getCurrentGroupName(Context context)
	{
		return getPreference(context).getString(PRE_KEY_CURRENT_GROUP_NAME, "");
	}

	public static void setCurrentGroupColor(Context context, int groupId)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		// The int passed as groupId is stored as the group color; getCurrentGroupColor returns 0
		// until one is saved.
		localEditor.putInt(PRE_KEY_CURRENT_GROUP_COLOR, groupId);
		localEditor.commit();
	}

	public static int getCurrentGroupColor(Context context)
	{
		return getPreference(context).getInt(PRE_KEY_CURRENT_GROUP_COLOR, 0);
	}

	
	
	/*========================
	 * Setting Alarm
	 *========================*/
	public static void setAlarm(Context context, boolean isAlarm)
	{
		// PRE_KEY_ALARM_STYLE holds a boolean on/off switch, and getAlarm reads it as true when it
		// was never set.
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putBoolean(PRE_KEY_ALARM_STYLE, isAlarm);
		localEditor.commit();
	}

	public static boolean getAlarm(Context context)
	{
		return getPreference(context).getBoolean(PRE_KEY_ALARM_STYLE, true);
	}

	
	
	/*========================
	 * Setting Alarm Popup
	 *========================*/
	public static void setAlarmStyleChatPopup(Context context, int color)
	{
		// The int passed as color is stored as the chat popup style code.
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putInt(PRE_KEY_ALARM_STYLE_CHAT_POPUP, color);
		localEditor.commit();
	}

	public static int getAlarmStyleChatPopup(Context context)
	{
		return getPreference(context).getInt(PRE_KEY_ALARM_STYLE_CHAT_POPUP, ALARM_STYLE_PPOPUP_ALWAYS);
	}

	public static void setAlarmStylePostPopup(Context context, int color)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		// The post popup value goes under the combined post/comment popup key, so posts and
		// comments share one popup style.
		localEditor.putInt(PRE_KEY_ALARM_STYLE_POST_COMMENT_POPUP, color);
		localEditor.commit();
	}

	public static int getAlarmStylePostPopup(Context context)
	{
		return getPreference(context).getInt(PRE_KEY_ALARM_STYLE_POST_COMMENT_POPUP, ALARM_STYLE_PPOPUP_ALWAYS);
	}
	
	
	
	/*========================
	 * Setting Alarm Style
	 *========================*/
	public static void setAlarmStylePost(Context context, String rintoneUri)
	{
		// Ringtone URI strings are kept per message kind (post, comment, chat, push), each under
		// its own key.
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putString(PRE_KEY_ALARM_STYLE_POST, rintoneUri);
		localEditor.commit();
	}

	public static String getAlarmStylePost(Context context)
	{
		// Java evaluates the default argument before the lookup, so Util.getFirstRingtone runs on
		// every call even when a URI is already stored; the comment, chat and push getters behave
		// the same way.
		return getPreference(context).getString(PRE_KEY_ALARM_STYLE_POST, Util.getFirstRingtone(context));
	}

	public static void setAlarmStyleComment(Context context, String rintoneUri)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putString(PRE_KEY_ALARM_STYLE_COMMENT, rintoneUri);
		localEditor.commit();
	}

	public static String getAlarmStyleComment(Context context)
	{
		return getPreference(context).getString(PRE_KEY_ALARM_STYLE_COMMENT, Util.getFirstRingtone(context));
	}

	public static void setAlarmStyleChat(Context context, String rintoneUri)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putString(PRE_KEY_ALARM_STYLE_CHAT, rintoneUri);
		localEditor.commit();
	}

	public static String getAlarmStyleChat(Context context)
	{
		return getPreference(context).getString(PRE_KEY_ALARM_STYLE_CHAT, Util.getFirstRingtone(context));
	}

	public static void setAlarmStylePush(Context context, String rintoneUri)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putString(PRE_KEY_ALARM_STYLE_PUSH, rintoneUri);
		localEditor.commit();
	}

	public static String getAlarmStylePush(Context context)
	{
		return getPreference(context).getString(PRE_KEY_ALARM_STYLE_PUSH, Util.getFirstRingtone(context));
	}

	public static void setAlarmStyleSound(Context context, boolean alarmPop)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putBoolean(PRE_KEY_ALARM_STYLE_SOUND, alarmPop);
		localEditor.commit();
	}

	public static boolean getAlarmStyleSound(Context context)
	{
		// Sound and vibrate read as on when never set, while push preview below reads as off.
		return getPreference(context).getBoolean(PRE_KEY_ALARM_STYLE_SOUND, true);
	}

	public static void setAlarmStyleVibrate(Context context, boolean vibrate)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putBoolean(PRE_KEY_ALARM_STYLE_VIBRATE, vibrate);
		localEditor.commit();
	}

	public static boolean getAlarmStyleVibrate(Context context)
	{
		return getPreference(context).getBoolean(PRE_KEY_ALARM_STYLE_VIBRATE, true);
	}

	public static void setAlarmStylePushPreview(Context context, boolean preview)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putBoolean(PRE_KEY_ALARM_STYLE_PUSH_PREVIEW, preview);
		localEditor.commit();
	}

	public static boolean getAlarmStylePushPreview(Context context)
	{
		return getPreference(context).getBoolean(PRE_KEY_ALARM_STYLE_PUSH_PREVIEW, false);
	}
	
	
	/*========================
	 * Server communication
	 *========================*/
	public static void setMqttClientId(Context context, String mqttClientId)
	{
		SharedPreferences.Editor localEditor = getEditor(context);
		localEditor.putString(PRE_KEY_MQTT_CLIENT_ID, mqttClientId);

		localEditor.commit();
	}

	public static String getMqttClientId(Context context)
	{
		// Returns an empty string until a client id has been stored.
		return getPreference(context).getString(PRE_KEY_MQTT_CLIENT_ID, "");
	}

	
	/*========================
	 *  Authentication
	 *========================*/
	public static void setAccessKey(Context context, String accessKey)
	{
		SharedPreferences.Editor localEditor = getEditor(context);
		localEditor.putString(PRE_KEY_ACCESSKEY, accessKey);
		localEditor.commit();
	}

	public static String getAccesskey(Context context)
	{
		// Returns an empty string when no access key has been saved.
		return getPreference(context).getString(PRE_KEY_ACCESSKEY, "");
	}

	public static void setLogin(Context context, boolean isLogin)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putBoolean(PRE_KEY_IS_LOGIN, isLogin);
		localEditor.commit();
	}

	public static boolean isLogin(Context context)
	{
		// Reads as false when never set, so a fresh install counts as logged out.
		return getPreference(context).getBoolean(PRE_KEY_IS_LOGIN, false);
	}

	public static void setPassword(Context context, String passwd)
	{
		SharedPreferences.Editor localEditor = getEditor(context);
		// Uses the literal key "password", which is separate from PRE_KEY_PASSWORD_LOCK_STRING, so
		// this value and the lock string never overwrite each other.
		localEditor.putString("password", passwd);
		localEditor.commit();
	}

	public static String getPassword(Context context)
	{
		return getPreference(context).getString("password", "");
	}

	

	/*========================
	 *  Other
	 *========================*/
	public static void setUserID(Context context, String userId)
	{
		SharedPreferences.Editor localEditor = getEditor(context);
		localEditor.putString(PRE_KEY_USER_ID, userId);
		localEditor.commit();
	}

	public static String getUserID(Context context)
	{
		// Returns an empty string until setUserID is called.
		return getPreference(context).getString(PRE_KEY_USER_ID, "");
	}

	public static void setProfileSyncTime(Context context, long lastTime)
	{
		SharedPreferences.Editor localEditor = getEditor(context);
		// Sync times are stored as longs and read back as 0 when never set.
		localEditor.putLong(PRE_KEY_PROFILE_LAST_SYNC_TIME, lastTime);
		localEditor.commit();
	}

	public static long getProfileSyncTime(Context context)
	{
		return getPreference(context).getLong(PRE_KEY_PROFILE_LAST_SYNC_TIME, 0);
	}

	public static void setGroupSyncTime(Context context, long lastTime)
	{
		SharedPreferences.Editor localEditor = getEditor(context);
		localEditor.putLong(PRE_KEY_GROUP_LAST_SYNC_TIME, lastTime);
		localEditor.commit();
	}

	public static long getGroupSyncTime(Context context)
	{
		return getPreference(context).getLong(PRE_KEY_GROUP_LAST_SYNC_TIME, 0);
	}

	public static void setUserRealName(Context context, String userRealName)
	{
		SharedPreferences.Editor localEditor = getEditor(context);
		localEditor.putString(PRE_KEY_USER_REAL_NAME, userRealName);
		localEditor.commit();
	}

	public static String getUserRealName(Context context)
	{
		return getPreference(context).getString(PRE_KEY_USER_REAL_NAME, "");
	}

	
	
	/*========================
	 * Security
	 *========================*/
	public static void setPassLockStr(Context context, String passwd)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		// The lock string is stored as given; getPassLockStr returns DEFAULT_PASSWORD when nothing
		// has been saved.
		localEditor.putString(PRE_KEY_PASSWORD_LOCK_STRING, passwd);
		localEditor.commit();
	}

	public static String getPassLockStr(Context context)
	{
		return getPreference(context).getString(PRE_KEY_PASSWORD_LOCK_STRING, DEFAULT_PASSWORD);
	}

	public static void setPassLockClear(Context context, boolean islock)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		// The lock on/off flag, the lock string and this clear flag live under three separate
		// keys; both boolean flags read as false until set.
		localEditor.putBoolean(PRE_KEY_PASSWORD_LOCK_CLEAR, islock);
		localEditor.commit();
	}

	public static boolean getPassLockClear(Context context)
	{
		return getPreference(context).getBoolean(PRE_KEY_PASSWORD_LOCK_CLEAR, false);
	}

	public static void setPassLock(Context context, boolean islock)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putBoolean(PRE_KEY_PASSWORD_LOCK, islock);
		localEditor.commit();
	}

	public static boolean getPassLock(Context context)
	{
		return getPreference(context).getBoolean(PRE_KEY_PASSWORD_LOCK, false);
	}

	
	
	/*========================
	 * Picture Setting
	 *========================*/
	public static void setPicSize(Context context, int picSize)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		// Stores a PICTURE_SIZE_* code, not a pixel count; getPicSizePx does the conversion.
		localEditor.putInt(PRE_KEY_ATTACH_PICTURE_SIZE, picSize);
		localEditor.commit();
	}

	public static int getPicSize(Context context)
	{
		// Reads as PICTURE_SIZE_LARGE when never set, so an unset value maps to 1280 px.
		return getPreference(context).getInt(PRE_KEY_ATTACH_PICTURE_SIZE, PICTURE_SIZE_LARGE);
	}
	
	public static int getPicSizePx(Context context)
	{
		int size = 0;
		// A stored 3 gives 1920; any code other than 1, 2 or 3 falls to the default branch and
		// yields 1280, the same as LARGE.
		switch( getPicSize(context) )
		{
			case PICTURE_SIZE_NORMAL :
				size = PICTURE_SIZE_NORMAL_PX;
				break;
				
			case PICTURE_SIZE_LARGE :
				size = PICTURE_SIZE_LARGE_PX;
				break;
				
			case PICTURE_SIZE_XLARGE :
				size = PICTURE_SIZE_XLARGE_PX;
				break;
				
			default :
				size = PICTURE_SIZE_LARGE_PX;
		}
		
		return size;
	}

	
	
	
	/*========================
	 * Font Setting
	 *========================*/
	public static void setFontSize(Context context, int fontType)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putInt(PRE_KEY_FONT_SIZE, fontType);
		localEditor.commit();
	}

	public static int getFontSize(Context context)
	{
		return getPreference(context).getInt(PRE_KEY_FONT_SIZE, FONT_SIZE_NORMAL);
	}
	
	public static int getFontSizePx(Context context)
	{
		int size = 0;
		// Reads the preference directly with the same default as getFontSize, so an unset value
		// uses normal_font_size.
		int font = getPreference(context).getInt(PRE_KEY_FONT_SIZE, FONT_SIZE_NORMAL);
		
        // getDimensionPixelSize returns pixels, so the result depends on the device's density; an
        // unknown code falls back to the normal size.
        switch( font )
        {
            case FONT_SIZE_NORMAL:
            	size = context.getResources().getDimensionPixelSize(R.dimen.normal_font_size);
                break;

            case FONT_SIZE_LARGE:
            	size = context.getResources().getDimensionPixelSize(R.dimen.large_font_size);
                break;

            case FONT_SIZE_XLARGE:
            	size = context.getResources().getDimensionPixelSize(R.dimen.more_large_font_size);
                break;

            default:
            	size = context.getResources().getDimensionPixelSize(R.dimen.normal_font_size);
                break;
        }
        
        return size;
	}

	
	/*========================
	 * PicForward Setting
	 *========================*/
	public static void setPicQuality(Context context, int quality)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putInt(PRE_KEY_PICTURE_QUALITY, quality);
		localEditor.commit();
	}

	public static int getPicQuality(Context context)
	{
		// Reads as PICTURE_QUALITY_HIGH when never set.
		return getPreference(context).getInt(PRE_KEY_PICTURE_QUALITY, PICTURE_QUALITY_HIGH);
	}
	

	/*========================
	 * Not Disturb
	 *========================*/
	public static boolean isNotDisturb(Context context)
	{
		// Decides in two steps: first the one-off end time under PRE_KEY_NOT_DISTURB_NOW, then,
		// only if that does not apply, the repeating daily window; the PRE_KEY_NOT_DISTURB flag is
		// not read here.
		Calendar ToDay		= Calendar.getInstance();
		long notDisturbNow	= getNotDisturbNowTime(context);

		// 일시적인 방해 금지 시간이 아직 지나지 않았으면 방해 금지
		if( notDisturbNow != -1 )
		{
			Calendar nowTime = Calendar.getInstance();
			nowTime.setTimeInMillis(notDisturbNow);
			
			if( nowTime.after(ToDay) )
			{
				return true;
			}
		}

		// 반복 설정된 시간대(시/분 기준) 안이면 방해 금지
		boolean isRepeat = getNotDisturbRepeat(context);
		if( isRepeat )
		{
			// Only hour and minute in the device's time zone count, as minutes since midnight (0
			// to 1439); for example 23:30 becomes 1410.
			int nowMin = ToDay.get(Calendar.HOUR_OF_DAY) * 60 + ToDay.get(Calendar.MINUTE);
			
			Calendar disturbStart = Calendar.getInstance();
			Calendar disturbEnd = Calendar.getInstance();
			// Start and end are stored as full millisecond timestamps, but their dates are ignored
			// and only the time of day is compared.
			disturbStart.setTimeInMillis(getNotDisturbRepeatStart(context));
			disturbEnd.setTimeInMillis(getNotDisturbRepeatEnd(context));
			
			int disturbStartMin = disturbStart.get(Calendar.HOUR_OF_DAY) * 60 + disturbStart.get(Calendar.MINUTE);
			int disturbEndMin = disturbEnd.get(Calendar.HOUR_OF_DAY) * 60 + disturbEnd.get(Calendar.MINUTE);
			
			// When start is not after end, now must lie in the inclusive range; otherwise the
			// window crosses midnight and either side matches. Example: start 22:00 (1320), end
			// 07:00 (420): 23:30 (1410) and 03:00 (180) match, 12:00 (720) does not. Equal start
			// and end match only that one minute.
			if( disturbStartMin <= disturbEndMin
					? (nowMin >= disturbStartMin && nowMin <= disturbEndMin)
					: (nowMin >= disturbStartMin || nowMin <= disturbEndMin) )
			{
				return true;
			}
		}

		return false;
	}

	public static boolean getNotDisturb(Context context)
	{
		// isNotDisturb does not consult this flag.
		return getPreference(context).getBoolean(PRE_KEY_NOT_DISTURB, false);
	}
	
	public static boolean getNotDisturbRepeat(Context context)
	{
		return getPreference(context).getBoolean(PRE_KEY_NOT_DISTURB_REPEAT, false);
	}
	
	public static long getNotDisturbRepeatStart(Context context)
	{
		return getPreference(context).getLong(PRE_KEY_NOT_DISTURB_START, 0);
	}
	
	public static long getNotDisturbRepeatEnd(Context context)
	{
		return getPreference(context).getLong(PRE_KEY_NOT_DISTURB_END, 0);
	}
	
	public static long getNotDisturbNowTime(Context context)
	{
		// Returns -1 when unset, which isNotDisturb treats as no one-off period.
		return getPreference(context).getLong(PRE_KEY_NOT_DISTURB_NOW, -1);
	}
	
	public static void setNotDisturbNowTime(Context context, long time)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		// Stored in milliseconds; isNotDisturb compares it with the current time, so a time
		// already past no longer counts.
		localEditor.putLong(PRE_KEY_NOT_DISTURB_NOW, time);
		localEditor.commit();
	}
	
	public static void setNotDisturb(Context context, boolean value)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putBoolean(PRE_KEY_NOT_DISTURB, value);
		localEditor.commit();
	}
	
	public static void setNotDisturbRepeat(Context context, boolean value)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putBoolean(PRE_KEY_NOT_DISTURB_REPEAT, value);
		localEditor.commit();
	}
	
	public static void setNotDisturbRepeatStart(Context context, long date)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putLong(PRE_KEY_NOT_DISTURB_START, date);
		localEditor.commit();
	}
	
	public static void setNotDisturbRepeatEnd(Context context, long date)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putLong(PRE_KEY_NOT_DISTURB_END, date);
		localEditor.commit();
	}
	

	

	public static void setLastTimeAppUse(Context context, long value)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		// Read only by isAppUseAfterHour; no plain getter exists for this key.
		localEditor.putLong(PRE_KEY_LAST_TIME_APP_USE, value);
		localEditor.commit();
	}
	
	public static boolean isAppUseAfterHour(Context context)
	{
		long value = getPreference(context).getLong(PRE_KEY_LAST_TIME_APP_USE, -1);
		// An unset key (-1) or a stored 0 counts as a long absence and returns true.
		if( value < 1 )
		{
			return true;
		}
		
		// 60 * 60 * 1000 = 3,600,000 ms and the test is strict, so exactly one hour after the
		// stored time still returns false and one millisecond more returns true; a stored time in
		// the future gives a negative difference and false.
		return System.currentTimeMillis() - value > 60 * 60 * 1000 ? true : false;
	}	
	
	public static void setLastTimeAppUseTenMinute(Context context, long value)
	{
		SharedPreferences.Editor localEditor	= getEditor(context);
		localEditor.putLong(PRE_KEY_LAST_TIME_APP_USE_TEN_MINUTE, value);
		localEditor.commit();
	}	
	
	public static long getLastTimeAppUseTenMinute(Context context)
	{
		// Returns -1 when never set, which isAppUseAfterTenMinute treats as elapsed.
		return getPreference(context).getLong(PRE_KEY_LAST_TIME_APP_USE_TEN_MINUTE, -1);
	}	
	
	public static boolean isAppUseAfterTenMinute(Context context)
	{
		long value = getPreference(context).getLong(PRE_KEY_LAST_TIME_APP_USE_TEN_MINUTE, -1);
		if( value < 1 )
		{
			return true;
		}
		
		// 60 * 10 * 1000 = 600,000 ms; for example, stored at t and checked at t + 600,001 returns
		// true.
		return System.currentTimeMillis() - value > 60 * 10 * 1000 ? true : false;
	}	
	
	
	/*========================
	 * Find Other
	 *========================*/
	private static SharedPreferences getPreference(Context context)
	{
		// Opens the private file PREFERENCE_NAME only while mPreference is still null; after that
		// the context argument plays no part.
		if( mPreference == null )
		{
			mPreference				= context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE);
			return mPreference;
		}
		return mPreference;
	}

	private static SharedPreferences.Editor getEditor(Context context)
	{
		// A new editor on each call; its changes reach the file only once commit is called on it.
		return getPreference(context).edit();
	}


	
	
	/**
	 * In-memory copy of the keypad height, loaded once in the constructor and kept in step with
	 * the stored value by setKeypadHeight.
	 */
	private int mKeypadHeight;
	private static AppData THIS;
	public static AppData getInstance()
	{
		// The constructor reads preferences through TTTalkApplication.applicationContext, so that
		// context must be set before the first call unless a static accessor has already opened
		// the file.
		if(THIS == null)
		{
			THIS = new AppData();
		}
		
		return THIS;
	}

	private AppData()
	{
		loadInit(TTTalkApplication.applicationContext);
	}
	
	private void loadInit(Context context)
	{
		// Uses Config.dp(200.0f) when no height has been stored.
		mKeypadHeight = getPreference(context).getInt(PER_KEY_KEYPAD_HEIGHT, Config.dp(200.0f));
	}

	public int getKeypadHeight() 
	{
		return mKeypadHeight;
	}

	public void setKeypadHeight(Context context, int keypadHeight) 
	{
		// Writes when the height changes, and 0 is written even when the cached value is already
		// 0; an unchanged nonzero height skips the disk write.
		if(keypadHeight == 0 || keypadHeight != mKeypadHeight)
		{
			// The field is updated before commit, so getKeypadHeight returns the new height
			// whatever commit returns.
			mKeypadHeight	= keypadHeight;
			SharedPreferences.Editor localEditor	= getEditor(context);
			localEditor.putInt(PER_KEY_KEYPAD_HEIGHT, keypadHeight);
			localEditor.commit();
		}
	}
}
