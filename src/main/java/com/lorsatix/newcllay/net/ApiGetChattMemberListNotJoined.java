/*
 * Fetches the chat members not yet joined to a room and stores them in TalkData as the not-joined
 * list. The flow matches the member fetch: post the request map as JSON, insist on an integer
 * http_status_code, then read the getChattingMember array. Here each element is reduced to four
 * string fields rather than handed whole to ChattMember. Replies lacking the array go through
 * CheckError.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetChattMemberListNotJoined extends ServerTask {

    public final static String JSON_KEY_CHATT_ROOM_ID = "chatt_room_id";
    public final static String JSON_KEY_RESULT_DATA = "getChattingMember";




    public ApiGetChattMemberListNotJoined(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
        ServerResult result;

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        Log.d("cc", "chatt : " + root.toString());

        try {
            root.getInt("http_status_code");
        } catch (Exception e) {
            e.printStackTrace();
            return ServerResult.createErrorResult(0);
        }

        if (root.has(JSON_KEY_RESULT_DATA)) {
            try {
                // A value under this key that is not an array makes getJSONArray throw, which is
                // reported below as error code 0.
                JSONArray jsonArray = root.getJSONArray(JSON_KEY_RESULT_DATA);

                // An empty array replaces the previously stored not-joined list with an empty one,
                // and the call reports success.
                if(jsonArray != null) {
                    ArrayList<ChattMember> notJoinedMember = new ArrayList<ChattMember>();

                    for(int i = 0; i < jsonArray.length(); i++) {
                        // Each field falls back to an empty string through optString when absent
                        // and is then passed through Util.checkNull. The constructor receives them
                        // in the order thumbnail, user_name, user_id, depature, so that order must
                        // match ChattMember's parameters.
                        notJoinedMember.add(
                                new ChattMember(Util.checkNull(jsonArray.getJSONObject(i).optString("thumbnail",""))
                                        , Util.checkNull(jsonArray.getJSONObject(i).optString("user_name","")),
                                        Util.checkNull(jsonArray.getJSONObject(i).optString("user_id","")),
                                        Util.checkNull(jsonArray.getJSONObject(i).optString("depature",""))));
                    }

                    // The stored list is swapped only after every element has parsed, so a
                    // JSONException partway keeps the old not-joined list.
                    TalkData.getInstance().setNotJoinedMember(notJoinedMember);
                }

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

    @Override
    public int getApiId() {
        return R.string.api_get_chatt_member_list_not_joined;
    }

}
