/*
 * Models one comment on a post, parsed from JSON, with its author, text bodies, optional image URL
 * and a type code derived from whether an image URL was found.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PostComment {

    public GroupMember author = new GroupMember();
    public String body = "";
    public int comment_id = 0;
    public String image_url = "";
    public int is_deleted = 0;
    public long pub_date_at = 0;
    public String web_body = "";
    public int post_id = 0;
    public int total_count = 0;
    /**
     * type starts as "10", the value used for a comment without an image; the JSON constructor
     * sets "20" when an image URL is present.
     */
    public String type = "10";
    public String fileId = "0";

    public static final String JSON_KEY_AUTHOR = "author";
    public static final String JSON_KEY_BODY = "body";
    public static final String JSON_KEY_COMMENT_ID = "comment_id";
    public static final String JSON_KEY_FILE_URL = "file_url";
    public static final String JSON_KEY_IS_DELETED = "is_deleted";
    public static final String JSON_KEY_PUB_DATE_AT = "pub_date_at";
    public static final String JSON_KEY_WEB_BODY = "web_body";
    public static final String JSON_KEY_POST_ID = "post_id";
    public static final String JSON_KEY_TOTAL_COUNT = "total_count";
    public static final String JSON_KEY_FILES = "files";

    public PostComment() {
    }

    public PostComment(JSONObject obj) {
        body = Util.checkNull(obj.optString(JSON_KEY_BODY));
        comment_id = obj.optInt(JSON_KEY_COMMENT_ID, 0);
        // image_url first takes the top-level file_url, then the block below overrides it with the
        // first files entry's file_url when files is a non-empty array.
        image_url = Util.checkNull(obj.optString(JSON_KEY_FILE_URL));
        is_deleted = obj.optInt(JSON_KEY_IS_DELETED, 0);
        pub_date_at = obj.optLong(JSON_KEY_PUB_DATE_AT, 0);
        web_body = Util.checkNull(obj.optString(JSON_KEY_WEB_BODY));
        post_id = obj.optInt(JSON_KEY_POST_ID, 0);
        total_count = obj.optInt(JSON_KEY_TOTAL_COUNT, 0);
        fileId = Util.checkNull(obj.optString("file_id"));

        try {
            if (obj.has(JSON_KEY_FILES)) {
                if (obj.optJSONArray(JSON_KEY_FILES) != null) {
                    if (obj.optJSONArray(JSON_KEY_FILES).length() > 0) {
                        // getString throws when the first entry lacks file_url, and getJSONObject
                        // throws when it is not an object; either way the exception is printed and
                        // the top-level value is kept.
                        image_url = Util.checkNull(obj.optJSONArray(JSON_KEY_FILES).getJSONObject(0).getString(JSON_KEY_FILE_URL));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject authorObj = obj.optJSONObject(JSON_KEY_AUTHOR);
        if (authorObj != null) {
            author = new GroupMember(authorObj);
        } else {
            author = new GroupMember();
        }

        // type is decided last so it reflects the final image_url: for example, no top-level
        // file_url but a set files[0].file_url still gives "20".
        if (Util.isNull(image_url)) {
            type = "10";
        } else {
            type = "20";
        }
    }

    @Override
    public String toString() {
        return "PostComment [author=" + author + ", body=" + body + ", comment_id=" + comment_id + ", image_url=" + image_url + ", is_deleted=" + is_deleted + ", pub_date_at="
                + pub_date_at + ", web_body=" + web_body + ", post_id=" + post_id + ", total_count=" + total_count + ", type=" + type + ", fileId=" + fileId + "]";
    }
}
