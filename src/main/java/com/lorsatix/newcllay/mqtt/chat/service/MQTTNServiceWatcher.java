/*
 * Keeps retrying an MQTT connection by restarting itself through alarms. startWatcher resets the
 * backoff and sends ACTION_START, which connects when MQTTNController reports no connection. On
 * success the backoff is reset. On a CONNECT failure, or an exception from connect, setWatchdog
 * books a wakeup alarm that sends ACTION_START again after the delay from getTimeWakeup.
 * ACTION_WATCHDOG only books that alarm, and only while disconnected. RETRY_COUNT and DELAY_TIME
 * are static, so the backoff carries over between starts and service instances.
 */
package com.lorsatix.newcllay.mqtt.chat.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController;

/**
 * <b>MQTTNServiceWatcher</b>
 *
 * Mqtt 재연결 서비스
 *
 * MQTTNServiceWatcher.startWatcher(context);
 * 여기에 들어와서 성공하면 초기화 되고, 그렇지 않으면 watchdog 설정해서 다시 알람 설정됨.
 * 이후 설정된 시간에 ACTION_START 로 intent 날아와서 이 서비스에서 mqtt 재연결 시도 수행.
 *
 */
public class MQTTNServiceWatcher extends Service {

	private static final String TAG = "MQTTNServiceWatcher";

	public static final String ACTION_START = "com.lorsatix.newcllay.mqtt.chat.service.MQTTNServiceWatcher.ACTION_STAR_WATCHER";
	public static final String ACTION_WATCHDOG = "com.lorsatix.newcllay.mqtt.chat.service.MQTTNServiceWatcher.ACTION_WATCHDOG_ENABLE";

	private static final long DELAY_TIME_DEFAULT = 1 * 1000;
	/**
	 * Returned as-is when the retry count hits no case in getTimeWakeup's switch, so it holds the
	 * last delay that was set.
	 */
	private static long DELAY_TIME = 3 * 1000;
	private static int RETRY_COUNT = 0;

	public static void startWatcher(Context context) {
		// Clearing the count first means the next failure is counted as retry 1 and gets 3000 ms.
		setInitWatchDog();

		Intent intent = new Intent();
		intent.setClass(context, MQTTNServiceWatcher.class);
		intent.setAction(MQTTNServiceWatcher.ACTION_START);
		context.startService(intent);
	}

	/**
	 * The backoff is not reset here, so each call made while disconnected moves RETRY_COUNT one
	 * step further.
	 */
	public static void setWatchDogEnable(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MQTTNServiceWatcher.class);
		intent.setAction(MQTTNServiceWatcher.ACTION_WATCHDOG);
		context.startService(intent);
	}

	private static void setInitWatchDog() {
		RETRY_COUNT = 0;
		DELAY_TIME = DELAY_TIME_DEFAULT;
	}

	// -------------------------------------------------------------------------------------------
	//

	@Override
	public void onCreate() {
		super.onCreate();

		if (Log.DEBUG) {
			Log.d(TAG, "onCreate - create Service");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		String action = intent.getAction();

		MQTTNController controller = MQTTNController.getInstance(this);

		// Only these two actions are handled. The connect outcome arrives later through the
		// listener, after this method has already returned.
		if (ACTION_START.equals(action)) {

			if (!controller.isConnected()) {
				Log.w(TAG, "onStartCommand - [ACTION_START] start push");

				try {
					controller.connect(new MQTTNController.OnActionListener() {

						@Override
						public void onSuccess(MQTTNController.Action action) {
							if (Log.DEBUG) {
								Log.w(TAG, "onStartCommand.onSuccess - action=" + action);
							}

							MQTTNServiceWatcher.setInitWatchDog();

							// stopSelf(startId) stops the service only if no newer start request
							// has arrived since this one.
							MQTTNServiceWatcher.this.stopSelf(startId);
						}

						@Override
						public void onFailure(MQTTNController.Action action, Throwable exception) {
							// Failures reported for any other action schedule no alarm and do not
							// stop the service.
							if (action == MQTTNController.Action.CONNECT) {
								if (Log.DEBUG) {
									Log.w(TAG, "onFailure.onFailure - [Action.CONNECT]");
								}

								MQTTNServiceWatcher.this.setWatchdog(MQTTNServiceWatcher.this.getTimeWakeup());

								MQTTNServiceWatcher.this.stopSelf(startId);
							}
						}
					});
				} catch (Exception e) {
					Log.w(TAG, "onStartCommand - Exception=" + e.getMessage(), e);

					MQTTNServiceWatcher.this.setWatchdog(MQTTNServiceWatcher.this.getTimeWakeup());

					MQTTNServiceWatcher.this.stopSelf(startId);
				}

			} else {
				MQTTNServiceWatcher.this.stopSelf(startId);
			}

		} else if (ACTION_WATCHDOG.equals(action)) {
			Log.w(TAG, "onStartCommand - [ACTION_WATCHDOG] set watchdog !!!");

			if (!controller.isConnected()) {
				MQTTNServiceWatcher.this.setWatchdog(MQTTNServiceWatcher.this.getTimeWakeup());
			}

			MQTTNServiceWatcher.this.stopSelf(startId);

		}

		// The system does not restart the service after killing it, so further retries depend only
		// on the booked alarm.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (Log.DEBUG) {
			Log.d(TAG, "onDestroy - destory Service");
		}
	}

	// -------------------------------------------------------------------------------------------
	//

	private long getTimeWakeup() {
		// After a reset, the calls go as follows: call 1 gives 3000 ms, call 2 keeps 3000, calls 3
		// to 6 give 2000, calls 7 to 9 give 5000, and call 10 gives 20000. Call 15 gives 10000,
		// call 20 gives 15000 and call 30 gives 30000. At count 35 the delay is set to 3000 and
		// the count drops to 0, so the cycle starts again.
		long delayTime = MQTTNServiceWatcher.DELAY_TIME;

		MQTTNServiceWatcher.RETRY_COUNT++;

		if (Log.DEBUG) {
			Log.w(TAG, "getTimeWakeup - RETRY_COUNT=" + MQTTNServiceWatcher.RETRY_COUNT);
		}

		switch (MQTTNServiceWatcher.RETRY_COUNT) {
			case 1:
				MQTTNServiceWatcher.DELAY_TIME = 3000;
				delayTime = MQTTNServiceWatcher.DELAY_TIME;
				break;
			case 3:
				MQTTNServiceWatcher.DELAY_TIME = 2000;
				delayTime = MQTTNServiceWatcher.DELAY_TIME;
				break;
			case 7:
				MQTTNServiceWatcher.DELAY_TIME = 5000;
				delayTime = MQTTNServiceWatcher.DELAY_TIME;
				break;
			case 10:
				MQTTNServiceWatcher.DELAY_TIME = 20000;
				delayTime = MQTTNServiceWatcher.DELAY_TIME;
				break;
			case 15:
				MQTTNServiceWatcher.DELAY_TIME = 10000;
				delayTime = MQTTNServiceWatcher.DELAY_TIME;
				break;
			case 20:
				MQTTNServiceWatcher.DELAY_TIME = 15000;
				delayTime = MQTTNServiceWatcher.DELAY_TIME;
				break;
			case 30:
				MQTTNServiceWatcher.DELAY_TIME = 30000;
				delayTime = MQTTNServiceWatcher.DELAY_TIME;
				break;
			case 35:
				MQTTNServiceWatcher.DELAY_TIME = 3000;
				MQTTNServiceWatcher.RETRY_COUNT = 0;
				delayTime = MQTTNServiceWatcher.DELAY_TIME;
				break;
		}

		return delayTime;
	}

	private void setWatchdog(long delay) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// The action, class and request code 0 are the same every time, and FLAG_UPDATE_CURRENT is
		// set, so this matches the earlier PendingIntent. am.set then replaces any pending alarm
		// instead of adding a second one.
		PendingIntent pi = createAlarmIntent(MQTTNServiceWatcher.this, MQTTNServiceWatcher.ACTION_START, true);

		// The time is counted since boot, including sleep, so a change to the wall clock does not
		// shift it. For example, a delay of 5000 fires five seconds after now.
		long timeNow = SystemClock.elapsedRealtime();
		long nextCheckTime = timeNow + delay;

		if (Log.DEBUG) {
			Log.w(TAG, "setWatchdog - set Watchdog, delay=" + delay);
		}

		// The WAKEUP type wakes the device so the retry still runs while it is asleep.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextCheckTime, pi);
	}

	private PendingIntent createAlarmIntent(Context context, String action, boolean isWatchdog) {
		Intent i = new Intent();
		i.setClass(context, MQTTNServiceWatcher.class);
		i.setAction(action);

		PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		return pi;
	}

}
