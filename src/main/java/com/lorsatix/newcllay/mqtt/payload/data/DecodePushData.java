package com.lorsatix.newcllay.mqtt.payload.data;

/**
 * Payload of a decoded push from a batch: the message text, the subject query string, the
 * author and the time.
 */
public class DecodePushData{
    String message;
    String urlSubject;
    String senderId;
    long timeStamp;

    public DecodePushData(String message,String urlSubject,String senderId,long timeStamp){
        this.message=message;
        this.urlSubject=urlSubject;
        this.senderId=senderId;
        this.timeStamp=timeStamp;
    }

    public String getMessage() {
        return message;
    }

    public String getUrlSubject() {
        return urlSubject;
    }

    public String getSenderId() {
        return senderId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
    @Override
    public String toString(){
        return "senderId="+this.senderId+",timeStamp="+this.timeStamp+",urlSubject="+urlSubject+",message="+message;
    }
}
