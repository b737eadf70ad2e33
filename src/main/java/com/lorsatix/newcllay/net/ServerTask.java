package com.lorsatix.newcllay.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.activity.LoginActivity;
import com.lorsatix.newcllay.popup.DisplayPopupDialog;
import com.lorsatix.newcllay.popup.PopupMessage;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asyncronous task to communicate with server. This class implements
 * <code>Runnable</code>, <code>Future</code> to comply with JCF-Concurrent
 * class. To execute this task's operations, executor should call
 * <code>run</code> method. <li>When the task is started, <code>onPreExecute()</code>
 * and <code>parseResponse()</code> are called. <li>When the task is
 * finished, <code>finish()</code> posts <code>onPostExecute()</code> and the
 * listener call to the main thread.<br />
 * Subclasses implement <code>parseResponse()</code> and <code>getApiId()</code>
 * and may override the pre/post methods.
 */
/**
 * <p>
 * [주의사항]
 * </p>
 * - 응답결과 상태코드 2xx 이외에는 접근하지 않도록 유의
 */
public abstract class ServerTask implements Runnable, Future<ServerResult> {
	/*
	 * 서버 응답 결과 콜백
	 */
	protected IServerResponseCallback mCallback;

	/*
	 * 서버에 요청할 파라미터 (MapToJson/MapToParam으로 요청 타입별로 변환함)
	 */
	protected Map<String, String> mRequest;

	/*
	 * 리스너 리턴 타입
	 */
	protected ServerResult mResult;

	/*
	 * getContext()
	 */
	protected Context mContext;

	/*
	 * 메인 쓰레드 핸들러
	 */
	private Handler mHandler;

	/*
	 * 작업 취소 명령 구분 플래그
	 */
	private boolean mIsCancelled = false;

	/*
	 * 작업 종료 여부 반환을 위한 플래그
	 */
	private boolean mIsDone = false;

	/*
	 * 응답결과 에러코드 (정상거래시 0)
	 */
	protected int mResponseError = 0;

	/*
	 * 응답 에러 메시지
	 */
	protected String mResponseMsg = "";

	/*
	 * 네트워크 상태 코드
	 */
	protected int mHttpStateCode = -1;
	
	/*
	 * 네트워크 오류코드
	 */
	protected int mHttpError = -1;

	/*
	 * mContext get Context
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Runs on whatever thread builds the task; the handler is always bound to the main looper so
	 * finish() and updateApp() reach the UI thread even when run() executes on an executor thread.
	 */
	public ServerTask(Context context) {
		mContext = context;

		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Executes operations of parameter-setting, connecting to server,
	 * DTO(data-transfer-object) parsing, calling listener along with pre- and
	 * post-works.
	 */
	@Override
	public void run() {
		// A task cancelled before it starts returns here without calling finish(), so no callback
		// fires and isDone() stays false.
		if (mIsCancelled) {
			return;
		}

		onPreExecute();

		// With no network, parseResponse is never called and the result is an error with code -4,
		// which finish() turns into the network-error toast.
		if (Util.CheckNetwork(mContext)) {
			mResult = parseResponse(mCallback, mRequest);
		} else {
			mHttpError = -4;
			mResult = ServerResult.createErrorResult(mHttpError);
		}
		// finish() only posts to the main thread and returns, so mIsDone becomes true before
		// onPostExecute and the callback have actually run.
		finish();

		mIsDone = true;
	}

	/**
	 * 응답값 체크 ErrorCode 해석함수. 아래내용이 있으면 Error Flow 탄다 - HttpStateCode !=
	 * 200일경우 - responseError.errCode != 0 일경우 - error_status_code가 있을 경우
	 * 
	 * @param response
	 * @return
	 */
	protected ServerResult CheckError(JSONObject response) {
		if (response == null) {
			return ServerResult.createErrorResult(-2);
		}
		try {
			// The error object's code is read as a string and parsed; a non-numeric errCode throws
			// NumberFormatException, which the JSONException catch below does not handle.
			if (response.has(RESULT_KEY_RESPONSE_ERROR)) {
				JSONObject responseError = response
						.getJSONObject(RESULT_KEY_RESPONSE_ERROR);
				mResponseError = Integer.parseInt(responseError
						.optString(RESULT_KEY_RESPONSE_ERROR_CODE));
				mResponseMsg = responseError
						.optString(RESULT_KEY_RESPONSE_ERROR_MSG);
			}
			if (response.has("http_status_code")) {
				mHttpStateCode = Integer.parseInt(response
						.optString("http_status_code"));
			}
			if (response.has("error_status_code")) {
				// A present but non-numeric error_status_code falls back to -4, which finish()
				// reports as a network error.
				mHttpError = response.optInt("error_status_code",-4);
			}
			// Success needs all three: HTTP status exactly 200, errCode 0 and no
			// error_status_code. A response without http_status_code keeps mHttpStateCode at -1
			// and is an error.
			if (mHttpStateCode == 200 && mResponseError == RESPONSE_SUCCESSED
					&& mHttpError == -1) {
				return ServerResult.createNormalResult();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON maps to -2, shown as the generic error toast.
			mHttpError = -2;
		}
		return ServerResult.createErrorResult(mHttpError);
	}

	// ////////////////////////////////// DTO parsing ////////////////////////////////////
	/**
	 * Implemented by each subclass to request and parse its API response
	 */
	abstract public ServerResult parseResponse(IServerResponseCallback callback,
			Map<String, String> request);

	/**
	 * Implemented by each subclass, returns the resource id of its API
	 */
	public abstract int getApiId();

	// ////////////////////////////////// pre/post - execute
	// ///////////////////////////////

	/**
	 * pre-work
	 */
	protected void onPreExecute() {
		// EMPTY IMPLEMENTATION
	}

	/**
	 * post-work
	 */
	protected void onPostExecute() {
		// The server message is shown for every error code except 7, 17 and 4; code 11 is also
		// suppressed, but only for the add-member API. The && binds to code 11 alone, so 4 is
		// silenced on every API.
		if(!(mResponseError == RESPONSE_DEVICE_ALREADY_REGISTERD
					|| mResponseError == TTT_MISMATCH_VERSIONCODE
					|| ((mResponseError == RESPONSE_NOT_FOUND_RESULT) || 
							(mResponseError == CHATT_ROOM_USER_EXISTS) && getApiStr().equals(ApiUrl.getApiString(R.string.api_get_chatt_add_member)))) ){
			// Runs on every completion, success included; a non-empty errMsg with errCode 0 is
			// still toasted.
			if( mResponseMsg != null && mResponseMsg.length() > 0 )
				Util.showToast(mContext, mResponseMsg);
		}
	}

	/**
	 * Call of end of work, call onPostExecute and listener
	 * 에러 체크해서 에러일 경우 _onRequestFailed로 전달함
	 */
	public void finish() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPostExecute();
				if (mCallback != null) {
					// A task cancelled after run() started still reaches the callback, but through
					// onRequestFailed with whatever result parseResponse produced.
					if (!mResult.isError() && !mIsCancelled) {
						mCallback.onRequestSucceed(ServerTask.this, mResult);
					} else {
						// The toast depends on mHttpError, not on the result object; an error that
						// only sets mResponseError leaves mHttpError at -1 and shows no network
						// toast here.
						switch(mHttpError) { // 통신오류
						case -4 : // 네트워크 오류
							Util.showToast(mContext, R.string.toast_network_error);
							break;
						case -3 : // 타임아웃
							Util.showToast(mContext, R.string.toast_network_timeout);
							break;
						case -5 : // 서버 오류
							Util.showToast(mContext, R.string.toast_server_error);
							break;
						case -2 : // 기타 오류
							Util.showToast(mContext, R.string.toast_etc_error);
							break;
						default :
							break;
						}
						
						// A version mismatch skips onRequestFailed entirely; the caller gets no
						// callback and the update popup exits the app either way.
						if (mResponseError == TTT_MISMATCH_VERSIONCODE) {
							updateApp(mResponseMsg);
							return;
						} else if (mResponseError == RESPONSE_INVALID_CLIENT_ACCESS || mResponseError == RESPONSE_AUTHENTICATION_FAILED) {
							// Clears the stored session before starting LoginActivity, so anything
							// reading AppData afterwards sees a logged-out state.
							AppData.setAccessKey(mContext, "");
							AppData.setUserID(mContext, "");
							AppData.setGroupSyncTime(mContext, 0L);
							AppData.setProfileSyncTime(mContext, 0L);
							AppData.setMqttClientId(mContext, null);
							AppData.setLogin(mContext, false);

							// LoginActivity 로 이동
							Intent intent = new Intent(mContext, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							
							// The failure callback runs after the login screen was launched;
							// callers should not assume the current screen is still in front.
							mCallback.onRequestFailed(ServerTask.this, mResult);
							return;
						}
						
						mCallback.onRequestFailed(ServerTask.this, mResult);
					}					
				}
			}
		});
	}

	// /////////////////////////////////////// setter/getter
	// /////////////////////////////////////

	/**
	 * Parameter-setting
	 */
	public void setRequest(Map<String, String> request) {
		mRequest = request;
	}

	public Map<String, String> getRequest() {
		return mRequest;
	}

	public void setCallback(IServerResponseCallback callback) {
		mCallback = callback;
	}

	public String getApiUrl() {
		return mContext.getResources().getString(getApiId());
	}

	/**
	 * Returns the back-end API string
	 */

	public String getApiStr() {
		return ApiUrl.getApiString(getApiId());
	}

	public void setDone() {
		mIsDone = true;
	}

	public int getResponseError() {
		return mResponseError;
	}

	public String getResponseMsg() {
		return mResponseMsg;
	}

	public String getErrorInfo() {
		// Test Log
		String errorLog = " TEST ResponseError :" + mResponseError
				+ " /Msg :" + mResponseMsg 
				+ " /HttpStateCode :" + mHttpStateCode 
				+ " /HttpError :" + mHttpError;
		
		return errorLog;
	}

	/* Executor-related interface implementation
			 * ******************************************************************************
			 * 
			 * Concurrent
			 * 
			 * *****************************************************************************/

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Only sets a flag; a running request is never interrupted, and the method always reports
		// true.
		mIsCancelled = true;
		return mIsCancelled;
	}

	@Override
	public ServerResult get() throws InterruptedException, ExecutionException {
		// Does not block; before run() completes this returns null, and the timeout overload
		// behaves the same.
		return mResult;
	}

	@Override
	public ServerResult get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return mResult;
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	@Override
	public boolean isDone() {
		return mIsDone;
	}

	/* Shows the app update popup; both choices exit the app */
	public void updateApp(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {   
				// Both buttons end the process; ok first opens the store page for this package so
				// the user can update.
				new DisplayPopupDialog(mContext, 
						10, 
						mContext.getResources().getString(R.string.dialog_app_update_notice), 
						new PopupMessage() {

					@Override
					public void ok(String data) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).setData(
								Uri.parse("market://details?id=" + mContext.getPackageName())); 
						mContext.startActivity(intent);
						Util.ApplicationExit(mContext);
					}

					@Override
					public void close() {
						Util.ApplicationExit(mContext);
					}
				}).show();
			}
		});
	}
	
	/*
	 * Volley, 안드로이드 요청타입 변환을 위한 메서드
	 */		
	public JSONObject MapToJson(Map<String, String> request) {		
		JSONObject paramObj = new JSONObject();
          // Values are copied as strings, so numeric parameters go out as JSON strings.
          for (java.util.Map.Entry<String, String> ite : request.entrySet()) {
              try {
                  paramObj.put(ite.getKey(), ite.getValue());
              } catch (JSONException ex) {
                  ex.printStackTrace();
              }
          }
		return paramObj;
	}	
	
	/*
	 * Volley, 안드로이드 요청타입 변환을 위한 메서드
	 */
	public List<NameValuePair> MapToParam(Map<String, String> request) {
		// An empty map yields null rather than an empty list; callers must handle null.
		List<NameValuePair> params = null;
		if(request.size() > 0){
			//NameValuePair
		    params = new ArrayList<NameValuePair>();
	        Iterator<Map.Entry<String, String>> itr   = request.entrySet().iterator();

	        while (itr.hasNext()) 
	        {
	            Map.Entry<String, String> me = itr.next();
	            params.add(new BasicNameValuePair (me.getKey(), me.getValue()));
	        }			
		}
		return params;
	}
		
	/*
	 * TAG 별 로그남기기
	 */
    public void LogE(String TAG, String message)
    {
        // Every log line is prefixed with this task's API string so entries can be told apart per
        // request.
        Log.e(TAG, ApiUrl.getApiString(getApiId()) + " " + message );
    }

	/*
	 * API 호출결과 Error 별 TOAST 공통메시지치기 위한 변수
	 */
	// 네트워크 통신 에러
	public static final int RESPONSE_SUCCESSED = 0;
	/**
	 * Values of errCode in responseError; 0 is success. Codes 7, 11, 4 and 17 change toast
	 * handling in onPostExecute, 8 and 9 force a logout, and 17 triggers the update popup.
	 */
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

	/*
	 * 요청 타입 Flag값
	 */
	public static final int NESW_TYPE_POST				= 10;
	public static final int NESW_TYPE_NOTICE			= 20;
	public static final int NESW_TYPE_GALLERY     = 30;

	/*
	 * 응답결과처리 (2xx 이외) 처리위한 ERROR_CODE 분류,  FALSE : 2xx 아닐경우, TRUE : 2xx일경우
	 */
	public static final int RESULT_ERROR = 0;
	public static final int RESULT_CODE_OK = 1;

	public static final String RESULT_KEY_RESPONSE_ERROR = "responseError";
	public static final String RESULT_KEY_RESPONSE_ERROR_CODE = "errCode";
	public static final String RESULT_KEY_RESPONSE_ERROR_MSG = "errMsg";

	public static final String RESULT_KEY_RESPONSE_MESSAGE = "message";
	////////////////////////////////////////////////////////////////////////

	// 엑세스키 (access_key)
	public static final String JSON_KEY_ACCESSKEY = "access_key";

	// 로캘 (locale)
	public static final String JSON_KEY_LOCALE = "locale";

	// 유저로캘 (user_locale)
	public static final String JSON_KEY_USER_LOCALE = "user_locale";

	// 작성자 (author)
	public static final String JSON_KEY_AUTHOR = "author";

	// 유저 id (user_id)
	public static final String JSON_KEY_USER_ID = "user_id";

	// 유저 이름 (user_name)
	public static final String JSON_KEY_USER_NAME = "user_name";

	// 그룹 id (group_id)
	public static final String JSON_KEY_GROUP_ID = "group_id";

	// 포스트 id (post_id)
	public static final String JSON_KEY_POST_ID = "post_id";

	// 코멘트 id (comment_id)
	public static final String JSON_KEY_COMMENT_ID = "comment_id";

	// 포스트 바디 (body)
	public static final String JSON_KEY_BODY = "body";

	// posting_type (포스팅타입) 번역게시판 : 10, 공지사항 : 20, 공유앨범 : 30
	public static final String JSON_KEY_POSTING_TYPE = "posting_type";
	
	// 통번역게시판 type
	public static final String POSTING_TYPE_BOARD = "10";
	// 공지사항 type
	public static final String POSTING_TYPE_NOTICE = "20";
	// 공유앨범 type
	public static final String POSTING_TYPE_ALBUM = "30";

	// 코멘트타입 (comment_type) 일반 코멘트 : 10, 코멘트 작성 image and text : 20, 좋아요 : 30
	public static final String JSON_KEY_COMMENT_TYPE = "comment_type";
	
	// 일반 코멘트
	public static final String COMMENT_TYPE_TEXT_ONLY = "10";
	// 코멘트 작성 image and text
	public static final String COMMENT_TYPE_TEXT_IMAGE = "20";
	// 좋아요
	public static final String COMMENT_TYPE_LIKE = "30";

	// 파일 배열 (files)
	public static final String JSON_KEY_FILES = "files";

	// 파일  (file)
	public static final String JSON_KEY_FILE = "file";

	// 파일 키 (file_key)
	public static final String JSON_KEY_FILE_KEY = "file_key";

	// 포토 id(photo_id)
	public static final String JSON_KEY_PHOTO_ID = "photo_id";

	// 파일시퀀스(file_seq)
	public static final String JSON_KEY_FILE_SEQ = "file_seq";

	// 파일 id(file_id)
	public static final String JSON_KEY_FILE_ID = "file_id";

	// 페이지 (page_count)
	public static final String JSON_KEY_PAGE_COUNT = "page_count";
	
	// 업로드시 타입
	// 일반 포스트
	public static final String UPLOAD_TYPE_POST = "10";
	// 코멘트
	public static final String UPLOAD_TYPE_COMMENT = "20";
	// 프로파일
	public static final String UPLOAD_TYPE_PROFILE = "30";
	// 푸시
	public static final String UPLOAD_TYPE_PUSH = "40";
}
