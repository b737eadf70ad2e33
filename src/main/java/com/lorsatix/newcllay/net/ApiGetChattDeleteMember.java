/*
 * Posts a request to remove members from a chat room and succeeds when the reply's message value
 * is a JSON object, storing nothing. The body comes straight from MapToJson, with no special
 * parsing of invite_user_ids in this class. The reply is logged before its status is checked.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.log.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetChattDeleteMember extends ServerTask{
	public static final String JSON_KEY_RESULT_DATA = "message";
	public static final String JSON_KEY_CHATT_ROOM_ID = "chatt_room_id";
	public static final String JSON_KEY_INVITE_USER_IDS = "invite_user_ids";

	public ApiGetChattDeleteMember(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
		JSONObject paramObj = MapToJson(request);

		JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
		Log.d("cc", "chatt : "+root.toString());
		// A missing or non-integer http_status_code gives error 0.
		try {
			root.getInt("http_status_code");
		} catch (Exception e) {
			e.printStackTrace();
			return ServerResult.createErrorResult(0);
		}
		ServerResult result;
		// When message is absent, the outcome is whatever CheckError makes of the reply.
		if(root.has(JSON_KEY_RESULT_DATA)){
			try {
				root.getJSONObject(JSON_KEY_RESULT_DATA);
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
		return R.string.api_get_chatt_delete_member;
	}
}
