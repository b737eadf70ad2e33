/*
 * Posts a new poll to the server and reports success when the reply contains an addVoting object.
 * addPollItem converts the poll items to JSON and holds them in a field, so it has to be called
 * before the task runs for them to be sent.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.PollItem;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 투표 설문 작성
 * 
 */

public class ApiAddVoting extends ServerTask {
	public static final String JSON_KEY_DATA = "addVoting";
	public static final String JSON_KEY_POLL_LIST = "poll_list";
	/**
	 * Stays null until addPollItem is called; while null, the request goes out with no poll_list
	 * key.
	 */
	private JSONArray pollArrayObject = null;

	public ApiAddVoting(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
		JSONObject paramObj = MapToJson(request);
		if(pollArrayObject != null){
			try {
				paramObj.put(JSON_KEY_POLL_LIST, pollArrayObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
		// A missing or non-integer http_status_code ends the call with error result 0.
		try {
			root.getInt("http_status_code");
		} catch (Exception e) {
			e.printStackTrace();
			return ServerResult.createErrorResult(0);
		}
		ServerResult result;
		// The addVoting value must be a JSON object for success, and any other type gives error 0;
		// its contents are not read. If the key is absent, the reply is handed to CheckError.
		if(root.has(JSON_KEY_DATA)){
			try {
				root.getJSONObject(JSON_KEY_DATA);
			} catch (JSONException e) {
				e.printStackTrace();
				return ServerResult.createErrorResult(0);
			}
			result = ServerResult.createNormalResult();
		}else{
			result = CheckError(root);
		}
		return result;
	}

	/**
	 * Calling again replaces the earlier list instead of adding to it.
	 */
	public void addPollItem(ArrayList<PollItem> pollList){
		pollArrayObject = PollItem.pollItemToJSONArray(pollList);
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
		return R.string.api_voting_add;
	}
}
