/*
 * Holds one board post of a group, built empty, from body text, or from a server JSON object. The
 * JSON constructor reads scalar fields with defaults and wraps the author, location and poll
 * objects in their own classes. It also turns the "files" array into AttachFiles entries, each of
 * which receives the post's file_id.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPost {
	
    public int groupId = 0;
    public String  groupName = "";
    public int boardCategory = 0;
    public String body = "";
    public int comentCount = 0;
    public int likeCount = 0;
    public GroupMember author = new GroupMember();
    public Location location;
    public Poll poll;
    public ArrayList<AttachFiles> files;
    public MultiMedia multiMedia;
    
    public int postId = 0;
    public long pubDate = 0;
    public long pubUpdate = 0;
    public int isDeleted = 0;
    public int isPressedLike = 0;
    public int readCount = 0;
    public int isRead = 0;
    public int fileId = 0;
    
    public GroupPost() {
        location = new Location();
        poll = new Poll();
        files = new ArrayList<AttachFiles>();
    }
    
    public GroupPost(String bodyContent) {
        body = bodyContent;
        location = new Location();
        poll = new Poll();
        files = new ArrayList<AttachFiles>();
    }

    /**
     * In this constructor, location, poll and files are assigned only when the JSON has them.
     * Unlike in the other two constructors, they can therefore remain null.
     */
    public GroupPost(JSONObject object) {
        groupId = object.optInt("group_id", 0);
        groupName = Util.checkNull(object.optString("group_name"));
        boardCategory = object.optInt("board_category", 0);
        body = Util.checkNull(object.optString("body"));
        comentCount = object.optInt("comment_count", 0);
        likeCount = object.optInt("like_count", 0);
        postId = object.optInt("post_id", 0);
        pubDate = object.optLong("pub_date", 0);
        pubUpdate = object.optLong("pub_update", 0);
        isDeleted = object.optInt("is_deleted", 0);
        isPressedLike = object.optInt("is_pressed_like", 0);
        readCount = object.optInt("read_count", 0);
        isRead = object.optInt("is_read", 0);

        // author is never null: a missing "author" gives an empty GroupMember.
        JSONObject authorObj = object.optJSONObject("author");
        if (authorObj != null) {
            author = new GroupMember(authorObj);
        } else {
        	author = new GroupMember();
        }

        JSONObject locationObj = object.optJSONObject("location");
        if (locationObj != null) {
            location = new Location(locationObj);
        }

        JSONObject pollObj = object.optJSONObject("poll");
        if (pollObj != null) {
            poll = new Poll(pollObj);
        }
        // Without a default, a missing key gives 0. fileId must be read before the files loop,
        // because each file copies it.
        fileId = object.optInt("file_id");

        JSONArray filesJsonArray = object.optJSONArray("files");
        int cnt;
        // files is created only for a non-empty array, so an empty or missing array leaves it
        // null.
        if (filesJsonArray != null) {
            cnt = filesJsonArray.length();
            if (cnt > 0) {
            	files = new ArrayList<AttachFiles>();
                for (int i = 0; i < cnt; i++) {
                    try {
                        // getJSONObject throws for an entry that is not an object; the catch
                        // prints the error, skips that entry and continues with the rest.
                        JSONObject filesObj = filesJsonArray.getJSONObject(i);
                        AttachFiles file = new AttachFiles(filesObj);
                        if (file != null) {
                        	// Each attachment takes the post-level value, so with "file_id" 12
                        	// every file's file_id becomes 12.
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

}
