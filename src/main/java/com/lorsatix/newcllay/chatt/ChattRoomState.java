/*
 * Keeps a process-wide, lazily created map from topic to an active flag. setRoomActive ignores
 * null or empty topics, and isRoomActive returns false for them and for topics never set.
 */
package com.lorsatix.newcllay.chatt;

import android.text.TextUtils;

import com.lorsatix.newcllay.log.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @brief 
 *	 用于记录各个Chatt room是否处于活动状态
 *
 */
public class ChattRoomState {

	private static final String TAG = "ChattRoomState";
	
	private ConcurrentHashMap<String, Boolean> mRoomMap = new ConcurrentHashMap<String, Boolean>();
	
	private static ChattRoomState THIS = null;
		
	private ChattRoomState() {
		
	}
	
	public static ChattRoomState getInstance() {
		if (THIS == null) {
			THIS = new ChattRoomState();
		}
		return THIS;
	}
	public void setRoomActive(String topic, boolean isActive) {
		if(Log.DEBUG) {
			Log.d(TAG, "setRoomActive - topic=" + topic + ", isActive=" + isActive);
		}
		if (!TextUtils.isEmpty(topic)) {
			mRoomMap.put(topic, isActive);
		}
	}
	
	public boolean isRoomActive(String topic) {
		if (!TextUtils.isEmpty(topic)) {
			// A missing entry gives null, which is reported as inactive rather than unboxed.
			Boolean isActive = mRoomMap.get(topic);
			if (isActive != null) {
				if (Log.DEBUG) {
					Log.d("THINGTHING_TALK", "isRoomActive - isActive=" + isActive);
				}
				return isActive;
			}
		}
		return false;
	}
	
	public interface OnChattRoomSatateLisenter {
		public void onChattRoomChanged(boolean isActive);
	}

	
}
