/*
 * Models one photo from a group posting, parsed from JSON, with a display name taken from the
 * URL's last path segment. groupId and localIamgeList are never set from JSON and stay 0 and null
 * until other code assigns them.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo {
    public ArrayList<LocalImage> localIamgeList = null;

    public String Url = "";
    public String thumbnailUrl = "";
    public String name = "";
    public int cnt = 0;

    public int groupId;
    public GroupMember author;
    public int postId;
    public String fileId;
    public String fileSeq;
    public String postingType;
    public int commentCount;
    public int likeCount;
    public boolean isDeleted;
    public long regAt;

    public Photo() {
        author = null;
        postId = 0;
        fileId = "";
        fileSeq = "";
        postingType = "";
        commentCount = 0;
        likeCount = 0;
        isDeleted = false;
        regAt = 0;
        groupId = 0;
    }

    public Photo(JSONObject obj) {

        Url = Util.checkNull(obj.optString("photo_url"));
        thumbnailUrl = Util.checkNull(obj.optString("photo_thumbnail_url"));

        // name is the text after the last slash: "a/b/pic.jpg" gives index 3 and "pic.jpg"; a URL
        // with no slash, including "", gives "", and one ending in a slash also gives "".
        int idx = Url.lastIndexOf("/");
        if (idx > -1) {
            name = Url.substring(idx + 1);
        } else {
            name = "";
        }
        cnt = 0;

        try {
            // getJSONObject throws when author is missing or not an object, so author ends up null
            // here, unlike the classes above that fall back to an empty GroupMember.
            author = new GroupMember(obj.getJSONObject("author"));
        } catch (JSONException e) {
            author = null;
            e.printStackTrace();
        }
        postId = obj.optInt("post_id");
        fileId = obj.optString("file_id");
        fileSeq = obj.optString("file_seq");
        postingType = obj.optString("posting_type");
        commentCount = obj.optInt("comment_count");
        likeCount = obj.optInt("like_count");
        // isDeleted is true only for the exact value 1; missing or other values give false.
        isDeleted = obj.optInt("is_deleted") == 1;
        regAt = obj.optLong("registered_at");
        groupId = 0;
    }

    @Override
    public String toString() {
        return "Photo [Url=" + Url + ", thumbnailUrl=" + thumbnailUrl + ", name=" + name + ", cnt=" + cnt + ", groupId=" + groupId + ", author=" + author + ", postId=" + postId
                + ", fileId=" + fileId + ", fileSeq=" + fileSeq + ", postingType=" + postingType + ", commentCount=" + commentCount + ", likeCount=" + likeCount + ", isDeleted="
                + isDeleted + ", regAt=" + regAt + ", localIamgeList=" + localIamgeList + "]";
    }

    public String toString2() {
        return "Photo [Url=" + Url + ", thumbnailUrl=" + thumbnailUrl + "]";
    }
}
