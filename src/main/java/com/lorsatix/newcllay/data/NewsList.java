/*
 * Models one news-feed entry parsed from JSON: a timestamp, type and id numbers, read state, the
 * owning group and an embedded author.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import org.json.JSONObject;

public class NewsList {
    public long news_at = 0;
    public String news_description = "";
    public int is_read = 0;
    public int news_type = 0;
    public int news_id = 0;
    public int news_id_seq = 0;
    public GroupMember author = new GroupMember();
    public String groupName = "";
    public int groupId = 0;
    public int commentCount = 0;

    public NewsList() {
    }

    public NewsList(JSONObject obj) {
        news_at = obj.optLong("news_at", 0);
        news_description = Util.checkNull(obj.optString("news_description"));
        is_read = obj.optInt("is_read", 0);
        news_type = obj.optInt("news_type", 0);
        news_id = obj.optInt("news_id", 0);
        news_id_seq = obj.optInt("news_id_seq", 0);
        groupName = Util.checkNull(obj.optString("group_name"));
        groupId = obj.optInt("group_id", 0);
        // commentCount is read from the key new_cmt_count, not a key named after the field.
        commentCount = obj.optInt("new_cmt_count", 0);

        // author is never left null: a missing or non-object author value yields an empty
        // GroupMember instead.
        JSONObject authorObj = obj.optJSONObject("author");
        if (authorObj != null) {
            author = new GroupMember(authorObj);
        } else {
            author = new GroupMember();
        }
    }
}
