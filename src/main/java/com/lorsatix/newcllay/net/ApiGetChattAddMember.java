/*
 * Posts a chat-room member invitation and succeeds when the reply's message value is a JSON
 * object. The request body is built by getPramJson, which turns invite_user_ids into a JSON array.
 * The reply is checked for an integer http_status_code before anything else, and nothing from it
 * is stored.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.log.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetChattAddMember extends ServerTask{
	public static final String JSON_KEY_RESULT_DATA = "message";
	public static final String JSON_KEY_CHATT_ROOM_ID = "chatt_room_id";
	public static final String JSON_KEY_INVITE_USER_IDS = "invite_user_ids";
	public static final String JSON_KEY_CHATT_ROOM_TYPE = "chatt_room_type";
	/**
	 * String codes for chatt_room_type, sent as strings like the other non-array entries.
	 */
	public static final String ROOM_TYPE_GROUP = "10";
	public static final String ROOM_TYPE_PRVATE = "20";

	public ApiGetChattAddMember(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
		JSONObject paramObj = getPramJson(request);

		JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
		Log.d("cc", "chatt : "+root.toString());
		// Any exception while reading http_status_code, including a missing or non-integer value,
		// ends the call with error 0.
		try {
			root.getInt("http_status_code");
		} catch (Exception e) {
			e.printStackTrace();
			return ServerResult.createErrorResult(0);
		}
		ServerResult result;
		// If message is present but not a JSON object, the result is error 0; if it is absent, the
		// reply goes to CheckError.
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
		return R.string.api_get_chatt_add_member;
	}

	/**
	 * For example, invite_user_ids = ["a","b"] is sent as an array of two strings. Text that fails
	 * to parse is printed and that key is dropped, while the other entries are still copied as
	 * strings.
	 */
	public JSONObject getPramJson(Map<String, String> request){
		JSONObject paramObj = new JSONObject();
		Iterator<Map.Entry<String, String>> ite = request.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			try {
				if(entry.getKey().equals(JSON_KEY_INVITE_USER_IDS)){
					paramObj.put(entry.getKey(), new JSONArray(entry.getValue()));
				}else{
					paramObj.put(entry.getKey(), entry.getValue());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return paramObj;
	}
}
