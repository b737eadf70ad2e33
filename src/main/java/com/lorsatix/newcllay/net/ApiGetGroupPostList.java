/*
 * Posts the caller's request map as JSON to this task's API URL, runs the reply through
 * CheckError, and turns the "posts" array under "getGroupPostList" into GroupPost objects. The
 * objects go into a list that the constructor creates once and that getGroupPostList hands out, so
 * callers read it only after parseResponse has returned. If CheckError reports an error, that
 * result is returned unchanged. If the data key is missing or a JSON value has the wrong shape,
 * the result is an error with code 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.GroupPost;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetGroupPostList extends ServerTask {

    public static final String TAG = ApiGetGroupPostList.class.getSimpleName();
    public static final String JSON_KEY_DATA = "getGroupPostList";
    public static final String JSON_KEY_POSTS = "posts";
    public static final String JSON_KEY_GROUP_ID = "group_id";
    public static final String JSON_KEY_GROUP_NAME = "group_name";
    public static final String JSON_KEY_POLL = "poll";
    public static final String JSON_KEY_LOCATION = "location";
    public static final String JSON_KEY_MULTIMEDIA = "multimedia";
    public static final String JSON_KEY_IS_DELETED = "is_deleted";
    public static final String JSON_KEY_PUB_DATE = "pub_date";
    public static final String JSON_KEY_PUB_UPDATE = "pub_update";
    public static final String JSON_KEY_LIKE_COUNT = "like_count";
    public static final String JSON_KEY_COMMENT_COUNT = "comment_count";
    public static final String JSON_KEY_BODY = "body";


    public static final String JSON_KEY_BOARD_CATEGORY = "board_category";
    public static final String JSON_KEY_READ_COUNT = "read_count";
    public static final String JSON_KEY_IS_PRESSED_LIKE = "is_pressed_like";
    public static final String JSON_KEY_IS_READ = "is_read";

    /**
     * This list lives as long as the task and is reused across calls. It is cleared only when a
     * reply holds at least one post, so a reply with zero posts leaves the previous call's posts
     * in place.
     */
    private ArrayList<GroupPost> mGroupPostList = null;

    public ApiGetGroupPostList(Context context) {
        super(context);
        mGroupPostList = new ArrayList<>();
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        // An error from CheckError is returned before any parsing, so mGroupPostList stays as it
        // was.
        ServerResult serverResult = CheckError(root);
        if (serverResult.isError())
            return serverResult;
        try {

            if (root.has(JSON_KEY_DATA)) {
                // getJSONObject and getJSONArray throw JSONException when "getGroupPostList" is
                // not an object or "posts" is absent. The catch below turns that into error 0.
                JSONArray jsonArray = root.getJSONObject(JSON_KEY_DATA).getJSONArray(JSON_KEY_POSTS);
                int cnt = jsonArray.length();
                // For example, with cnt = 0 the clear is skipped, while with cnt = 2 the old
                // contents are dropped and two new posts are added. If an entry throws partway
                // through, the list is left holding only the entries parsed before it.
                if (cnt > 0) {
                    mGroupPostList.clear();
                    for (int i = 0; i < cnt; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        GroupPost group = new GroupPost(obj);
                        if(group != null){
                            mGroupPostList.add(group);
                        }
                    }
                }
                // A normal result is also returned when the array was empty.
                serverResult = ServerResult.createNormalResult();
            } else {
                serverResult = ServerResult.createErrorResult(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            serverResult = ServerResult.createErrorResult(0);
        }
        return serverResult;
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
        return R.string.api_get_group_post_list;
    }

    /**
     * This returns the task's own list object, not a copy, so a later parseResponse call changes
     * what the caller holds.
     */
    public ArrayList<GroupPost> getGroupPostList(){
        return mGroupPostList;
    }
}
