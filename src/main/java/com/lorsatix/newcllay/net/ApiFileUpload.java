/*
 * Uploads a local file together with form fields taken from the object's public fields, optionally
 * resizing an image first. Callers set filePath, isChatt and the other fields, then run the task.
 * parseResponse builds the name-value pairs, calls ReSizeImageUrl and posts the file. For chat
 * uploads, the returned file description is stored in the TalkData singleton.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiFileUpload extends ServerTask {
	public static final String JSON_KEY_DATA = "Code";
	public static final String JSON_KEY_RESPONSE = "responseCode";
	public static final String JSON_KEY_FILE_DATA = "file_data";
	public static final String JSON_KEY_FILE = "file";
	public static final String FILE_PATH = "file_path";
	public static final String JSON_KEY_CONTENT_TYPE = "content_type";

	/**
	 * These string fields must stay non-null, since parseResponse calls length() on them; an empty
	 * string means the matching form field is left out.
	 */
	public String fileId = "";
	public String fileSeq = "";
	public String filePath = "";
	public String GroupID = "";
	public String fileKey = "";
	public String contentType = "";
	public boolean isImageReSize = false;
	public boolean isChatt = false;
	
	public IMAGE_TYPE imageType = IMAGE_TYPE.NONE;

	public ApiFileUpload(Context context) {
		super(context);
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (fileId.length() > 0) {
			params.add(new BasicNameValuePair("file_id", fileId));
		}
		if (fileSeq.length() > 0) {
			params.add(new BasicNameValuePair("file_seq", fileSeq));
		}
		if (fileKey.length() > 0) {
			params.add(new BasicNameValuePair("file_key", fileKey));
		}
		if (contentType.length() > 0) {
			params.add(new BasicNameValuePair(JSON_KEY_CONTENT_TYPE, contentType));
		}
		// With no GroupID, user_id comes from the current profile in TalkData, and no user_id is
		// sent if there is no profile.
		if(Util.isNull(GroupID)){
			GroupMember myProfile = TalkData.getInstance().getMyProfile();
			if(myProfile != null){
				params.add(new BasicNameValuePair("user_id", myProfile.userId));
			}
		}else{
			params.add(new BasicNameValuePair("user_id", GroupID));
		}
		
		ServerResult result;
		// Resizing runs before the path check, so the check and the upload both use the path that
		// ReSizeImageUrl produced.
		ReSizeImageUrl();
		if (Util.isNull(filePath)) {
			result = ServerResult.createErrorResult(-1);
		} else {
			JSONObject root = RequestPostHttp.executeUpload(ApiUrl.getApiUrl(getApiUrl()), filePath, params);
			result = CheckError(root);
			// For chat uploads, the Code key decides the outcome: if it is missing the result is
			// error -1, "1" stores the parsed file object as a one-element list in TalkData, and
			// any other value keeps the CheckError result.
			if(isChatt){
				if(root.has(JSON_KEY_DATA)){
					if(root.optString(JSON_KEY_DATA).equals("1")){
						try {
							ArrayList<AttachFiles> mChattFile = new ArrayList<AttachFiles>();
							mChattFile.add(new AttachFiles(root.getJSONObject(JSON_KEY_FILE)));
							TalkData.getInstance().setmChattFile(mChattFile);
						} catch (JSONException e) {
							e.printStackTrace();
							return ServerResult.createErrorResult(-1);
						}
					}
				}else{
					return ServerResult.createErrorResult(-1);
				}
			}
		}
		return result;
	}	
	/**
	 * filePath is overwritten with the resized image's path, so after this call the field no
	 * longer names the original file.
	 */
	public void ReSizeImageUrl() {
		if (isImageReSize && filePath != null && filePath.length() > 0) {
			String saveImagePath = Util.reSizeImagePath(mContext, filePath, imageType);
			filePath = saveImagePath;
		}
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
		return R.string.api_file_upload;
	}

	/**
	 * Passed unchanged to Util.reSizeImagePath; NONE is the default when the caller sets nothing.
	 */
	public static enum IMAGE_TYPE {
		NONE, PROFILE, POST, GALLERY, COMMENT,GROUP,CHATT
	}
}
