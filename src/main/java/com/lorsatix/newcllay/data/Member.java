/*
 * Holds one member's profile and privacy flags, filled field by field or from a JSON object whose
 * keys map onto the fields. The JSON constructor reads every field with a fallback for an absent
 * key, so a partial object still yields a complete instance. update copies another instance's
 * values into this one in place, so code holding a reference sees the new values.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import org.json.JSONObject;

public class Member {
    /**
     * String fields start as "" and fileId as "0", the same values the JSON constructor falls back
     * to.
     */
    public String userId = "";
    public String realName = "";
    public String cellPhone = "";
    public String depature = "";
    public String profileImageUrl = "";
    public String thumbnail = "";
    public String userNo = "";
    public String countryCode = "";
    public boolean isLunar = false;
    public String birthday = "";
    public String description = "";
    public String email = "";
    public String nickName = "";

    /**
     * Privacy and edit flags start true and the last two flags start false; the JSON constructor's
     * fallback strings, "1" and "0", follow the same split.
     */
    public boolean isOpenBirthday = true;
    public boolean isOpenCellPhone = true;
    public boolean isReadOnlyAll = true;
    public boolean isReadOnlyCellPhone = true;
    public boolean isReadOnlyBirthday = true;
    public boolean isReadOnlyName = true;
    public boolean isAgreeChat = false;
    public boolean isAppinstall = false;
    public String fileId = "0";

    public Member() {
    }

    public Member(JSONObject obj) {
        // userId, userNo, description and fileId come straight from optString; the other text
        // fields also pass through Util.checkNull.
        userId = obj.optString("user_id", "");
        realName = Util.checkNull(obj.optString("real_name", ""));
        cellPhone = Util.checkNull(obj.optString("cell_phone", ""));
        depature = Util.checkNull(obj.optString("depature", ""));
        // Some keys differ from the field names: member_profile_image_url here, is_open_cellphone
        // for isOpenCellPhone and is_chatting_allow for isAgreeChat.
        profileImageUrl = Util.checkNull(obj.optString("member_profile_image_url", ""));
        thumbnail = Util.checkNull(obj.optString("thumbnail", ""));
        userNo = obj.optString("user_no", "");
        countryCode = Util.checkNull(obj.optString("country_code", ""));
        birthday = Util.checkNull(obj.optString("birthday", ""));
        description = obj.optString("description", "");
        email = Util.checkNull(obj.optString("email", ""));
        nickName = Util.checkNull(obj.optString("nick_name", ""));
        // Flags are read as strings and converted by Util.strToBool; when the key is absent, the
        // fallback string is what gets converted.
        isLunar = Util.strToBool(obj.optString("is_lunar", "0"));
        isOpenBirthday = Util.strToBool(obj.optString("is_open_birthday", "1"));
        isOpenCellPhone = Util.strToBool(obj.optString("is_open_cellphone", "1"));
        isReadOnlyAll = Util.strToBool(obj.optString("is_read_only_all", "1"));
        isReadOnlyCellPhone = Util.strToBool(obj.optString("is_read_only_cellphone", "1"));
        isReadOnlyBirthday = Util.strToBool(obj.optString("is_read_only_birthday", "1"));
        isReadOnlyName = Util.strToBool(obj.optString("is_read_only_name", "1"));
        isAgreeChat = Util.strToBool(obj.optString("is_chatting_allow", "0"));
        isAppinstall = Util.strToBool(obj.optString("is_app_install", "0"));
        fileId = obj.optString("file_id", "0");
    }

    /**
     * Copies all 22 fields from member, so nothing from this instance survives; a null argument
     * throws NullPointerException on the first read.
     */
    public void update(Member member) {
        userId = member.userId;
        realName = member.realName;
        cellPhone = member.cellPhone;
        depature = member.depature;
        profileImageUrl = member.profileImageUrl;
        thumbnail = member.thumbnail;
        userNo = member.userNo;
        countryCode = member.countryCode;
        isLunar = member.isLunar;
        birthday = member.birthday;
        description = member.description;
        email = member.email;
        nickName = member.nickName;
        isOpenBirthday = member.isOpenBirthday;
        isOpenCellPhone = member.isOpenCellPhone;
        isReadOnlyAll = member.isReadOnlyAll;
        isReadOnlyCellPhone = member.isReadOnlyCellPhone;
        isReadOnlyBirthday = member.isReadOnlyBirthday;
        isReadOnlyName = member.isReadOnlyName;
        isAgreeChat = member.isAgreeChat;
        isAppinstall = member.isAppinstall;
        fileId = member.fileId;
    }

    @Override
    public String toString() {
        // Lists every field, with isLunar first rather than in declaration order.
        return "Member [isLunar=" + isLunar + ", userId=" + userId + ", realName=" + realName + ", cellPhone=" + cellPhone + ", depature=" + depature + ", profileImageUrl="
                + profileImageUrl + ", thumbnail=" + thumbnail + ", userNo=" + userNo + ", countryCode=" + countryCode + ", birthday=" + birthday + ", description=" + description
                + ", email=" + email + ", nickName=" + nickName + ", isOpenBirthday=" + isOpenBirthday + ", isOpenCellPhone=" + isOpenCellPhone + ", isReadOnlyAll=" + isReadOnlyAll
                + ", isReadOnlyCellPhone=" + isReadOnlyCellPhone + ", isReadOnlyBirthday=" + isReadOnlyBirthday + ", isReadOnlyName=" + isReadOnlyName + ", isAgreeChat = " + isAgreeChat
                + ", isAppinstall=" + isAppinstall + ", fileId=" + fileId + "]";
    }
}
