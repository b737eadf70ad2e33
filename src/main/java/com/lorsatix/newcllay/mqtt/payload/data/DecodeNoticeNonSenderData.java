/*
 * Like the timestamp and message holder, but also carries a sender id string. All three fields are
 * package-private, so classes in the same package can set them directly as well as through the
 * setters.
 */
package com.lorsatix.newcllay.mqtt.payload.data;

public class DecodeNoticeNonSenderData{
    String senderId;
    long timeStamp;
    String messageDecoded;

    /**
     * Defaults are an empty sender id, timestamp -1 and an empty message, so the getters never
     * return null for an object built this way.
     */
    public DecodeNoticeNonSenderData(){
        senderId = "";
        timeStamp = -1;
        messageDecoded="";
    }
    /**
     * Values are stored exactly as given, so null arguments stay null here.
     */
    public DecodeNoticeNonSenderData(String senderId,long timeStamp,String messageDecoded){
        this.senderId=senderId;
        this.timeStamp=timeStamp;
        this.messageDecoded=messageDecoded;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMessageDecoded() {
        return messageDecoded;
    }

    public void setMessageDecoded(String messageDecoded) {
        this.messageDecoded = messageDecoded;
    }
    @Override
    public String toString(){
        return "senderId="+this.senderId+",timeStamp="+this.timeStamp+",contentType,messageDecoded="+messageDecoded;
    }
}
