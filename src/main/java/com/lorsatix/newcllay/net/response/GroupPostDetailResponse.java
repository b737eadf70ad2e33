/*
 * Parses a post-detail JSON reply into a permission object, the post itself and its list of
 * comments. The error block is read first into the inherited fields. The content then comes from
 * the "getPostDetail" object. parse returns this on success and null when any step throws.
 */
package com.lorsatix.newcllay.net.response;

import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.data.PostComment;
import com.lorsatix.newcllay.data.PostPermission;
import com.lorsatix.newcllay.log.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupPostDetailResponse extends ResponseError {
	private final static String TAG = "GroupPostDetailResponse";
	
	public PostPermission mPostPermission;
	
	public GroupPost mPostDetail;
	
	/**
	 * The list is never cleared here, so parsing twice into one object appends the comments a
	 * second time.
	 */
	public ArrayList<PostComment> mPostComments = new ArrayList<PostComment>();

	@Override
	public GroupPostDetailResponse parse(String response) {
		GroupPostDetailResponse retPostDetailResponse = this;
		
		try {
			JSONObject jsonParser = new JSONObject(response);
			
			// The result of checkError is not used; the error code is stored and parsing goes on
			// either way.
			super.checkError(jsonParser);
			
			// getJSONObject throws when the key is missing, which the catch turns into a null
			// result.
			JSONObject jsonObject = jsonParser.getJSONObject("getPostDetail");
			
			if (jsonObject != null) {
				mPostPermission = new PostPermission(jsonObject.optJSONObject("post_Permission"));
				mPostDetail = new GroupPost(jsonObject.optJSONObject("post"));
				
				// optJSONArray returns null when "comment" is absent; the length() call then
				// throws and the method returns null.
				JSONArray jsonArray = jsonObject.optJSONArray("comment");
				int cnt = jsonArray.length();
				
				if (cnt > 0) {
					for (int i = 0; i < cnt; i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						
						PostComment comment = new PostComment(object);
						if(comment != null) mPostComments.add(comment);
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "parse - Exception="+e.getMessage(), e);
			// Returning null tells callers that parsing failed, as opposed to an object holding a
			// server error.
			retPostDetailResponse = null;
		}
		
		return retPostDetailResponse;
	}

	public boolean hasPermission() {
		// True once parse has built a permission, even from a missing "post_Permission" value.
		return mPostPermission != null ? true : false;
	}
	
	public boolean hasDetail() {
		return mPostDetail != null ? true : false;
	}
	
	public boolean hasConmments() {
		return mPostComments.isEmpty() ? false : true;
	}
	
	public PostPermission getPermission() {
		return mPostPermission;
	}
	
	public GroupPost getDetail() {
		return mPostDetail;
	}

	public ArrayList<PostComment> getPostComments() {
		return mPostComments;
	}
}
