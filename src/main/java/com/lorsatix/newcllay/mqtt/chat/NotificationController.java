/*
 * Turns incoming push and chat messages into Android status-bar notifications, applying the global
 * switch, per-group settings and a repeating do-not-disturb window. The public put methods check
 * these settings and map each service to a reusable notification id. They wrap the message in a
 * CHAT, POST, ALERT, NOTICE or COMMENT runnable and park it per service id, keeping only the
 * newest by timestamp. A one-second debounce on the shared Handler then posts the parked runnables
 * 600 ms apart, and each one shows its notification and records itself in a shared list. The
 * cancel methods search that list to withdraw notifications tied to a post or chat topic.
 */
package com.lorsatix.newcllay.mqtt.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.activity.NotificationActivity;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.sql.TTTalkContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Used as one instance per process through getInstance. All pending and shown state lives in that
 * instance, so callers must not build their own.
 */
public class NotificationController {
    private static final String TAG = "NotificationController";

    // 서비스 종류
    public static final String SERVICE_CODE_POST = "10"; // 새글
    public static final String SERVICE_CODE_ALERT = "20"; // 경고
    public static final String SERVICE_CODE_CHAT = "30"; // 채팅
    public static final String SERVICE_CODE_NOTICE = "40"; // 공지
    public static final String SERVICE_CODE_COMMENT = "100"; // 댓글

    /**
     * Integer forms of the string codes above. getServiceType turns a code into one of these, and
     * each BUILDER subclass reports its own through getType. UNKNOWN matches no case in
     * putNotification's switch, so such messages are dropped silently.
     */
    public static final int SERVICE_TYPE_UNKNOWN = 0;
    public static final int SERVICE_TYPE_POST = 10;
    public static final int SERVICE_TYPE_ALERT = 20;
    public static final int SERVICE_TYPE_CHAT = 30;
    public static final int SERVICE_TYPE_NOTICE = 40;
    public static final int SERVICE_TYPE_COMMENT = 100;

    // 채팅
    public static final String MQTT_PUBLISH_MSG = "com.lorsatix.newcllay.mqtt.SENDMSG_MSG";
    public static final String MQTT_PUBLISH_MSG_APPURN = "com.lorsatix.newcllay.mqtt.PUBLISH_MSG_APPURN";
    /**
     * Action and extra set on the tap intent by CHAT.run. The extra carries the chat topic.
     */
    public static final String ACTION_CHAT = "com.lorsatix.newcllay.action.CHAT";
    public static final String EXTRA_CHAT_TOPIC = "com.lorsatix.newcllay.extra.CHAT_TOPIC";
    /**
     * Every chat uses this one service id, whatever its topic. All chats therefore share one
     * notification id and one parked slot, and a newer chat replaces an older one still waiting or
     * shown.
     */
    public static String NOTIFICATION_SERVICE_ID_CHAT = NotificationController.class.getName() + ".NOTIFICATION_ID_CHAT";
    /**
     * Registered under the chat service id in the constructor, so chat always gets id 0 and other
     * services start from 1.
     */
    public static int NOTIFICATION_ID_CHAT = 0;

    /**
     * Action and extras put on the intent of a new-post notification. EXTRA_POST_CHILD_ID is set
     * only when COMMENT.run opens a comment on a post.
     */
    public static final String ACTION_POST = "com.lorsatix.newcllay.action.POST";
    public static final String EXTRA_GROUP_ID = "com.lorsatix.newcllay.extra.GROUP_ID";
    public static final String EXTRA_POST_ID = "com.lorsatix.newcllay.extra.POST_ID";
    public static final String EXTRA_POST_CHILD_ID = "com.lorsatix.newcllay.extra.POST_CHILD_ID";

    /**
     * Used by ALERT.run, and by COMMENT.run when the comment belongs to an alert.
     */
    public static final String ACTION_ALERT = "com.lorsatix.newcllay.action.ALERT";
    public static final String EXTRA_ALERT_ID = "com.lorsatix.newcllay.extra.ALERT_ID";
    public static final String EXTRA_ALERT_CHILD_ID = "com.lorsatix.newcllay.extra.ALERT_CHILD_ID";

    /**
     * Used by NOTICE.run. It passes the parent and child ids it was built with.
     */
    public static final String ACTION_NOTICE = "com.lorsatix.newcllay.action.NOTICE";
    public static final String EXTRA_PARENT_NOTICE_ID = "com.lorsatix.newcllay.extra.PARENT_NOTICE_ID";
    public static final String EXTRA_CHILD_NOTICE_ID = "com.lorsatix.newcllay.extra.CHILD_NOTICE_ID";

    public static final String ACTION_COMMENT = "com.lorsatix.newcllay.action.COMMENT";
    public static final String EXTRA_PARENT_COMMENT_ID = "com.lorsatix.newcllay.extra.PARENT_COMMENT_ID";
    public static final String EXTRA_CHILD_COMMENT_ID = "com.lorsatix.newcllay.extra.CHILD_COMMENT_ID";

    // 기본 알람 설정은 ON.
    private static final int DEFAULT_ALARM_ON = 1;

    /**
     * Created lazily by getInstance. Only the context of the first call is kept.
     */
    private static NotificationController THIS;

    private Context mContext = null;
    /**
     * The no-argument Handler binds to the looper of the thread that first builds the singleton.
     * The debounce runnable and every BUILDER run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Service id to notification id. This class never removes entries, so the map size is the next
     * unused number. Equal ids mean a later notification overwrites the earlier one in the status
     * bar.
     */
    private ConcurrentHashMap<String, Integer> mMapNotifiedIds = new ConcurrentHashMap<String, Integer>();
    /**
     * Runnables parked during the debounce, at most one per service id. mRunnable empties it each
     * time it fires.
     */
    private ConcurrentHashMap<String, BUILDER> mMapNotifiedBuilder = new ConcurrentHashMap<String, BUILDER>();
    /**
     * Builders whose notification has been shown. Only the cancel methods remove entries. Code
     * that iterates it must hold the list's own lock, as the cancel methods do.
     */
    private List<BUILDER> mNotifiedStateList = Collections.synchronizedList(new ArrayList<BUILDER>());

    /**
     * Keeps the application context, which lives as long as the process, instead of the caller's
     * context.
     */
    private NotificationController(Context context) {
        mContext = context.getApplicationContext();

        // Reserves id 0 for chat before any other service asks for an id.
        mMapNotifiedIds.put(NOTIFICATION_SERVICE_ID_CHAT, NOTIFICATION_ID_CHAT);
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized NotificationController getInstance(Context context) {
        if (THIS == null) THIS = new NotificationController(context);
        return THIS;
    }

    /**
     * Exact string match on the known codes. For example "30" gives 30, while "300", null or an
     * empty string give UNKNOWN.
     */
    private int getServiceType(String serviceCode) {
        Log.d(TAG, "type : " + serviceCode);

        if(!TextUtils.isEmpty(serviceCode)) {
            if(serviceCode.equals(SERVICE_CODE_POST)) {
                return SERVICE_TYPE_POST;
            } else if(serviceCode.equals(SERVICE_CODE_ALERT)) {
                return SERVICE_TYPE_ALERT;
            } else if(serviceCode.equals(SERVICE_CODE_CHAT)) {
                return SERVICE_TYPE_CHAT;
            } else if(serviceCode.equals(SERVICE_CODE_NOTICE)) {
                return SERVICE_TYPE_NOTICE;
            } else if(serviceCode.equals(SERVICE_CODE_COMMENT)) {
                return SERVICE_TYPE_COMMENT;
            }
        }

        return SERVICE_TYPE_UNKNOWN;
    }

    /**
     * Returns the id already held for the service id, or assigns the current map size. For
     * example, with only chat at 0, "g1+10" gets 1, then "g2+20" gets 2, and "g1+10" again returns
     * 1.
     */
    private int getNotificationId(String serviceId) {
        Integer notificationId = mMapNotifiedIds.get(serviceId);
        if (notificationId == null) {
            notificationId = mMapNotifiedIds.size();
            mMapNotifiedIds.put(serviceId, notificationId);
        }

        if (Log.DEBUG) Log.d(TAG, "getNotificationId - notificationId=" + notificationId);

        return notificationId;
    }

    /**
     * Debounces bursts. Each call cancels the scheduled flush and schedules a new one a second
     * later, so a stream of messages is flushed once, one second after the last. Per service id
     * only the builder with the later timestamp is kept. For example, with one parked at 500, an
     * arrival at 400 or 500 is ignored and one at 600 replaces it.
     */
    private void putNotification(String serviceId, BUILDER builder) {
        mHandler.removeCallbacks(mRunnable);

        BUILDER compare = mMapNotifiedBuilder.get(serviceId);
        if (compare == null) {
            mMapNotifiedBuilder.put(serviceId, builder);
        } else {
            long compareTimeMillis = compare.getTimeStamp();
            if (compareTimeMillis < builder.getTimeStamp()) mMapNotifiedBuilder.put(serviceId, builder);
        }

        // Restarts the one-second wait that ends in mRunnable.
        mHandler.postDelayed(mRunnable, 1000);
    }

    // 채팅의 알림 방식.
    public void putChatNotification(String topic, String groupId, String serviceTitle, String serviceContent, long sendDGT) {
        // 글로벌 설정 OFF일 경우 푸쉬 알림 처리하지 않음.
        if (!AppData.getAlarm(mContext)) {
            Log.w(TAG, "putChatNotification - global alarm is disabled !!!");
            return;
        }

        // With a group id, the group's chat setting decides. A value of 9 drops the message, and
        // any other value travels in the CHAT to setNotification, where 2 makes a chat show lights
        // only.
        if (!TextUtils.isEmpty(groupId)) {    // 그룹 설정 적용
            // Falls back to DEFAULT_ALARM_ON when the group has no stored alarm record.
            int nAlarm = getNotificationGroupAlert(mContext, SERVICE_TYPE_CHAT, groupId);
            if (nAlarm == 9) {
                return; // OFF
            } else {
                // The id and the parking key do not depend on topic, so chats from different
                // topics replace one another.
                int notificationId = getNotificationId(NOTIFICATION_SERVICE_ID_CHAT);
                putNotification(NOTIFICATION_SERVICE_ID_CHAT, new CHAT(notificationId, nAlarm, serviceTitle, serviceContent, topic, sendDGT));
            }
        } else {    // 글로벌 설정 적용
            // Without a group id, the short CHAT constructor fills in DEFAULT_ALARM_ON.
            int notificationId = getNotificationId(NOTIFICATION_SERVICE_ID_CHAT);
            putNotification(NOTIFICATION_SERVICE_ID_CHAT, new CHAT(notificationId, serviceTitle, serviceContent, topic, sendDGT));
        }
    }

    // 푸시 알림 처리부
    public void putNotification(String groupId,
                                String serviceCode,
                                String serviceTitle,
                                String serviceContent,
                                String parentId,
                                String childId,
                                String name,
                                long notificationDGT) {
        // 글로벌 설정 OFF일 경우 푸쉬 알림 처리하지 않음.
        if (!AppData.getAlarm(mContext)) {
            Log.w(TAG, "putChatNotification - global alarm is disabled !!!");
            return;
        }

        // Fallbacks: the app name stands in for the title, and a fixed Korean text stands in for
        // the content.
        if (TextUtils.isEmpty(serviceTitle)) serviceTitle = mContext.getResources().getString(R.string.app_name);
        if(TextUtils.isEmpty(serviceContent)) serviceContent = "알림이 도착했습니다.";

        // The sender name is appended in quotes. For example, content "hi" with name "abc"
        // becomes: hi "abc".
        serviceContent += " \"" + name + "\"";

        // Group id and code joined with a plus, for example "g7" and "10" give "g7+10". A comment
        // on a post shares its post's code, so new posts and comments in one group share one
        // notification id and one parked slot, and only the newer survives a burst.
        String serviceId = String.format("%s+%s", groupId, serviceCode);
        if (Log.DEBUG) Log.d(TAG, "putNotification - serviceId=" + serviceId);

        // The code picks the kind, then childId and group settings pick the builder. Only a
        // setting exactly equal to DEFAULT_ALARM_ON lets a post, alert or comment through.
        switch(getServiceType(serviceCode)) {
            case SERVICE_TYPE_ALERT:
                // A non-empty childId marks a comment on an alert. It is checked against the
                // group's reply setting and built as a COMMENT tagged ALERT, so tapping it opens
                // the alert with the child id.
                if(!TextUtils.isEmpty(childId)) {
                    if (getNotificationGroupAlert(mContext, SERVICE_TYPE_COMMENT, groupId) == DEFAULT_ALARM_ON) {    // 댓글 알림 ON
                        int notificationId = getNotificationId(serviceId);
                        putNotification(serviceId, new COMMENT(SERVICE_TYPE_ALERT, notificationId, serviceTitle, serviceContent, groupId, parentId, childId, notificationDGT));         // 댓글
                    }
                } else {
                    // An alert itself is checked against the group's new-post setting, since
                    // getNotificationGroupAlert maps ALERT to the same field as POST.
                    if (getNotificationGroupAlert(mContext, SERVICE_TYPE_ALERT, groupId) == DEFAULT_ALARM_ON) {   // 새글 알림 ON
                        int notificationId = getNotificationId(serviceId);
                        putNotification(serviceId, new ALERT(notificationId, serviceTitle, serviceContent, groupId, parentId, childId, notificationDGT));     // 새글
                    }
                }
                break;

            case SERVICE_TYPE_POST:
                // Same split as for alerts. A child id means a comment on the post, and no child
                // id means the post itself.
                if(!TextUtils.isEmpty(childId)) {
                    if (getNotificationGroupAlert(mContext, SERVICE_TYPE_COMMENT, groupId) == DEFAULT_ALARM_ON) {    // 댓글 알림 ON
                        int notificationId = getNotificationId(serviceId);
                        putNotification(serviceId, new COMMENT(SERVICE_TYPE_POST, notificationId, serviceTitle, serviceContent, groupId, parentId, childId, notificationDGT));         // 댓글
                    }
                } else {
                    if (getNotificationGroupAlert(mContext, SERVICE_TYPE_POST, groupId) == DEFAULT_ALARM_ON) {   // 새글 알림 ON
                        int notificationId = getNotificationId(serviceId);
                        // The six-argument POST constructor applies, with parentId stored as the
                        // post id and DEFAULT_ALARM_ON as the alarm.
                        putNotification(serviceId, new POST(notificationId, serviceTitle, serviceContent, groupId, parentId, notificationDGT));     // 새글
                    }
                }
                break;

            case SERVICE_TYPE_NOTICE:   // 운영 알림 (그룹 설정 없이 OK)
                // Notices ignore group settings and only pass the global switch checked above.
                int notificationId = getNotificationId(serviceId);
                putNotification(serviceId, new NOTICE(notificationId, serviceTitle, serviceContent, groupId, parentId, childId, notificationDGT));
                break;

            case SERVICE_TYPE_CHAT:    // 채팅은 이 메서드로 들어오지 않음. putChatNotification 메서드에서 들어옴.
                // never come.
                Log.w(TAG, "putNotification - [SERVICE_TYPE_CHAT] Never get here !!!!");
                // Chat messages are meant to enter through putChatNotification. A chat code here
                // is only logged.
                break;
        }
    }

    // 게시물과 연관된 푸시 알림을 취소하는 부분.
    // e.g. 게시물 지우면 그 게시물에 달린 댓글/대댓글 알림도 지움
    public void cancelPostNotification(String postId) {
        // Withdraws shown notifications tied to one post id. Builders still parked in
        // mMapNotifiedBuilder or queued on the handler are not in the list and are not touched.
        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // A synchronized list still needs its own lock held while iterating. The builders' run
        // methods take the same lock when adding.
        synchronized(mNotifiedStateList) {
            if (Log.DEBUG) Log.d(TAG, "cancelPostNotifaction - [IN] mNotifiedStateList size=" + mNotifiedStateList.size() + ", postId=" + postId);

            // Matches are collected and removed after the loop, because removing from the list
            // inside the for-each would make the iterator throw ConcurrentModificationException.
            List<BUILDER> cancelList = new ArrayList<BUILDER>();

            for (BUILDER builder : mNotifiedStateList) {
                // Each kind keeps the related post id in a different field: POST.mPostId,
                // ALERT.mAlertId, NOTICE.mParentNoticeId and COMMENT.mParentCommentId. One id
                // therefore clears the post, the alert and the comments under it. Empty ids are
                // skipped before equals is called.
                switch(builder.getType()) {
                    case SERVICE_TYPE_POST:
                        POST post = (POST)builder;
                        if(TextUtils.isEmpty(post.mPostId)) break;
                        if (post.mPostId.equals(postId)) {
                            // 게시물과 연관된 푸시 알람 리스트에서 삭제
                            cancelList.add(builder);

                            // 푸시 알림 Bar 에서 해당 메시지 삭제
                            notificationManager.cancel(post.mNotificationId);

                            if(Log.DEBUG) Log.d(TAG, "cancelPostNotifaction - POST, notificationId=" + post.mNotificationId);
                        }
                        break;

                    case SERVICE_TYPE_ALERT:
                        ALERT alert = (ALERT)builder;
                        if(TextUtils.isEmpty(alert.mAlertId)) break;
                        if (alert.mAlertId.equals(postId)) {
                            // 게시물과 연관된 푸시 알람 리스트에서 삭제
                            cancelList.add(builder);

                            // 푸시 알림 Bar 에서 해당 메시지 삭제
                            notificationManager.cancel(alert.mNotificationId);

                            if(Log.DEBUG) Log.d(TAG, "cancelPostNotifaction - ALERT, notificationId=" + alert.mNotificationId);
                        }
                        break;

                    case SERVICE_TYPE_NOTICE:   // 일단 cancel 처리
                        NOTICE notice = (NOTICE)builder;
                        if(TextUtils.isEmpty(notice.mParentNoticeId)) break;
                        if (notice.mParentNoticeId.equals(postId)) {
                            // 게시물과 연관된 푸시 알람 리스트에서 삭제
                            cancelList.add(builder);

                            // 푸시 알림 Bar 에서 해당 메시지 삭제
                            notificationManager.cancel(notice.mNotificationId);

                            if(Log.DEBUG) Log.d(TAG, "cancelPostNotifaction - NOTICE, notificationId=" + notice.mNotificationId);
                        }
                        break;

                    case SERVICE_TYPE_COMMENT:
                        COMMENT comment = (COMMENT)builder;
                        if(TextUtils.isEmpty(comment.mParentCommentId)) break;
                        if (comment.mParentCommentId.equals(postId)) {
                            // 게시물과 연관된 푸시 알람 리스트에서 삭제
                            cancelList.add(builder);

                            // 푸시 알림 Bar 에서 해당 메시지 삭제
                            notificationManager.cancel(comment.mNotificationId);

                            if(Log.DEBUG) Log.d(TAG, "cancelPostNotifaction - COMMENT, notificationId=" + comment.mNotificationId);
                        }
                        break;
                }
            }
            // removeAll drops every recorded builder equal to a collected one, which for these
            // classes means the same object.
            if(!cancelList.isEmpty()) mNotifiedStateList.removeAll(cancelList);    // 하나라도 걸렸으면 제거!

            if (Log.DEBUG) Log.d(TAG, "cancelPostNotifaction - [OUT] mNotifiedStateList size=" + mNotifiedStateList.size());
        }
    }

    /**
     * Removes the first recorded chat whose topic matches and cancels its notification. Since
     * every chat shares id 0, that cancel clears whichever chat is showing.
     */
    public void cancelChatNotification(String topic) {
        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        synchronized(mNotifiedStateList) {
            if (Log.DEBUG) Log.d(TAG, "cancelChatNotification - [IN] mNotifiedStateList size=" + mNotifiedStateList.size());

            for (BUILDER builder : mNotifiedStateList) {
                if(builder.getType() == SERVICE_TYPE_CHAT) {
                    CHAT chatt = (CHAT)builder;
                    if(topic.equals(chatt.mTopic)) {
                        // 해당 토픽과 연관된 푸시 알람 리스트에서 삭제
                        mNotifiedStateList.remove(builder);

                        // 푸시 알림 Bar 에서 해당 메시지 삭제
                        notificationManager.cancel(chatt.mNotificationId);

                        if(Log.DEBUG) Log.d(TAG, "cancelChatNotification - CHAT, notificationId=" + chatt.mNotificationId);
                        return;
                    }
                }
            }

            if (Log.DEBUG) Log.d(TAG, "cancelChatNotification - [OUT] mNotifiedStateList size=" + mNotifiedStateList.size());
        }
    }

    /**
     * Tells whether now falls inside the user's repeating do-not-disturb window. Only the time of
     * day is compared.
     */
    private boolean isNofiticationSilentMode(Context context) {
        if (Log.DEBUG) Log.d(TAG, "isNofiticationSilentMode - 방해금지 ON off : " +  AppData.getNotDisturbRepeat(context));
        // Repeat option off means never silent by schedule. AppData.isNotDisturb is checked
        // separately in setNotification.
        if (AppData.getNotDisturbRepeat(context) == false) return false;

        long curTimeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();

        // The current time is moved onto one fixed date while keeping its hour, minute, second and
        // millisecond, so it can be compared with the stored start and end on that same date.
        calendar.setTimeInMillis(curTimeMillis);
        calendar.set(2015, 2, 2);
        curTimeMillis = calendar.getTimeInMillis();

        // Start and end are moved onto the same fixed date, with seconds and milliseconds zeroed,
        // so only their hour and minute count.
        calendar.setTimeInMillis(AppData.getNotDisturbRepeatStart(context));
        calendar.set(2015, 2, 2);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTimeMillis = calendar.getTimeInMillis();

        calendar.setTimeInMillis(AppData.getNotDisturbRepeatEnd(context));
        calendar.set(2015, 2, 2);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long endTimeMillis = calendar.getTimeInMillis();
        // endTimeMillis2 is one minute past the end, so a same-day window includes the whole end
        // minute.
        calendar.add(Calendar.MINUTE, 1);
        long endTimeMillis2 = calendar.getTimeInMillis();

        // A start later than the end means the window crosses midnight. For example, with 22:00 to
        // 07:00, 23:30 is at or past the start and 06:59:30 is at or before the end, so both are
        // silent, while 07:00:30 is not. With 13:00 to 14:00, 14:00:30 is still before 14:01 and
        // so is silent.
        if (startTimeMillis > endTimeMillis) {
            return (curTimeMillis >= startTimeMillis || curTimeMillis <= endTimeMillis);
        } else {
            return (curTimeMillis > startTimeMillis && curTimeMillis < endTimeMillis2);
        }
    }

    /**
     * Reads the group's stored alarm record by id. POST and ALERT share the new-post field, CHAT
     * uses the chat field and COMMENT the reply field. A missing group or any other type yields
     * DEFAULT_ALARM_ON.
     */
    private int getNotificationGroupAlert(Context context, int serviceType, String id) {
        switch(serviceType) {
            case SERVICE_TYPE_POST:
            case SERVICE_TYPE_ALERT:
            {
                TTTalkContent.GroupAlarm group = TTTalkContent.TTTalkDataSet.getInstance().getGroupAlarm(id);
                if(group != null) return group.mNewPostAlarm;
                break;
            }

            case SERVICE_TYPE_CHAT:
            {
                TTTalkContent.GroupAlarm group = TTTalkContent.TTTalkDataSet.getInstance().getGroupAlarm(id);
                if(group != null) return group.mChattAlarm;
                break;
            }

            case SERVICE_TYPE_COMMENT:
            {
                TTTalkContent.GroupAlarm group = TTTalkContent.TTTalkDataSet.getInstance().getGroupAlarm(id);
                if(group != null) return group.mReplyAlarm;
                break;
            }
        }

        return DEFAULT_ALARM_ON;
    }

    /**
     * Overwrites sound and defaults on an already built Notification, so it must run after build
     * and before notify. The do-not-disturb window or the immediate do-not-disturb flag forces
     * lights only and no sound.
     */
    private void setNotification(Notification notification, int serviceType, int alarm) {
        if (isNofiticationSilentMode(mContext) || AppData.isNotDisturb(mContext)) {
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.sound = null;
        } else {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int ringMode = am.getRingerMode();

            // Each assignment to defaults replaces the value rather than adding to it. In normal
            // mode a chat with alarm 2 sets lights only, which undoes the vibrate set just above.
            // In vibrate mode no sound is set, and with vibration turned off defaults stay as
            // built.
            switch(ringMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    notification.defaults = Notification.DEFAULT_LIGHTS;
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    if(AppData.getAlarmStyleVibrate(mContext)) notification.defaults = Notification.DEFAULT_VIBRATE;
                    break;

                case AudioManager.RINGER_MODE_NORMAL:
                    if(AppData.getAlarmStyleVibrate(mContext)) notification.defaults = Notification.DEFAULT_VIBRATE;
                    // The sound comes from the user's chosen tone for the kind: comments, chats,
                    // posts and alerts together, or notices.
                    if(AppData.getAlarmStyleSound(mContext)) {
                        if(serviceType == SERVICE_TYPE_COMMENT) {
                            notification.sound = Uri.parse(AppData.getAlarmStyleComment(mContext));
                            Log.d(TAG, "setNotification - 댓글 알림음 " + Uri.parse(AppData.getAlarmStylePost(mContext)));
                        } else if(serviceType == SERVICE_TYPE_CHAT) {
                            if(alarm == 2) notification.defaults = Notification.DEFAULT_LIGHTS;
                            else {
                                notification.sound = Uri.parse(AppData.getAlarmStyleChat(mContext));
                                Log.d(TAG, "setNotification - 채팅 알림음 ");
                            }
                        } else if(serviceType == SERVICE_TYPE_POST || serviceType == SERVICE_TYPE_ALERT){
                            notification.sound = Uri.parse(AppData.getAlarmStylePost(mContext));
                            Log.d(TAG, "setNotification - 새글 알림음 ");
                        } else if (serviceType == SERVICE_TYPE_NOTICE) {
                            notification.sound = Uri.parse(AppData.getAlarmStylePush(mContext));
                            Log.d(TAG, "setNotification - 푸시 알림음 ");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * NO_HISTORY keeps NotificationActivity out of the back stack once left. CLEAR_TOP reuses an
     * existing instance and finishes the activities above it. Each builder adds its own action and
     * extras.
     */
    private Intent createNotificationIntent() {
        Intent notificationIntent = new Intent(mContext, NotificationActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return notificationIntent;
    }

    /**
     * Runnable so it can be posted to mHandler as is. putNotification compares getTimeStamp to
     * keep the newest per service id, and the cancel methods use getType to choose the cast.
     */
    private abstract static class BUILDER implements Runnable {
        public abstract int getNotificationId();

        public abstract int getAlarm();

        public abstract int getType();

        public abstract long getTimeStamp();
    }

    /**
     * Inner, not static, because run uses the controller's context, helpers and shown list.
     */
    private class CHAT extends BUILDER {
        public final int mNotificationId;
        public final int mAlarm;
        public final String mTitle;
        public final String mMessage;
        public final String mTopic;
        public final long mTimeStamp;

        public CHAT(int notificationId, int nAlarm, String title, String message, String topic, long timestamp) {
            mNotificationId = notificationId;
            mAlarm = nAlarm;
            mTitle = title;
            mMessage = message;
            mTopic = topic;
            mTimeStamp = timestamp;
        }

        /**
         * Used when no group setting applies. The alarm becomes DEFAULT_ALARM_ON.
         */
        public CHAT(int notificationId, String title, String message, String topic, long timestamp) {
            this(notificationId, DEFAULT_ALARM_ON, title, message, topic, timestamp);
        }

        @Override
        public int getNotificationId() {
            return mNotificationId;
        }

        @Override
        public int getAlarm() {
            return mAlarm;
        }

        @Override
        public int getType() {
            return SERVICE_TYPE_CHAT;
        }

        @Override
        public long getTimeStamp() {
            return mTimeStamp;
        }

        @Override
        public void run() {
            if (Log.DEBUG) Log.d(TAG, "CHAT.run - [CHAT] notificaion, mTitle=" + mTitle + ", mMessage=" + mMessage + ", mTopic=" + mTopic);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.pushicon);
            builder.setTicker(mTitle);
            builder.setContentTitle(mTitle);
            builder.setContentText(mMessage);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));

            Intent notificationIntent = createNotificationIntent();
            notificationIntent.setAction(ACTION_CHAT);

            notificationIntent.putExtra(EXTRA_CHAT_TOPIC, mTopic.toString());

            // The request code is the notification id, and FLAG_UPDATE_CURRENT makes a pending
            // intent with the same id and action take the newest extras, so a replaced
            // notification opens the newest topic.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();

            setNotification(notification, SERVICE_TYPE_CHAT, getAlarm());

            // notify with an id already showing replaces that notification rather than adding
            // another.
            notificationManager.notify(mNotificationId, notification);

            // Recorded after showing, so only displayed notifications can be found by the cancel
            // methods.
            synchronized(mNotifiedStateList) {
                mNotifiedStateList.add(this);
            }
        }
    }

    /**
     * The notification for a new post. mPostId holds the parentId the post arrived with, which
     * cancelPostNotification matches.
     */
    private class POST extends BUILDER {
        public final int mNotificationId;
        public final int mAlarm;
        public final String mTitle;
        public final String mMessage;
        public final String mPostId;
        public final String mGroupId;
        public final long mTimeStamp;

        public POST(int notificationId, int nAlarm, String title, String message, String groupId, String postId, long timestamp) {
            mNotificationId = notificationId;
            mAlarm = nAlarm;
            mTitle = title;
            mMessage = message;
            mGroupId = groupId;
            mPostId = postId;
            mTimeStamp = timestamp;
        }

        public POST(int notificationId, String title, String message, String groupId, String postId, long timestamp) {
            this(notificationId, DEFAULT_ALARM_ON, title, message, groupId, postId, timestamp);
        }

        @Override
        public int getNotificationId() {
            return mNotificationId;
        }

        @Override
        public int getAlarm() {
            return mAlarm;
        }

        @Override
        public int getType() {
            return SERVICE_TYPE_POST;
        }

        @Override
        public long getTimeStamp() {
            return mTimeStamp;
        }

        @Override
        public void run() {
            if (Log.DEBUG) Log.d(TAG, "POST.run - [POST] notificaion, mTitle=" + mTitle + ", mMessage=" + mMessage);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.pushicon);
            builder.setTicker(mTitle);
            builder.setContentTitle(mTitle);
            builder.setContentText(mMessage);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));

            Intent notificationIntent = createNotificationIntent();
            notificationIntent.setAction(ACTION_POST);

            notificationIntent.putExtra(EXTRA_GROUP_ID, mGroupId);
            notificationIntent.putExtra(EXTRA_POST_ID, mPostId);

            // The pending intent is keyed by the service's notification id, like the other kinds.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();

            setNotification(notification, SERVICE_TYPE_POST, getAlarm());

            notificationManager.notify(mNotificationId, notification);

            synchronized(mNotifiedStateList) {
                mNotifiedStateList.add(this);
            }
        }
    }

    /**
     * The notification for an alert. putNotification builds one only when childId is empty, so
     * mChildAlertId is empty or null whenever the intent carries it.
     */
    private class ALERT extends BUILDER {
        public final int mNotificationId;
        public final int mAlarm;
        public final String mTitle;
        public final String mMessage;
        public final String mAlertId;
        public final String mChildAlertId;
        public final String mGroupId;
        public final long mTimeStamp;

        public ALERT(int notificationId, int nAlarm, String title, String message, String groupId, String alertId, String childAlertId, long timestamp) {
            mNotificationId = notificationId;
            mAlarm = nAlarm;
            mTitle = title;
            mMessage = message;
            mGroupId = groupId;
            mAlertId = alertId;
            mChildAlertId = childAlertId;
            mTimeStamp = timestamp;
        }

        public ALERT(int notificationId, String title, String message, String groupId, String alertId, String childAlertId, long timestamp) {
            this(notificationId, DEFAULT_ALARM_ON, title, message, groupId, alertId, childAlertId, timestamp);
        }

        @Override
        public int getNotificationId() {
            return mNotificationId;
        }

        @Override
        public int getAlarm() {
            return mAlarm;
        }

        @Override
        public int getType() {
            return SERVICE_TYPE_ALERT;
        }

        @Override
        public long getTimeStamp() {
            return mTimeStamp;
        }

        @Override
        public void run() {
            if (Log.DEBUG) Log.d(TAG, "ALERT.run - [ALERT] notificaion, mTitle=" + mTitle + ", mMessage=" + mMessage);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.pushicon);
            builder.setTicker(mTitle);
            builder.setContentTitle(mTitle);
            builder.setContentText(mMessage);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));

            Intent notificationIntent = createNotificationIntent();
            notificationIntent.setAction(ACTION_ALERT);

            notificationIntent.putExtra(EXTRA_GROUP_ID, mGroupId);
            notificationIntent.putExtra(EXTRA_ALERT_ID, mAlertId);
            notificationIntent.putExtra(EXTRA_ALERT_CHILD_ID, mChildAlertId);

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();

             setNotification(notification, SERVICE_TYPE_ALERT, getAlarm());

            notificationManager.notify(mNotificationId, notification);

            synchronized(mNotifiedStateList) {
                mNotifiedStateList.add(this);
            }
        }
    }

    /**
     * The notification for an operator notice. Alarm is fixed at 1 because notices bypass group
     * settings.
     */
    private class NOTICE extends BUILDER {
        public final int mNotificationId;
        public final int mAlarm;
        public final String mTitle;
        public final String mMessage;
        public final String mParentNoticeId;
        public final String mChildNoticeId;
        public final String mGroupId;
        public final long mTimeStamp;

        public NOTICE(int notificationId, String title, String message, String groupId, String parentNoticeId, String childNoticeId, long timestamp) {
            mNotificationId = notificationId;
            mAlarm = 1;
            mTitle = title;
            mMessage = message;
            mGroupId = groupId;
            mParentNoticeId = parentNoticeId;
            mChildNoticeId = childNoticeId;
            mTimeStamp = timestamp;
        }

        @Override
        public int getNotificationId() {
            return mNotificationId;
        }

        @Override
        public int getAlarm() {
            return mAlarm;
        }

        @Override
        public int getType() {
            return SERVICE_TYPE_NOTICE;
        }

        @Override
        public long getTimeStamp() {
            return mTimeStamp;
        }

        @Override
        public void run() {
            if (Log.DEBUG) Log.d(TAG, "NOTICE.run - [NOTICE] notificaion, mTitle=" + mTitle + ", mMessage=" + mMessage);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.pushicon);
            builder.setTicker(mTitle);
            builder.setContentTitle(mTitle);
            builder.setContentText(mMessage);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));

            Intent notificationIntent = createNotificationIntent();
            notificationIntent.setAction(ACTION_NOTICE);

            // Unlike POST and ALERT, no group id extra is put on this intent.
            notificationIntent.putExtra(EXTRA_PARENT_NOTICE_ID, mParentNoticeId);
            notificationIntent.putExtra(EXTRA_CHILD_NOTICE_ID, mChildNoticeId);

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();

            setNotification(notification, SERVICE_TYPE_NOTICE, getAlarm());

            notificationManager.notify(mNotificationId, notification);

            synchronized(mNotifiedStateList) {
                mNotifiedStateList.add(this);
            }
        }
    }

    /**
     * mServiceType holds the parent kind, POST or ALERT, while getType always reports COMMENT. The
     * cancel methods therefore match a comment by mParentCommentId.
     */
    private class COMMENT extends BUILDER {
        public final int mNotificationId;
        public final int mAlarm;
        public final int mServiceType;
        public final String mTitle;
        public final String mMessage;
        public final String mParentCommentId;
        public final String mChildCommentId;
        public final String mGroupId;
        public final long mTimeStamp;

        public COMMENT(int serviceType, int notificationId, int nAlarm, String title, String message, String groupId, String parentCommentId, String childCommentId, long timestamp) {
            mServiceType = serviceType;
            mNotificationId = notificationId;
            mAlarm = nAlarm;
            mTitle = title;
            mMessage = message;
            mGroupId = groupId;
            mParentCommentId = parentCommentId;
            mChildCommentId = childCommentId;
            mTimeStamp = timestamp;
        }

        public COMMENT(int serviceType, int notificationId, String title, String message, String groupId, String parentCommentId, String childCommentId, long timestamp) {
            this(serviceType, notificationId, DEFAULT_ALARM_ON, title, message, groupId, parentCommentId, childCommentId, timestamp);
        }

        @Override
        public int getNotificationId() {
            return mNotificationId;
        }

        @Override
        public int getAlarm() {
            return mAlarm;
        }

        @Override
        public int getType() {
            return SERVICE_TYPE_COMMENT;
        }

        @Override
        public long getTimeStamp() {
            return mTimeStamp;
        }

        @Override
        public void run() {
            if (Log.DEBUG) Log.d(TAG, "COMMENT.run - [COMMENT] notificaion, mTitle=" + mTitle + ", mMessage=" + mMessage);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.pushicon);
            builder.setTicker(mTitle);
            builder.setContentTitle(mTitle);
            builder.setContentText(mMessage);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));

            Intent notificationIntent = createNotificationIntent();

            // The parent kind picks which screen opens. The parent id goes into the post or alert
            // id extra and the child comment id into the matching child extra.
            if(mServiceType == SERVICE_TYPE_POST) {
                notificationIntent.setAction(ACTION_POST);
                notificationIntent.putExtra(EXTRA_GROUP_ID, mGroupId);
                notificationIntent.putExtra(EXTRA_POST_ID, mParentCommentId);
                notificationIntent.putExtra(EXTRA_POST_CHILD_ID, mChildCommentId);

            } else if(mServiceType == SERVICE_TYPE_ALERT) {
                notificationIntent.setAction(ACTION_ALERT);
                notificationIntent.putExtra(EXTRA_GROUP_ID, mGroupId);
                notificationIntent.putExtra(EXTRA_ALERT_ID, mParentCommentId);
                notificationIntent.putExtra(EXTRA_ALERT_CHILD_ID, mChildCommentId);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();

            // Passing SERVICE_TYPE_COMMENT makes setNotification use the comment tone rather than
            // the parent kind's tone.
            setNotification(notification, SERVICE_TYPE_COMMENT, getAlarm());

            notificationManager.notify(mNotificationId, notification);

            synchronized(mNotifiedStateList) {
                mNotifiedStateList.add(this);
            }
        }
    }

    // 모인 알림을 600ms 간격으로 차례대로 띄움
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (Log.DEBUG) Log.d(TAG, "NOTIFICATION.run - notificaion");

            // Each parked builder is posted with delay index times INTERVAL: 0, 600 and 1200 ms
            // for three builders. The order follows the map's internal layout, not arrival.
            final long INTERVAL = 600L;
            int index = 0;

            if (!mMapNotifiedBuilder.isEmpty()) {
                for (Enumeration<BUILDER> e = mMapNotifiedBuilder.elements(); e.hasMoreElements(); ) {
                    BUILDER builder = e.nextElement();

                    if (Log.DEBUG) Log.d(TAG, "NOTIFICATION.run - notificationId=" + builder.getNotificationId());

                    mHandler.postDelayed(builder, index * INTERVAL);
                    index++;
                }

                // Emptied after scheduling so the next burst starts from nothing. Builders already
                // posted stay queued on the handler and still run.
                mMapNotifiedBuilder.clear();
            }
        }
    };

}
