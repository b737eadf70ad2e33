/*
 * Posts the request map as JSON and, when the reply has a "getPostDetail" object, builds a
 * GroupPostDetail from it and stores it in TalkData for callers to read. CheckError runs only when
 * that key is missing, so any reply that carries the key is treated as success. If the value is
 * not an object, the result is error 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.GroupPostDetail;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetPostDetail extends ServerTask {

    public static final String JSON_KEY_POST_PERMISSION = "post_Permission";
    public static final String JSON_KEY_DATA = "getPostDetail";
    public static final String JSON_KEY_POST = "post";
    public static final String JSON_KEY_COMMENT = "comment";

    public ApiGetPostDetail(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        ServerResult serverResult;

        if (root.has(JSON_KEY_DATA)) {

            try {
                // getJSONObject throws JSONException when the value is not an object. The catch
                // below returns error 0 before anything is stored.
                JSONObject jsonObject = root.getJSONObject(JSON_KEY_DATA);

                if (jsonObject != null) {
                    GroupPostDetail postDetail = new GroupPostDetail(jsonObject);
                    // The detail is kept in TalkData and not on this task, so it is read from
                    // there after parseResponse returns.
                    TalkData.getInstance().setGroupPostDetail(postDetail);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                serverResult = ServerResult.createErrorResult(0);
                return serverResult;
            }
            serverResult = ServerResult.createNormalResult();
        } else {
            // Without "getPostDetail", the result is whatever CheckError gives for this reply.
            serverResult = CheckError(root);

        }

        return serverResult;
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
        return R.string.api_get_post_detail;
    }
}
