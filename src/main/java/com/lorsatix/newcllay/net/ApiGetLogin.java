/*
 * Sends the login request map as JSON and, when the reply carries a "logIn" object, saves the
 * session values it contains. The access key and MQTT client id are stored in AppData, and the
 * access key is also copied into the static TalkData.ACCESSKEY. The user id and real name are
 * written both onto the profile object held by TalkData and into AppData. An error from CheckError
 * is returned unchanged, and a missing "logIn" key gives error 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetLogin extends ServerTask {

    public static final String JSON_KEY_USER_ID = "user_id";
    public static final String JSON_KEY_LOGIN_ID = "login_id";
    public static final String JSON_KEY_PASSWORD = "password";
    public static final String JSON_KEY_APP_VER = "app_ver";
    public static final String JSON_KEY_DEVICE_ID = "device_id";
    public static final String JSON_KEY_DEVICE_MODEL = "device_model";
    public static final String JSON_KEY_IS_LOGOUT = "is_logout";
    public static final String JSON_KEY_OS_NAME = "os_name";
    public static final String JSON_KEY_ACCESS_KEY = "access_key";
    public static final String JSON_KEY_DATA = "logIn";
    public static final String JSON_KEY_REAL_USER_NAME = "userName";
    public static final String JSON_KEY_MQTT_ID = "mqtt_client_id";


    public ApiGetLogin(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        ServerResult serverResult = CheckError(root);
        if (serverResult.isError())
            return serverResult;
        if (root.has(JSON_KEY_DATA)) {
            try {
                // This is the only call in the block that can throw, and it runs before any state
                // is written. A non-object "logIn" therefore produces error 0 without changing
                // AppData or TalkData.
                JSONObject jsonObject = root.getJSONObject(JSON_KEY_DATA);
                if (jsonObject != null) {
                    // optString does not throw on a missing key. These two values pass through
                    // Util.checkNull before they are stored, unlike the user id and name below.
                    String accesskey = Util.checkNull(jsonObject.optString(JSON_KEY_ACCESS_KEY));
                    String mqttClientId = Util.checkNull(jsonObject.optString(JSON_KEY_MQTT_ID));
                    AppData.setMqttClientId(mContext, mqttClientId);
                    AppData.setAccessKey(mContext, accesskey);
                    // The static copy lets code that reads TalkData.ACCESSKEY see the new key
                    // without reading it back from AppData.
                    TalkData.ACCESSKEY = accesskey;

                    // The profile object returned by TalkData is changed in place, so any code
                    // holding that same object sees the new id and name.
                    GroupMember gm = TalkData.getInstance().getMyProfile();

                    gm.userId = jsonObject.optString(JSON_KEY_USER_ID);
                    AppData.setUserID(mContext, gm.userId);

                    gm.realName = jsonObject.optString(JSON_KEY_REAL_USER_NAME);
                    AppData.setUserRealName(mContext, gm.realName);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                serverResult = ServerResult.createErrorResult(0);
                return serverResult;
            }
            // A normal result is reached only after every field has been stored.
            serverResult = ServerResult.createNormalResult();
        } else {
            serverResult = ServerResult.createErrorResult(0);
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
        return R.string.api_log_in;
    }
}
