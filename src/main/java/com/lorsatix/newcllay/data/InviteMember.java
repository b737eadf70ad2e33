/*
 * A serializable pair of a user id and a real name, both "" by default. The fixed serialVersionUID
 * lets stored copies be read back as long as the fields stay compatible.
 */
package com.lorsatix.newcllay.data;

import java.io.Serializable;

public class InviteMember implements Serializable {
    
    private static final long serialVersionUID = 3192339607886323525L;
    
    public String userId = "";
    public String realName = "";
    
    public InviteMember() {

    }

    public InviteMember(String userId, String userName) {
        this.userId = userId;
        this.realName = userName;
    }

    @Override
    public String toString() {
        return "user id : [" + userId + " ], userName : [" + realName + "]";
    }

}
