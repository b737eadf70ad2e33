package com.lorsatix.newcllay.net;

import android.content.Context;
import android.text.TextUtils;

import com.lorsatix.newcllay.data.AttachFiles;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.data.Location;
import com.lorsatix.newcllay.data.Poll;
import com.lorsatix.newcllay.mqtt.chat.dispath.TTTalkAsyncTask;
import com.lorsatix.newcllay.net.http.HttpJsonParameters;
import com.lorsatix.newcllay.net.http.HttpParameters;
import com.lorsatix.newcllay.net.http.HttpRequestTask;
import com.lorsatix.newcllay.net.http.HttpUploadTask;
import com.lorsatix.newcllay.net.http.OnHttpProgressListener;
import com.lorsatix.newcllay.net.http.OnHttpRequestListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * HTTP Request API정의
 *
 */
public class HttpRequestAPIs {
    /**
     * Tag string for logging; not read by any method shown in this class.
     */
    private static final String TAG = "HttpRequestAPIs";

    /**
     * General upload endpoint, used by profile image, photo file and plain file uploads; chat
     * uploads use API_ADD_UPLOAD_CHATT instead.
     */
    private static final String API_ADD_UPLOAD_FILE = "https://api.example/file/upload";
    private static final String API_ADD_UPLOAD_CHATT = "https://api.example/file/chattUpload";

    /**
     * Public, unlike the other endpoints, so code outside this class can refer to the sync URL
     * directly.
     */
    public static final String API_GET_POST_SYNC = "https://api.example/main/getCachingGroupMemberList.json";
    private static final String API_GET_POST_UNREAD = "https://api.example/main/noticeInfo/getNoticeInfo.json";

    private static final String API_GET_MEMBER_PROFILE_MODIFY = "https://api.example/main/memberProfile/modifyMemberProfile.json";
    private static final String API_GET_POST_GROUP_ADD = "https://api.example/group/postDetail/addPostDetail.json";
    private static final String API_GET_POST_GROUP_MODIFY = "https://api.example/group/postDetail/modifyPostDetail.json";
    private static final String API_GET_POST_GROUP_REMOVE = "https://api.example/group/postDetail/removePostDetail.json";

    private static final String API_GET_POST_DETAIL = "https://api.example/group/postDetail/getPostDetail.json";
    private static final String API_GET_POST_REPLY = "https://api.example/group/commentList/getComment.json";
    private static final String API_GET_NEWS_DETAIL = "https://api.example/main/news/getNewsDetail.json";

    private static final String API_ADD_GROUP_PHOTO = "https://api.example/group/groupPhoto/addGroupPhoto.json";
    private static final String API_GET_GROUP_PHOTO = "https://api.example/group/groupPhoto/getGroupPhoto.json";

    /**
     * 그룹 포스트 업데이트 - 모든 클라이언트 동기화
     *
     * @param tracker
     * @param type
     * @param userId
     * @param lastUpdateTime
     * @param listener
     * @return Http Tracker
     */
    public static HttpRequestTask.HttpTracker requestGetPostSync(TTTalkAsyncTask.Tracker tracker, int type,
                                                                 String userId, String lastUpdateTime, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters nsParams = new HttpJsonParameters();
        // Sync request: the server is asked for group member changes made after lastUpdateTime for
        // this user.
        nsParams.addParams("user_id", userId);
        // String.valueOf on a String passes it unchanged, except that a null lastUpdateTime
        // becomes the text "null" rather than a null value.
        nsParams.addParams("updated_at", String.valueOf(lastUpdateTime));

        //Server api request.
        return HttpRequestTask.sendPostUrl(tracker, type, API_GET_POST_SYNC, nsParams, listener);
    }

    /**
     * 그룹 포스트 업데이트 정보 확인
     *
     * @param tracker
     * @param type
     * @param userId
     * @param listener
     * @return Http Tracker
     */
    public static HttpRequestTask.HttpTracker requestGetPostUnreadInfo(TTTalkAsyncTask.Tracker tracker, int type,
                                                                    String userId, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters nsParams = new HttpJsonParameters();
        // Only the user id is sent; the server works out the unread notice state from it.
        nsParams.addParams("user_id", userId);

        //Server api request.
        return HttpRequestTask.sendPostUrl(tracker, type, API_GET_POST_UNREAD, nsParams, listener);
    }

    /**
     * 업로드 멤버 프로파일 설정 변경 API
     * @param context		Context
     * @param type			Server API Type
     * @param groupId		Group ID
     * @param member 		Group Member Information
     * @param listener 		Callback for Http Request error or normal.
     */
    public static HttpRequestTask.HttpTask requestMemberProfileModify(Context context, int type, String groupId,
                                                                   GroupMember member, OnHttpRequestListener listener ) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        // Profile change without a new file key; the overload below adds "file_key" for the case
        // where a new profile image was uploaded first.
        params.addParams("group_id", groupId);
        params.addParams("user_id", member.userId);
        params.addParams("file_id", member.fileId);
        params.addParams("real_name", member.realName);
        params.addParams("cell_phone", member.cellPhone);
        // Boolean flags are sent as 1 or 0, not as JSON true/false; the same holds for every flag
        // in both profile overloads.
        params.addParams("is_open_birthday", (member.isOpenBirthday) ? 1:0);
        params.addParams("is_open_cellphone", (member.isOpenCellPhone) ? 1:0);
        params.addParams("birthday", member.birthday);
        params.addParams("is_chatting_allow", (member.isAgreeChat) ? 1:0);

        // Server api request.
        return HttpRequestTask.sendPostUrl(context, type, API_GET_MEMBER_PROFILE_MODIFY, params, listener);
    }

    /**
     * Same request as the overload above plus "file_key", normally the key returned by a preceding
     * profile image upload. Field order differs but the set of keys is the same apart from
     * file_key.
     */
    public static HttpRequestTask.HttpTask requestMemberProfileModify(Context context, int type, String fileKey, String groupId,
                                                                      GroupMember member, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        params.addParams("group_id", groupId);
        params.addParams("file_key", fileKey);
        params.addParams("file_id", member.fileId);
        params.addParams("user_id", member.userId);
        params.addParams("real_name", member.realName);
        params.addParams("cell_phone", member.cellPhone);
        params.addParams("is_open_birthday", (member.isOpenBirthday) ? 1:0);
        params.addParams("is_open_cellphone", (member.isOpenCellPhone) ? 1:0);
        params.addParams("birthday", member.birthday);
        params.addParams("is_chatting_allow", (member.isAgreeChat) ? 1:0);

        // Server api request.
        return HttpRequestTask.sendPostUrl(context, type, API_GET_MEMBER_PROFILE_MODIFY, params, listener);
    }

    /**
     * 그룹 포스트 아티클 추가 API
     * @param context		Context
     * @param type			Server API Type
     * @param userId		User ID
     * @param groupId		Group ID
     * @param fileKey		File key
     * @param postingType	Post Type
     * @param body			Post Contents
     * @param poll			투표 데이터
     * @param location		위치 데이터
     * @param listener 		Callback for Http Request error or normal.
     */
    public static HttpRequestTask.HttpTask requestGroupPostWrite(Context context, int type, String userId, String groupId, String fileKey,
                                                              String postingType, String body, Poll poll, Location location, OnHttpRequestListener listener) {
        // Post add parameters
        HttpJsonParameters params = new HttpJsonParameters();
        // Unlike the modify call, file_key is always added here, even when null or empty.
        params.addParams("user_id", userId);
        params.addParams("group_id", groupId);
        params.addParams("file_key", fileKey);
        params.addParams("posting_type", postingType);
        params.addParams("body", body);
        // Poll and location are optional; when null their keys are left out of the request
        // entirely instead of being sent empty.
        if(poll != null) {
            JSONObject jsonPoll = Poll.pollToJSONObject(poll);
            params.addParams("poll", jsonPoll);
        }
        if(location != null) {
            JSONObject jsonLocation = Location.locationToJSONObject(location);
            params.addParams("location", jsonLocation);
        }

        // Server api request.
        return HttpRequestTask.sendPostUrl(context, type, API_GET_POST_GROUP_ADD, params, listener);
    }

    /**
     * 그룹 포스트 수정 API
     * @param context		Context
     * @param type			Server api type
     * @param userId		사용자 아이디
     * @param groupId		그룹 아이디
     * @param postId		포스트 아이디
     * @param fileId		파일 아이디
     * @param body			포스트 본문
     * @param listener		Callback for Http Request error or normal.
     * @param attachFiles	첨부 파일 정보
     */
    public static HttpRequestTask.HttpTask requestGroupPostModify(Context context, int type, String userId, String groupId,
                                                               String postId, String fileId,  String body,
                                                               ArrayList<AttachFiles> attachFiles, Poll poll, Location location,
                                                               OnHttpRequestListener listener) {
        // Delegates with a null fileKey, so the request carries no "file_key" entry.
        return requestGroupPostModify(context, type, userId, groupId, null,
                postId, fileId, body, attachFiles, poll, location, listener);
    }

    /**
     * Post modify with an optional fileKey; only non-empty optional values are added, so the
     * server sees an absent key rather than an empty one.
     */
    public static HttpRequestTask.HttpTask requestGroupPostModify(Context context, int type, String userId, String groupId, String fileKey,
                                                                  String postId, String fileId,  String body,
                                                                  ArrayList<AttachFiles> attachFiles, Poll poll, Location location,
                                                                  OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        params.addParams("user_id", userId);
        params.addParams("group_id", groupId);
        params.addParams("post_id", postId);
        params.addParams("file_id", fileId);
        params.addParams("body", body);
        // TextUtils.isEmpty treats both null and "" as empty, so neither produces a "file_key"
        // entry.
        if(!TextUtils.isEmpty(fileKey)) {
            params.addParams("file_key", fileKey);
        }
        // An empty attachment list is treated like null: no "files" array is sent.
        if(attachFiles != null && !attachFiles.isEmpty()) {
            params.addParams("files", AttachFiles.attachFilesToJSONArray(attachFiles));
        }
        if(poll != null) {
            params.addParams("poll", Poll.pollToJSONObject(poll));
        }
        if(location != null) {
            params.addParams("location", Location.locationToJSONObject(location));
        }

        // Server api request.
        return HttpRequestTask.sendPostUrl(context, type, API_GET_POST_GROUP_MODIFY, params, listener);
    }

    /**
     * 그룹 포스트 상세 정보 API
     * @param context		Context
     * @param type			Server api type
     * @param userId		사용자 아이디
     * @param groupId		그룹 아이디
     * @param postId		포스트 아이디
     * @param listener 		Callback for Http Request error or normal.
     */
    public static HttpRequestTask.HttpTask requestGetPostDetail(Context context, int type, String userId,
                                                             String groupId, String postId, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        // Context-based variant returning an HttpTask; the Tracker-based overload below sends the
        // same parameters to the same URL.
        params.addParams("user_id", userId);
        params.addParams("group_id", groupId);
        params.addParams("post_id", postId);

        // Server api request.
        return HttpRequestTask.sendPostUrl(context, type, API_GET_POST_DETAIL, params, listener);
    }

    /**
     * Tracker-based variant for callers driven by TTTalkAsyncTask; it returns an HttpTracker
     * instead of an HttpTask.
     */
    public static HttpRequestTask.HttpTracker requestGetPostDetail(TTTalkAsyncTask.Tracker tracker, int type, String userId,
                                                                   String groupId, String postId, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        params.addParams("user_id", userId);
        params.addParams("group_id", groupId);
        params.addParams("post_id", postId);

        // Server api request.
        return HttpRequestTask.sendPostUrl(tracker, type, API_GET_POST_DETAIL, params, listener);
    }
    /**
     * 그룹 포스트 댓글 읽기 API
     * @param context		Context.
     * @param type			Server api type
     * @param userId		사용자 아이디
     * @param groupId		그룹 아이디
     * @param postId		포스트 아이디
     * @param seqId			페이지 시퀀스
     * @param listener 		Callback for Http Request error or normal.
     */
    public static HttpRequestTask.HttpTask requestGetPostComment(Context context, int type, String userId, String groupId,
                                                              String postId, String seqId, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        // seqId is sent under the key "seq" and selects which page of comments is returned.
        params.addParams("user_id", userId);
        params.addParams("group_id", groupId);
        params.addParams("post_id", postId);
        params.addParams("seq", seqId);

        // Server api request.
        return HttpRequestTask.sendPostUrl(context, type, API_GET_POST_REPLY, params, listener);
    }

    /**
     * Tracker-based counterpart of the comment request above, with identical parameters.
     */
    public static HttpRequestTask.HttpTracker requestGetPostComment(TTTalkAsyncTask.Tracker tracker, int type, String userId, String groupId,
                                                                    String postId, String seqId, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        params.addParams("user_id", userId);
        params.addParams("group_id", groupId);
        params.addParams("post_id", postId);
        params.addParams("seq", seqId);

        // Server api request.
        return HttpRequestTask.sendPostUrl(tracker, type, API_GET_POST_REPLY, params, listener);
    }

    /**
     * Get 뉴스 상세 정보.
     *
     * @param context 		Context.
     * @param type          Server api type.
     * @param userId 		사용자 아이디.
     * @param newsId 		뉴스 아이디.
     * @param newsIdSeq 	뉴스 브라우징 아이디.
     * @param listener 		Callback for Http Request error or normal.
     */
    public static HttpRequestTask.HttpTask requestGetNewsDetail(Context context, int type, String userId, String newsId,
                                                             String newsIdSeq, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        // newsIdSeq is sent as "news_id_seq" alongside the news id.
        params.addParams("user_id", userId);
        params.addParams("news_id", newsId);
        params.addParams("news_id_seq", newsIdSeq);

        //Server api request.
        return HttpRequestTask.sendPostUrl(context, type, API_GET_NEWS_DETAIL, params, listener);
    }

    /**
     * Tracker-based counterpart of the news detail request above.
     */
    public static HttpRequestTask.HttpTracker requestGetNewsDetail(TTTalkAsyncTask.Tracker tracker, int type, String userId, String newsId,
                                                                   String newsIdSeq, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        params.addParams("user_id", userId);
        params.addParams("news_id", newsId);
        params.addParams("news_id_seq", newsIdSeq);

        //Server api request.
        return HttpRequestTask.sendPostUrl(tracker, type, API_GET_NEWS_DETAIL, params, listener);
    }

    /**
     * Save group photo list.
     *
     * @param context Context
     * @param type Server api type.
     * @param userId User ID
     * @param groupId Group ID
     * @param fileKey Uploaded file
     * @param listener Callback for Http Request error or normal.
     */
    public static HttpRequestTask.HttpTask requestAddGroupPhotoList(Context context, int type, String userId, String groupId,
                                                                 String fileKey, OnHttpRequestListener listener) {
        // Request parameters
        HttpJsonParameters params = new HttpJsonParameters();
        // Registers an already uploaded file, identified by fileKey, as a group photo.
        params.addParams("user_id", userId);
        params.addParams("group_id", groupId);
        params.addParams("file_key", fileKey);
        // posting_type is fixed to "10" for every group photo add.
        params.addParams("posting_type", "10");

        //Server api request.
        return HttpRequestTask.sendPostUrl(context, type, API_ADD_GROUP_PHOTO, params, listener);
    }

    /**
     * Upload gallery image.
     *
     * @param context
     * @param type
     * @param userId
     * @param filePath
     * @param listener
     */
    public static HttpUploadTask.HttpMultipartTask requestUploadPhotoChatt(Context context, int type, String userId, String filePath,
                                                                        OnHttpProgressListener listener ) {
        // Request parameters
        HttpParameters params = new HttpParameters();
        // Chat uploads go to the chat endpoint and take no file_key; the three chat methods differ
        // only in content_type and in the upload helper they call.
        params.addParams("user_id", userId);
        // Content type 20 is used for gallery photos in chat; video uses 30 and files use 10.
        params.addParams("content_type", String.valueOf(20));
        // file_data is built from the local path, so the multipart helper reads the file from disk
        // instead of sending the path text.
        params.addParams("file_data", HttpParameters.urlContentOfValue(filePath));

        // Server api request.
        return HttpUploadTask.sendPhotoUrlMultipart(context, type, API_ADD_UPLOAD_CHATT,
                ApiFileUpload.IMAGE_TYPE.GALLERY, false, params, listener);
    }

    /**
     * Video is sent through the generic file multipart helper, so no image type or photo handling
     * flag is passed.
     */
    public static HttpUploadTask.HttpMultipartTask requestUploadVideoChatt(Context context, int type, String userId, String filePath,
                                                                        OnHttpProgressListener listener) {
        // Request parameters
        HttpParameters params = new HttpParameters();
        // Same parameter layout as the photo chat upload; only the content_type value changes.
        params.addParams("user_id", userId);
        params.addParams("content_type", String.valueOf(30));
        params.addParams("file_data", HttpParameters.urlContentOfValue(filePath));

        // Server api request.
        return HttpUploadTask.sendFileUrlMultipart(context, type, API_ADD_UPLOAD_CHATT, params, listener);
    }

    /**
     * Plain file chat upload with content type 10.
     */
    public static HttpUploadTask.HttpMultipartTask requestUploadFileChatt(Context context, int type, String userId, String filePath,
                                                                       OnHttpProgressListener listener) {
        // Request parameters
        HttpParameters params = new HttpParameters();
        // Same parameter layout as the other chat uploads; only the content_type value changes.
        params.addParams("user_id", userId);
        params.addParams("content_type", String.valueOf(10));
        params.addParams("file_data", HttpParameters.urlContentOfValue(filePath));

        // Server api request.
        return HttpUploadTask.sendFileUrlMultipart(context, type, API_ADD_UPLOAD_CHATT, params, listener);
    }

    /**
     * Profile image upload; it passes false as the boolean flag, unlike requestUploadPhotoFile,
     * which passes true for the same helper.
     */
    public static HttpUploadTask.HttpMultipartTask requestUploadProfileImage(Context context, int type, String userId, String fileKey,
                                                                    int contentType, ApiFileUpload.IMAGE_TYPE imageType, String filePath,
                                                                    OnHttpProgressListener listener) {
        // Request parameters
        HttpParameters params = new HttpParameters();
        // file_key is added before content_type here; the other general uploads add content_type
        // first, but the key set is the same.
        params.addParams("user_id", userId);
        params.addParams("file_key", fileKey);
        params.addParams("content_type", String.valueOf(contentType));
        params.addParams("file_data", HttpParameters.urlContentOfValue(filePath));

        // Server api request.
        return HttpUploadTask.sendPhotoUrlMultipart(context, type, API_ADD_UPLOAD_FILE,
                imageType, false, params, listener);
    }

    /**
     * Photo upload to the general endpoint with the boolean flag set to true.
     */
    public static HttpUploadTask.HttpMultipartTask requestUploadPhotoFile(Context context, int type, String userId, String fileKey,
                                                                        int contentType, ApiFileUpload.IMAGE_TYPE imageType, String filePath,
                                                                        OnHttpProgressListener listener) {
        // Request parameters
        HttpParameters params = new HttpParameters();
        // Parameters match the Tracker overload below; only the return type and the tracker
        // argument differ.
        params.addParams("user_id", userId);
        params.addParams("content_type", String.valueOf(contentType));
        params.addParams("file_key", fileKey);
        params.addParams("file_data", HttpParameters.urlContentOfValue(filePath));

        // Server api request.
        return HttpUploadTask.sendPhotoUrlMultipart(context, type, API_ADD_UPLOAD_FILE,
                imageType, true, params, listener);
    }

    /**
     * Tracker variant of requestUploadPhotoFile; it takes both a Context and a Tracker and returns
     * an HttpMultipartTracker.
     */
    public static HttpUploadTask.HttpMultipartTracker requestUploadPhotoFile(Context context, TTTalkAsyncTask.Tracker tracker, int type, String userId, String fileKey,
                                                                        int contentType, ApiFileUpload.IMAGE_TYPE imageType, String filePath,
                                                                        OnHttpProgressListener listener) {
        // Request parameters
        HttpParameters params = new HttpParameters();
        // Same parameter set as the Context-only photo upload above.
        params.addParams("user_id", userId);
        params.addParams("content_type", String.valueOf(contentType));
        params.addParams("file_key", fileKey);
        params.addParams("file_data", HttpParameters.urlContentOfValue(filePath));

        // Server api request.
        return HttpUploadTask.sendPhotoUrlMultipart(context, tracker, type, API_ADD_UPLOAD_FILE,
                imageType, true, params, listener);
    }

    /**
     * Non-image upload to the general endpoint; no image type is given because the file helper is
     * used.
     */
    public static HttpUploadTask.HttpMultipartTask requestUploadFile(Context context, int type, String userId, String fileKey,
                                                                  int contentType, String filePath, OnHttpProgressListener listener) {
        // Request parameters
        HttpParameters params = new HttpParameters();
        // Parameters match requestUploadPhotoFile; only the helper differs.
        params.addParams("user_id", userId);
        params.addParams("content_type", String.valueOf(contentType));
        params.addParams("file_key", fileKey);
        params.addParams("file_data", HttpParameters.urlContentOfValue(filePath));

        // Server api request.
        return HttpUploadTask.sendFileUrlMultipart(context, type, API_ADD_UPLOAD_FILE, params, listener);
    }

    /**
     * Tracker variant of requestUploadFile with the same parameters.
     */
    public static HttpUploadTask.HttpMultipartTracker requestUploadFile(Context context, TTTalkAsyncTask.Tracker tracker, int type, String userId, String fileKey,
                                                                    int contentType, String filePath, OnHttpProgressListener listener){
        // Request parameters
        HttpParameters params = new HttpParameters();
        // Same parameter set as the Context-only file upload above.
        params.addParams("user_id", userId);
        params.addParams("content_type", String.valueOf(contentType));
        params.addParams("file_key", fileKey);
        params.addParams("file_data", HttpParameters.urlContentOfValue(filePath));

        // Server api request.
        return  HttpUploadTask.sendFileUrlMultipart(context, tracker, type, API_ADD_UPLOAD_FILE, params, listener);
    }
}
