/*
 * Reacts to a broadcast by starting the MQTT service watcher on the UI thread, but only when an
 * access key is stored.
 */
package com.lorsatix.newcllay.mqtt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorsatix.newcllay.AndroidRunOnUIthread;
import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.mqtt.chat.service.MQTTNServiceWatcher;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The check and the start are posted through AndroidRunOnUIthread, so onReceive returns
        // before they run; context is final so the Runnable can capture it.
        AndroidRunOnUIthread.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isEmpty treats both null and "" as empty, so a missing key skips the
                // start.
                if (!TextUtils.isEmpty(AppData.getAccesskey(context))) {
                    MQTTNServiceWatcher.startWatcher(context);
                }
            }
        });
    }

}
