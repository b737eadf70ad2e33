/*
 * Sends a request to create a group post, built from the caller's string parameters plus an
 * optional location, poll and file list. These must be set through addLocation, addPoll and
 * addFiles before parseResponse runs, because they are turned into JSON when set. A reply holding
 * addPostDetail counts as success and is stored in TalkData as an AddPostDetail. Any other reply
 * is judged by CheckError.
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

public class ApiGroupPostAdd extends ServerTask {

	/**
	 * The reply section whose presence alone marks success.
	 */
	public static final String JSON_KEY_DATA = "addPostDetail";

	public static final String JSON_KEY_BODY = "body";
	public static final String JSON_KEY_RESOLUTION_TYPE = "resolution_type";
	public static final String JSON_KEY_POST_LOCATION = "location";
	public static final String JSON_KEY_POST_MULTIMEDIA = "multimedia";
	public static final String JSON_KEY_POST_POLL = "poll";

	/** 선택 */
	private JSONObject locationObject = null;
	private JSONArray fileArrayObject = null;
	private JSONObject pollObject = null;

	public ApiGroupPostAdd(Context ctx) {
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
		return R.string.api_group_post_add;  
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> req_param) {

		JSONObject reqObjs = MapToJson(req_param);

		// Each optional part is added only if its add method ran; a JSONException is logged and
		// the request is sent without that part.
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
				reqObjs.put("files", fileArrayObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		JSONObject jsonObj;

		jsonObj = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), reqObjs);
 
		try {
			// Fails when http_status_code is missing or not a number; catching Exception also
			// covers a null reply, because calling getInt on null throws NullPointerException.
			jsonObj.getInt("http_status_code");

		}catch(Exception e){
			e.printStackTrace();
			return ServerResult.createErrorResult(0);
		}

		ServerResult serverResult = null;
		
		// Success is taken from the presence of addPostDetail, not from CheckError, which is
		// consulted only when the section is absent.
		if(jsonObj.has(ApiGroupPostAdd.JSON_KEY_DATA)){
			try {
				JSONObject postObj = jsonObj.getJSONObject(ApiGroupPostAdd.JSON_KEY_DATA);

				if (postObj != null) {
					AddPostDetail postDetail = new AddPostDetail(postObj);
					
					// Overwrites the post detail kept in TalkData from any earlier add.
					TalkData.getInstance().setAddSuccessPostDetail(postDetail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed addPostDetail section gives error result 0 even though the server
				// sent it.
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
