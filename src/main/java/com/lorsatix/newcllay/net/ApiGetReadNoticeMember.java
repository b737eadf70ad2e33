/*
 * Fetches the list of members returned under "getNoticeReadList". It posts the request map as
 * JSON, requires a numeric "http_status_code" in the reply, then builds a ChattMember from each
 * entry's real_name, user_id and dept_name. The finished list is passed to TalkData. CheckError
 * runs only when the data key is absent, and any JSON failure returns error 0.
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

public class ApiGetReadNoticeMember extends ServerTask {

    public static final String JSON_KEY_NOTICE_USER_ID = "user_id";
    public static final String JSON_KEY_NOTICE_REAL_NAME = "real_name";
    public static final String JSON_KEY_NOTICE_DEPT_NAME = "dept_name";
    public static final String JSON_KEY_PUSH_MESSAGE_ID = "push_message_id";
    public static final String JSON_KEY_IS_READ = "is_read";
    public static final String JSON_KEY_RESULT_DATA = "getNoticeReadList";


    public ApiGetReadNoticeMember(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);

        ServerResult serverResult;

        // The whole reply is written both to the app log and to standard output.
        Log.d("cc", "chatt : " + root.toString());

        System.out.print(root.toString());

        try {
            // The value is discarded. This call only checks that "http_status_code" exists and
            // reads as an int, since getInt throws otherwise and the task returns error 0 before
            // any parsing.
            root.getInt("http_status_code");
        } catch (Exception e) {
            e.printStackTrace();
            return ServerResult.createErrorResult(0);
        }

        if (root.has(JSON_KEY_RESULT_DATA)) {
            ArrayList<ChattMember> mChattMember;

            try {
                mChattMember = new ArrayList<>();

                // Unlike the other tasks here, the data key holds the array directly at the root,
                // not an object with a nested list.
                JSONArray jsonObject = root.getJSONArray(JSON_KEY_RESULT_DATA);

                for (int i = 0; i < jsonObject.length(); i++) {
                    JSONObject obj = jsonObject.getJSONObject(i);

                    // Each field defaults to an empty string when missing and is then passed
                    // through Util.checkNull. The constructor takes the values in the order name,
                    // id, dept.
                    String userName = Util.checkNull(obj.optString(JSON_KEY_NOTICE_REAL_NAME,""));
                    String userId = Util.checkNull(obj.optString(JSON_KEY_NOTICE_USER_ID,""));
                    String dept = Util.checkNull(obj.optString(JSON_KEY_NOTICE_DEPT_NAME,""));

                    mChattMember.add(new ChattMember(userName, userId, dept));

                }

                // The list is stored only after every entry has parsed. An entry that is not an
                // object makes getJSONObject throw, which returns error 0 and leaves TalkData
                // unchanged. An empty array stores an empty list.
                TalkData.getInstance().setReadNoticeMember(mChattMember);
            } catch (JSONException e) {
                e.printStackTrace();
                return ServerResult.createErrorResult(0);
            }
            serverResult = ServerResult.createNormalResult();
        } else {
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
        return R.string.api_get_read_notice_member;
    }


}
