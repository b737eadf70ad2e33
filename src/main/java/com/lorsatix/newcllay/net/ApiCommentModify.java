/*
 * Posts a comment edit and maps the reply to a result without keeping any data. CheckError runs
 * first, and a reply it accepts still counts as failed unless it contains modifyCommentDetail.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;

import java.util.Map;

import org.json.JSONObject;

public class ApiCommentModify extends ServerTask {
	public static final String JSON_KEY_DATA = "modifyCommentDetail";
	public static final String JSON_KEY_RESOLUTION_TYPE = "resolution_type";
	public static final String JSON_KEY_MULTIMEDIA = "multimedia";

	public ApiCommentModify(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
		JSONObject paramObj = MapToJson(request);	
		JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
		ServerResult serverResult = CheckError(root);
		// Error results from CheckError are returned as they are.
		if (!serverResult.isError()) {		
			if (root.has(JSON_KEY_DATA)) {
				serverResult = ServerResult.createNormalResult();
			} else {
				// A reply that passes CheckError but lacks modifyCommentDetail is turned into
				// error 0.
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
		return R.string.api_comment_modify;
	}

}
