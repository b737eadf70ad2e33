/*
 * Sends a remove-post request from the caller's parameters and reports success when the reply
 * contains removePostDetail. A reply without a numeric http_status_code, or a null reply, gives
 * error result 0. Otherwise CheckError judges it.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;

import java.util.Map;

import org.json.JSONObject;

public class ApiGroupPostRemove extends ServerTask {

	public static final String JSON_KEY_DATA = "removePostDetail";
	
	public ApiGroupPostRemove(Context ctx) {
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
		return R.string.api_group_post_remove;
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> req_param) {

		JSONObject jsonObj;

		JSONObject req_json = MapToJson(req_param);

		jsonObj = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), req_json);

		try {
			jsonObj.getInt("http_status_code");

		}catch(Exception e){
			e.printStackTrace();
			return ServerResult.createErrorResult(0);
		}

		// Only the section's presence is checked; its contents are not read.
		if(jsonObj.has(ApiGroupPostRemove.JSON_KEY_DATA)){
			return ServerResult.createNormalResult();
		}else{
			return CheckError(jsonObj);
		}

	}

}
