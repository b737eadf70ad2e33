/*
 * Member record shown in tag search lists and passed between components as a Parcelable. Only the
 * no-argument constructor gives every field a default. The shorter constructors set just the given
 * fields and leave the other strings null, the booleans false and isLeveUser 0. Parceling carries
 * only realName and userId, so every other field is lost on a round trip.
 */
package com.lorsatix.newcllay.view.window.popup;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchMember implements Parcelable {
	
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

	public int isLeveUser;

	/**
	 * Strings default to empty, all open and read-only flags to true, and fileId to "0".
	 */
	public SearchMember(){
		userId		= "";
		realName	= "";
		cellPhone	= "";
		depature	= "";
		profileImageUrl = "";
		thumbnail	= "";
		userNo		= "";
		countryCode	= "";
		isLunar		= false;
		birthday	= "";
		description	= "";
		email		= "";
		nickName	= "";
		isOpenBirthday = true;
		isOpenCellPhone = true;
		isReadOnlyAll = true;
		isReadOnlyCellPhone = true;
		isReadOnlyBirthday = true;
		isReadOnlyName = true;
		fileId = "0";
		isLeveUser = 0;
	}
	
	public SearchMember(String profileImageUrl, String realName,String userId, String depature) {
		this.profileImageUrl = profileImageUrl;
		this.realName = realName;
		this.userId = userId;
		this.depature = depature;
	}
	
	public SearchMember(String profileImageUrl, String realName,String userId) {
		this.profileImageUrl = profileImageUrl;
		this.realName = realName;
		this.userId = userId;
	}
	
	/**
	 * The second argument fills userNo, not userId, which stays null.
	 */
	public SearchMember(String realName,String userNo) {
		this.userNo = userNo;
		this.realName = realName;
	}

	@Override
	public String toString() {
		return "Member [isLunar="+isLunar+", userId=" + userId + ", realName=" + realName + ", cellPhone=" + cellPhone + ", depature=" + depature + ", profileImageUrl=" + profileImageUrl + ", thumbnail="
				+ thumbnail + ", userNo=" + userNo + ", countryCode=" + countryCode + ", birthday=" + birthday + ", description=" + description + ", email=" + email + ", nickName=" + nickName
				+ ", isOpenBirthday=" + isOpenBirthday +  ", isOpenCellPhone=" + isOpenCellPhone + ", isReadOnlyAll=" + isReadOnlyAll + ", isReadOnlyCellPhone=" + isReadOnlyCellPhone
				+ ", isReadOnlyBirthday=" + isReadOnlyBirthday + ", isReadOnlyName=" + isReadOnlyName + ", fileId="+fileId+"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes realName and then userId; createFromParcel must read them back in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(realName);
		dest.writeString(userId);
	}
	
	public static final Parcelable.Creator<SearchMember> CREATOR = new Creator<SearchMember>() {  
        public SearchMember createFromParcel(Parcel source) {  
            String name = source.readString();  
            String id = source.readString();  
            // The parceled id is passed into the userNo slot and also set as userId, which this
            // constructor leaves null.
            SearchMember member = new SearchMember(name,id);
            member.userId = id;
            return member;
        }  
  
        public SearchMember[] newArray(int size) {  
            return new SearchMember[size];  
        }  
    };  
}
