/*
 * Models a pushed notice with its author, counters, attached files and comments, built from JSON
 * or copied from another notice. The JSON constructor fills files only; comments arrive through
 * setComment, which rebuilds the list on each call. update copies another notice into this
 * instance, keeping the same author object.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
    public GroupMember author = new GroupMember();
    public int pushId = 0;
    public String pushTitle = "";
    public long sendAt = 0;
    public String messageContent = "";
    public boolean isComment = true;
    public int isRead = 0;
    public int readCount = 0;
    public int fileId = 0;
    public boolean isDeleted = false;
    /**
     * The no-argument constructor starts both lists empty; the JSON constructor assigns files only
     * when the files array has entries and leaves comments unassigned.
     */
    public ArrayList<AttachFiles> files;
    public ArrayList<PostComment> comments;
    public Poll poll = null;
    public Location location = null;
    public int comentCount = 0;

    public Notice() {
        files = new ArrayList<AttachFiles>();
        comments = new ArrayList<PostComment>();
    }

    /**
     * Replaces comments with a fresh list on every call, so repeated calls never append
     * duplicates; a null or empty array leaves it empty.
     */
    public void setComment(JSONArray jsonArray) {
        comments = new ArrayList<PostComment>();

        if (jsonArray != null) {
            int cnt = jsonArray.length();
            if (cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    PostComment comment = new PostComment(object);
                    if (comment != null) {
                        comments.add(comment);
                    }
                }
            }
        }
    }

    /**
     * Returns comment_count as read from JSON, not comments.size().
     */
    public int getCommentCount() {
        return comentCount;
    }

    public Notice(JSONObject obj) {
        pushId = obj.optInt("push_message_id", 0);
        pushTitle = Util.checkNull(obj.optString("push_title"));
        sendAt = obj.optLong("send_at", 0);
        messageContent = Util.checkNull(obj.optString("message_content"));
        isComment = Util.strToBool(obj.optString("is_comment"));
        isRead = obj.optInt("is_read", 0);
        isDeleted = Util.strToBool(obj.optString("is_deleted"));
        readCount = obj.optInt("read_count", 0);
        comentCount = obj.optInt("comment_count", 0);

        JSONObject authorObj = obj.optJSONObject("author");
        if (authorObj != null) {
            author = new GroupMember(authorObj);
        } else {
            author = new GroupMember();
        }

        // Each parsed file gets this notice-level file_id written into file_id, replacing what
        // AttachFiles read; a non-object entry throws, is printed and skipped, and the rest still
        // load.
        fileId = obj.optInt("file_id");
        JSONArray filesJsonArray = obj.optJSONArray("files");
        if (filesJsonArray != null) {
            int cnt = filesJsonArray.length();

            if (cnt > 0) {
                files = new ArrayList<AttachFiles>();

                for (int i = 0; i < cnt; i++) {
                    try {
                        JSONObject filesObj = filesJsonArray.getJSONObject(i);
                        AttachFiles file = new AttachFiles(filesObj);
                        if (file != null) {
                            file.file_id = fileId;
                            files.add(file);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * author is updated in place, while files and comments are assigned by reference, so both
     * notices then share those lists; poll and location are not copied.
     */
    public void update(Notice notice) {
        author.update(notice.author);
        pushId = notice.pushId;
        pushTitle = notice.pushTitle;
        sendAt = notice.sendAt;
        messageContent = notice.messageContent;
        isComment = notice.isComment;
        isRead = notice.isRead;
        readCount = notice.readCount;
        fileId = notice.fileId;
        isDeleted = notice.isDeleted;
        files = notice.files;
        comments = notice.comments;
        comentCount = notice.comentCount;
    }
}
