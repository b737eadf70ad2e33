/*
 * Holds a single poll item number read from JSON, and converts a list of items into a JSON array
 * of one-key objects.
 */
package com.lorsatix.newcllay.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollItem {
    public int poll_item_no = 0;
    public static final String JSON_KEY_POLL_ITEM_NO = "poll_item_no";

    public PollItem() {
    }

    public PollItem(JSONObject obj) {
        poll_item_no = obj.optInt(JSON_KEY_POLL_ITEM_NO, 0);
    }

    /**
     * Returns null for a null list and an empty array for an empty one; items numbered 3 and 5
     * become [{"poll_item_no":3},{"poll_item_no":5}] in list order.
     */
    public static JSONArray pollItemToJSONArray(ArrayList<PollItem> pollList) {
        JSONArray paramArray = null;
        if (pollList == null) {
            return null;
        }

        paramArray = new JSONArray();

        for (int i = 0; i < pollList.size(); i++) {
            JSONObject paramObj = new JSONObject();
            try {
                paramObj.putOpt(JSON_KEY_POLL_ITEM_NO, pollList.get(i).poll_item_no);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            paramArray.put(paramObj);
        }
        return paramArray;
    }
}
