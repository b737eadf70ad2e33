/*
 * Holds one decoded chat message for readers: its time, message id, sender, text and content type.
 * All values except the content type are fixed at construction.
 */
package com.lorsatix.newcllay.mqtt.payload.data;

/**
 * Payload of a decoded chat message from a batch. The room type and title are not kept: the
 * topic tells the room.
 */
public class DecodeChatData{
    long timeStamp;
    String msgId;
    String senderId;
    String msg;
    /**
     * Stays 1 unless setContentType is called after construction.
     */
    int contentType = 1;

    public DecodeChatData(int roomType,long timeStamp,String msgId,String senderId,String notiTitle,String msg){
        this.timeStamp=timeStamp;
        this.msgId=msgId;
        this.senderId=senderId;
        this.msg=msg;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMsg() {
        return msg;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
