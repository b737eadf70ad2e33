/*
 * Runs the same flow as the group post list task, but reads the "posts" array under
 * "getGroupPostSearchList". It posts the request map as JSON, checks the reply with CheckError,
 * and fills a reusable list of GroupPost objects that getGroupPostList exposes after parseResponse
 * returns. A missing data key or malformed JSON gives error 0.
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

public class ApiGetGroupPostSearchList extends ServerTask {

    public static final String TAG = ApiGetGroupPostSearchList.class.getSimpleName();
    public static final String JSON_KEY_SEARCH_TEXT = "search_content";

    public static final String JSON_KEY_DATA = "getGroupPostSearchList";
    public static final String JSON_KEY_POSTS = "posts";


    /**
     * Created in the constructor and cleared only when a reply contains posts, so an empty search
     * result keeps the earlier results.
     */
    private ArrayList<GroupPost> mGroupPostList = null;
    public ApiGetGroupPostSearchList(Context context) {
        super(context);
        mGroupPostList = new ArrayList<>();
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        // A reply that CheckError flags as an error is returned as is, without touching the list.
        ServerResult serverResult = CheckError(root);
        if (serverResult.isError())
            return serverResult;
        try {

            if (root.has(JSON_KEY_DATA)) {
                // A "posts" value that is missing or not an array makes getJSONArray throw, which
                // is caught below as error 0.
                JSONArray jsonArray = root.getJSONObject(JSON_KEY_DATA).getJSONArray(JSON_KEY_POSTS);
                int cnt = jsonArray.length();
                if (cnt > 0) {
                    // The clear happens only after the reply is known to hold at least one entry.
                    // A failure on a later entry leaves a partly filled list.
                    mGroupPostList.clear();
                    for (int i = 0; i < cnt; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        GroupPost group = new GroupPost(obj);
                        if(group != null){
                            mGroupPostList.add(group);
                        }
                    }
                }
                // Success is reported whether zero or many posts were read.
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
        return R.string.api_get_group_post_search_list;
    }

    /**
     * Callers receive the live list, which the next parseResponse call on this task may clear and
     * refill.
     */
    public ArrayList<GroupPost> getGroupPostList(){
        return mGroupPostList;
    }
}
