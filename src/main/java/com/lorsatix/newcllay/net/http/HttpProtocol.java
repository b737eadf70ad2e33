/*
 * Shared constants for HTTP requests, with helpers for requests run as AsyncTasks. getEntity
 * creates an empty browser-compatible multipart entity for subclasses to fill. The static helpers
 * cancel a task, or report whether it is still running; both treat any status other than FINISHED
 * as active.
 */
package com.lorsatix.newcllay.net.http;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class HttpProtocol {

    /**
     * 200 stands for success, while the 1001–1004 codes lie outside the HTTP status range.
     */
    public static final int HTTP_ERROR_NOT = 200;
    public static final int HTTP_ERROR_ILLEGAL = 1001;
    public static final int HTTP_ERROR_TIME_OUT = 1002;
    public static final int HTTP_ERROR_NETWORK = 1003;
    public static final int HTTP_ERROR_SERVER = 1004;

    protected final static boolean DEBUG_MESSAGE = true;

    protected static final int CONNECTION_TIMEOUT = 15000;
    protected static final int CONNECTION_TIMEOUT_DOWNLOAD = 15000;

    protected static final int HTTP_PORT = 80;
    protected static final int HTTPS_PORT = 443;

    protected static final int HTTP_GET = 0;
    protected static final int HTTP_POST = 1;

    protected MultipartEntity getEntity() throws UnsupportedEncodingException {
        // BROWSER_COMPATIBLE mode builds the multipart body the way web browsers do.
        MultipartEntity reqEntity =  new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        return reqEntity;
    }

    public static void cancelTaskInterrupt(AsyncTask<?, ?, ?> httpRequest) {
        cancelHttpTask(httpRequest, true);
    }

    /**
     * Null tasks and finished tasks are skipped; isInterrupt is passed to AsyncTask.cancel as
     * mayInterruptIfRunning.
     */
    public static void cancelHttpTask(AsyncTask<?, ?, ?> httpRequest, boolean isInterrupt) {
        if ((httpRequest != null) && (httpRequest.getStatus() != AsyncTask.Status.FINISHED)) {
            httpRequest.cancel(isInterrupt);
        }

    }

    public static boolean isHttpTaskRuning(AsyncTask<?, ?, ?> httpRequest) {
        boolean isRuning = false;

        // PENDING and RUNNING both count as running here.
        if ((httpRequest != null) && (httpRequest.getStatus() != AsyncTask.Status.FINISHED)) {
            isRuning = true;
        }

        return isRuning;
    }
}
