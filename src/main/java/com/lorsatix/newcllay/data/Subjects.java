/*
 * Holds a title, a vote number, a voter count and a list of Voter entries, and converts them from
 * and to org.json objects with matching keys. Because the keys match, the output of
 * subjectsToJSONObject can be parsed back by the JSONObject constructor. Voters are read and
 * written one by one through Voter's constructor and voterToJSONObject.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subjects {
    
    public static final String JSON_KEY_TITLE = "title";
    /**
     * The key text is "vote_number", which is separate from "voter_count"; the two values are read
     * and written independently.
     */
    public static final String JSON_VOTER_NUMBER = "vote_number";
    public static final String JSON_KEY_VOTER_COUNT = "voter_count";
    public static final String JSON_KEY_VOTERS = "voters";
    
    public String title;
    public int vote_number;
    public int voter_count;
    public ArrayList<Voter> voters;
    
    public Subjects() {

        title = "";
        vote_number = 0;
        voter_count = 0;
        voters = new ArrayList<Voter>();
    }
    
    public Subjects(JSONObject obj) {
        
        if (obj != null) {
            
            title = Util.checkNull(obj.optString(JSON_KEY_TITLE));
            // Each count falls back to 0 when it is missing or not numeric, and neither count is
            // checked against voters.size().
            vote_number = obj.optInt(JSON_VOTER_NUMBER, 0);
            voter_count = obj.optInt(JSON_KEY_VOTER_COUNT, 0);
            voters = new ArrayList<Voter>();
            
            JSONArray votersJsonArray = obj.optJSONArray(JSON_KEY_VOTERS);
            if (votersJsonArray != null) {

                for (int i = 0; i < votersJsonArray.length(); i++) {

                    try {

                        // An element that is not an object makes getJSONObject throw; the catch
                        // skips just that entry and the loop goes on with the rest.
                        JSONObject Obj = votersJsonArray.getJSONObject(i);
                        Voter voter = new Voter(Obj);
                        if (voter != null) {

                            voters.add(voter);
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        } else {
            
            title = "";
            vote_number = 0;
            voter_count = 0;
            voters = new ArrayList<Voter>();
        }
    }
    
    /**
     * Returns null for a null argument; otherwise returns whatever keys were put before any
     * JSONException.
     */
    public static JSONObject subjectsToJSONObject(Subjects subject) {

        JSONObject paramObj = null;
        if (subject != null) {

            paramObj = new JSONObject();
            try {

                paramObj.putOpt(JSON_KEY_TITLE, subject.title);
                paramObj.putOpt(JSON_VOTER_NUMBER, subject.vote_number);
                paramObj.putOpt(JSON_KEY_VOTER_COUNT, subject.voter_count);
                // With an empty voters list the output has only title, vote_number and
                // voter_count, and parsing that back still gives an empty list.
                if (subject.voters.size() > 0) {

                    JSONArray paramArray = new JSONArray();
                    for (int i = 0; i < subject.voters.size(); i++) {

                        JSONObject obj = Voter.voterToJSONObject(subject.voters.get(i));
                        paramArray.put(obj);
                    }
                    paramObj.putOpt(JSON_KEY_VOTERS, paramArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return paramObj;
    }
}
