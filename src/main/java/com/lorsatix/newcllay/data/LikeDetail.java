/*
 * Reads a like count and the list of members who liked from the keys "like_count" and "List". Each
 * list entry becomes a GroupMember with the default MEMBER role.
 */
package com.lorsatix.newcllay.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeDetail {

	public static final String JSON_KEY_LIKE_COUNT = "like_count";
	public static final String JSON_KEY_LIST = "List";

	public int likeCount = 0;
	public ArrayList<GroupMember> likeAuthor;

	public LikeDetail(){
		likeAuthor = new ArrayList<GroupMember>();
	}

	public LikeDetail(JSONObject object) {
		likeCount = object.optInt(JSON_KEY_LIKE_COUNT, 0);
		
		likeAuthor = new ArrayList<GroupMember>();
        JSONArray JsonArray = object.optJSONArray(JSON_KEY_LIST);
        int cnt;
        // An absent "List" key leaves the author list empty. likeCount is taken from the
        // JSON, not from the list size.
        cnt = JsonArray == null ? 0 : JsonArray.length();
        if (cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                // An entry that is not an object gives null, which goes straight into the
                // GroupMember constructor.
                JSONObject Obj = JsonArray.optJSONObject(i);
                GroupMember sAuthor = new GroupMember(Obj);
                if (sAuthor != null) {
                	likeAuthor.add(sAuthor);
                }
            }
        }
	}	
}
