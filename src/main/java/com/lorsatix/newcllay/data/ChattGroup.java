/*
 * Holds a chat room's id, stored as topic from chatt_room_id, and its join count from join_cnt.
 * The fallbacks are an empty string and 0.
 */
package com.lorsatix.newcllay.data;

import org.json.JSONObject;

public class ChattGroup {
    public String topic;
    public int user_count;

    public ChattGroup(){
        topic = "";
        user_count = 0;
    }

    public ChattGroup(JSONObject json){
        topic = json.optString("chatt_room_id", "");
        user_count = json.optInt("join_cnt", 0);
    }
}
