/*
 * Parses a single comment from the "getComment" → "comment" path, after recording the error code.
 * It always returns this. mPostComment stays null when the path is missing or parsing throws, and
 * hasPostComment reports that case.
 */
package com.lorsatix.newcllay.net.response;

import com.lorsatix.newcllay.data.PostComment;
import com.lorsatix.newcllay.log.Log;

import org.json.JSONObject;

public class PostCommentResponse extends ResponseError {
	private final static String TAG = "GroupPostCommentResponse";
	
	private PostComment mPostComment = null;

	@Override
	public PostCommentResponse parse(String response) {

		try {
			JSONObject jsonParser = new JSONObject(response);
			
			super.checkError(jsonParser);
			
			JSONObject jsonObject = jsonParser.getJSONObject("getComment");
			if(jsonObject != null) {
				// getJSONObject throws when "comment" is missing, leaving mPostComment null.
				JSONObject jsonComment = jsonObject.getJSONObject("comment");
				mPostComment = new PostComment(jsonComment);
			}
		} catch (Exception e) {
			Log.w(TAG, "parse - Exception="+e.getMessage(), e);
		}
		
		return this;
	}
	
	public boolean hasPostComment() {
		return mPostComment != null ? true : false ;
	}
	
	public PostComment getPostComment() {
		return mPostComment;
	}
}
