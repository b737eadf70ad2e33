/*
 * Holds a comment's post, user, group, body, type codes and an optional attached file, either
 * blank or parsed from a JSON object.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import org.json.JSONObject;

public class AddCommentDetail {

    public int postId;
    public int userId;
    public String groupId;

    public String body;
    public int commentType;
    public int resolutionType;
    public int fileId;

    public AttachFiles file;
    public AddCommentDetail(){
        postId = 0;
        userId = 0;
        groupId = "";
        body = "";
        commentType = 0;
        resolutionType = 0;
        fileId = 0;
        file = null;
    }

    /**
     * Missing numeric keys become 0. file stays null unless a "file" object is present.
     */
    public AddCommentDetail(JSONObject json){
        postId = json.optInt("post_id", 0);
        userId = json.optInt("user_id", 0);
        groupId = Util.checkNull(json.optString("group_id"));
        body = Util.checkNull(json.optString("body"));
        commentType = json.optInt("comment_type", 0);
        resolutionType = json.optInt("resolution_type", 0);
        fileId = json.optInt("file_id");

        JSONObject jsonobject = json.optJSONObject("file");
        if(jsonobject != null){
            file = new AttachFiles(jsonobject);
            // The attachment takes the comment-level file_id, replacing whatever id the nested
            // object carried.
            file.file_id = fileId;
        }
    }
}
