/*
 * One method per tap target on a chat message, each given the tapped view and the message data.
 * Photo, video and file targets receive their own TTTalkContent types instead of the general
 * Chatt.
 */
package com.lorsatix.newcllay.chatt;

import android.view.View;

import com.lorsatix.newcllay.sql.TTTalkContent;

public interface OnClickChattMessage {
    public void onRead(View view, TTTalkContent.Chatt data);
    public void onProfile(View view, TTTalkContent.Chatt data);
    public void onName(View view, TTTalkContent.Chatt data);
    public void onMessage(View view, TTTalkContent.Chatt data);
    public void onFail(View view, TTTalkContent.Chatt data );
    public void onPhoto(View view, TTTalkContent.ChattPhoto data);
    public void onVideo(View view, TTTalkContent.ChattVideo data);
    public void onFile(View view, TTTalkContent.ChattFile data);
}
