/*
 * Sends a request to modify a group post, built in the same way as a new post: string parameters
 * plus an optional location, poll and files set beforehand through the add methods. A reply
 * holding modifyPostDetail counts as success and is parsed with AddPostDetail. The result goes
 * into the same TalkData slot that post creation uses, so the last add or modify wins. Other
 * replies are judged by CheckError.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.AddPostDetail;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.Location;
import com.lorsatix.newcllay.data.Poll;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGroupPostModify extends ServerTask {

	public static final String JSON_KEY_DATA = "modifyPostDetail";

	public static final String JSON_KEY_BODY = "body";
	public static final String JSON_KEY_RESOLUTION_TYPE = "resolution_type";
	public static final String JSON_KEY_POST_LOCATION = "location";
	public static final String JSON_KEY_POST_MULTIMEDIA = "multimedia";
	public static final String JSON_KEY_POST_POLL = "poll";
	/**
	 * Key under which the converted attachment array is sent.
	 */
	public static final String JSON_KEY_POST_FILES = "files";

	/** 선택 */
	private JSONObject locationObject = null;
	private JSONArray fileArrayObject = null;
	private JSONObject pollObject = null;

	public ApiGroupPostModify(Context ctx) {
		super(ctx);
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
		return R.string.api_group_post_modify;
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> req_param) {

		JSONObject reqObjs = MapToJson(req_param);

		// Optional parts go in only when set; a JSON failure drops that part silently and still
		// sends the request.
		if (locationObject != null) {
			try {
				reqObjs.put(JSON_KEY_POST_LOCATION, locationObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		if (pollObject != null) {
			try {
				reqObjs.put(JSON_KEY_POST_POLL, pollObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		if (fileArrayObject != null) {
			try {
				reqObjs.put(JSON_KEY_POST_FILES, fileArrayObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		JSONObject jsonObj;

		jsonObj = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), reqObjs);

		try {
			// A reply without a numeric http_status_code, or a null reply, ends with error result
			// 0 before any other parsing.
			jsonObj.getInt("http_status_code");

		}catch(Exception e){
			e.printStackTrace();
			return ServerResult.createErrorResult(0);
		}

		ServerResult serverResult = null;
		
		// The presence of modifyPostDetail decides success; CheckError runs only when it is
		// absent.
		if(jsonObj.has(ApiGroupPostModify.JSON_KEY_DATA)){
			try {
				JSONObject postObj = jsonObj.getJSONObject(ApiGroupPostModify.JSON_KEY_DATA);

				if (postObj != null) {
					AddPostDetail postDetail = new AddPostDetail(postObj);
					
					// Stored through the same setter as for added posts, replacing whatever detail
					// was kept before.
					TalkData.getInstance().setAddSuccessPostDetail(postDetail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return ServerResult.createErrorResult(0);
			}
			
			serverResult = ServerResult.createNormalResult(); 
			
		}else{
			serverResult = CheckError(jsonObj);
		}
		
		return serverResult;
	}

	public void addLocation(Location location) {
		locationObject = Location.locationToJSONObject(location);
	}

	public void addFiles(ArrayList<AttachFiles> ArrayFiles) {
		fileArrayObject = AttachFiles.attachFilesToJSONArray(ArrayFiles);
	}

	public void addPoll(Poll poll) {
		pollObject = Poll.pollToJSONObject(poll);
	}

}
