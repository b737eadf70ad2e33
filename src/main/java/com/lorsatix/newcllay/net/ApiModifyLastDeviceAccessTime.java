/*
 * Sends the request parameters as a JSON POST to this task's endpoint and turns the reply into a
 * ServerResult, keeping no reply data on the task.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.log.Log;

import java.util.Map;

import org.json.JSONObject;

public class ApiModifyLastDeviceAccessTime extends ServerTask {
	private static final String TAG = "ApiModifyLastDeviceAccessTime";
	public ApiModifyLastDeviceAccessTime(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback,
			Map<String, String> params) {
		JSONObject paramObj = MapToJson(params);

		JSONObject root = RequestPostHttp.execute(
				ApiUrl.getApiUrl(getApiUrl()), paramObj);

		try {
			// The value read here is discarded. The call only checks that the reply has an integer
			// "http_status_code". Any exception, including one from a null reply, gives error
			// result 0 before CheckError runs.
			root.getInt("http_status_code");
		} catch (Exception e) {
			e.printStackTrace();
			return ServerResult.createErrorResult(0);
		}

		if(Log.DEBUG)
			Log.d(TAG, "root :" + root.toString());
		return CheckError(root);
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
		return R.string.api_modify_last_device_access_time;
	}
}
