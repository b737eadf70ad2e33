/*
 * Carries a private chat room's topic (read from "chatt_room_id") and leave_user_id. Each field
 * becomes null when its key is missing or holds JSON null, because isNull is true in both cases;
 * the empty constructor uses "" instead.
 */
package com.lorsatix.newcllay.data;

import org.json.JSONObject;

public class ChattRoomPrivate {
    public String topic; // : "chatt_room_id"
    public String leave_user_id;
    
    public ChattRoomPrivate(){
    	topic = "";
    	leave_user_id = "";
    }

    public ChattRoomPrivate(JSONObject object){
    	if(object.isNull("chatt_room_id")){
    		topic = null;
    	}else {
    		topic = object.optString("chatt_room_id", "");
    	}
        
        if(object.isNull("leave_user_id")){
        	leave_user_id = null;
    	}else {
    		leave_user_id = object.optString("leave_user_id", "");
    	}
    }
}
