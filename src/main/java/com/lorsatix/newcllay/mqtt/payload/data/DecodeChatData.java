package com.lorsatix.newcllay.mqtt.payload.data;

/**
 * Payload of a decoded chat message from a batch.
 */
public class DecodeChatData{
    int roomType;
    long timeStamp;
    String msgId;
    String senderId;
    String notiTitle;
    String msg;
    int contentType = 1;

    public DecodeChatData(int roomType,long timeStamp,String msgId,String senderId,String notiTitle,String msg){
        this.roomType=roomType;
        this.timeStamp=timeStamp;
        this.msgId=msgId;
        this.senderId=senderId;
        this.notiTitle=notiTitle;
        this.msg=msg;
    }

    public int getRoomType() {
        return roomType;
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

    public String getNotiTitle() {
        return notiTitle;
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
    @Override
    public String toString(){
        return "roomType="+this.roomType+",timeStamp="+this.timeStamp+",msgId="+msgId+",senderId="+senderId
                +",notiTitle="+notiTitle+",msg="+msg;
    }
}
