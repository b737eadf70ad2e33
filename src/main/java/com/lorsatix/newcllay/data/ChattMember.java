/*
 * Holds a chat member's profile, visibility and read-only flags, leave state and group data. It is
 * built from JSON, from a few fields, or refreshed from a Member. It can travel in a Parcel, but
 * only realName and userId survive that trip, so every other field arrives at its Java default.
 * The smaller constructors likewise set only the fields they take.
 */
package com.lorsatix.newcllay.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsatix.newcllay.util.Util;

import org.json.JSONObject;

public class ChattMember implements Parcelable {
    private static final long serialVersionUID = 5059799785562360804L;
    public String userId;
    public String realName;
    public String cellPhone;
    public String depature;
    public String profileImageUrl;
    public String thumbnail;
    public String userNo;
    public String countryCode;
    public boolean isLunar;
    public String birthday;
    public String description;
    public String email;
    public String nickName;
    public boolean isOpenBirthday;
    public boolean isOpenCellPhone;
    public boolean isReadOnlyAll;
    public boolean isReadOnlyCellPhone;
    public boolean isReadOnlyBirthday;
    public boolean isReadOnlyName;
    public String fileId;
    /**
     * Read from is_leave_user, with 0 when the key is absent. update() does not copy it.
     */
    public int isLeveUser;//0=false 1=true
    public GroupMember groupMember;



    /**
     * Visibility and read-only flags default to true and fileId to "0", while groupMember is left
     * null.
     */
    public ChattMember(){
            userId = "";
            realName = "";
            cellPhone = "";
            depature = "";
            profileImageUrl = "";
            thumbnail = "";
            userNo = "";
            countryCode = "";
            isLunar = false;
            birthday = "";
            description = "";
            email = "";
            nickName = "";
            isOpenBirthday = true;
            isOpenCellPhone = true;
            isReadOnlyAll = true;
            isReadOnlyCellPhone = true;
            isReadOnlyBirthday = true;
            isReadOnlyName = true;
            fileId = "0";
            isLeveUser = 0;
    }

    /**
     * Fields not passed stay at their Java defaults: strings null, flags false, isLeveUser 0. This
     * differs from the blank constructor, where the flags are true and strings are empty.
     * createFromParcel relies on this constructor.
     */
    public ChattMember(String realName, String userId, String depature) {
        super();
        this.realName = realName;
        this.userId = userId;
        this.depature = depature;

    }

    public ChattMember(String profileImageUrl, String realName, String userId, String depature) {
        super();
        this.profileImageUrl = profileImageUrl;
        this.realName = realName;
        this.userId = userId;
        this.depature = depature;
    }

    public ChattMember(String profileImageUrl, String realName, String userId,
                       GroupMember groupMember) {
        super();
        this.profileImageUrl = profileImageUrl;
        this.realName = realName;
        this.userId = userId;
        this.groupMember = groupMember;
    }

    /**
     * Takes the real name first and the user number second. userId stays null.
     */
    public ChattMember(String realName, String userNo) {
        super();
        this.userNo = userNo;
        this.realName = realName;
    }

    /**
     * Boolean flags fall back to true when missing, except is_lunar, which falls back to false.
     * userId, userNo and description are not passed through Util.checkNull.
     */
    public ChattMember(JSONObject json) {
        userId = json.optString("user_id", "");
        realName = Util.checkNull(json.optString("real_name", ""));
        cellPhone = Util.checkNull(json.optString("cell_phone", ""));
        depature = Util.checkNull(json.optString("depature", ""));
        profileImageUrl = Util.checkNull(json.optString("member_profile_image_url", ""));
        thumbnail = Util.checkNull(json.optString("thumbnail", ""));
        userNo = json.optString("user_no", "");
        countryCode = Util.checkNull(json.optString("country_code", ""));
        isLunar = json.optBoolean("is_lunar", false);
        isOpenBirthday = json.optBoolean("is_open_birthday", true);
        isOpenCellPhone = json.optBoolean("is_open_cellphone", true);
        birthday = Util.checkNull(json.optString("birthday", ""));
        description = json.optString("description", "");
        email = Util.checkNull(json.optString("email", ""));
        nickName = Util.checkNull(json.optString("nick_name", ""));
        isReadOnlyAll =  json.optBoolean("is_read_only_all", true);
        isReadOnlyCellPhone =  json.optBoolean("is_read_only_cellphone", true);
        isReadOnlyBirthday =  json.optBoolean("is_read_only_birthday", true);
        isReadOnlyName =  json.optBoolean("is_read_only_name", true);
        fileId =  json.optString("file_id", "0");
        isLeveUser =  json.optInt("is_leave_user");
        // Built from the same top-level object, not from a nested key, so the member and its group
        // data come from one JSON record.
        groupMember = new GroupMember(json);
    }



    /**
     * Copies the profile fields from a Member. isLeveUser and groupMember keep their current
     * values.
     */
    public void update( Member member ){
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
        isOpenBirthday =    member.isOpenBirthday;
        isOpenCellPhone =   member.isOpenCellPhone;
        isReadOnlyAll   =   member.isReadOnlyAll;
        isReadOnlyCellPhone =   member.isReadOnlyCellPhone;
        isReadOnlyBirthday  =   member.isReadOnlyBirthday;
        isReadOnlyName  =   member.isReadOnlyName;
        fileId = member.fileId;
    }


    @Override
    public String toString() {
        // Prefixed "Member [", and it omits isLeveUser and groupMember.
        return "Member [isLunar=" + isLunar + ", userId=" + userId
                + ", realName=" + realName + ", cellPhone=" + cellPhone
                + ", depature=" + depature + ", profileImageUrl="
                + profileImageUrl + ", thumbnail=" + thumbnail + ", userNo="
                + userNo + ", countryCode=" + countryCode + ", birthday="
                + birthday + ", description=" + description + ", email="
                + email + ", nickName=" + nickName + ", isOpenBirthday="
                + isOpenBirthday + ", isOpenCellPhone=" + isOpenCellPhone
                + ", isReadOnlyAll=" + isReadOnlyAll + ", isReadOnlyCellPhone="
                + isReadOnlyCellPhone + ", isReadOnlyBirthday="
                + isReadOnlyBirthday + ", isReadOnlyName=" + isReadOnlyName
                + ", fileId=" + fileId + "]";
    }




    public static final Creator<ChattMember> CREATOR = new Creator<ChattMember>() {
        @Override
        public ChattMember createFromParcel(Parcel source) {
            // Read order must match writeToParcel: realName first, then userId. The null third
            // argument leaves depature null.
            String part1 = source.readString();
            String part2 = source.readString();
            // The three-argument constructor stores its second argument as userId.
            return new ChattMember(part1, part2, null);
        }

        @Override
        public ChattMember[] newArray(int size) {
            return new ChattMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two strings are written. Any field added to the parcel must be written here
        // and read in createFromParcel at the same position.
        dest.writeString(realName);
        dest.writeString(userId);
    }



}
