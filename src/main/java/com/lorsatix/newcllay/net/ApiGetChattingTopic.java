/*
 * Requests a chat room's data under getChattingTopic and stores it in TalkData as the private chat
 * room. Unlike the other tasks, it builds the request body with getPramJson, which sends
 * invite_user_ids as a JSON array rather than as a string. The reply must carry an integer
 * http_status_code. The getChattingTopic object is then parsed into a ChattRoomPrivate, and
 * replies without it go through CheckError.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattRoomPrivate;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetChattingTopic extends ServerTask {
    public final static String TAG = ApiGetChattingTopic.class.getSimpleName();

    public final static int CHATT_TYPE_GROUP = 10;
    public final static int CHATT_TYPE_PRIVATE_ONE = 20;
    public final static int CHATT_TYPE_PRIVATE_MORE = 30;

    public final static String JSON_KEY_GROUP_ID = "group_id";
    public final static String JSON_KEY_CHATT_ROOM_TYPE = "chatt_room_type";
    public final static String JSON_KEY_INVITE_USER_IDS = "invite_user_ids";
    public final static String JSON_KEY_LEAVE_USER_ID = "leave_user_id";

    public final static String JSON_KEY_RESULT_DATA = "getChattingTopic";
    public final static String JSON_KEY_RESULT_ROOM_ID = "chatt_room_id";

    public ApiGetChattingTopic(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
        ServerResult result;

        // getPramJson is used instead of MapToJson so that invite_user_ids reaches the server as
        // an array.
        JSONObject paramObj = getPramJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);

        Log.d(TAG, " paramOBJ " + paramObj.toString());
        Log.d(TAG, " root " + root.toString());

        try {
            root.getInt("http_status_code");
        } catch (Exception e) {
            e.printStackTrace();
            return ServerResult.createErrorResult(0);
        }

        if (root.has(JSON_KEY_RESULT_DATA)) {
            try {

                // getJSONObject throws if the value is not an object, so nothing is stored and
                // error code 0 is returned. The stored room is replaced only after a successful
                // parse.
                ChattRoomPrivate privateChattRoom = new ChattRoomPrivate(root.getJSONObject(JSON_KEY_RESULT_DATA));
                TalkData.getInstance().setPrivateChattRoom(privateChattRoom);
            } catch (JSONException e) {
                e.printStackTrace();
                return ServerResult.createErrorResult(0);
            }
            result = ServerResult.createNormalResult();

        } else {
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

    /**
     * Copies each map entry into a JSON object, parsing the invite_user_ids value as JSON array
     * text. For example, the text ["a","b"] becomes a two-element array; every other value stays a
     * string.
     */
    public JSONObject getPramJson(Map<String, String> request) {
        JSONObject paramObj = new JSONObject();
        Iterator<Map.Entry<String, String>> ite = request.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, String> entry = ite.next();
            // A failure on one entry, such as invite_user_ids text that is not a valid array, is
            // printed and that key is left out. The remaining entries are still copied.
            try {
                if(entry.getKey().equals("invite_user_ids")) {
                    paramObj.put(entry.getKey(), new JSONArray(entry.getValue()));
                } else {
                    paramObj.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return paramObj;
    }

    @Override
    public int getApiId() {
        return R.string.api_get_chatt_topic;
    }
}
