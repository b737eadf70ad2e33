/*
 * Downloads the list of chat rooms and rebuilds the room list held by TalkData. parseResponse
 * posts the request map as JSON and checks that the reply has an integer http_status_code. If a
 * getChattingList array is present, it clears TalkData's list and adds one ChattRoom per array
 * element. The public key names and type constants are there for other code to read or build room
 * data; replies without the array are judged by CheckError.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattRoom;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetChattRoomList extends ServerTask {

    public final static int CHATT_TYPE_GROUP = 10;
    public final static int CHATT_TYPE_PRIVATE_ONE = 20;
    public final static int CHATT_TYPE_PRIVATE_MORE = 30;

    public final static String JSON_KEY_CHATT_ROOM_ID = "chatt_room_id";
    public final static String JSON_KEY_PAGE_COUNT = "page_count";
    public final static String JSON_KEY_PAGE = "PAGE";


    public final static String JSON_KEY_RESULT_DATA = "getChattingList";
    public final static String JSON_KEY_RESULT_TOTAL_COUNT = "TOTAL_COUNT";

    public final static String JSON_KEY_CHATT_ROOM_TYPE = "chatt_room_type";
    public final static String JSON_KEY_GROUP_ICON = "group_image_url";
    public final static String JSON_KEY_GROUP_UPPER_COLOR = "group_upper_color";
    public final static String JSON_KEY_GROUP_ID = "group_id";
    public final static String JSON_KEY_CHATT_ROOM_NAME = "chatt_room_name";
    public final static String JSON_KEY_TOTAL_COUNT = "total_count";
    public final static String JSON_KEY_JOIN_CNT = "join_cnt";
    public final static String JSON_KEY_COUNT = "count";
    public final static String JSON_KEY_LEVE_USER_ID = "leave_user_id";




    public ApiGetChattRoomList(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
        ServerResult result;

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);

        // The value of http_status_code is never compared; only its absence or a non-integer value
        // yields error code 0.
        try {
            root.getInt("http_status_code");
        } catch (Exception e) {
            e.printStackTrace();
            return ServerResult.createErrorResult(0);
        }

        if (root.has(JSON_KEY_RESULT_DATA)) {
            try {
                // A getChattingList value that is not an array throws here, before the clear, so
                // the old rooms survive and error code 0 is returned.
                JSONArray jsonArray = root.getJSONArray(JSON_KEY_RESULT_DATA);

                Log.d("cc", " jsonArray : " + jsonArray.toString());

                if (jsonArray != null) {
                    // The length is read once up front; the loop does not change the array.
                    final int cnt = jsonArray.length();

                    
                    // Any array, including an empty one, replaces the contents of the shared list.
                    // The list is cleared in place, so any holder of this reference sees the
                    // new contents immediately, and a failure midway leaves it partly filled.
                    ArrayList<ChattRoom> chattRoomList = TalkData.getInstance().getChattRoomList();
                    chattRoomList.clear();
                    
                    for (int i = 0; i < cnt; i++) {
                       
                        // optJSONObject returns null for an element that is not a JSON object, and
                        // that null is passed to the ChattRoom constructor as is.
                        JSONObject object = jsonArray.optJSONObject(i);
                        
                        ChattRoom chattRoom = new ChattRoom(object);

                        if(chattRoom != null) {
                            chattRoomList.add(chattRoom);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return ServerResult.createErrorResult(0);
            }
            // Success is reported even when the array was empty and the shared list is now empty.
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

    @Override
    public int getApiId() {
        return R.string.api_get_chatt_list;
    }
}
