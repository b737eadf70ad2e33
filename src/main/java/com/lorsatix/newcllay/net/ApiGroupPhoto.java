/*
 * Sends one of three group photo requests (list, add or remove), chosen by the api id given to the
 * constructor, and reads the reply. parseResponse builds the request, sends it and parses the
 * answer in one call. It adds a fixed page size for list requests, records group_id from the
 * caller's map and attaches the files from addFiles for add requests. On a non-error list reply it
 * stores the total count in the TalkData singleton and appends Photo objects, tagged with that
 * group id, to mPhotoList. addFiles must therefore be called before parseResponse, and the getters
 * are meant to be read after it.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;
import android.util.Log;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.Photo;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 그룹 포토 정보에 대한 내려오는 key를 설정하고,
 * 각각의 개개인에 대한 apiNo, apiUrl, etc 설정 및,
 * 파라미터를 header, body내부에 넣는 부분, 또한
 * 결과를 파싱하는 부분
 */
public class ApiGroupPhoto extends ServerTask {

	/**--------------------------------------------------------------------------
	 * GLOBAL CONSTANTS
	 *	--------------------------------------------------------------------------
	 */
	public static final String PHOTO_COUNT = "30";

	public static final String TAG = ApiGroupPhoto.class.getSimpleName();

	/**--------------------------------------------------------------------------
	 * KEYS
	 *	--------------------------------------------------------------------------
	 */
	// ---- result data ----
	public static final String JSON_KEY_DATA = "getGroupPhoto";
	/**
	 * Keys inside the getGroupPhoto reply section; only total_count and photos are read here, and
	 * each photo element is handed whole to the Photo constructor.
	 */
	public static final String JSON_KEY_PHOTO_COUNT = "count";
	public static final String JSON_KEY_PHOTO_PAGE_COUNT = "page_count";
	public static final String JSON_KEY_DATA_TOTAL_COUNT = "total_count";
	public static final String JSON_KEY_PHOTO = "photos";

	public static final String JSON_KEY_PHOTO_URL = "photo_url";
	public static final String JSON_KEY_PHOTO_THUMBNAIL_URL = "photo_thumbnail_url";
	public static final String JSON_KEY_PHOTO_AUTHOR = "author";
	public static final String JSON_KEY_PHOTO_REG_AT = "registered_at";
	public static final String JSON_KEY_PHOTO_LIKE_COUNT = "like_count";
	public static final String JSON_KEY_PHOTO_COMMENT_COUNT = "comment_count";
	public static final String JSON_KEY_PHOTO_IS_DELETED = "is_deleted";

	public static final String JSON_KEY_DATA_ADD = "addGroupPhoto";

	public static final String JSON_KEY_DATA_DEL = "removeGroupPhoto";
	public static final String JSON_KEY_DATA_DEL_MSG = "message";

	/**
	 * String resource id that picks the request; getApiId returns it and LogE turns it into
	 * readable text through ApiUrl.getApiString.
	 */
	public int apiId = -1;
	/**
	 * Logs at error level, prefixed with the api name, so output from the three request kinds can
	 * be told apart.
	 */
	public void LogE(String s) {
		Log.e(TAG, ApiUrl.getApiString(getApiId())+" "+ s);
	}

	/**--------------------------------------------------------------------------
	 * Loca Memeber
	 *	--------------------------------------------------------------------------
	 */
	private ArrayList<Photo> mPhotoList = null;

	/**
	 * addfiles
	 */
	private ArrayList<AttachFiles> mFileList = null;
	
	/**
	 * Stays -1 until a request map carrying group_id is parsed; list results copy it into each
	 * Photo.groupId.
	 */
	private int mGroupId = -1;
	private int mPostId = -1;

	/**--------------------------------------------------------------------------
	 * Constructor
	 *	--------------------------------------------------------------------------
	 */
	public ApiGroupPhoto(Context ctx, int apiId){
		super(ctx);

		this.apiId = apiId;

		// Created once per instance and never cleared here, so getPhotoList is non-null and a
		// second parseResponse on the same task appends to the earlier results.
		mPhotoList = new ArrayList<Photo>();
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
		LogE( "finish....");

		super.onPostExecute();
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
	 * Call Server
	 *	--------------------------------------------------------------------------
	 */
	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> req_param) {

		// Only the list request changes the map: it writes count=30 into the caller's own map
		// object, which the caller can see afterwards.
		switch (getApiId()) {

			case R.string.api_get_group_photo:
				req_param.put(JSON_KEY_PHOTO_COUNT, PHOTO_COUNT);
				break;
			case R.string.api_add_group_photo:
				break;
		}

		// A non-numeric group_id makes Integer.parseInt throw NumberFormatException, which this
		// method does not catch; a missing one leaves mGroupId unchanged.
		String strGroupId = req_param.get("group_id");
		
		if(strGroupId != null){
			mGroupId = Integer.parseInt(strGroupId);
		}

		// Converted after the count is added, so the page size is part of the JSON body.
		JSONObject reqObjs = MapToJson(req_param);  		

		switch(getApiId()){
		case R.string.api_add_group_photo:
			// Files are sent only for add requests with a non-empty list; if JSON building throws,
			// the request still goes out without files.
			if(this.mFileList != null && this.mFileList.size() > 0){
				try {
					reqObjs.put("files", AttachFiles.attachFilesToJSONArray(mFileList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
			break;
		}

		JSONObject jsonObj;

		jsonObj = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), reqObjs);

		// CheckError decides failure; an error result is returned as it is, and no reply section
		// is read.
		ServerResult serverResult = CheckError(jsonObj);
		
		LogE( "serverResult.isError() " + serverResult.isError());

		if(!serverResult.isError()) {

			try {
				switch (getApiId()) {

				case R.string.api_del_group_photo:
				{
					// getJSONObject throws JSONException when removeGroupPhoto is missing, which
					// the catch below turns into an error result, so this line works as a presence
					// check.
					JSONObject member = jsonObj.getJSONObject(JSON_KEY_DATA_DEL);

					member.optString(JSON_KEY_DATA_DEL_MSG);
				}
					break;
				case R.string.api_add_group_photo:
				{
					// Same presence check for addGroupPhoto: a reply without it becomes error
					// result 0.
					jsonObj.getJSONObject(JSON_KEY_DATA_ADD);
				}
					break;
				case R.string.api_get_group_photo:
				{
					JSONObject member = jsonObj.getJSONObject(JSON_KEY_DATA);
					
					// A missing total_count stores 0, overwriting any earlier total in TalkData.
					int totalCnt = member.optInt(JSON_KEY_DATA_TOTAL_COUNT, 0);
					
					TalkData.getInstance().setPhotoTotalCount(totalCnt);
					
					// The total count is already stored when a missing photos array throws here,
					// so TalkData can hold a new total while the request reports an error.
					JSONArray posts = member.getJSONArray(JSON_KEY_PHOTO);

					if (posts != null) {
						int count = posts.length();
						
						for (int i = 0; i < count; i++) {
							JSONObject postItemJsonObject = posts.getJSONObject(i);
							Photo item = new Photo(postItemJsonObject);
							if (item != null) {
								// The photo takes the group id parsed from the request map, -1 if
								// none was sent.
								item.groupId = mGroupId;
								mPhotoList.add(item);	
							}
						}
						
					}
				}
					break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Photos appended before a failing element stay in mPhotoList even though an error
				// result is returned.
				serverResult = ServerResult.createErrorResult(0);
				return serverResult;
			}

			// Reached for every api id whose parsing did not throw, including ids that no case
			// matches.
			serverResult = ServerResult.createNormalResult();

		}

		return serverResult;
	}
	
	/**
	 * Stores the list reference as given; it is read only when parseResponse handles an add
	 * request.
	 */
	public void addFiles(ArrayList<AttachFiles> files){
		this.mFileList = files;
	}
	
	public ArrayList<Photo> getPhotoList(){
		return this.mPhotoList;
	}

	public ArrayList<AttachFiles> getFileList(){
		return this.mFileList;
	}
	
	public int getGroupId(){
		return mGroupId;
	}
	
	public int getPostId(){
		return mPostId;
	}
}
