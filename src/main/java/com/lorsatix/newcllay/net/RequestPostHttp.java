/*
 * Sends HTTP POST requests and turns each reply into a JSONObject that carries two status entries.
 * The two execute overloads send either URL-encoded form pairs or a JSON body, and executeUpload
 * sends form pairs plus one file as multipart data, retrying on read timeouts. Each public method
 * builds its own DefaultHttpClient, applies the shared headers from SetDefaultHeader and the same
 * timeouts, then hands the response to parsingContent. The public methods catch the I/O, protocol,
 * argument and JSON exceptions they expect, so callers check error_status_code and
 * http_status_code in the result instead of catching those exceptions.
 */
package com.lorsatix.newcllay.net;

import android.util.Log;

import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.net.http.HttpUploadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post 방식의 http request 실행기 Class
 * 
 */
public class RequestPostHttp {

    /** The Constant TAG. */
    public static final String TAG = RequestPostHttp.class.getSimpleName();

    /** http 연결 시간 초과. */
    public static final int HTTP_TIME_OUT = 10000;

    /** 데이터 read 시간 초과. */
    public static final int HTTP_SO_TIME_OUT = 10000;

    /** error 없음. */
    public static final int HTTP_ERROR_NOT = -1;

    /** 유효하지 않음. */
    public static final int HTTP_ERROR_ILLEGAL = -2;

    /** 연결 시간 초과. */
    public static final int HTTP_ERROR_TIME_OUT = -3;

    /** 네트워크 오류. */
    public static final int HTTP_ERROR_NETWORK = -4;

    /** 서버 메세지 오류. */
    public static final int HTTP_ERROR_SERVER = -5;

    /**
     * Result keys that the finally block of every public method adds. They overwrite any entry of
     * the same name in the server's JSON, so a server field called http_status_code or
     * error_status_code would be lost.
     */
    public static final String RESULT_KEY_ERROR_STATUS = "error_status_code";
    public static final String RESULT_KEY_HTTP_STATUS = "http_status_code";

    /**
     * JSon String을 받아 파싱후 JSONObject instance로 반환한다.
     * 
     * @param response
     *            the response
     * @return the jSON object
     * @throws JSONException
     *             the jSON exception
     * @throws IllegalStateException
     *             the illegal state exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private static JSONObject parsingContent(HttpResponse response) throws JSONException, IllegalStateException, IOException {
        // Returns null when there is no response or the status is not 200; the callers then put
        // their status keys into an empty JSONObject.
        JSONObject rootObj = null;
        if (response == null) {
            return rootObj;
        }

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader rd = null;
        try {
            // The status is read before the body. The whole body is still read and logged on
            // non-200 replies, but only a 200 reply is parsed.
            int responseCode = response.getStatusLine().getStatusCode();
            is = HttpUploadTask.decodeContent(response.getEntity());
            isr = new InputStreamReader(is);
            rd = new BufferedReader(isr);

            // Each line gets a trailing newline, so the logged text keeps its line breaks. The
            // JSON parser treats those newlines as whitespace.
            StringBuffer result = new StringBuffer();
            String line = "";
            while ((line = rd.readLine()) != null) {
                result.append(line + "\n");
            }

            Log.i(TAG, "parsingContent result : " + result.toString());
            // JSon parse
            if (responseCode == 200) {
                // Throws JSONException if a 200 body is not a JSON object. The caller turns this
                // into HTTP_ERROR_ILLEGAL, and because the status is 200 that code is not replaced
                // by HTTP_ERROR_SERVER.
                rootObj = new JSONObject(result.toString());
            }
        } finally {
            // The streams are closed outermost first. A failure while closing is only printed, so
            // it never hides the parsed result or an exception thrown inside the try.
            try {
                if (rd != null) {
                    rd.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return rootObj;

    }

    /**
     * Sets the default header.
     * 
     * @param httpPost
     *            the new default header
     */
    private static void SetDefaultHeader(HttpPost httpPost) {
        // Shared headers for all three public methods. setHeader replaces any header of the same
        // name, so a caller that sets Content-Type or Accept after this call wins.
        httpPost.setHeader("Accept-Charset", "UTF-8");
        httpPost.setHeader("Connection", "Keep-alive");
        // 헤더 세팅
        httpPost.setHeader("User-Client", "ttt_android");
        httpPost.setHeader("Access-Key", TTTalkApplication.getAccessKey());
        httpPost.setHeader("Device-Id", TTTalkApplication.getDeviceId_2());
        // Concatenating with the empty string turns the version value into the header text.
        httpPost.setHeader("App-Ver", TTTalkApplication.getAppVersion() + "");
    }

    /**
     * Post 호출.
     * 
     * @param url
     *            the url
     * @param params
     *            the params
     * @return the JSON object
     */
    public static JSONObject execute(String url, List<NameValuePair> params) {
        JSONObject result = null;
        int httpStatusCode = -1;
        int httpErrorStatusCode = HTTP_ERROR_NOT;
        HttpResponse response = null;
        // A new client is made on every call, so the timeout parameters set below affect only this
        // request.
        HttpClient httpclient = new DefaultHttpClient();

        Log.i(TAG, "execute url : " + url);

        try {
            HttpPost httpPost = new HttpPost(url);

            // With null params the POST is sent without a body.
            if (params != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            }

            // The protocol version and both timeouts (milliseconds, 10 s each) must be set on the
            // client's params before execute runs, or the request uses the client defaults.
            HttpParams httpParameters = httpclient.getParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParameters, HTTP_SO_TIME_OUT);

            SetDefaultHeader(httpPost);

            // Any non-200 status comes back as a response, not an exception. The finally block
            // turns it into HTTP_ERROR_SERVER.
            response = httpclient.execute(httpPost);
            result = parsingContent(response);
        } catch (UnsupportedEncodingException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            httpErrorStatusCode = HTTP_ERROR_NETWORK;
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            httpErrorStatusCode = HTTP_ERROR_TIME_OUT;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            httpErrorStatusCode = HTTP_ERROR_TIME_OUT;
            e.printStackTrace();
        } catch (IOException e) {
            // In this form-pair overload, any other IOException is reported as HTTP_ERROR_ILLEGAL,
            // while the JSON overload reports it as HTTP_ERROR_NETWORK.
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (JSONException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } finally {
            // A failed request or a non-200 reply leaves result null, so an empty object is made
            // to carry the status keys.
            if (result == null) {
                result = new JSONObject();
            }

            try {
                if (response != null) {
                    // httpStatusCode stays -1 (equal to HTTP_ERROR_NOT) when no response arrived,
                    // and that value marks "no HTTP status" in the check below.
                    httpStatusCode = response.getStatusLine().getStatusCode();
                }

                // A real non-200 status overrides any earlier error code. For example, a 500 reply
                // yields {http_status_code: 500, error_status_code: -5}, while a connect timeout
                // yields {http_status_code: -1, error_status_code: -3}.
                if ((httpStatusCode != HTTP_ERROR_NOT) && (httpStatusCode != 200)) {
                    httpErrorStatusCode = HTTP_ERROR_SERVER;
                }

                result.put(RESULT_KEY_HTTP_STATUS, httpStatusCode);
                result.put(RESULT_KEY_ERROR_STATUS, httpErrorStatusCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Post 호출.
     * 
     * @param url
     *            the url
     * @param params
     *            the params
     * @return the JSON object
     */
    public static JSONObject execute(String url, JSONObject params) {
        JSONObject result = null;
        int httpStatusCode = -1;
        int httpErrorStatusCode = HTTP_ERROR_NOT;
        HttpResponse response = null;
        // Same flow as the form-pair overload, but the body is the JSON text and any other
        // IOException maps to HTTP_ERROR_NETWORK.
        HttpClient httpclient = new DefaultHttpClient();

        Log.i(TAG, "execute url : " + url);
        Log.i(TAG, "execute Json : " + String.valueOf(params));

        try {
            HttpPost httpPost = new HttpPost(url);

            if (params != null) {
                // The JSON is sent as its UTF-8 encoded string form. With null params no body is
                // set, but the JSON content headers are still sent.
                StringEntity entity = new StringEntity(params.toString(), "UTF-8");
                entity.setContentType("application/json");
                httpPost.setEntity(entity);
            }

            SetDefaultHeader(httpPost);
            // Set after SetDefaultHeader so these JSON headers are part of the request alongside
            // the shared ones.
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Accept", "application/json");

            HttpParams httpParameters = httpclient.getParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParameters, HTTP_SO_TIME_OUT);

            response = httpclient.execute(httpPost);
            result = parsingContent(response);
        } catch (UnsupportedEncodingException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            httpErrorStatusCode = HTTP_ERROR_NETWORK;
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            httpErrorStatusCode = HTTP_ERROR_TIME_OUT;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            httpErrorStatusCode = HTTP_ERROR_TIME_OUT;
            e.printStackTrace();
        } catch (IOException e) {
            httpErrorStatusCode = HTTP_ERROR_NETWORK;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (JSONException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } finally {
            if (result == null) {
                result = new JSONObject();
            }

            try {
                if (response != null) {
                    httpStatusCode = response.getStatusLine().getStatusCode();
                }

                if ((httpStatusCode != HTTP_ERROR_NOT) && (httpStatusCode != 200)) {
                    httpErrorStatusCode = HTTP_ERROR_SERVER;
                }
                
                result.put(RESULT_KEY_HTTP_STATUS, httpStatusCode);
                result.put(RESULT_KEY_ERROR_STATUS, httpErrorStatusCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Multi part http.
     * 
     * @param url
     *            the url
     * @param filePath
     *            the file path
     * @param params
     *            the params
     * @return the jSON object
     */
    public static JSONObject executeUpload(String url, String filePath, List<NameValuePair> params) {
        JSONObject result = null;
        int httpStatusCode = -1;
        int httpErrorStatusCode = HTTP_ERROR_NOT;
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        // The request always goes to the file upload path under ApiUrl.SERVER_URL.
        String destUrl = ApiUrl.SERVER_URL + "/file/upload";
        // The same fixed boundary text must appear in the Content-Type header and in the
        // MultipartEntity, or the server cannot split the parts.
        String multiPartBoundary = "---------------------------This is the boundary";

        Log.i(TAG, "Url : " + destUrl);

        try {
            HttpPost httpPost = new HttpPost(destUrl);
            SetDefaultHeader(httpPost);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Accept-Encoding", "gzip,deflate");
            httpPost.setHeader("Content-Type", "multipart/form-data" + "; boundary=" + multiPartBoundary);

            // BROWSER_COMPATIBLE mode and the UTF-8 charset are used together so that the text
            // fields built below keep non-ASCII values.
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, multiPartBoundary, Charset.forName("UTF-8"));
            File file = new File(filePath);
            FileBody fileContent = new FileBody(file);
            Log.i(TAG, "file : " + file.getAbsolutePath());

            // Each form pair becomes a UTF-8 text part, added in list order before the file part.
            if (params != null) {
                Iterator<NameValuePair> it = params.iterator();
                while (it.hasNext()) {
                    NameValuePair entry = it.next();
                    Log.i(TAG, "params : " + entry.getName() + " / " + entry.getValue());
                    reqEntity.addPart(entry.getName(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                }
            }

            // The file goes in the part named file_data. Building the FileBody does not read the
            // file, so problems with the path show up only when the request is sent.
            FormBodyPart formBody = new FormBodyPart("file_data", fileContent);
            reqEntity.addPart(formBody);

            httpPost.setEntity(reqEntity);

            HttpParams httpParameters = httpclient.getParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParameters, HTTP_SO_TIME_OUT);

            // retry up to 3 times on read timeout
            int timeOut = 3;
            // isTaskRecall is cleared at the top of each pass, so only a SocketTimeoutException
            // sets it again and triggers another attempt. Any other exception leaves the loop
            // through the outer catch clauses.
            boolean isTaskRecall = true;
            while (isTaskRecall && (timeOut > 0)) {
                isTaskRecall = false;
                try {
                    response = httpclient.execute(httpPost);
                    httpErrorStatusCode = HTTP_ERROR_NOT;
                } catch (SocketTimeoutException e) {
                    httpErrorStatusCode = HTTP_ERROR_TIME_OUT;
                    e.printStackTrace();
                    // This is cleared again when a later retry gets a response. The finally
                    // block overwrites it when the final status is not 200.
                    isTaskRecall = true;
                }

                // The counter drops on every pass. Trace: the first attempt times out (2 left),
                // the second gets a response (1 left), and the loop exits. Three timeouts in a row
                // leave response null and the error code at HTTP_ERROR_TIME_OUT.
                timeOut--;
            }

            // When every attempt timed out, response is null and parsingContent returns null,
            // giving {http_status_code: -1, error_status_code: -3}.
            result = parsingContent(response);
        } catch (UnsupportedEncodingException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            httpErrorStatusCode = HTTP_ERROR_NETWORK;
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            httpErrorStatusCode = HTTP_ERROR_TIME_OUT;
            e.printStackTrace();
        } catch (IOException e) {
            // Send-time read timeouts are handled by the retry loop. A timeout while
            // parsingContent reads the body is an IOException here and is reported as
            // HTTP_ERROR_ILLEGAL.
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } catch (JSONException e) {
            httpErrorStatusCode = HTTP_ERROR_ILLEGAL;
            e.printStackTrace();
        } finally {
            if (result == null) {
                result = new JSONObject();
            }
            try {
                if (response != null) {
                    httpStatusCode = response.getStatusLine().getStatusCode();
                }

                // As in the other methods, a non-200 status from the last attempt replaces
                // whatever code the loop or a catch clause left.
                if ((httpStatusCode != HTTP_ERROR_NOT) && (httpStatusCode != 200)) {
                    httpErrorStatusCode = HTTP_ERROR_SERVER;
                }

                result.put(RESULT_KEY_HTTP_STATUS, httpStatusCode);
                result.put(RESULT_KEY_ERROR_STATUS, httpErrorStatusCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
