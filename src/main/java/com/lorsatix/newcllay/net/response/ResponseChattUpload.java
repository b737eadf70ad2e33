/*
 * Parses a chat file-upload reply. File fields are read from the "file" object only when
 * checkError finds no error. Missing strings become "" and missing numbers 0. The method always
 * returns this; any exception is logged and leaves the fields at their previous values.
 */
package com.lorsatix.newcllay.net.response;

import com.lorsatix.newcllay.log.Log;

import org.json.JSONObject;

public class ResponseChattUpload extends ResponseError {
    private final static String TAG = "ResponseChattUpload";
    
    public String mFileKey;
    
    public String mFileName;
    
    public String mThumbnailUrl;
    
    public String mSavedPathUrl;
    
    public String mUserId;
    
    public String mFileExtension;
    
    public String mWebUrl;
    
    public String mOrgFileName;
    
    public long mFileSize;
    
    public int mFileSeq;
    
    public int mContentType;
    
    @Override
    public ResponseChattUpload parse(String response) {
        try {
            JSONObject jsonParser = new JSONObject(response);
            // A reply without an error block counts as success, so the file fields are read.
            boolean isError = super.checkError(jsonParser);
    
            if (!isError) {
                // A missing "file" object throws here; the fields stay null or 0.
                JSONObject jsonFile = jsonParser.getJSONObject("file");
                mUserId = jsonFile.optString("userId");
                mContentType = jsonFile.optInt("contentType", 0);
                mFileKey = jsonFile.optString("fileKey");
                mFileSeq = jsonFile.optInt("fileSeq", 0);
                mOrgFileName = jsonFile.optString("originalFileName");
                mFileName = jsonFile.optString("fileName"); 
                mFileExtension = jsonFile.optString("fileExt");
                mFileSize = jsonFile.optLong("fileSize", 0);
                mThumbnailUrl = jsonFile.optString("thumbnailUrl");
                mSavedPathUrl = jsonFile.optString("savePath");
                mWebUrl  = jsonFile.optString("webUrl");
           }
        } catch (Exception e) {
            Log.w(TAG, "parse - Exception=" + e.getMessage(), e);
        }
        
        return this;
    }
}
