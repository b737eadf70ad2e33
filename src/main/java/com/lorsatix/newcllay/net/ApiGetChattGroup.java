/*
 * Fetches a chat group and stores it in the TalkData singleton as a ChattGroup, so callers read
 * the group from there rather than from the result. The reply must carry an integer
 * http_status_code. After that, getChattingGroup is parsed, or, if it is absent, the reply goes to
 * CheckError.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattGroup;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetChattGroup extends ServerTask{
	public static final String JSON_KEY_RESULT_DATA = "getChattingGroup";
	public static final String JSON_KEY_CHATT_ROOM_ID = "chatt_room_id";
	public static final String JSON_KEY_GROUP_ID = "group_id";
	public static final String JSON_KEY_JOIN_CNT = "join_cnt";

	public ApiGetChattGroup(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
		JSONObject paramObj = MapToJson(request);

		JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
		// Any exception here, such as a missing status code, ends the call with error 0.
		try {
			root.getInt("http_status_code");
		} catch (Exception e) {
			e.printStackTrace();
			return ServerResult.createErrorResult(0);
		}
		ServerResult result;		
		if(root.has(JSON_KEY_RESULT_DATA)){
			JSONObject jsonObject;
			try {
				// If getChattingGroup is not an object or ChattGroup's parsing throws
				// JSONException, error 0 is returned and TalkData is left unchanged.
				jsonObject = root.getJSONObject(JSON_KEY_RESULT_DATA);			
				TalkData.getInstance().setChattGroup(new ChattGroup(jsonObject));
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
		return R.string.api_get_chatt_group;
	}
}
