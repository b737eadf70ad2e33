/*
 * Sends the device token registration request as JSON. It first requires a numeric
 * "http_status_code" in the reply, then treats the call as successful only when "message" is
 * present with an explicit JSON null value. Every other reply is passed to CheckError to decide
 * the result.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.log.Log;

import java.util.Map;

import org.json.JSONObject;

public class ApiGetUpdateDeviceToken extends ServerTask {

    public static final String JSON_KEY_DEVICE_TOKEN = "device_token";
    public static final String JSON_KEY_MESSAGE = "message";

    public ApiGetUpdateDeviceToken(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);

            ServerResult serverResult;

            try {
                // getInt throws when the status code is missing or not numeric, and the catch
                // turns that into error 0 before "message" is looked at.
                root.getInt("http_status_code");
            } catch (Exception e) {
                e.printStackTrace();
                return ServerResult.createErrorResult(0);
            }

            // has and isNull together mean the key exists and holds null. For example,
            // {"http_status_code":200,"message":null} is a success, while a text message or a
            // missing "message" key goes to CheckError.
            if(root.has(JSON_KEY_MESSAGE) && root.isNull(JSON_KEY_MESSAGE)){
                Log.d("cc", "토큰아이디 등록 성공");
                serverResult =  ServerResult.createNormalResult();
            }else{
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
        return R.string.api_update_device_token;
    }
}
