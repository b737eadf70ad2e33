/*
 * Pairs a user id with a display name and maps them to and from a JSON object with the keys
 * user_id and real_name. RemainMember and Subjects call both directions for each entry in their
 * voter lists.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Voter {

    public static final String JSON_KEY_USER_ID = "user_id";
    public static final String JSON_KEY_REAL_NAME = "real_name";
    
    public String user_id;
    public String real_name;

    public Voter() {

        user_id = "";
        real_name = "";
    }

    public Voter(JSONObject obj) {

        if (obj != null) {

            // optString gives an empty string for a missing key before checkNull is applied.
            user_id = Util.checkNull(obj.optString(JSON_KEY_USER_ID));
            real_name = Util.checkNull(obj.optString(JSON_KEY_REAL_NAME));
        } else {

            user_id = "";
            real_name = "";
        }
    }

    /**
     * Returns null for a null voter. RemainMember and Subjects put this result straight into their
     * arrays without checking it.
     */
    public static JSONObject voterToJSONObject(Voter voter) {

        JSONObject paramObj = null;

        if (voter != null) {

            paramObj = new JSONObject();
            try {

                paramObj.putOpt(JSON_KEY_USER_ID, voter.user_id);
                paramObj.putOpt(JSON_KEY_REAL_NAME, voter.real_name);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return paramObj;
    }
}
