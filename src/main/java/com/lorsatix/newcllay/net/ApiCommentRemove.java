/*
 * Posts a comment removal. Success needs both a reply that CheckError accepts and a
 * removeCommentDetail key in it, whose value is not read.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;

import java.util.Map;

import org.json.JSONObject;

public class ApiCommentRemove extends ServerTask{
	public static final String JSON_KEY_DATA = "removeCommentDetail";
	
	public ApiCommentRemove(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
		JSONObject paramObj = MapToJson(request);
		JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
		ServerResult serverResult = CheckError(root);
		// Errors from CheckError pass through unchanged, and an accepted reply without
		// removeCommentDetail becomes error 0.
		if (!serverResult.isError()) {		
			if (root.has(JSON_KEY_DATA)) {
				serverResult = ServerResult.createNormalResult();
			} else {
				serverResult = ServerResult.createErrorResult(0);			
			}
		}
		return serverResult;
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
		return R.string.api_comment_remove;
	}

}
