/*
 * Fetches the board and notification counts for a request and stores each count that is present in
 * TalkData. When the two counts add up to zero, it also sets the unread count to 0 for the group
 * id taken from the outgoing request. Replies that CheckError flags, or that lack
 * "getPostNewsCount", return the result of calling CheckError again. A JSONException gives error
 * 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetPostNewsCount extends ServerTask {

    public static final String JSON_KEY_BOARD_COUNT = "board_count";
    public static final String JSON_KEY_NOTIFICATION_COUNT = "notification_count";
    public static final String JSON_KEY_DATA = "getPostNewsCount";

    public ApiGetPostNewsCount(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        ServerResult serverResult = CheckError(root);
        ServerResult result;

        if(!serverResult.isError() && root.has(JSON_KEY_DATA)) {
            try {
                JSONObject jsonObject = root.getJSONObject(JSON_KEY_DATA);
                // Logs the whole data object at debug level under the tag "Test".
                Log.d("Test", "jsonObject="+jsonObject.toString());
                int count = 0;
                // isNull is true for an absent key as well as for a JSON null, so in both cases
                // TalkData's post count is left unchanged instead of being reset.
                if (!jsonObject.isNull(JSON_KEY_BOARD_COUNT)) {
                    TalkData.getInstance().setPostCount(jsonObject.optInt(JSON_KEY_BOARD_COUNT, 0));
                    count += jsonObject.optInt(JSON_KEY_BOARD_COUNT, 0);
                }
                if(!jsonObject.isNull(JSON_KEY_NOTIFICATION_COUNT)){
                    TalkData.getInstance().setAlertCount(jsonObject.optInt(JSON_KEY_NOTIFICATION_COUNT, 0));
                    count += jsonObject.optInt(JSON_KEY_NOTIFICATION_COUNT, 0);

                }
                // For example, board_count 0 with notification_count absent gives count 0, so the
                // unread count is reset. Counts of 2 and 1 give 3, and nothing is reset.
                if(count == 0){
                    // The group id comes from the request JSON sent to the server, not from the
                    // reply. An absent or empty id skips the reset.
                    String groupId = paramObj.optString("group_id","");
                    if(!TextUtils.isEmpty(groupId)){
                        TalkData.getInstance().setPosttUnread(groupId,0);
                    }

                }
                result = ServerResult.createNormalResult();
            } catch (JSONException e) {
                e.printStackTrace();
                result = ServerResult.createErrorResult(0);
            }
        }else {
            // A reply that passed the first check but has no data key gets the result of this
            // second CheckError call.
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
        return R.string.api_get_news_count;
    }
}
