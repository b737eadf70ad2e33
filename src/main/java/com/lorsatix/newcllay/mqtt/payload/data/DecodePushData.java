/*
 * Holds a decoded push's text, subject string and time for readers; there are no setters, so the
 * values stay as given to the constructor.
 */
package com.lorsatix.newcllay.mqtt.payload.data;

/**
 * Payload of a decoded push from a batch: the message text, the subject query string and the
 * time. The author is not kept.
 */
public class DecodePushData{
    String message;
    String urlSubject;
    long timeStamp;

    public DecodePushData(String message,String urlSubject,String senderId,long timeStamp){
        this.message=message;
        this.urlSubject=urlSubject;
        this.timeStamp=timeStamp;
    }

    public String getMessage() {
        return message;
    }

    public String getUrlSubject() {
        return urlSubject;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
