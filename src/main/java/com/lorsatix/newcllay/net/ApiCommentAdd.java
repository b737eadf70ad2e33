/*
 * Posts a new comment, optionally with an attached file, and on success stores the server's
 * addCommentDetail reply in the TalkData singleton as an AddCommentDetail. Unlike the chat-member
 * tasks, it runs CheckError first and reads the payload only when that reports no error.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.AddCommentDetail;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCommentAdd extends ServerTask {
	public static final String JSON_KEY_DATA = "addCommentDetail";
	public static final String JSON_KEY_FILE = "file";
	public static final String JSON_KEY_RESOLUTION_TYPE = "resolution_type";
	/**
	 * Set by addFile before the task runs; while null, no file key is sent.
	 */
	public JSONObject fileObject = null;

	public ApiCommentAdd(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback,
			Map<String, String> request) {
		JSONObject paramObj = MapToJson(request);
		if (fileObject != null) {
			try {
				// A put failure is only printed, so the comment is still posted without the file.
				paramObj.put(JSON_KEY_FILE, fileObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		JSONObject root = RequestPostHttp.execute(
				ApiUrl.getApiUrl(getApiUrl()), paramObj);
		ServerResult serverResult = CheckError(root);
		if (!serverResult.isError()) {
			// When CheckError reports no error but addCommentDetail is absent, the non-error
			// result from CheckError is returned unchanged.
			if (root.has(JSON_KEY_DATA)) {
				try {
					JSONObject jsonObject = root.getJSONObject(JSON_KEY_DATA);
					if (jsonObject != null) {
						AddCommentDetail commentDetail = new AddCommentDetail(
								jsonObject);
						TalkData.getInstance().setAddCommentDetail(
								commentDetail);
						serverResult = ServerResult.createNormalResult();
						return serverResult;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached only when addCommentDetail exists but cannot be read as an object or
				// parsed, giving error 0.
				serverResult = ServerResult
						.createErrorResult(0);
			}
		}
		return serverResult;
	}

	public void addFile(AttachFiles file) {
		fileObject = AttachFiles.attachFilesToJSONObject(file);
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
		return R.string.api_comment_add;
	}

}
