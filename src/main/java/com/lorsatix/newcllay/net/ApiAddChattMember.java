/*
 * Posts a request to add members to a chat room and parses the reply. parseResponse builds the
 * JSON body with getPramJson, posts it, and checks that the reply carries an integer
 * http_status_code. It then either reads the addChattingMember.inviteAuthor list or falls back to
 * CheckError. For each invited member, the real_name is handed to the TalkData singleton, which is
 * how callers see who was added.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAddChattMember extends ServerTask{
	public static final String JSON_KEY_RESULT_DATA_LIST = "inviteAuthor";
	public static final String JSON_KEY_RESULT_DATA = "addChattingMember";
	public static final String JSON_KEY_CHATT_ROOM_ID = "chatt_room_id";
	public static final String JSON_KEY_INVITE_USER_IDS = "invite_user_ids";
	public static final String JSON_KEY_CHATT_ROOM_TYPE = "chatt_room_type";
	public static final String JSON_KEY_CHATT_REAL_NAME = "real_name";

	/**
	 * Values for the chatt_room_type request field; they are strings because getPramJson sends
	 * every non-array entry as a string.
	 */
	public static final String ROOM_TYPE_GROUP = "10";
	public static final String ROOM_TYPE_PRVATE_ONE = "20";
	public static final String ROOM_TYPE_PRVATE_MORE = "30";

	public ApiAddChattMember(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
		JSONObject paramObj = getPramJson(request);

		JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
		Log.d("cc", "paramObj : "+paramObj.toString());
		Log.d("cc", "chatt : "+root.toString());
		// getInt throws if http_status_code is missing or not a number, and any exception here
		// ends the call with error result 0 before the payload is looked at.
		try {
			root.getInt("http_status_code");
		} catch (Exception e) {
			e.printStackTrace();
			return ServerResult.createErrorResult(0);
		}
		ServerResult result;		
		if(root.has(JSON_KEY_RESULT_DATA)){
			JSONArray jsonObject;
			try {
				jsonObject = root.getJSONObject(JSON_KEY_RESULT_DATA).getJSONArray(JSON_KEY_RESULT_DATA_LIST);
				ArrayList<ChattMember> mChattMember = new ArrayList<ChattMember>();
				// Each array element becomes a ChattMember and its real_name goes to TalkData. If
				// any element lacks real_name, the JSONException yields error 0, but the members
				// before it have already been passed to TalkData.
				for(int i=0;i<jsonObject.length();i++){
					mChattMember.add(new ChattMember(jsonObject.getJSONObject(i)));
					TalkData.getInstance().setAddMember(jsonObject.getJSONObject(i).getString(JSON_KEY_CHATT_REAL_NAME));
				}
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
	 * Copies every request entry into a JSON object. invite_user_ids must hold JSON array text,
	 * e.g. ["u1","u2"], which is parsed into a real array. If that text does not parse, the
	 * JSONException is only printed and the key is left out while the other entries are kept.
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
