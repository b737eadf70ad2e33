/*
 * Parses a member-change reply. Unlike the upload replies, it reads user, group and file ids
 * straight from the top-level object, and only when checkError reports no error. It always returns
 * this.
 */
package com.lorsatix.newcllay.net.response;

import com.lorsatix.newcllay.log.Log;

import org.json.JSONObject;

public class ResponseMemberModify extends ResponseError {

    private final static String TAG = "ResponseMemberModify";
    
    public String mUserId;
    
    public String mGroupId;
    
    public String mFileId;
    
    @Override
    public ResponseMemberModify parse(String response) {
        try {
            JSONObject jsonParser = new JSONObject(response);
            
            boolean isError = super.checkError(jsonParser);
            
            if (!isError) {
                // optString yields "" for a missing key, so these fields are never null after a
                // successful check.
                mUserId = jsonParser.optString("user_id");
                mGroupId = jsonParser.optString("group_id");
                mFileId = jsonParser.optString("file_id");
            }
        } catch (Exception e) {
            Log.w(TAG, "parse - Exception=" + e.getMessage(), e);
        }
        
        return this;
    }
}
