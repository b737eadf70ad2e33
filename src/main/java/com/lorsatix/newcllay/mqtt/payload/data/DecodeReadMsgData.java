/*
 * Carries one read receipt; the id array is stored and returned as passed, so changes to it are
 * seen through this object.
 */
package com.lorsatix.newcllay.mqtt.payload.data;

/**
 * Payload of a decoded read receipt from a batch: the reader and the message ids read.
 */
public class DecodeReadMsgData{
    String senderId;
    String[] messageIds;

    public DecodeReadMsgData(String senderId,String[] messageIds){
        this.senderId=senderId;
        this.messageIds=messageIds;
    }

    public String getSenderId() {
        return senderId;
    }

    public String[] getMessageIds() {
        return messageIds;
    }
}
