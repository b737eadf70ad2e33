/*
 * Base class for parsed server replies. checkError reads an error code and message from either a
 * "responseError" object (errCode/errMsg) or a "responseCode" object (Code/Message). A reply with
 * neither counts as success. Subclasses call checkError inside their own parse before reading
 * content.
 */
package com.lorsatix.newcllay.net.response;

import com.lorsatix.newcllay.log.Log;

import org.json.JSONObject;

public class ResponseError extends Response {
    private final static String TAG = "ResponseError";
     
    public static final int RESPONSE_SUCCESSED = 0;
	public static final int RESPONSE_INTERNAL_SERVER_ERROR = 1;
	public static final int RESPONSE_MISSING_RESOURCE_ERROR = 2;
	public static final int RESPONSE_INVALID_REQUEST_PARAMETER = 3;
	public static final int RESPONSE_NOT_FOUND_RESULT = 4;
	public static final int RESPONSE_UNABLE_TO_FIND_USER = 5;
	public static final int RESPONSE_PASSWORD_DOES_NOT_MATCH = 6;
	public static final int RESPONSE_DEVICE_ALREADY_REGISTERD = 7;
	public static final int RESPONSE_INVALID_CLIENT_ACCESS = 8;
	public static final int RESPONSE_AUTHENTICATION_FAILED = 9;
	public static final int RESPONSE_DEVICE_REGISTRATION_FAILED = 10;
	public static final int CHATT_ROOM_USER_EXISTS = 11;

 	public static final int TTT_MISMATCH_VERSIONCODE = 17;
    
    public String mErrMessage;

    /**
     * Starts at RESPONSE_NOT_FOUND_RESULT, so isError is true until checkError has run.
     */
    public int mErrCode = RESPONSE_NOT_FOUND_RESULT;
    
    public boolean isError() {
        return mErrCode != RESPONSE_SUCCESSED;
    }
    
    protected boolean checkError(JSONObject jsonObject) {
        try {
            if (jsonObject.has("responseError")) {
                JSONObject jObject = jsonObject.getJSONObject("responseError");
                // optInt returns 0 when "errCode" is missing, which equals RESPONSE_SUCCESSED; an
                // error block without a code therefore counts as success.
                mErrCode = jObject.optInt("errCode");
                mErrMessage = jObject.optString("errMsg");
            } else if (jsonObject.has("responseCode")) {
                JSONObject jObject = jsonObject.getJSONObject("responseCode");
                mErrCode = jObject.optInt("Code");
                mErrMessage = jObject.optString("Message");
            } else {
                mErrCode = RESPONSE_SUCCESSED;
                mErrMessage = "Not Exist Error Code";
            }
        } catch (Exception e) {
            // When reading throws, the fields keep their earlier values and the return reflects
            // them.
            Log.w(TAG, "checkError - Exception="+e.getMessage(), e);
        }
		
		return isError();
	}
	
	@Override
	public ResponseError parse(String response) {
		// Returns a new instance rather than this and ignores the input; its code stays 4, so
		// isError is true.
		ResponseError errorResponse = new ResponseError();

		return errorResponse;
	}
    
}
