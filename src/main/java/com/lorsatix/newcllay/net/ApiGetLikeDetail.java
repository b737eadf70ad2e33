/*
 * Posts the request map as JSON to this API's URL. If CheckError reports a server error, that
 * result is returned as is. Otherwise the "getLikeDetail" object becomes a LikeDetail stored in
 * the TalkData singleton, and callers read it from there rather than from the result.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.LikeDetail;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches who liked a post into TalkData; the response data key is "getLikeDetail".
 */
public class ApiGetLikeDetail extends ServerTask {

    public static final String JSON_KEY_DATA = "getLikeDetail";

    public ApiGetLikeDetail(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), MapToJson(request));
        ServerResult serverResult = CheckError(root);
        if (serverResult.isError())
            return serverResult;
        try {
            TalkData.getInstance().setLikeDetail(new LikeDetail(root.getJSONObject(JSON_KEY_DATA)));
            return ServerResult.createNormalResult();
        } catch (JSONException e) {
            // A missing or malformed data object gives an error result with code 0, and
            // setLikeDetail is never reached, so the stored detail stays unchanged.
            return ServerResult.createErrorResult(0);
        }
    }

    @Override
    public int getApiId() {
        return R.string.api_like_detail_get;
    }
}
