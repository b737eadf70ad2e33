/*
 * Sets up process-wide services when the app starts: crash reporting, shared static context and
 * main-thread handler, the image loader, notification and sync controllers, and an activity-resume
 * hook. On each resume the hook starts a data sync when the ten-minute gate is open and calls the
 * last-device-access API when the hourly gate is open, saving timestamps as results come back.
 * Push registration is deferred until postInitApplication is called after onCreate. That call
 * reuses a registration id cached in preferences for the current version code, or registers in a
 * background retry loop. The uncaught-exception handler and onTerminate clear the
 * pass-lock-cleared flag and mark the app as not running.
 */
package com.lorsatix.newcllay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.NotificationController;
import com.lorsatix.newcllay.mqtt.chat.SyncDataController;
import com.lorsatix.newcllay.net.ApiModifyLastDeviceAccessTime;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Crash reports are shown to the user as a toast and sent as a JSON POST with basic auth, carrying
 * only the fields listed in customReportContent.
 */
@ReportsCrashes(
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.error_report_toast,
        reportType = HttpSender.Type.JSON,
        formUri = "https://crash-reports.example:5443/tttacra/acra/_design/acra-storage/_update/report/",
        formUriBasicAuthLogin = "acra",
        formUriBasicAuthPassword = "ACRA_PASSWORD_PLACEHOLDER",
        httpMethod = HttpSender.Method.POST,
        formKey = "",
        customReportContent = {
                ReportField.ANDROID_VERSION,
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.APPLICATION_LOG,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.BRAND,
                ReportField.BUILD,
                ReportField.DEVICE_ID,
                ReportField.DUMPSYS_MEMINFO,
                ReportField.LOGCAT,
                ReportField.PHONE_MODEL,
                ReportField.PRODUCT,
                ReportField.REPORT_ID,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.STACK_TRACE,
                ReportField.PHONE_MODEL,
                ReportField.THREAD_DETAILS,
                ReportField.USER_APP_START_DATE,
                ReportField.USER_CRASH_DATE,
                ReportField.USER_IP
        }
)
public class TTTalkApplication extends Application {

    private static final String LOG = "TTTalkApplication";

    // Preference key holding the cached push registration id; getRegID and getRegistrationId both
    // read it from the preferences file named after this class.
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";

    // Stored next to the registration id so that the id is discarded after the version code
    // changes.
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";

    // Both statics are set in onCreate and are null before then, so the static helpers below must
    // not run earlier.
    public static volatile Handler applicationHandler = null;
    public static volatile Context applicationContext = null;
    // Guards postInitApplication so that push setup runs once per process.
    private static volatile boolean applicationInited = false;

    private GoogleCloudMessaging gcm;
    // Static and written from the registerInBackground worker thread as well as from the main
    // thread in initPlayServices.
    private static String regid;

    private SyncDataController mSyncDataController = null;

    // Logs the crash, clears the pass-lock-cleared flag and marks the app as not running, then
    // hands off to the previously installed handler so normal crash handling (and reporting) still
    // happens.
    private final Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e(LOG, "error : " + ex.getMessage(), ex);
            AppData.setPassLockClear(TTTalkApplication.this, false);
            TalkData.getInstance().setAppRunning(false);
            defaultUEH.uncaughtException(thread, ex);
        }
    };
    // Only onActivityResumed does any work; the other callbacks are empty.
    Application.ActivityLifecycleCallbacks mActivitylifeCycle = new ActivityLifecycleCallbacks() {
        public void onActivityStarted(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {

            // A stored value below 1 means no ten-minute timestamp exists yet, so the first resume
            // only records the time and starts no sync.
            if (AppData.getLastTimeAppUseTenMinute(applicationContext) < 1) {
                AppData.setLastTimeAppUseTenMinute(applicationContext, System.currentTimeMillis());
            } else {
                // A sync requires all three: logged in, the ten-minute interval elapsed, and a
                // non-empty access key. The timestamp is refreshed only when the sync finishes, so
                // the gate stays open until then.
                if (AppData.isLogin(applicationContext) && AppData.isAppUseAfterTenMinute(applicationContext)
                        && !TextUtils.isEmpty(AppData.getAccesskey(applicationContext))) {
                    // A new listener is added to the shared controller on each qualifying resume
                    // before the sync starts.
                    mSyncDataController.addSyncListener(new SyncDataController.OnSyncListener() {

                        @Override
                        public void onFinished(int requestCount) {
                            Log.d(LOG, "onActivity - update 10 minute");

                            AppData.setLastTimeAppUseTenMinute(applicationContext, System.currentTimeMillis());
                        }

                        @Override
                        public void onDataMemberChanged(ArrayList<TTTalkContent.User> usersId, ArrayList<TTTalkContent.UserGroup> userGroups) {

                        }

                        @Override
                        public void onDataGroupChanged(ArrayList<Group> groups) {

                        }
                    });
                    mSyncDataController.doSyncData();
                }
            }

            // Separate hourly gate, checked on every resume whatever the ten-minute branch did.
            if (AppData.isLogin(applicationContext) && AppData.isAppUseAfterHour(applicationContext)
                    && !TextUtils.isEmpty(AppData.getAccesskey(applicationContext))) {
                if (Log.DEBUG) {
                    Log.d(LOG, "onActivityResumed - updateLastTime");
                }
                ApiModifyLastDeviceAccessTime api = new ApiModifyLastDeviceAccessTime(
                        applicationContext);
                Map<String, String> Request = new HashMap<String, String>();
                // The API identifies the device owner by the stored user id.
                Request.put("user_id", getUserId_2());
                api.setRequest(Request);

                api.setCallback(new IServerResponseCallback() {
                    @Override
                    public void onRequestSucceed(ServerTask parser,
                                                 ServerResult result) {
                        // Success records the time, closing the hourly gate. Failure stores -1
                        // instead, so how the next resume treats it depends on isAppUseAfterHour.
                        AppData.setLastTimeAppUse(applicationContext, System.currentTimeMillis());
                    }

                    @Override
                    public void onRequestFailed(ServerTask parser,
                                                ServerResult result) {
                        AppData.setLastTimeAppUse(applicationContext, -1);
                    }
                });
                // The API object is handed to TalkData to run rather than executed here.
                TalkData.runOnForegroundThread(api);

            }

        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    // Field initializers run before this body, so defaultUEH has already captured the previous
    // default handler before this one replaces it.
    public TTTalkApplication() {
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
    }

    private final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

    // Order matters: applicationContext and mSyncDataController are assigned before the lifecycle
    // callbacks are registered, because the callback uses both.
    @Override
    public void onCreate() {
        super.onCreate();

        if (Log.DEBUG)
            Log.w(LOG, "onCreate - Application created");

        // A fresh process always starts with the lock not cleared, so TalkActivity.CheckPassword
        // shows the lock screen when the lock is enabled.
        AppData.setPassLockClear(this, false);

        // Crash reporting is started before the remaining setup so that failures in it can be
        // reported.
        ACRA.init(this);

        applicationContext = getApplicationContext();
        TalkData.DEVICE_ID = Util.getDeviceID(this);
        TalkData.ACCESSKEY = AppData.getAccesskey(this);
        initImageLoader(getApplicationContext());

        // Handler bound to the main looper, so posted work runs on the UI thread whatever thread
        // posts it.
        applicationHandler = new Handler(applicationContext.getMainLooper());

        NotificationController.getInstance(this);
        mSyncDataController = SyncDataController.getInstance(applicationContext);
        mSyncDataController.initialize();

        registerActivityLifecycleCallbacks(mActivitylifeCycle);
    }

    @Override
    public void onTerminate() {
        if (Log.DEBUG)
            Log.w(LOG, "onTerminate - Application termnated");

        Util.CleanCache(this);
        AppData.setPassLockClear(this, false);
        TalkData.getInstance().setAppRunning(false);

        super.onTerminate();
    }

    // Configures the shared ImageLoader singleton for profile images with rounded corners; callers
    // get these options unless they pass their own.
    public static void initImageLoader(Context context) {

        Log.e(LOG, "initImageLoader");

        // Corner radius comes from a dimension resource converted to whole pixels for the current
        // screen density.
        int roundRadius = context.getResources().getDimensionPixelSize(R.dimen.profile_corner);
        // The profile drawable is shown while loading, for an empty URI and on failure. RGB_565
        // uses 2 bytes per pixel instead of 4, halving bitmap memory at the cost of alpha.
        DisplayImageOptions Options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile)
                .showImageForEmptyUri(R.drawable.profile)
                .showImageOnFail(R.drawable.profile)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(roundRadius))
                .build();

        // LIFO order loads the most recently requested image first. The disk cache is capped at
        // 52,428,800 bytes, and weak memory-cache references let the garbage collector reclaim
        // bitmaps.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(Options)
                .build();


        ImageLoader.getInstance().init(config);
    }

    // Must run after onCreate, because it casts the static applicationContext (the Application
    // object itself) back to this class.
    public static void postInitApplication() {
        Log.d(LOG, " === init APP : " + applicationInited);
        if (applicationInited) {

        } else {
            applicationInited = true;
            TTTalkApplication app = (TTTalkApplication) applicationContext;
            app.initPlayServices();
            Log.e(LOG, "app initied");

        }
    }

    // Only when Google Play services report SUCCESS is a cached id reused or a new one requested.
    private void initPlayServices() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId();

            // An empty id means either none was stored or the app version changed, so a fresh
            // registration is needed.
            if (regid.length() == 0) {
                registerInBackground();
            } else {
                sendRegistrationIdToBackend(false);
            }
        } else {
            Log.d(LOG, "No valid Google Play Services APK found.");
        }
    }


    public static String getAccessKey() {
        return AppData.getAccesskey(applicationContext);
    }

    public static String getMqttClientId() {
        return AppData.getMqttClientId(applicationContext);
    }

    public static String getDeviceId_2() {
        return Util.getDeviceID(applicationContext);
    }

    public static String getUserId_2() {
        return AppData.getUserID(applicationContext);
    }

    public static String getMQTTUserName() {
        return AppData.getUserID(applicationContext);
    }

    public static char[] getMQTTUserPasswd() {
        return AppData.getAccesskey(applicationContext).toCharArray();
    }

    // Reads the cached id directly without the version check done in getRegistrationId; returns ""
    // when nothing is stored.
    public static String getRegID() {
        final SharedPreferences prefs = applicationContext.getSharedPreferences(
                TTTalkApplication.class.getSimpleName(),
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        return registrationId;
    }

    // Returns "" when there is no id or when it was stored under another version code. The
    // Integer.MIN_VALUE default makes a missing version count as a mismatch.
    private String getRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences(applicationContext);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.d(LOG, "Registration not found.");
            return "";
        }
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            Log.d(LOG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private boolean checkPlayServices() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    // Always returns this application's own preferences file named after the class; every
    // registration key lives there.
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(TTTalkApplication.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    // Retries registration up to 1000 times on a worker thread. On success it logs, persists the
    // id with the current version code and stops. With 50 long waits of 30 minutes and 950 short
    // waits of 5 seconds, the loop can run about 26 hours before giving up.
    private void registerInBackground() {
        @SuppressLint("StaticFieldLeak") AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... objects) {

                int iCount = 0;

                // gcm is null when this is reached without initPlayServices having set it.
                if (gcm == null)
                    gcm = GoogleCloudMessaging.getInstance(applicationContext);
                while (iCount < 1000) {
                    iCount++;
                    try {
                        regid = gcm.register(SENDER_ID);
                        sendRegistrationIdToBackend(true);
                        storeRegistrationId(applicationContext, regid);
                        return true;
                    } catch (Exception e) {
                        Log.w(LOG, "registerInBackground - Exception=" + e.getMessage(), e);
                    }

                    // back off for 30 minutes after every 20th failure, otherwise retry after 5 seconds
                    try {
                        // For example, failures 20, 40 and so on up to 1000 each trigger the long
                        // wait. An interrupted sleep is only logged and the loop continues.
                        if (iCount % 20 == 0)
                            Thread.sleep(1000 * 60 * 30);
                        else
                            Thread.sleep(1000 * 5);
                    } catch (InterruptedException e) {
                        Log.w(LOG, "registerInBackground - Exception=" + e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        // On API 11 and above the task runs on the thread pool rather than the serial executor, so
        // its long sleeps do not hold up other AsyncTasks.
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        else
            task.execute(null, null, null);
    }

    private void sendRegistrationIdToBackend(final boolean newRequest) {
        Log.d("cc", "regId 서버로 전달: " + regid);
    }

    // Saves the id together with the version code it was obtained under; getRegistrationId
    // compares against that code.
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion();
        Log.e(LOG, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);

        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously; this runs on the registration worker thread.
        editor.commit();
    }

    // Throws RuntimeException if the package manager cannot find this app's own package. Requires
    // applicationContext to be set.
    public static int getAppVersion() {
        try {
            PackageInfo packageInfo = applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
