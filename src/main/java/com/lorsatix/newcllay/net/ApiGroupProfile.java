/*
 * Gets or sets a group's profile, chosen by the api id given to the constructor. For a set
 * request, the image from setImageFile is attached under "file". A get reply copies the profile
 * fields onto the Group cached in TalkData. A set reply stores the returned file_id on that cached
 * group and writes file_seq back into the image object the caller passed in. Success needs both a
 * non-error CheckError result and the expected reply section; otherwise the result is error 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGroupProfile extends ServerTask {

	/**--------------------------------------------------------------------------
	 * KEYS 
	 *	--------------------------------------------------------------------------
	 */
	// ---- result data ---- 
	public static final String JSON_KEY_DATA_GET = "getGroupProfile"; 
	public static final String JSON_KEY_DATA_SET = "modifyGroupProfile"; 
	 
	public static final String TAG = ApiGroupProfile.class.getSimpleName();

	/**
	 * String resource id selecting get or set; getApiId returns it.
	 */
	public int apiId = -1;

	/**--------------------------------------------------------------------------
	 * Loca Memeber
	 *	--------------------------------------------------------------------------
	 */
	private AttachFiles mImageFile = null;
	
	/**--------------------------------------------------------------------------
	 * Constructor
	 *	--------------------------------------------------------------------------
	 */
	public ApiGroupProfile(Context ctx, int apiId){
		super(ctx);
		this.apiId = apiId;
	}

	/**--------------------------------------------------------------------------
	 * Inner Class(AsyncTask callback)
	 *	--------------------------------------------------------------------------
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute() {
		super.onPostExecute();
	}

	/**--------------------------------------------------------------------------
	 * Call Server
	 *	--------------------------------------------------------------------------
	 */
	@Override
	public ServerResult parseResponse(IServerResponseCallback callback,
			Map<String, String> req_param) {

		// add files
		JSONObject reqObjs = MapToJson(req_param);

		switch(getApiId()) {
		case R.string.api_set_group_profile:
			// Only set requests carry the image, and only when setImageFile was called before
			// parseResponse.
			if(this.mImageFile != null){;
				try {
					reqObjs.put("file", AttachFiles.ToJSONObject2(this.mImageFile));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			break;

		}

		JSONObject jsonObj = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), reqObjs);

		ServerResult serverResult = CheckError(jsonObj);

		LogE(TAG, "serverResult.isError() " + serverResult.isError());
		
		try {
			// A CheckError failure is returned as it is, not replaced by error result 0.
			if (serverResult.isError()) {
				return serverResult;
			}
			switch (getApiId()) {
			case R.string.api_get_group_profile:

				int groupId;
				Group group;

				// Without getGroupProfile the switch falls through to the final error result.
				if (jsonObj.has(JSON_KEY_DATA_GET)) {

					JSONObject groupObj = jsonObj.getJSONObject(JSON_KEY_DATA_GET);

					if (groupObj != null) {
						// A missing group_id reads as 0 and is looked up like any other id.
						groupId = groupObj.optInt("group_id");

						group = TalkData.getInstance().getGroup(groupId);

						// A group missing from the TalkData cache is not updated, but the call
						// still returns a normal result.
						if (group != null) {
							// Each field is overwritten; when its key is missing, the default
							// given here replaces the cached value.
							group.upperColorId = groupObj.optInt("group_upper_color", -1);

							group.lowerColorId = groupObj.optInt("group_lower_color", -1);

							group.iconId = groupObj.optInt("group_icon_id", -2);

							group.iconUrl = Util.checkNull(groupObj.optString(
									"group_image_url", ""));

							group.name = groupObj.optString("group_name", "");

							group.Type = groupObj.optString("group_type", "10");

							group.fileId = groupObj.optString("file_id", "0");
						}

						return ServerResult.createNormalResult();
					}
				}
				break;

			case R.string.api_set_group_profile:
				if (jsonObj.has(JSON_KEY_DATA_SET)) {

					JSONObject jsonGroup = jsonObj.getJSONObject(JSON_KEY_DATA_SET);

					if (jsonGroup != null) {

						groupId = jsonGroup.optInt("group_id");

						group = TalkData.getInstance().getGroup(groupId);

						if (group != null) {
							// 결과로 돌아는 파일의 메타 데이터는 그룹내의 파일id를 갖고 있다. 이를 로컬의 그룹 개체에 넣어 둔다.
							group.fileId = jsonGroup.optString(
									"file_id", "0");
						}
						// add file id
						JSONObject fileJson = jsonGroup.optJSONObject("file");
						// optJSONObject gives null when "file" is absent or not an object, and
						// then the image's sequence is left as it was.
						if (fileJson != null && mImageFile != null)  {
							// Only applied when an image was set before the call.
							mImageFile.file_seq = fileJson.optInt("file_seq", 0);
						}

						// A normal result is returned even when no cached group matched group_id.
						return ServerResult.createNormalResult();
					}
				}
				break;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when the expected section is missing, when parsing throws, or when the api id
		// matches neither case.
		return ServerResult.createErrorResult(0);
	}

	/**----------------------------------------------------------------
	 * get inner value function(getter)
	 *	----------------------------------------------------------------
	 */
	@Override
	public int getApiId() {
		return apiId;
	}
	/**--------------------------------------------------------------------------
	 * Method
	 *	--------------------------------------------------------------------------
	 */
	public AttachFiles getImageFile() {
		return mImageFile;
	}

	public void setImageFile(AttachFiles imageFile) {
		// The same object is written back to after a successful set, so the caller can read its
		// new file_seq through getImageFile.
		mImageFile = imageFile;
	}
}
