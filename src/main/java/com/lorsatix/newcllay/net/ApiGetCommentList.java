/*
 * Fetches a post's comments and keeps them in this task's own list, which the caller reads through
 * getCommentList. The reply first goes through CheckError, and only a non-error result leads to
 * reading the comment array inside the getCommentList object. A missing or malformed object turns
 * the result into error code 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.PostComment;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetCommentList extends ServerTask {

	public final static String JSON_KEY_DATA = "getCommentList";
	
	public final static String JSON_KEY_COMMENT = "comment";

	// 서버에서 받아온 댓글 리스트
	private ArrayList<PostComment> mCommentList = null;
	
	public ApiGetCommentList(Context context) {
		super(context);

		mCommentList = new ArrayList<PostComment>();
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

		ServerResult result = null;

		JSONObject paramObj = MapToJson(request);
		JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);

		result = CheckError(root);
		if(!result.isError()) {

			if(root.has(JSON_KEY_DATA)) {

				try {
					JSONObject jsonObject = root.getJSONObject(JSON_KEY_DATA);
					if(jsonObject != null) {
						JSONArray jsonArray = jsonObject.optJSONArray(JSON_KEY_COMMENT);
						final int cnt = jsonArray.length();
						// An empty comment array still gives a normal result with an empty list.
						if(cnt > 0) {
							for(int i=0; i<cnt; i++) {
								JSONObject object = jsonArray.optJSONObject(i);
								PostComment comment = new PostComment(object);

								if(comment != null)
									mCommentList.add(comment);
							}
						}
						
						result = ServerResult.createNormalResult();
						return result;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Reached when the data key is absent or parsing threw; an error result from
			// CheckError skips this and is returned unchanged.
			result = ServerResult.createErrorResult(0);
		}

		return result;
	}

	public ArrayList<PostComment> getCommentList() {
		return mCommentList;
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
		return R.string.api_get_comments_list;
	}
}
