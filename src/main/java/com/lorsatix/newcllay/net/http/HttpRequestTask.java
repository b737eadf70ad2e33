/*
 * Sends JSON-over-HTTP GET and POST requests off the UI thread and routes the outcome to an
 * OnHttpRequestListener. The static helpers build an instance, attach the listener and return one
 * of two task types. The first is an HttpTask, which starts at once on the parallel AsyncTask
 * executor. The second is an HttpTracker, which is bound to a TTTalkAsyncTask.Tracker and is not
 * started here. Both tasks read the outer object's extra headers, listener and Context, and build
 * a fresh client for each call. The listener parses the body into a Response on the worker thread.
 * Status 200 then reports success, and anything else, including local codes 1001 to 1003 set when
 * an exception is caught, reports failure with a toast.
 */
package com.lorsatix.newcllay.net.http;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.dispath.TTTalkAsyncTask;
import com.lorsatix.newcllay.net.response.Response;
import com.lorsatix.newcllay.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inner task classes read this instance's headers, listener and Context when they run, not when
 * they are created, so anything changed after a send but before the request is built is still
 * picked up.
 */
public class HttpRequestTask extends HttpProtocol {
    public static final String LOG_TAG = "HttpRequestTask";

    /**
     * Caller headers are applied before the fixed ones with setHeader, which overwrites the first
     * header of the same name. A caller value for a name such as Accept-Charset or Access-Key is
     * therefore replaced by the fixed value.
     */
    private ArrayList<BasicHeader> mHttpHeaders = new ArrayList<BasicHeader>();

    private OnHttpRequestListener   mOnHttpReqeustListener = null;
    /**
     * Stays null with the no-argument constructor, which the Tracker-based helpers use.
     * showToastError then returns without showing anything.
     */
    private Context                 mContext = null;

    public HttpRequestTask() {
    }

    public HttpRequestTask(Context context) {
        mContext = context;
    }

    /**
     * A new instance is made per call and the task is already running when returned, so no extra
     * headers are set on this path. Keep the returned HttpTask if the caller needs to cancel it.
     */
    public static HttpTask sendGetUrl(
            Context context,
            int reqCode,
            String url,
            HttpJsonParameters param,
            OnHttpRequestListener listener) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(context);
        httpRequestTask.setOnHttpReqeustListener(listener);
        return httpRequestTask.sendGetUrl(reqCode, url, param);
    }

    public static HttpTask sendPostUrl(
            Context context,
            int reqCode,
            String url,
            HttpJsonParameters param,
            OnHttpRequestListener listener) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(context);
        httpRequestTask.setOnHttpReqeustListener(listener);
        return httpRequestTask.sendPostUrl(reqCode, url, param);
    }

    /**
     * Built without a Context, so failures on this path raise no toast. The returned HttpTracker
     * still has to be started by the caller or its tracker.
     */
    public static HttpTracker sendGetUrl(
            TTTalkAsyncTask.Tracker tracker,
            int reqCode,
            String url,
            HttpJsonParameters param,
            OnHttpRequestListener listener) {
        HttpRequestTask httpRequestTask = new HttpRequestTask();
        httpRequestTask.setOnHttpReqeustListener(listener);
        return httpRequestTask.sendGetUrl(tracker, reqCode, url, param);
    }

    public static HttpTracker sendPostUrl(
            TTTalkAsyncTask.Tracker tracker,
            int reqCode,
            String url,
            HttpJsonParameters param,
            OnHttpRequestListener listener) {
        HttpRequestTask httpRequestTask = new HttpRequestTask();
        httpRequestTask.setOnHttpReqeustListener(listener);
        return httpRequestTask.sendPostUrl(tracker, reqCode, url, param);
    }

    /**
     * Headers keep insertion order. Adding the same name twice leaves only the later value on the
     * request, because each one is applied with setHeader.
     */
    public void addHeader(String name, String value) {
        mHttpHeaders.add(new BasicHeader(name, value));
    }

    public void setOnHttpReqeustListener(OnHttpRequestListener listener) {
        mOnHttpReqeustListener = listener;
    }

    public HttpTask sendGetUrl(int reqCode, String url, HttpJsonParameters param) {
        return sendUrl(reqCode, url, true, param);
    }

    public HttpTask sendPostUrl(int reqCode, String url, HttpJsonParameters param) {
        return sendUrl(reqCode, url, false, param);
    }

    public HttpTracker sendGetUrl(
            TTTalkAsyncTask.Tracker tracker, int reqCode, String url, HttpJsonParameters param) {
        return sendUrl(tracker, reqCode, url, true, param);
    }

    public HttpTracker sendPostUrl(
            TTTalkAsyncTask.Tracker tracker, int reqCode, String url, HttpJsonParameters param) {
        return sendUrl(tracker, reqCode, url, false, param);
    }

    // method 0 = GET, 1 = POST
    private HttpTask sendUrl(int reqCode, String url, boolean get, HttpJsonParameters param) {
        // get true maps to method 0 and false to 1. The task then compares mMethod with 0 to
        // choose HttpGet or HttpPost.
        HttpTask httpTask = new HttpTask(reqCode, url, get ? 0 : 1, param);
        // executeParallel uses the thread-pool executor, so several requests may be in flight
        // together instead of queuing on the serial executor.
        AsyncTaskCompat.executeParallel(httpTask);
        return httpTask;
    }

    private HttpTracker sendUrl(
            TTTalkAsyncTask.Tracker tracker, int reqCode, String url, boolean get,
            HttpJsonParameters param) {
        // The tracker goes to the TTTalkAsyncTask constructor. Nothing in this method executes the
        // task.
        HttpTracker httpTracker = new HttpTracker(tracker, reqCode, url, get ? 0 : 1, param);
        return httpTracker;
    }

    /**
     * Builds a flat JSON object from the name/value pairs in iteration order, and a repeated name
     * keeps the last value because put replaces it. For pairs (id, 5) and (name, "a") the result
     * is {"id":5,"name":"a"}, with key order not guaranteed. JSONException is left to the caller's
     * catch-all, which turns it into code 1003.
     */
    private String wrapJsonRequest(HttpJsonParameters param) throws
            JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Iterator<HttpJsonParameters.NameObjectPair> iter = param.iterator(); iter.hasNext(); ) {
            HttpJsonParameters.NameObjectPair pair = iter.next();
            // Every pair, value included, is logged at info level on each call.
            Log.i(LOG_TAG,"wrapJsonRequest - name="+pair.getName()+", value="+pair.getValue());
            jsonObject.put(pair.getName(), pair.getValue());
        }
        return jsonObject.toString();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground on a pool
     * thread. mHttpCode is written in the background and read afterwards in onPostExecute.
     */
    public class HttpTask extends AsyncTask<Void, Void, Response> {
        private int                 mMethod;
        private int                 mRequestCode;
        private String              mReqUrl;
        private HttpJsonParameters  mHttpParams;
        /**
         * Holds either the server's HTTP status or a local code from a catch block: 1001 for an
         * unsupported encoding, 1002 for connect or read timeouts, 1003 for other failures. It
         * stays 0 if nothing sets it.
         */
        private int                 mHttpCode;

        public HttpTask(int reqCode, String url, int method, HttpJsonParameters param) {
            mMethod = method;
            mRequestCode = reqCode;
            mReqUrl = url;
            mHttpParams = param;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mOnHttpReqeustListener != null) {
                // Gives the listener a chance to react before any network work starts. AsyncTask
                // calls this on the main thread.
                mOnHttpReqeustListener.onHttpSendUrl(mRequestCode, mReqUrl);
            }
        }

        protected Response doInBackground(Void... params) {
            HttpClient httpClient = null;
            Response result = null;
            try {
                // A new client and connection manager are built per request and shut down in the
                // outer finally, so no connection is reused across requests despite the Keep-alive
                // header.
                HttpParams httpParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // 15000 ms caps both connecting and the wait for incoming data. Expiry surfaces as
                // ConnectTimeoutException or SocketTimeoutException, which both become code 1002.
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 15000);
                // Only plain http on port 80 and https on port 443 are registered with this
                // client.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                //setup connection manager
                ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                httpClient = new DefaultHttpClient(manager, httpParams);
                HttpResponse response = null;
                HttpPost request = null;
                HttpGet get = null;
                try {
                    // Any mMethod other than 0 is sent as POST.
                    if (mMethod == 0) {
                        String url = mReqUrl;
                        Log.i(LOG_TAG,"[GET] HttpTask request URL="+url);
                        get = new HttpGet(url);
                    } else {
                        request = new HttpPost(mReqUrl);
                    }

                    if (mMethod == 0) {
                        // Caller headers go first so the fixed headers below take precedence on a
                        // name clash.
                        if (!mHttpHeaders.isEmpty()) {
                            for (BasicHeader header : mHttpHeaders) {
                                get.setHeader(header);
                            }
                        }
                        get.setHeader("Accept-Charset", "UTF-8");
                        get.setHeader("Connection", "Keep-alive");

                        get.setHeader("User-Client", "ttt_android");
                        // Identity values are read from TTTalkApplication when the request is
                        // built in the background, not when the task was created.
                        get.setHeader("Access-Key", TTTalkApplication.getAccessKey());
                        get.setHeader("Device-Id", TTTalkApplication.getDeviceId_2());
                        // Concatenating with an empty string turns the version into text whatever
                        // its type.
                        get.setHeader("App-Ver",""+TTTalkApplication.getAppVersion());


                        response = httpClient.execute(get);
                    } else {
                        if (!mHttpHeaders.isEmpty()) {
                            for (BasicHeader header : mHttpHeaders) {
                                request.setHeader(header);
                            }
                        }
                        request.setHeader("Accept-Charset", "UTF-8");
                        request.setHeader("Connection", "Keep-alive");

                        request.setHeader("User-Client", "ttt_android");
                        request.setHeader("Access-Key", TTTalkApplication.getAccessKey());
                        request.setHeader("Device-Id", TTTalkApplication.getDeviceId_2());
                        request.setHeader("App-Ver",""+TTTalkApplication.getAppVersion());
                        // Only the POST branch declares JSON Content-Type and Accept, since only
                        // POST carries a JSON body.
                        request.setHeader("Content-Type", "application/json");
                        request.setHeader("Accept", "application/json");

                        if (Log.DEBUG) Log.i(LOG_TAG,"[POST] HttpTask request URL="+mReqUrl);

                        // With null or empty params no entity is attached, so the POST is sent
                        // with no body rather than with {}.
                        if (mHttpParams != null && !mHttpParams.isEmpty()) {
                            // The JSON text is encoded as UTF-8 bytes for the body.
                            StringEntity reqEntity = new StringEntity(wrapJsonRequest(mHttpParams), "UTF-8");
                            request.setEntity(reqEntity);
                            // The JSON is built a second time just for this debug log line.
                            if (Log.DEBUG) Log.i(LOG_TAG,"[POST] HttpTask request Param="+wrapJsonRequest(mHttpParams));
                        }

                        response = httpClient.execute(request);
                    }

                    // A cancel that arrived while execute was blocking is seen here. Returning
                    // null skips reading the body, and AsyncTask then calls onCancelled instead of
                    // onPostExecute.
                    if (isCancelled()) {
                        return null;
                    }

                    // Any status is kept, including 4xx and 5xx. The body is still read and handed
                    // to the listener, and only onPostExecute compares the status with 200.
                    mHttpCode = response.getStatusLine().getStatusCode();

                    //get response
                    HttpEntity responseEntity = response.getEntity();
                    //get response content and convert it to json string
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(
                                new InputStreamReader(
                                        responseEntity.getContent(), "UTF-8"));
                        StringBuilder strBuffer = new StringBuilder();
                        String line = null;
                        // readLine strips line endings and each line gets \n back. A body "a\r\nb"
                        // becomes "a\nb\n", so a non-empty body always ends with a newline and
                        // CRLF comes out as LF.
                        while ((line = bufferedReader.readLine()) != null) {
                            // Checked once per line so a long body can be abandoned partway
                            // through.
                            if (isCancelled()) {
                                return null;
                            }
                            strBuffer.append(line + "\n");
                        }
                        Log.d(LOG_TAG, "HttpTask.doInBackground - HttpCode=[" + mHttpCode + "]"
                                + ", Response Message=[" + strBuffer.toString() + "]");
                        // The listener turns the raw text into a Response on the worker thread.
                        // Without a listener, result stays null. Whatever it returns goes to
                        // onPostExecute whether or not the status was 200.
                        if (mOnHttpReqeustListener != null) {
                            result = mOnHttpReqeustListener.onHttpSendResponse(
                                    mRequestCode, mReqUrl, strBuffer.toString());
                        }
                    } finally {
                        // Closing the reader also closes the entity's content stream.
                        bufferedReader.close();
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - UnsupportedEncodingException=["+e.getMessage()+"]");
                    mHttpCode = 1001;
                } catch (ClientProtocolException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - ClientProtocolException=["+e.getMessage()+"]");
                    mHttpCode = 1003;
                } catch (ConnectTimeoutException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - ConnectTimeoutException=["+e.getMessage()+"]");
                    mHttpCode = 1002;
                } catch (SocketTimeoutException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - SocketTimeoutException=["+e.getMessage()+"]");
                    mHttpCode = 1002;
                } catch (IOException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - IOException=["+e.getMessage()+"]");
                    mHttpCode = 1003;
                } catch (Exception e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - Exception=["+e.getMessage()+"]");
                    mHttpCode = 1003;
                }
            } finally {
                // httpClient is null only if setup before it threw, and in that case the exception
                // leaves doInBackground. Shutdown closes every connection this per-request manager
                // opened.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            // Null when no listener is set, when an exception was caught before the listener ran,
            // or when the listener itself returned null.
            return result;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }

            if (mOnHttpReqeustListener != null) {
                // Only exactly 200 counts as success. A 201 or 204, for example, goes to
                // onHttpSendFailure along with the listener's parsed result.
                if (mHttpCode == 200) {
                    mOnHttpReqeustListener.onHttpSendSuccess(
                            mRequestCode, mReqUrl, result);
                } else {
                    // The toast is shown before the listener hears of the failure. For status 401,
                    // for instance, the default branch shows the generic network-error text.
                    showToastError(mContext, mHttpCode);
                    mOnHttpReqeustListener.onHttpSendFailure(
                            mRequestCode, mHttpCode, result);
                }
            }
        }

    }


    /**
     * Runs the same request pipeline as HttpTask under a TTTalkAsyncTask.Tracker and finishes in
     * onSuccess instead of onPostExecute. It has no pre-execute hook, so it does not call
     * onHttpSendUrl.
     */
    public class HttpTracker extends TTTalkAsyncTask<Void, Void, Response> {
        private int                 mMethod;
        private int                 mRequestCode;
        private String              mReqUrl;
        private HttpJsonParameters  mHttpParams;
        private int                 mHttpCode;

        public HttpTracker(
                TTTalkAsyncTask.Tracker tracker,
                int reqCode, String url, int method, HttpJsonParameters param) {
            // The tracker must reach the superclass first, before any field of this task is set.
            super(tracker);

            mMethod = method;
            mRequestCode = reqCode;
            mReqUrl = url;
            mHttpParams = param;
        }

        protected Response doInBackground(Void... params) {
            Response result = null;
            HttpClient httpClient = null;

            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

                SchemeRegistry schemeRegistry = new SchemeRegistry();

                // One exact URL string gets five-minute connect and read timeouts (5 * 60 * 1000 =
                // 300000 ms). Because the match is exact, the same path with a query string or
                // another host falls back to 15000 ms.
                if (mReqUrl.equals("http://api.example/main/getCachingGroupMemberList.json")) {
                    HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 60 * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams, 5 * 60 * 1000);
                }
                else {
                    HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                    HttpConnectionParams.setSoTimeout(httpParams, 15000);
                }
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                //setup connection manager
                ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                httpClient = new DefaultHttpClient(manager, httpParams);
                HttpResponse response = null;
                HttpPost request = null;
                HttpGet get = null;
                try {
                    if (mMethod == 0) {
                        String url = mReqUrl;
                        Log.i(LOG_TAG,"[GET] HttpTask request URL="+url);
                        get = new HttpGet(url);
                    } else {
                        request = new HttpPost(mReqUrl);
                    }

                    if (mMethod == 0) {
                        if (!mHttpHeaders.isEmpty()) {
                            for (BasicHeader header : mHttpHeaders) {
                                get.setHeader(header);
                            }
                        }
                        get.setHeader("Accept-Charset", "UTF-8");
                        get.setHeader("Connection", "Keep-alive");

                        get.setHeader("User-Client", "ttt_android");
                        get.setHeader("Access-Key", TTTalkApplication.getAccessKey());
                        get.setHeader("Device-Id", TTTalkApplication.getDeviceId_2());
                        get.setHeader("App-Ver",""+TTTalkApplication.getAppVersion());

                        response = httpClient.execute(get);
                    } else {
                        if (!mHttpHeaders.isEmpty()) {
                            for (BasicHeader header : mHttpHeaders) {
                                request.setHeader(header);
                            }
                        }
                        request.setHeader("Accept-Charset", "UTF-8");
                        request.setHeader("Connection", "Keep-alive");

                        request.setHeader("User-Client", "ttt_android");
                        request.setHeader("Access-Key", TTTalkApplication.getAccessKey());
                        request.setHeader("Device-Id", TTTalkApplication.getDeviceId_2());
                        request.setHeader("App-Ver",""+TTTalkApplication.getAppVersion());
                        request.setHeader("Content-Type", "application/json");
                        request.setHeader("Accept", "application/json");

                        // This URL log is unconditional, whereas HttpTask logs it only when
                        // Log.DEBUG is set. The POST body is not logged on this path.
                        Log.i(LOG_TAG,"[POST] HttpTask request URL="+mReqUrl);

                        if (mHttpParams != null && !mHttpParams.isEmpty()) {
                            StringEntity reqEntity = new StringEntity(wrapJsonRequest(mHttpParams), "UTF-8");
                            request.setEntity(reqEntity);
                        }

                        response = httpClient.execute(request);
                    }

                    // Same early exit as HttpTask: returning null here skips reading the body.
                    if (isCancelled()) {
                        return null;
                    }

                    // The status is kept whatever its value, and onSuccess alone decides between
                    // success and failure.
                    mHttpCode = response.getStatusLine().getStatusCode();
                    //get response
                    HttpEntity responseEntity = response.getEntity();
                    //get response content and convert it to json string
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(
                                new InputStreamReader(
                                        responseEntity.getContent(), "UTF-8"));
                        StringBuilder strBuffer = new StringBuilder();
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            // Checked once per line so a long body, such as one from the
                            // five-minute request, can be abandoned partway through.
                            if (isCancelled()) {
                                return null;
                            }
                            strBuffer.append(line + "\n");
                        }
                        Log.d(LOG_TAG, "HttpTask.doInBackground - HttpCode=[" + mHttpCode + "]"
                                + ", Response Message=[" + strBuffer.toString() + "]");
                        // The listener is called on this task's background thread, and its
                        // Response is what onSuccess later receives.
                        if (mOnHttpReqeustListener != null) {
                            result = mOnHttpReqeustListener.onHttpSendResponse(
                                    mRequestCode, mReqUrl, strBuffer.toString());
                        }
                    }  finally {
                        bufferedReader.close();
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - UnsupportedEncodingException=["+e.getMessage()+"]");
                    mHttpCode = 1001;
                } catch (ClientProtocolException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - ClientProtocolException=["+e.getMessage()+"]");
                    mHttpCode = 1003;
                } catch (ConnectTimeoutException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - ConnectTimeoutException=["+e.getMessage()+"]");
                    mHttpCode = 1002;
                } catch (SocketTimeoutException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - SocketTimeoutException=["+e.getMessage()+"]");
                    mHttpCode = 1002;
                } catch (IOException e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - IOException=["+e.getMessage()+"]");
                    mHttpCode = 1003;
                } catch (Exception e) {
                    Log.w(LOG_TAG, "HttpTask.doInBackground - Exception=["+e.getMessage()+"]");
                    mHttpCode = 1003;
                }
            }  finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return result;
        }

        @Override
        protected void onSuccess(Response result) {
            // Even after the request has finished, a cancelled tracker tells the listener nothing.
            if (isCancelled()) {
                return;
            }

            if (mOnHttpReqeustListener != null) {
                if (mHttpCode == 200) {
                    mOnHttpReqeustListener.onHttpSendSuccess(
                            mRequestCode, mReqUrl, result);
                } else {
                    // mContext is null for trackers made by the static helpers, so in that case
                    // showToastError returns at once and only the listener sees the failure.
                    showToastError(mContext, mHttpCode);
                    mOnHttpReqeustListener.onHttpSendFailure(
                            mRequestCode, mHttpCode, result);
                }
            }
        }

    }

    /**
     * Maps a status or local code to one toast: 1002 gives the timeout text, 1004 the server-error
     * text and 1001 the etc-error text. Anything else, including 1003 and HTTP statuses such as
     * 500, gives the network-error text. A null context shows nothing.
     */
    private void showToastError(Context context, int errorCode) {
        if (context == null) {
            return;
        }

        switch(errorCode) {
            case 1002:
                Util.showToast(context, R.string.toast_network_timeout);
                break;
            case 1004:
                Util.showToast(context, R.string.toast_server_error);
                break;
            case 1001:
                Util.showToast(context, R.string.toast_etc_error);
                break;
            default:
                Util.showToast(context, R.string.toast_network_error);
                break;
        }
    }
}
