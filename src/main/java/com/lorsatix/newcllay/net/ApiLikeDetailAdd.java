/*
 * Sends an add-like request and, on a non-error reply holding addLikeDetail, copies the returned
 * like_count onto the post cached in TalkData. It also updates the open post detail when that
 * detail shows the same post.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.data.GroupPostDetail;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLikeDetailAdd extends ServerTask {

	public static final String JSON_KEY_DATA = "addLikeDetail";

	public ApiLikeDetailAdd(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute() {
		super.onPostExecute();
	}

	@Override
	public int getApiId() {
		return R.string.api_like_detail_add;
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> req_param) {

		JSONObject jsonObj;

		JSONObject req_json = MapToJson(req_param);

		jsonObj = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), req_json);

		ServerResult serverResult = CheckError(jsonObj);
		
		if (!serverResult.isError()) {
			
			// When CheckError passes but the section is missing, that non-error result is returned
			// unchanged.
			if(jsonObj.has(JSON_KEY_DATA)){
				try {
					JSONObject postObj = jsonObj.getJSONObject(JSON_KEY_DATA);
					
					if(postObj != null){
						// update post list
						
						int postId =  postObj.optInt("post_id", -1);
						// A missing like_count sets the cached count to 0.
						int likeCount =  postObj.optInt("like_count", 0);
						
						// Without a post_id nothing is updated, but the result is still normal.
						if(postId != -1){
							
							//update post
							GroupPost groupPost = TalkData.getInstance().getGroupPost(postId);
							
							if(groupPost != null){
								groupPost.likeCount = likeCount;
							}
							
							GroupPostDetail gPostDetail = TalkData.getInstance().getGroupPostDetail();
							
							//update post detail
							if(gPostDetail != null && 
									gPostDetail.postDetail.postId == postId){
								
								gPostDetail.postDetail.likeCount = likeCount;
							}							
						}						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed addLikeDetail section gives error result 0.
					serverResult = ServerResult.createErrorResult(0);
					return serverResult;
				}
				
				serverResult = ServerResult.createNormalResult(); 
			}
		}

		return serverResult;
	}
}
