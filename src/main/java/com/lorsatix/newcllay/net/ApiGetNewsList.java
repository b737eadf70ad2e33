/*
 * Posts the request map as JSON, checks the reply with CheckError, and on a reply with no error
 * and a "getNewsList" key rebuilds TalkData's news list from the "newsList" array, with one
 * NewsList per entry. A JSONException gives error 0. A reply that fails the check or lacks the
 * data key returns the result of calling CheckError again.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.NewsList;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetNewsList extends ServerTask {
    public static final String JSON_KEY_NEWS_ID_SEQ = "news_id_seq";
    public static final String JSON_KEY_NEWS_ID = "news_id";
    public static final String JSON_KEY_NEWS_TYPE = "news_type";
    public static final String JSON_KEY_NEWS_DESCRIPTION = "news_description";
    public static final String JSON_KEY_NEWS_AT = "news_at";
    public static final String JSON_KEY_IS_READ = "is_read";
    public static final String JSON_KEY_NEW_CMT_COUNT="new_cmt_count";
    public static final String JSON_KEY_COUNT="count";

    public static final String JSON_KEY_DATA = "getNewsList";
    public static final String JSON_KEY_NEWS_LIST = "newsList";

    public ApiGetNewsList(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);
        ServerResult serverResult = CheckError(root);
        // serverResult is used only for the error check. The value actually returned is held in
        // result.
        ServerResult result;

        // If CheckError passes but "getNewsList" is absent, the else branch calls CheckError a
        // second time. That call's result is returned instead of an explicit error.
        if (!serverResult.isError() && root.has(JSON_KEY_DATA)) {
            try {
                // getJSONArray throws JSONException for a missing "newsList", which is handled below.
                JSONArray jsonArray = root.getJSONObject(JSON_KEY_DATA).getJSONArray(JSON_KEY_NEWS_LIST);
                int cnt = jsonArray.length();

                // With zero entries TalkData's news list is replaced with an empty list.
                if (cnt > 0) {
                    ArrayList<NewsList> newsListList = new ArrayList<>();

                    for (int i = 0; i < cnt; i++) {
                        // optJSONObject returns null instead of throwing when an entry is not an
                        // object, and that null is passed to the NewsList constructor as is.
                        JSONObject object = jsonArray.optJSONObject(i);
                        NewsList newsList = new NewsList(object);
                        if (newsList != null) {
                            newsListList.add(newsList);
                        }
                    }

                    // The full list is built first and handed to TalkData in one call. For
                    // example, three entries produce a new list of three that replaces the old
                    // one.
                    TalkData.getInstance().setNewsList(newsListList);
                } else {
                    TalkData.getInstance().setNewsList(new ArrayList<NewsList>());
                }
                result = ServerResult.createNormalResult();
            } catch (JSONException e) {
                e.printStackTrace();
                // Only the calls made before any TalkData update can throw, so on this path
                // TalkData's news list keeps its previous value.
                result = ServerResult.createErrorResult(0);
            }

        } else {
            result = CheckError(root);

        }
        return result;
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
        return R.string.api_get_new_list;
    }
}
