/*
 * Holds one chat room entry for a list, built either with empty defaults or from a server JSON
 * object whose keys are read with optString and optInt fallbacks. It implements Item and always
 * reports itself as a non-section entry. The unread count, last content, last time and timestamp
 * fields are never read from JSON and are left for other code to set.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.listadapter.item.Item;

import org.json.JSONObject;

public class ChattRoom implements Item {

    
    public String chatt_room_name;// 그룹정보 : 그룹 이름, 개인정보 : 사용자 이름
    public int join_cnt;// : 20 | 4 | 테스트그룹 | 1  
    public int page;// : 1 
    public int total_count;// : 1
    public String group_icon;// : "cefdr | xxxx" | 그룹정보 null 개인정보 : "profile_photo_url"
    public int chatt_room_type;// : "1" | 그룹 -> 1 개인 트 -> 2 (type)   
    public int group_id;// : "0" | 그룹정보 0 개인정보 :  "user_id"
    public String chatt_room_id;// : "551" | 그룹정보 : "chatt_access_id" 개인정보 : "chatt_access_id"
    public String group_upper_color;// : "#6E7AFF"
    public String leave_user_id;
    
    // 내부 개인정보
    public int unread_count;
    public String last_content;
    public String last_time;
    public long timeStamp = 0;
    
    /**
     * last_content and last_time are not assigned here, so they stay null while the other strings
     * start as "".
     */
    public ChattRoom(){
    	chatt_room_name = "";
    	join_cnt = 0;
    	page = 0;
    	total_count = 0;
    	group_icon = "";
    	chatt_room_type = 0;
    	group_id = 0;
    	chatt_room_id = "";
    	group_upper_color = "";
    	leave_user_id = "";
    	unread_count = 0;
    	timeStamp = 0;
    }
    public ChattRoom(JSONObject object){
    	chatt_room_name = object.optString("chatt_room_name", "");
    	join_cnt = object.optInt("join_cnt", 0);
    	// page is read from the upper-case key "PAGE", and total_count from "page_count" rather
    	// than "total_count".
    	page = object.optInt("PAGE", 0);
    	total_count = object.optInt("page_count", 0);
        group_icon = object.optString("group_image_url", "");
        chatt_room_type = object.optInt("chatt_room_type", 0);
        group_id = object.optInt("group_id", 0);
        chatt_room_id = object.optString("chatt_room_id", "");
        group_upper_color = object.optString("group_upper_color", "");
        // This read has no explicit fallback, so a missing key gets optString's own default.
        leave_user_id = object.optString("leave_user_id");
    }
    
    @Override
    public boolean isSection() {
        // Always false: a chat room is never a section entry.
        return false;
    }
}
