/*
 * Models a group and converts it between three forms: a server JSON object (the constructor), a
 * local database row object TTTalkContent.Group (setData), and ContentValues for writing back
 * (getContentValues). Leaders are kept as GroupMember objects in leaderList. Both loading paths
 * compare each leader id with the profile from TalkData.getInstance().getMyProfile() and mark the
 * current user as ME_LEADER. getContentValues flattens the list to a '|'-joined id string, the
 * same form that setData splits, and isLeader searches the list by user id.
 */
package com.lorsatix.newcllay.data;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group {

    /**
     * Value 1 means on for all three alarm kinds and 9 means off. Value 2 means ALARM_COMMENT_JOIN
     * for comments and ALARM_CHAT_NO_SOUND for chats, so a stored 2 can only be read correctly
     * together with the field it sits in.
     */
    public static final int ALARM_NEW_WRITE_ON = 1;
    public static final int ALARM_NEW_WRITE_OFF = 9;
    public static final int ALARM_COMMENT_ON = 1;
    public static final int ALARM_COMMENT_JOIN = 2;
    public static final int ALARM_COMMENT_OFF = 9;
    public static final int ALARM_CHAT_ON = 1;
    public static final int ALARM_CHAT_NO_SOUND = 2;
    public static final int ALARM_CHAT_OFF = 9;
    
    public int id = 0;
    public String frontImageId = "";
    public String frontImageUrl = "";
    public long sinceDate = 0;
    public String backgroundImageId = "";
    public String backgroundImageUrl = "";
    public Date lastChatMessagedDate = null;
    public Date lastPhotoUploadedDate = null;
    public Date lastPostedDate = null;
    public boolean isOpenBirthday = true;
    public boolean isOpenCellphone = true;
    public String name = "Group";
    public int memberCount = 0;
    public Date updateDate = null;
    public String ownerId = "0";
    public int newAlarm = ALARM_NEW_WRITE_ON;
    public int commentAlarm = ALARM_COMMENT_ON;
    public int chatAlarm = ALARM_CHAT_ON;

    public ArrayList<GroupMember> leaderList = new ArrayList<GroupMember>();
    /**
     * The defaults -1 for colors and -2 for the icon id are the same fallbacks the JSON
     * constructor uses. A group built empty and one built from JSON without these keys therefore
     * hold the same values.
     */
    public int upperColorId = -1;
    public int iconId = -2;
    public int lowerColorId = -1;
    public String iconUrl = "";
    public String Type = "10";
    public String fileId = "0";
    public int updated = 0;
    /**
     * No code here fills icon; setData clears it to null.
     */
    public Bitmap icon;
    public String groupCategory = "";
    
    /**
     * Neither field is touched by setData or getContentValues. state starts as "" here, but the
     * JSON constructor falls back to "N".
     */
    public int mSyncState = -1;
    public String state = "";

    public Group() {
    }

    /**
     * The three alarm fields are set to their ON values and are not read from the JSON.
     */
    public Group(JSONObject object) {
        
        id = object.optInt("group_id", 0);
        frontImageId = object.optString("group_front_image_id", "");
        frontImageUrl = object.optString("group_front_image_url", "");
        sinceDate = object.optLong("group_since",0);
        backgroundImageId = object.optString("group_background_image_id", "");
        backgroundImageUrl = object.optString("group_background_image_url", "");
        lastChatMessagedDate = Util.strToDate(object.optString("last_chat_messaged_at", ""));
        lastPhotoUploadedDate = Util.strToDate(object.optString("last_photo_uploaded_at", ""));
        lastPostedDate = Util.strToDate(object.optString("last_posted_at", ""));
        // A missing key falls back to the string "1" before conversion.
        isOpenBirthday = Util.strToBool(object.optString("leader_open_birthday", "1"));
        isOpenCellphone = Util.strToBool(object.optString("leader_open_cellphone", "1"));
        name = object.optString("group_name", "");
        memberCount = object.optInt("member_count", 0);
        updateDate = Util.strToDate(object.optString("updated_at", ""));
        ownerId = object.optString("group_owner_id","0");
        newAlarm = ALARM_NEW_WRITE_ON;
        commentAlarm = ALARM_COMMENT_ON;
        chatAlarm = ALARM_CHAT_ON;
        
        // leaderList is always replaced by a new list, so a missing "leader" array leaves it
        // empty. Array entries that are not objects are skipped.
        JSONArray leader = object.optJSONArray("leader");
        leaderList = new ArrayList<GroupMember>();
        if (leader != null) {
            GroupMember MeMember = TalkData.getInstance().getMyProfile();
            for (int i = 0; i < leader.length(); i++) {
                JSONObject item = leader.optJSONObject(i);
                if (item != null) {
                    GroupMember groupMember = new GroupMember(item, GroupMember.WHOIS.LEADER);
                    if (groupMember != null) {
                        // The GroupMember added to leaderList is marked ME_LEADER when it matches
                        // the current user; the shared profile object from TalkData is left as is.
                        // getMyProfile must not return null when leaders are present.
                        if(MeMember.userId.equals(groupMember.userId)){
                            groupMember.whois =  GroupMember.WHOIS.ME_LEADER;
                            
                        }
                        leaderList.add(groupMember);
                    }
                }
            }
        }

        upperColorId = object.optInt("group_upper_color", -1);
        iconId = object.optInt("group_icon_id",-2);
        lowerColorId = object.optInt("group_lower_color", -1);
        iconUrl = object.optString("group_image_url", "");
        Type = object.optString("group_type", "10");
        fileId = object.optString("file_id", "0");
        // The key is spelled "group_categroy", the same spelling getContentValues uses for the
        // column. The fallback here is "0", not the field's default "".
        groupCategory = object.optString("group_categroy", "0");
        updated = object.optInt("updated",0);
        state =  object.optString("state", "N");
    }

    @Override
    public String toString() {
        return "Group [id=" + id + ", sinceDate=" + sinceDate + ", isOpenBirthday=" + isOpenBirthday
                + ", isOpenCellphone=" + isOpenCellphone + ", name=" + name + ", memberCount=" + memberCount
                + ", ownerId=" + ownerId + ", newAlarm=" + newAlarm + ", commentAlarm=" + commentAlarm + ", chatAlarm="
                + chatAlarm + ", leaderList=" + leaderList + ", upperColorId=" + upperColorId + ", iconId=" + iconId
                + ", lowerColorId=" + lowerColorId + ", iconUrl=" + iconUrl + ", Type=" + Type + ", groupCategory="
                + groupCategory + ", fileId=" + fileId + ", updated=" + updated + ", state=" + state + "]";
    }

    /**
     * Returns false for a null or empty list. Otherwise it does an exact String.equals match on
     * user ids with no trimming, so a null argument never matches.
     */
    public boolean isLeader(String userId){
    	if(leaderList == null || leaderList.isEmpty())
    		return false;
    	
    	for(GroupMember member : leaderList){
    		if(member.userId.equals(userId))
    			return true;
    	}
    	return false;
    }
    
    public String IdToString() {
        return String.valueOf(id);
    }

    public void setData(TTTalkContent.Group group) {
        // An empty mGroupId gives 0; otherwise the text is parsed, so "42" gives 42 and
        // non-numeric text makes Integer.valueOf throw.
        id = group.mGroupId.isEmpty()?0:Integer.valueOf(group.mGroupId);
        name = group.mGroupName;
        upperColorId = group.mUpperColor;
        lowerColorId = group.mLowerColor;
        iconId = group.mIconId;
        iconUrl = group.mImageUrl;
        // The rebuilt leaders carry only userId and whois. For example, mLeader "5|8" gives two
        // members, and an empty mLeader still gives one member with userId "", because split
        // returns a one-element array.
        leaderList = new ArrayList<GroupMember>();
        if (group.mLeader != null) {
            GroupMember MeMember = TalkData.getInstance().getMyProfile();
            // leader ids are stored joined by '|'
            String [] members = group.mLeader.split("\\|");
            for(int i = 0;i< members.length;i++){
                GroupMember member = new GroupMember();
                member.userId = members[i];
                if(MeMember.userId.equals(member.userId))
                    member.whois = GroupMember.WHOIS.ME_LEADER;
                else
                    member.whois = GroupMember.WHOIS.LEADER;
                leaderList.add(member);
            }
        } 
        isOpenBirthday = group.mLeaderOpenBirthday;
        isOpenCellphone = group.mLeaderOpenCellphone;
        newAlarm = group.mNewPostAlarm;
        commentAlarm = group.mCommentAlarm;
        chatAlarm = group.mChatAlarm;
        Type = group.mType;
        fileId = group.mFileId;
        // Fields the database row does not carry are reset, so a reused Group keeps no values from
        // an earlier JSON load.
        frontImageId = "";
        frontImageUrl = "";
        groupCategory = group.mGroupCategroy;
        sinceDate = group.mGroupSince;
        backgroundImageId = "";
        backgroundImageUrl = "";
        lastChatMessagedDate = null;
        lastPhotoUploadedDate = null;
        lastPostedDate = null;
        memberCount = group.mGroumMemberCount;
        updateDate = null;
        ownerId = group.mGroupOwnerId;
        updated = 0;
        icon = null;
    }

    public ContentValues getContentValues() {
        ContentValues value = new ContentValues();
        // group_id is stored as text through IdToString.
        value.put("group_id", IdToString());
        value.put("group_name", name);
        value.put("group_upper_color", upperColorId);
        value.put("group_lower_color", lowerColorId);
        value.put("group_icon_id", iconId);
        value.put("group_image_url", iconUrl);
        // Each id is trimmed and a '|' goes only between entries. Ids "7" and " 9 " give "7|9",
        // and an empty list gives "".
        String leaders = "";
        for (int i = 0; i < leaderList.size(); i++) {
            if (!leaders.isEmpty())
                leaders += "|";
            leaders += leaderList.get(i).userId.trim();
        }
        value.put("group_leader", leaders);
        value.put("leader_open_birthday", isOpenBirthday);
        value.put("leader_open_cellphone",isOpenCellphone);
        value.put("group_alarm_new_post", newAlarm);
        value.put("group_alarm_comment", commentAlarm);
        value.put("group_alarm_chat", chatAlarm);
        value.put("group_type", Type);
        value.put("group_file_id", fileId);
        value.put("group_categroy", groupCategory);
        value.put("group_owner_id", ownerId);
        value.put("group_since", sinceDate);
        value.put("member_count", memberCount);
        return value;
    }
}
