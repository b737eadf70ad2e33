/*
 * Plain mutable record of one member's profile fields and flags, together with the per-group
 * options that member has. It has no parsing logic; callers fill it through its public fields.
 */
package com.lorsatix.newcllay.data;

import java.util.ArrayList;

public class SyncMember {

    public String state; 
	public int userId; 
	public String userNo;
    public String realName; 
    public String depature; 
    public String email; 
    public String cellPhone; 
    public String birthday;
    public int isChattingAllow; 
    public int isAppInstall;
    public String memberProfileIimageUrl; 
    public ArrayList< SyncMemberOption> groups;
    
    /**
     * Every field starts non-null (empty strings, zeros and an empty list), so toString prints no
     * "null" unless a caller later assigns one.
     */
    public SyncMember() {
    	
        state = "";
        userId = 0;
        userNo = "";
        realName = "";
        depature ="";
        email="";
        cellPhone="";
        birthday="";
        isChattingAllow = 0;
        isAppInstall = 0;
        memberProfileIimageUrl = "";
        groups = new ArrayList< SyncMemberOption >();
    }

    @Override
    public String toString(){
    	
        // ArrayList.toString already adds brackets, so a single group prints as
        // groups=[[state=...]], with each option formatted by SyncMemberOption.toString.
        return "state=" + state + ",userId=" + userId + ",userNo=" + userNo + ",realName=" + realName +
                ",depature=" + depature + ",email=" + email + ",cellPhone=" + cellPhone +
                ",birthday=" + birthday + ",isChattingAllow=" + isChattingAllow + ",isAppInstall=" + isAppInstall +
                ",memberProfileIimageUrl=" + memberProfileIimageUrl + ",groups=" + "[" + this.groups.toString()+ "]";
    }
}
