/*
 * Holds one decoded notice as a timestamp plus message text, with plain getters and setters and a
 * key=value toString for logging.
 */
package com.lorsatix.newcllay.mqtt.payload.data;

public class DecodeNoticeData{
    long timeStamp;
    String messageDecoded;

    /**
     * The no-arg form marks an empty notice with timeStamp -1 and an empty message rather than
     * null.
     */
    public DecodeNoticeData(){
        timeStamp = -1;
        messageDecoded="";
    }
    public DecodeNoticeData(long timeStamp,String messageDecoded){
        this.timeStamp=timeStamp;
        this.messageDecoded=messageDecoded;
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
        // Prints, for example, timeStamp=5,messageDecoded=hi for a notice with timestamp 5 and
        // text hi.
        return "timeStamp="+this.timeStamp+",messageDecoded="+messageDecoded;
    }
}
