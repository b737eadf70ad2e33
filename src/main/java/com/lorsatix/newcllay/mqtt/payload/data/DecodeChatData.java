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

    /**
     * The batch decoder does not pass the child's content type, so it is always text.
     */
    public int getContentType() {
        return 1;
    }
    @Override
    public String toString(){
        return "roomType="+this.roomType+",timeStamp="+this.timeStamp+",msgId="+msgId+",senderId="+senderId
                +",notiTitle="+notiTitle+",msg="+msg;
    }
}
