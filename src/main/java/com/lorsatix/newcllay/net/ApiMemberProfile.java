/*
 * Gets or sets a member profile, chosen by the api id given to the constructor. A set request
 * merges the profile from setProfile into the body and attaches the image from setImageFile. A get
 * reply becomes a GroupMember that is stored as TalkData's current profile. It also updates the
 * user's own profile and the cached group member with the same user id. Both fields must be set
 * before parseResponse to be sent. A non-error result also requires the expected reply section.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiMemberProfile extends ServerTask {

	/**--------------------------------------------------------------------------
	 * GLOBAL CONSTANTS
	 *	--------------------------------------------------------------------------
	 */
	public static final String TAG = ApiMemberProfile.class.getSimpleName();

	/**--------------------------------------------------------------------------
	 * KEYS 
	 *	--------------------------------------------------------------------------
	 */
	// ---- result data ---- 
	public static final String JSON_KEY_DATA_GET = "getMemberProfile"; 
	public static final String JSON_KEY_DATA_SET = "modifyMemberProfile"; 
	// member profile
	public static final String JSON_KEY_USER_ID = "user_id";
	public static final String JSON_KEY_COUNTRY_CODE = "country_code";
	public static final String JSON_KEY_USER_NO = "user_no";
	public static final String JSON_KEY_NICK_NAME = "nick_name";
	public static final String JSON_KEY_DESCRIPTION = "description";
	public static final String JSON_KEY_REAL_NAME = "real_name";
	public static final String JSON_KEY_BIRTHDAY = "birthday";
	public static final String JSON_KEY_CELL_PHONE = "cell_phone";
	public static final String JSON_KEY_EMAIL = "email";
	public static final String JSON_KEY_MEMBER_PROFILE_IMAGE_URL = "member_profile_image_url";
	public static final String JSON_KEY_THUMBNAIL = "thumbnail";
	public static final String JSON_KEY_IS_READ_ONLY_NAME = "is_read_only_name";
	public static final String JSON_KEY_IS_READ_ONLY_ALL = "is_read_only_all";
	public static final String JSON_KEY_IS_OPEN_CELLPHONE = "is_open_cellphone";
	public static final String JSON_KEY_IS_READ_ONLY_CELLPHONE = "is_read_only_cellphone";
	public static final String JSON_KEY_IS_OPEN_BIRTHDAY = "is_open_birthday";
	public static final String JSON_KEY_IS_READ_ONLY_BIRTHDAY = "is_read_only_birthday";
	public static final String JSON_KEY_IS_LUNAR = "is_lunar";
	public static final String JSON_KEY_IS_APP_INSTALL = "is_app_install";
	public static final String JSON_KEY_DEPATURE = "depature";
	public static final String JSON_KEY_IS_ALLOW_CHATT = "is_chatting_allow";

	/**
	 * String resource id choosing get or set; getApiId returns it.
	 */
	public int apiId = -1;

	/**--------------------------------------------------------------------------
	 * Loca Memeber
	 *	--------------------------------------------------------------------------
	 */
	public GroupMember memberProfile = null;
	/**
	 * Sent under "file" with set requests, after being turned into JSON by ToJSONObject2.
	 */
	public AttachFiles mImageFile = null;

	/**--------------------------------------------------------------------------
	 * Constructor
	 *	--------------------------------------------------------------------------
	 */
	public ApiMemberProfile(Context ctx, int apiId){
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
		case R.string.api_set_member_profile:
			if(this.memberProfile != null){
				// GroupMember.AddJSON writes the profile's fields into the same JSON object that
				// already holds the caller's parameters.
				GroupMember.AddJSON(reqObjs, this.memberProfile);
			}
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
			// On a CheckError failure the error result falls through to the final return
			// unchanged.
			if (!serverResult.isError()) {
				switch (getApiId()) {
				case R.string.api_get_member_profile:
					if (jsonObj.has(JSON_KEY_DATA_GET)) {

						JSONObject memberObj = jsonObj.getJSONObject(ApiMemberProfile.JSON_KEY_DATA_GET);

						if (memberObj != null) {
							// The parsed member becomes TalkData's current profile whether or not
							// it is the user's own.
							GroupMember member = new GroupMember(memberObj);

							// set currrent member profile
							TalkData.getInstance().setCurrentProfile(member);
							// check and set my profile
							GroupMember myProfile = TalkData.getInstance().getMyProfile();
							// The user's stored profile is updated in place only when the user ids
							// match, so copies held elsewhere see the change.
							if (myProfile.userId.equals(member.userId)) {
								myProfile.update(member);
							}
							// update the matching group member
							GroupMember gMember = TalkData.getInstance().getGroupMember(member.userId);
							// The cached group member with this user id, if any, receives the same
							// update.
							if (gMember != null) {
								gMember.update(member);
							}
						}
					}
					else
						return ServerResult.createErrorResult(0);
					break;

				case R.string.api_set_member_profile:
					// A set reply is only checked for modifyMemberProfile; its contents are not
					// read and no cached profile is changed.
					if (!jsonObj.has(JSON_KEY_DATA_SET))
						return ServerResult.createErrorResult(0);
					break;
				}
				// Replaces the CheckError result with a plain normal result for both request kinds
				// and for any other api id.
				serverResult = ServerResult.createNormalResult();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON failure, including a malformed getMemberProfile section, gives error result
			// 0.
			return ServerResult.createErrorResult(0);
		}
		
		return serverResult;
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
	 * Methods
	 *	--------------------------------------------------------------------------
	 */
	public void setProfile(GroupMember profile) {
		// Read only when parseResponse handles a set request, so it must be called before then.
		this.memberProfile = profile;
	}
	public AttachFiles getImageFile() {
		return mImageFile;
	}

	public void setImageFile(AttachFiles imageFile) {
		this.mImageFile = imageFile;
	}
	
}
