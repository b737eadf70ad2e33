/*
 * Uploads the files attached to saved chat messages over HTTP, then sends each message over MQTT
 * and reports each stage to registered listeners. upload() puts each eligible ChattUpload into
 * mMapUpload under an int key, and that key travels as the HTTP request code so the callbacks can
 * find the message again. On a good response the remote URLs are stored on the message, its state
 * becomes upload success, and sendMessage hands it to MQTTNController. A failure at any stage sets
 * a failure state and notifies listeners. Some notifications are posted through mHandler and
 * others run on the calling thread, but every walk of the listener list holds its lock.
 */
package com.lorsatix.newcllay.mqtt.chat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.http.OnHttpProgressListener;
import com.lorsatix.newcllay.net.response.Response;
import com.lorsatix.newcllay.net.response.ResponseChattUpload;
import com.lorsatix.newcllay.sql.TTTalkContent.Chatt;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattFile;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattPhoto;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattUpload;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattVideo;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ChattFileUploader {
    private static final String TAG = "ChattFileUploader";
    private static ChattFileUploader THIS = null;

    /**
     * Returns the shared uploader and creates it on the first call, so that first caller's thread
     * also decides which Looper mHandler posts to.
     */
    public static ChattFileUploader getInstance(){
        if( THIS == null ){
            THIS = new ChattFileUploader();
        }
        return THIS;
    }

    /**
     * Holds in-flight uploads keyed by getKey. An entry is added before the HTTP request starts
     * and removed by the success or failure callback. While its key is present, upload() does not
     * start that message again.
     */
    private ConcurrentHashMap<Integer, ChattUpload> mMapUpload = new ConcurrentHashMap<>();
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * singleton. Runnables posted here run in the order they were posted.
     */
    private Handler mHandler = new Handler();

    /**
     * The ChattUpload passed to these callbacks can be null when its map entry is already gone, as
     * in the send-url and progress callbacks.
     */
    public interface OnChattUploadListener {
        void onStartUpload(ChattUpload chatt);
        void onProgressUpload(ChattUpload chatt, float progress);
        void onSuccessUpload(ChattUpload chatt);
        void onFailureUpload(ChattUpload chatt);
    }
    /**
     * Guarded by synchronizing on the list itself, both for changes and for every notification
     * loop below.
     */
    private ArrayList<OnChattUploadListener> mUploadEventList = new ArrayList<>();
    public void addUploadListener( OnChattUploadListener listener ){
        synchronized (mUploadEventList){
            mUploadEventList.add( listener );
        }
    }
    public void removeUploadListener( OnChattUploadListener listener ){
        synchronized (mUploadEventList){
            mUploadEventList.remove( listener );
        }
    }
    public void clearAllUploadListener(){
        synchronized (mUploadEventList){
            mUploadEventList.clear();
        }
    }

    /**
     * Narrows the long mId to int, and the result serves as both the map key and the HTTP request
     * code. For example, mId 57 gives key 57, and the callbacks then arrive with reqCode 57.
     */
    private Integer getKey( ChattUpload chatt ){
        return (int)chatt.mId;
    }

    /**
     * Sends an already uploaded message to the room stored on it by upload(). A successful send
     * needs no further action here.
     */
    private void sendMessage( ChattUpload chatt ){
        int roomType = chatt.mRoomType;
        String roomName = chatt.mRoomName;
        Context context = TTTalkApplication.applicationContext;
        MQTTNController mqtt = MQTTNController.getInstance(context);
        mqtt.sendChatMessage(context, roomType, roomName, chatt, new MQTTNController.OnActionListener() {
            @Override
            public void onSuccess(MQTTNController.Action action) {
                // Nothing~
            }

            @Override
            public void onFailure(MQTTNController.Action action, final Throwable throwable) {
                // A send failure sets the general failure state, stamped with the current time,
                // rather than the upload-failure state. Listeners are called directly on whatever
                // thread invokes onFailure, not through mHandler.
                chatt.setMessageState(System.currentTimeMillis(), Chatt.MSG_STATE_FAIL);
                synchronized (mUploadEventList) {
                    for( OnChattUploadListener listener : mUploadEventList ){
                        listener.onFailureUpload(chatt);
                    }
                }
            }
        });
    }

    // A saved upload is marked failed, and the listeners are told on mHandler's thread.
    private void postUploadFailure( final ChattUpload chattUpload ){
        if( chattUpload.isSaved() ){
            chattUpload.setMessageState(Chatt.MSG_STATE_UPLOAD_FAIL);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mUploadEventList) {
                    for( OnChattUploadListener listener : mUploadEventList ){
                        listener.onFailureUpload(chattUpload);
                    }
                }
            }
        });
    }

    /**
     * Starts an upload for each message that is saved and is a ChattUpload, and skips all others
     * without notice. Room type and name are written onto the message so sendMessage can address
     * it later. The user id is read once and shared by every request.
     */
    public void upload(Context context, int roomType, String roomName, Chatt[] chattList ){
        String user_id = AppData.getUserID(context);
        for( Chatt chatt : chattList ){
            if( chatt.isSaved() && chatt.isChattUpload() ){
                final ChattUpload chattUpload = (ChattUpload) chatt;
                chattUpload.mRoomType = roomType;
                chattUpload.mRoomName = roomName;
                final Integer uploadKey = getKey(chattUpload);
                // A message whose key is already in the map is still in flight, so it is not
                // started again.
                if( mMapUpload.containsKey(uploadKey) == false ){
                    mMapUpload.put(uploadKey, chattUpload);
                    String filePath = chattUpload.getUploadFilePath();
                    // With no file to send, the message is marked failed at once and listeners are
                    // told on this thread. Its map entry stays, so later calls to upload() skip
                    // this message.
                    if( TextUtils.isEmpty(filePath) ){
                        if( Log.DEBUG ){
                            Log.w(TAG, "launchUpLoadFile - UploadFile is Null !!!");
                        }
                        chattUpload.setMessageState(Chatt.MSG_STATE_UPLOAD_FAIL);
                        synchronized (mUploadEventList) {
                            for( OnChattUploadListener listener : mUploadEventList ){
                                listener.onFailureUpload(chattUpload);
                            }
                        }
                        continue;
                    }

                    if( Log.DEBUG ){
                        Log.d(TAG, "launchUploadFile - mId=" + chatt.mId + ", filaPath=" + filePath );
                    }

                    // Listeners hear onStartUpload here on the caller's thread, and hear it again,
                    // posted through mHandler, when the request reports its URL.
                    synchronized (mUploadEventList) {
                        for( OnChattUploadListener listener : mUploadEventList ){
                            listener.onStartUpload(chattUpload);
                        }
                    }

                    // The key goes in as the request code, so each callback below looks the
                    // message up by reqCode.
                    chattUpload.requestUpload(context, uploadKey, user_id, filePath,  new OnHttpProgressListener() {

                        @Override
                        public void onHttpSendUrl(int reqCode, String url) {
                            // Uses get rather than remove because the upload is still running. The
                            // result is null if the entry has already been removed.
                            final ChattUpload chatt = mMapUpload.get(reqCode);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (mUploadEventList) {
                                        for( OnChattUploadListener listener : mUploadEventList ){
                                            listener.onStartUpload(chatt);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public Response onHttpSendResponse(int reqCode, String url, String response) {
                            // Parses the raw body into a ResponseChattUpload, which
                            // onHttpSendSuccess then casts result back to.
                            return Response.doParse( ResponseChattUpload.class, response );
                        }

                        @Override
                        public void onHttpSendSuccess(int reqCode, String url, Response result) {
                            try{
                                final ResponseChattUpload response = (ResponseChattUpload)result;
                                if( Log.DEBUG ){
                                    Log.d(TAG, "onHttpSendSuccess - reqCode=" + reqCode + ", End Of Uploading...");
                                }
                                // Removing the entry ends the in-flight state whatever the
                                // response says, so a later upload() call can start this message
                                // again.
                                final ChattUpload chattUpload = mMapUpload.remove(reqCode);
                                if( chattUpload == null ){
                                    Log.w(TAG, "onHttpSendSuccess - reqCode=" + reqCode + ", chatt is NULL");
                                    return;
                                }
                                // An error response counts as an upload failure, so no URLs are
                                // stored and nothing is sent.
                                if( response.isError() ){
                                    postUploadFailure(chattUpload);
                                    return;
                                }

                                // Progress 100 is posted before the success callback, and both go
                                // through mHandler, so listeners see them in that order.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (mUploadEventList) {
                                            for( OnChattUploadListener listener : mUploadEventList ){
                                                listener.onProgressUpload(chattUpload, 100);
                                            }
                                        }
                                    }
                                });

                                // Each case casts to the subtype for its content type, stores the
                                // remote URLs only if the message is saved, and sends it either
                                // way; case 4 stores no thumbnail URL. Any other content type gets
                                // no URLs and no MQTT send, yet still reaches onSuccessUpload
                                // below.
                                switch (chattUpload.mContentType) {
                                    case 2: {
                                            ChattPhoto chattPhoto = (ChattPhoto) chattUpload;
                                            if (chattPhoto.isSaved()) {
                                                chattPhoto.mRemoteThumbUrl = response.mThumbnailUrl;
                                                chattPhoto.mRemotePathUrl = response.mSavedPathUrl;
                                                chattPhoto.setMessageState(Chatt.MSG_STATE_UPLOAD_SUCCESS);
                                            }
                                            sendMessage(chattUpload);
                                    }
                                    break;
                                case 3: {
                                        ChattVideo chattVideo = (ChattVideo) chattUpload;
                                        if (chattVideo.isSaved()) {
                                            chattVideo.mRemoteThumbUrl = response.mThumbnailUrl;
                                            chattVideo.mRemotePathUrl = response.mSavedPathUrl;
                                            chattVideo.setMessageState(Chatt.MSG_STATE_UPLOAD_SUCCESS);
                                        }
                                        sendMessage(chattUpload);
                                    }
                                    break;
                                case 4: {
                                        ChattFile chattFile = (ChattFile) chattUpload;
                                        if (chattFile.isSaved()) {
                                            chattFile.mRemotePathUrl = response.mSavedPathUrl;
                                            chattFile.setMessageState(Chatt.MSG_STATE_UPLOAD_SUCCESS);
                                        }
                                        sendMessage(chattUpload);
                                    }
                                    break;
                                }

                                // Success is reported right after sendMessage is called, without
                                // waiting for the MQTT result, which can still fail later through
                                // sendMessage's own callback.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (mUploadEventList) {
                                            for( OnChattUploadListener listener : mUploadEventList ){
                                                listener.onSuccessUpload(chattUpload);
                                            }
                                        }
                                    }
                                });
                            } catch( Exception e ){
                                // Any exception, including a failed cast, is logged and reported
                                // to the listeners as an upload failure; the entry may already
                                // have been removed.
                                Log.w(TAG, "onHttpSendSuccess - Exception=" + e.getMessage(), e);
                                // This passes the message captured when the upload started,
                                // because the local removed inside the try is out of scope here.
                                postUploadFailure(chattUpload);
                            }
                        }
    
                        @Override
                        public void onHttpSendFailure(int reqCode, int statusCode, Response result) {
                            try{
                                // The removed entry goes straight to postUploadFailure. If no
                                // entry is left, the null throws inside postUploadFailure and the
                                // exception is logged below.
                                postUploadFailure(mMapUpload.remove(reqCode));
                            } catch( Exception e ){
                                Log.w( TAG, "onHttpSendFailure - Exception=" + e.getMessage(), e );
                            } finally {
                                // Removing again in finally leaves the map without this key
                                // whichever path the try took.
                                mMapUpload.remove(reqCode);
                            }
                        }
    
                        @Override
                        public void onHttpSendProgress(int reqCode, String url, final float progress) {
                            if( Log.DEBUG ){
                                Log.d(TAG, "onHttpSendProgress - reqCode=" + reqCode + ", pregress=" + progress );
                            }
                            // Uses get so the entry stays in place while the upload runs. Progress
                            // values are forwarded unchanged, and the success path later sends
                            // 100.
                            final ChattUpload chattUpload = mMapUpload.get(reqCode);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (mUploadEventList) {
                                        for( OnChattUploadListener listener : mUploadEventList ){
                                            listener.onProgressUpload(chattUpload, progress);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
