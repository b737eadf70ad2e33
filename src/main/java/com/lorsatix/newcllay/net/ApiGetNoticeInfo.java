/*
 * Fetches the notice and news counts. It posts the request map as JSON, runs CheckError, and on a
 * reply with no error and a "getNoticeInfo" object copies "notice_count" and "news_count" into the
 * static fields TalkData.NoticeCount and TalkData.NewsCount. An error from CheckError is returned
 * unchanged. A missing data key or a non-object value gives error 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 신규알림 api
 */

public class ApiGetNoticeInfo extends ServerTask {
    public static final String TAG = ApiGetNoticeInfo.class.getSimpleName();
    public static final String JSON_KEY_DATA = "getNoticeInfo";
    public static final String JSON_KEY_NOTICE_COUNT = "notice_count";
    public static final String JSON_KEY_NEWS_COUNT = "news_count";

    public ApiGetNoticeInfo(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        ServerResult serverResult = CheckError(root);

        // This logs whether CheckError flagged the reply, before any parsing.
        LogE(TAG, "serverResult.isError() " + serverResult.isError());

        if (!serverResult.isError()) {
            try {

                if (root.has(JSON_KEY_DATA)) {
                    JSONObject jsonObject = root.getJSONObject(JSON_KEY_DATA);
                    // optInt falls back to 0, so an absent or non-numeric count does not throw.
                    // For example, {"notice_count":3} sets NoticeCount to 3 and NewsCount to 0.
                    TalkData.NoticeCount = jsonObject.optInt(JSON_KEY_NOTICE_COUNT,0);
                    TalkData.NewsCount = jsonObject.optInt(JSON_KEY_NEWS_COUNT,0);
                    serverResult = ServerResult.createNormalResult();
                } else {
                    // The reply is treated as an error here even though CheckError passed it.
                    serverResult = ServerResult.createErrorResult(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                serverResult = ServerResult.createErrorResult(0);
                // This returns the same value as the final return below. TalkData's counts stay as
                // they were because getJSONObject threw before either of them was set.
                return serverResult;
            }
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
        return R.string.api_get_notice_info;
    }
}
