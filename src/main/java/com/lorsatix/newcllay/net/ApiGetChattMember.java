/*
 * Fetches the members of a chat room from the server and stores them in the shared TalkData
 * singleton. parseResponse posts the request map as JSON and requires the reply to carry an
 * integer http_status_code. It then turns each element of the getChattingMember array into a
 * ChattMember and hands the whole list to TalkData in one call. Replies without that array are
 * judged by CheckError, and getApiId picks the endpoint through a string resource.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetChattMember extends ServerTask {

    public final static String JSON_KEY_CHATT_ROOM_ID = "chatt_room_id";


    public final static String JSON_KEY_RESULT_DATA = "getChattingMember";
    public final static String JSON_KEY_CHATT_USER_ID = "user_id";
    public final static String JSON_KEY_CHATT_USER_NAME = "user_name";
    public final static String JSON_KEY_IMAGE_URL = "image_url";



    public ApiGetChattMember(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
        ServerResult result;

        JSONObject paramObj = MapToJson(request);
        // The call waits for the reply; the URL is looked up from the resource id that getApiId
        // returns.
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        Log.d("cc", "chatt : " + root.toString());
        System.out.print(root.toString());

        // Only the presence of an integer http_status_code is checked, not its value; a missing or
        // non-numeric field ends the call with error code 0.
        try {
            root.getInt("http_status_code");
        } catch (Exception e) {
            e.printStackTrace();
            return ServerResult.createErrorResult(0);
        }

        if (root.has(JSON_KEY_RESULT_DATA)) {
            try {
                // The list is built in full before setChattMember, so a malformed element throws
                // first and leaves the previously stored members untouched.
                ArrayList<ChattMember> mChattMember = new ArrayList<ChattMember>();
                JSONArray jsonObject = root.getJSONArray(JSON_KEY_RESULT_DATA);
                for (int i = 0; i < jsonObject.length(); i++) {
                    mChattMember.add(new ChattMember(jsonObject.getJSONObject(i)));
                }
                TalkData.getInstance().setChattMember(mChattMember);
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
        return R.string.api_get_chatt_member;
    }

}
