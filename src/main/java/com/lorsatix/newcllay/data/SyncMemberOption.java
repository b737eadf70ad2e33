/*
 * Plain record of one member's settings within one group, with yes/no flags stored as ints;
 * SyncMember keeps a list of these.
 */
package com.lorsatix.newcllay.data;

public class SyncMemberOption {

    public String state;

    public String groupId;

	public String birthday; //生日
    
    public int isLeader; //是否為組長

    public int isOpenCellphone; //是否公開手機
    
    public int isOpenBirthday; //是否公開生日

    /**
     * Strings start empty and flags start at 0, so a fresh instance never prints null.
     */
    public SyncMemberOption(){
        state ="";
        groupId = "";
        birthday = "";
        isLeader= 0;
        isOpenCellphone=0;
        isOpenBirthday=0;
    }

    @Override
    public String toString(){

        return "state="+state+",groupId="+groupId+",birthday="+birthday+",isLeader="+isLeader+
                ",isOpenCellphone="+isOpenCellphone+",isOpenBirthday="+isOpenBirthday;
    }
}
