/*
 * Posts the request map as JSON and, when the reply has a "getPostDetail" object, builds a
 * GroupPostDetail from it and passes it to TalkData instead of keeping it on the task. CheckError
 * runs only when that key is absent, so a reply that carries the data key counts as success. If
 * the value is not an object, the result is error 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.GroupPostDetail;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetNewsDetail extends ServerTask {
    public static final String JSON_KEY_NEWS_ID_SEQ = "news_id_seq";
    public static final String JSON_KEY_NEWS_ID= "news_id";

    public static final  String JSON_KEY_DATA = "getPostDetail";
    public ApiGetNewsDetail(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        ServerResult serverResult;

        if(root.has(JSON_KEY_DATA)){

            try {
                // getJSONObject throws JSONException if "getPostDetail" is not an object. The
                // catch below returns error 0 in that case, and TalkData is left unchanged.
                JSONObject jsonObject = root.getJSONObject(JSON_KEY_DATA);

                if(jsonObject != null){
                    GroupPostDetail postDetail = new GroupPostDetail(jsonObject);
                    // Callers read the parsed detail from TalkData after this task finishes.
                    TalkData.getInstance().setGroupPostDetail(postDetail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                serverResult =  ServerResult.createErrorResult(0);
                return serverResult;
            }
            serverResult = ServerResult.createNormalResult();
        }else {
            // Without the data key, the outcome is whatever CheckError decides for this reply.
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
        return R.string.api_get_news_detail;
    }
}
