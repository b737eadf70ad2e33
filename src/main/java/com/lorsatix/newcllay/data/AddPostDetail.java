/*
 * Holds a post's identifiers, text, location, poll and attached files, built either empty or from
 * a JSON object. The JSON path creates the nested Location, Poll and AttachFiles objects only when
 * their keys are present. It also stamps every attachment with the post-level file_id.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPostDetail {
    public String groupId;
    public int postId;
    public int userId;
    public int postingType;
    public int resolutionType;
    public String body;
    public Location location;
    public Poll poll;
    public int fileId;
    public ArrayList<AttachFiles> files;

    public AddPostDetail(){
        groupId = "";
        postId = 0;
        userId = 0;
        postingType = 0;
        resolutionType = 0;
        body = "";
        location = new Location();
        poll = new Poll();
        fileId = 0;
        files = new ArrayList<>();
    }

    /**
     * Unlike the no-arg constructor, this one leaves location, poll and files null when their keys
     * are absent, so readers must check for null.
     */
    public AddPostDetail(JSONObject json){
        groupId = Util.checkNull(json.optString("group_id"));
        postId = json.optInt("post_id", 0);
        userId = json.optInt("user_id", 0);
        postingType = json.optInt("posting_type", 0);
        resolutionType = json.optInt("resolution_type", 0);
        body = Util.checkNull(json.optString("body"));

        JSONObject jsonobject = json.optJSONObject("location");
        if(jsonobject != null){
            location = new Location(jsonobject);
        }

        jsonobject = json.optJSONObject("poll");
        if(jsonobject != null){
            poll = new Poll(jsonobject);
        }

        fileId = json.optInt("file_id");

        JSONArray jsonarray = json.optJSONArray("files");
        // An empty array also leaves files null. Only a non-empty array creates the list.
        if( jsonarray != null){
            int cnt = jsonarray.length();
            if( cnt > 0 ){
                files = new ArrayList<>();
                for( int i = 0; i < cnt; i++ ){
                    JSONObject jso;
                    AttachFiles file;
                    try {
                        jso = jsonarray.getJSONObject(i);
                        file = new AttachFiles(jso);
                        if(file != null){
                            // Overwrites each attachment's own file_id with the post's, so all
                            // attachments share one id.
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
