/*
 * Holds the request and response key names for group-list data, with the endpoint chosen by the
 * caller. The API id passed to the constructor is what getApiId returns, so one class serves
 * whichever string-resource endpoint the caller names. parseResponse sends no request and returns
 * a normal result at once, so the key constants are what other code uses from here.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import java.util.Map;

public class ApiGetGroupList extends ServerTask {
	
	public static final String TAG = ApiGetGroupList.class.getSimpleName();

	
	public final static String JSON_KEY_DATA = "getGroupList";
	public final static String JSON_KEY_CACHING_DATA = "getCachingGroupList";
	
	public final static String JSON_KEY_GROUP_LIST = "groups";
	public final static String JSON_KEY_GROUP_ID = "group_id";
	public final static String JSON_KEY_OWNER_ID = "group_owner_id";
	public final static String JSON_KEY_GROUP_NAME = "group_name";
	public final static String JSON_KEY_GROUP_TYPE = "group_type";
	public final static String JSON_KEY_GROUP_BACKGROUND_IMAGE_ID = "group_background_image_id";
	public final static String JSON_KEY_GROUP_BACKGROUND_IMAGE_URL = "group_background_image_url";
	public final static String JSON_KEY_GROUP_FRONT_IMAGE_ID = "group_front_image_id";
	public final static String JSON_KEY_GROUP_FRONT_IMAGE_URL = "group_front_image_url";
	public final static String JSON_KEY_ICON_ID = "group_icon_id";
	public final static String JSON_KEY_ICON_URL = "group_image_url";
	public final static String JSON_KEY_LOWER_COLOR_ID = "group_lower_color";
	public final static String JSON_KEY_UPPER_COLOR_ID = "group_upper_color";
	public final static String JSON_KEY_LAST_PHOTO_UPLOADED_AT = "last_photo_uploaded_at";
	public final static String JSON_KEY_LAST_CHAT_MESSAGED_AT = "last_chat_messaged_at";
	public final static String JSON_KEY_LAST_POSTED_AT = "last_posted_at";
	public final static String JSON_KEY_GROUP_SINCE = "group_since";
	public final static String JSON_KEY_UPDATED_AT = "updated_at";
	public final static String JSON_KEY_MEMBER_COUNT = "member_count";

	public final static String JSON_KEY_STATE = "state";
	public final static String JSON_KEY_STATE_NO = "N";
	public final static String JSON_KEY_STATE_INSERT = "I";
	public final static String JSON_KEY_STATE_UPDATE = "U";
	public final static String JSON_KEY_STATE_DELETE = "D";

	public final static String JSON_KEY_GROUP_UPDATED = "updated";
	/**
	 * Same key text as JSON_KEY_UPDATED_AT, so either constant reads the same field.
	 */
	public final static String JSON_KEY_GROUP_UPDATED_AT = "updated_at";

	/**
	 * Key strings must match the server's field names character for character, including this one.
	 */
	public final static String JSON_KEY_GROUP_CATEGORY = "group_categroy";

	public final static String JSON_KEY_LEADER = "leader";

	public final static String JSON_KEY_LEADER_OPEN_CELLPHONE = "leader_open_cellphone";
	public final static String JSON_KEY_LEADER_OPEN_BIRTHDAY = "leader_open_birthday";

	/**
	 * Starts at -1 but the constructor always overwrites it, so getApiId returns whatever resource
	 * id the caller supplied.
	 */
	public int apiId = -1;

	public boolean isUpdate = false;

	public ApiGetGroupList(Context context, int apiId) {
		super(context);
		this.apiId = apiId;
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        // Neither the callback nor the request map is used; every call reports success without any
        // network traffic.
        return ServerResult.createNormalResult();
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
		return apiId;
	}
}
