/*
 * Parses unread counters: notice and news totals, plus an optional list of news counts per group.
 * Missing counters default to 0. Group entries without a group id are skipped. The method always
 * returns this; on failure the values read before the exception stay set.
 */
package com.lorsatix.newcllay.net.response;

import android.text.TextUtils;

import com.lorsatix.newcllay.log.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostUnreadInfoResponse extends ResponseError {
	
	private static String TAG = "PostUnreadInfoResponse";

	public static class GroupNewsCount {
		public String mGroupId;
		public int mNewsCount;
		
		public GroupNewsCount(String groupId, int newsCount) {
			mGroupId = groupId;
			mNewsCount = newsCount;
		}
	}
	
	public int mUnreadNotice;
	
	public int mUnreadPostt;
	
	/**
	 * Entries are appended and never cleared, so repeated parse calls add to this list.
	 */
	public ArrayList<GroupNewsCount> mGroupNewsCounts = new ArrayList<GroupNewsCount>();
	
	public boolean isEmptyGroupNewsCounts() {
		return mGroupNewsCounts.isEmpty();
	}
	
	public ArrayList<GroupNewsCount> getGroupNewsCounts() {
		return mGroupNewsCounts;
	}
	
	@Override
	public PostUnreadInfoResponse parse(String response) {
		try {
			JSONObject jsonParser = new JSONObject(response);
			
			super.checkError(jsonParser);
			
			JSONObject jsonObject = jsonParser.getJSONObject("getNoticeInfo");
			
			if (jsonObject != null) {
				mUnreadNotice = jsonObject.optInt("notice_count", 0);
				mUnreadPostt = jsonObject.optInt("news_count", 0);
				
				// "group_count" is optional; without it the list stays empty.
				if(jsonObject.has("group_count")) {
					
					JSONArray jsonGroups = jsonObject.getJSONArray("group_count");
						
					for(int index = 0; index < jsonGroups.length(); index++) {
						// getJSONObject throws on an entry that is not an object, ending the loop;
						// entries added before it are kept.
						JSONObject jsonObectGroupCount = jsonGroups.getJSONObject(index);
						// optString gives "" when "group_id" is missing, so such entries fail the
						// isEmpty check below and are dropped.
						String groupId = jsonObectGroupCount.optString("group_id");
						int newsCount = jsonObectGroupCount.optInt("news_count", 0);
						
						if(!TextUtils.isEmpty(groupId)) {
							mGroupNewsCounts.add(new GroupNewsCount(groupId, newsCount));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "parse - Exception=" + e.getMessage(), e);
		}
		
		return this;
	}
}
