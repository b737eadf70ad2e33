/*
 * Bundles a post, its permission data and its comments, read from one JSON object under "post",
 * "post_Permission" and "comment". The empty constructor gives empty, non-null parts.
 */
package com.lorsatix.newcllay.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupPostDetail {
	
	public GroupPost postDetail;
	public PostPermission postPermission;
	public ArrayList<PostComment> postComments;
	
    public GroupPostDetail() {
    	postDetail = new GroupPost();
    	postPermission = new PostPermission();
    	postComments = new ArrayList<PostComment>();
    }

    public GroupPostDetail(JSONObject object) {
    	
        // optJSONObject yields null for a missing key, and that null is passed straight to the
        // GroupPost and PostPermission constructors. GroupPost reads from its argument at once, so
        // "post" must be present.
        JSONObject postDetailObj = object.optJSONObject("post");
        postDetail = new GroupPost(postDetailObj);
        
        JSONObject postPermissionObj = object.optJSONObject("post_Permission");
        postPermission = new PostPermission(postPermissionObj);
        
        postComments = new ArrayList<PostComment>();
        JSONArray commentJsonArray = object.optJSONArray("comment");
        int cnt;
        // A missing "comment" array, like an empty one, just
        // leaves postComments empty.
        cnt = commentJsonArray == null ? 0 : commentJsonArray.length();
        if (cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                // An entry that is not an object gives null here, which is passed to PostComment
                // unchanged.
                JSONObject Obj = commentJsonArray.optJSONObject(i);
                PostComment sComment = new PostComment(Obj);
                if (sComment != null) {
                	postComments.add(sComment);
                }
            }
        }
    }

}
