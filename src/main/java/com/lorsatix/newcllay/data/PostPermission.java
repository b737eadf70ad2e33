/*
 * Holds two permission flags for a post; the JSON constructor accepts null and then leaves both at
 * 0, so an optJSONObject result can be passed directly.
 */
package com.lorsatix.newcllay.data;

import org.json.JSONObject;

public class PostPermission {
    public int is_deletable = 0;
    public int is_updatable = 0;

    public static final String JSON_KEY_IS_DELETABLE = "is_deletable";
    public static final String JSON_KEY_IS_UPDATABLE = "is_updatable";

    public PostPermission() {
    }

    public PostPermission(JSONObject obj) {
        if (obj != null) {
            is_deletable = obj.optInt(JSON_KEY_IS_DELETABLE, 0);
            is_updatable = obj.optInt(JSON_KEY_IS_UPDATABLE, 0);
        } else {
            is_deletable = 0;
            is_updatable = 0;
        }
    }
}
