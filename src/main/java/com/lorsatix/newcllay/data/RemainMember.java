/*
 * Holds a title, a voter count and a list of Voter entries, and converts them from and to org.json
 * objects using the same three keys. Because the keys match, the output of
 * remainMemberToJSONObject can be passed back into the JSONObject constructor. Each voter is read
 * through the Voter constructor and written through voterToJSONObject.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemainMember {
    
    /**
     * The constructor and remainMemberToJSONObject both use these key names, so changing one
     * changes the accepted input and the produced output together.
     */
    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_VOTER_COUNT = "voter_count";
    public static final String JSON_KEY_VOTERS = "voters";
    
    public String title;
    public int voter_count;
    public ArrayList<Voter> voters;
    
    public RemainMember() {

        title = "";
        voter_count = 0;
        voters = new ArrayList<Voter>();
    }
    
    public RemainMember(JSONObject obj) {
        
        if (obj != null) {
            
            title = Util.checkNull(obj.optString(JSON_KEY_TITLE));
            // optInt gives 0 when the key is missing or not numeric; the count is taken as given
            // and never compared with the size of voters.
            voter_count = obj.optInt(JSON_KEY_VOTER_COUNT, 0);
            voters = new ArrayList<Voter>();
            
            JSONArray votersJsonArray = obj.optJSONArray(JSON_KEY_VOTERS);
            if (votersJsonArray != null) {

                for (int i = 0; i < votersJsonArray.length(); i++) {

                    try {

                        // getJSONObject throws when an element is not an object, and the catch
                        // skips only that element, so an array like [{..}, 5, {..}] yields two
                        // voters.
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
            voter_count = 0;
            voters = new ArrayList<Voter>();
        }
    }
    
    /**
     * Returns null for a null argument. If the voters list is empty, the voters key is left out
     * entirely.
     */
    public static JSONObject remainMemberToJSONObject(RemainMember remainMember) {

        JSONObject paramObj = null;
        if (remainMember != null) {

            paramObj = new JSONObject();
            try {

                paramObj.putOpt(JSON_KEY_TITLE, remainMember.title);
                paramObj.putOpt(JSON_KEY_VOTER_COUNT, remainMember.voter_count);
                if (remainMember.voters.size() > 0) {

                    JSONArray paramArray = new JSONArray();
                    for (int i = 0; i < remainMember.voters.size(); i++) {

                        JSONObject obj = Voter.voterToJSONObject(remainMember.voters.get(i));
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
