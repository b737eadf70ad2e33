/*
 * Adds to Member the member's role in a group (whois), a selection flag and a group id. The role
 * comes from the caller in the JSON constructor, is copied by update, or is worked out by setData
 * from a database row by comparing its user id with the current profile from TalkData. isMe and
 * isLeader read the role, and ME_LEADER counts for both. AddJSON writes a subset of profile fields
 * into a JSON object supplied by the caller.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember extends Member {

    public static enum WHOIS {MEMBER, LEADER, ME, ME_LEADER};

    public WHOIS whois = WHOIS.MEMBER;
    public boolean isSelected = false;
    public int groupId = 0;
    public GroupMember(){
    }
    public GroupMember(JSONObject object) {
        super(object);
    }

    public GroupMember(JSONObject object, WHOIS who) {
        super(object);
        whois = who;
    }

    public boolean isMe() {
        if (whois == WHOIS.ME || whois == WHOIS.ME_LEADER) return true;
        return false;
    }

    public boolean isLeader() {
        if (whois == WHOIS.LEADER || whois == WHOIS.ME_LEADER) return true;
        return false;
    }

    @Override
    public String toString() {
        return "GroupMember [isMe=" + whois + ", toString()=" + super.toString() + "]";
    }

    /**
     * Only whois and isSelected are copied here before Member.update handles the rest; groupId is
     * not copied.
     */
    public void update(GroupMember member) {
        whois = member.whois;
        isSelected = member.isSelected;
        super.update(member);
    }
    
    public void setData(TTTalkContent.GroupMember member){
        groupId = member.mGroupId.isEmpty()?0:Integer.valueOf(member.mGroupId);
        GroupMember MeMember = TalkData.getInstance().getMyProfile();
        // Role order: a leader row with my user id gives ME_LEADER, a leader row with another id
        // gives LEADER, my id without the leader flag gives ME, and anything else stays MEMBER.
        // getMyProfile must return non-null.
        whois = WHOIS.MEMBER;
        if(member.mUserId.equals(MeMember.userId) && member.mIsLeader){
            whois = WHOIS.ME_LEADER;
        }else if(member.mIsLeader){
            whois = WHOIS.LEADER;
        }else if(member.mUserId.equals(MeMember.userId)){
            whois = WHOIS.ME;
        }
        
        userId = member.mUserId;
        realName = member.mUserName;
        cellPhone = member.mPhoneNumber;
        email = member.mEmail;
        depature = member.mDepature;
        profileImageUrl = member.mImageUrl;
        birthday = member.mBirthDay;
        isOpenBirthday = member.mIsOpenBirthDay;
        isOpenCellPhone = member.mIsOpenPhoneNumber;
        
    }
    
    /**
     * Does nothing when paramObj is null; memberProfile must not be null. In org.json, putting a
     * null value removes that key. A JSONException is only printed, which stops the remaining puts
     * but keeps the keys already added.
     */
    public static void AddJSON (JSONObject paramObj, GroupMember memberProfile)
    {
        if (paramObj != null) {
            try {
                paramObj.put("user_id", memberProfile.userId);
                paramObj.put("real_name", memberProfile.realName);
                paramObj.put("cell_phone", memberProfile.cellPhone);
                paramObj.put("is_open_birthday", Util.boolToString(memberProfile.isOpenBirthday));
                paramObj.put("is_open_cellphone", Util.boolToString(memberProfile.isOpenCellPhone));
                paramObj.put("birthday", memberProfile.birthday);
                paramObj.put("is_chatting_allow", Util.boolToString(memberProfile.isAgreeChat));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
