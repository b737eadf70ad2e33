/*
 * Fetches a group's member list and rebuilds TalkData's member list in a fixed order: the current
 * user, then leaders, then members, then unsubscribed members. parseResponse posts the request map
 * as JSON, checks for an integer http_status_code, and reads the getGroupMemberList object. Its me
 * object and its leader and member arrays are required, while unsubscribe_members may be absent. A
 * leader with the current user's userId is not added twice; the current user's entry is marked
 * ME_LEADER instead. Replies without the data object go through CheckError.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;
import android.util.Log;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetGroupMemberList extends ServerTask {

    private static final String TAG = ApiGetGroupMemberList.class.getSimpleName();

    public final static String JSON_KEY_DATA = "getGroupMemberList";

    public final static String JSON_KEY_GROUP_ID = "group_id";
    public final static String JSON_KEY_ME = "me";
    public final static String JSON_KEY_LEADER = "leader";
    public final static String JSON_KEY_MEMBER = "member";
    public final static String JSON_KEY_UNSUBSCRIBE_MEMBERS = "unsubscribe_members";
    public final static String JSON_KEY_NEXT_PAGE = "next_page";



    public ApiGetGroupMemberList(Context context) {
        super(context);
    }

    @Override
    public ServerResult parseResponse(IServerResponseCallback callback, Map<String, String> request) {

        ServerResult result = null;

        JSONObject paramObj = MapToJson(request);
        JSONObject root = RequestPostHttp.execute(ApiUrl.getApiUrl(getApiUrl()), paramObj);


        try {
            root.getInt("http_status_code");
        } catch (Exception e) {
            e.printStackTrace();
            return ServerResult.createErrorResult(0);
        }

        if (root.has(JSON_KEY_DATA)) {
            try {
                JSONObject jsonGroupMember = root.getJSONObject(JSON_KEY_DATA);

                // me, leader and member are read with throwing getters before the shared list is
                // cleared, so a reply missing any of them returns error code 0 and leaves the
                // stored members unchanged.
                JSONObject jsonMe = jsonGroupMember.getJSONObject(JSON_KEY_ME);

                JSONArray jsonLeader = jsonGroupMember.getJSONArray(JSON_KEY_LEADER);
                JSONArray jsonMemberArray = jsonGroupMember.getJSONArray(JSON_KEY_MEMBER);
                // optJSONArray yields null when unsubscribe_members is absent, and the check
                // further down then skips that section.
                JSONArray jsonUnMemberArray = jsonGroupMember.optJSONArray(JSON_KEY_UNSUBSCRIBE_MEMBERS);

                int memberCnt = jsonMemberArray.length();
                int LeaderCnt = jsonLeader.length();

                ArrayList<GroupMember> GroupMemberList = TalkData.getInstance().getGroupMemberList();
                // Cleared in place, so every holder of this list sees the rebuild. An exception in
                // the loops below leaves it only partly filled.
                GroupMemberList.clear();

                GroupMember MeMember = null;

                if(jsonMe != null) {
                    MeMember = new GroupMember(jsonMe, GroupMember.WHOIS.ME);
                    Log.e("####", "api jsonMe " + jsonMe.toString());
                    Log.e("####", "api member " + MeMember.toString());


                    if(MeMember != null) {
                        GroupMemberList.add(MeMember);
                    }
                }

                JSONObject obj;
                for(int i=0; i<LeaderCnt; i++) {
                    obj = jsonLeader.getJSONObject(i);
                    GroupMember groupMember = new GroupMember(obj, GroupMember.WHOIS.LEADER);
                    if(groupMember != null) {
                        // Example: if me has userId u1 and the leaders are u1 and u2, the list
                        // becomes me marked ME_LEADER, followed by u2 as LEADER.
                        if(MeMember.userId.equals(groupMember.userId)) {
                            MeMember.whois = GroupMember.WHOIS.ME_LEADER;

                        } else {
                            GroupMemberList.add(groupMember);
                        }
                    }
                }



                for(int i=0; i<memberCnt; i++) {
                    obj = jsonMemberArray.getJSONObject(i);
                    // Regular and unsubscribed members use the one-argument constructor, so no
                    // WHOIS value is passed for them here.
                    GroupMember groupMember = new GroupMember(obj);
                    if(groupMember != null) {
                        GroupMemberList.add(groupMember);
                    }
                }

                if(jsonUnMemberArray != null) {
                    int unMemberCnt = jsonUnMemberArray.length();
                    for(int i=0; i<unMemberCnt; i++) {
                        obj = jsonUnMemberArray.getJSONObject(i);
                        GroupMember groupMember = new GroupMember(obj);
                        if(groupMember != null) {
                            GroupMemberList.add(groupMember);
                        }
                    }
                }
                jsonGroupMember.optString(JSON_KEY_NEXT_PAGE);

            } catch (JSONException e) {
                e.printStackTrace();
                return ServerResult.createErrorResult(0);
            }
            // Reached only when every required part parsed; the list now holds the rebuilt members
            // in the order above.
            result = ServerResult.createNormalResult();

        } else {
            result = CheckError(root);
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
    }

    @Override
    public int getApiId() {
        return R.string.api_get_group_member_list;
    }
}
