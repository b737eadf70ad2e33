/*
 * Queues chat file downloads with the system DownloadManager and reports finished downloads to
 * registered listeners. registerDownloadReceiver must run first: it stores the context and
 * DownloadManager and registers a receiver for ACTION_DOWNLOAD_COMPLETE, and download throws
 * without it. The id of each enqueued request maps to its ChattFile in mMapDownload. On
 * completion, the receiver removes that entry, queries the status and sets the local path on
 * success. It then posts onSuccess or onFailure to every listener through mHandler, and all access
 * to the listener list is synchronized on the list itself.
 */
package com.lorsatix.newcllay.mqtt.chat;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.sql.TTTalkContent.ChattFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class ChattFileDownloader {
	/**
	 * The single shared instance, created by the first getInstance call.
	 */
	private static ChattFileDownloader THIS = null;
	private static String TAG = "ChattFileDownloader";
	private Context mContext = null;
	private DownloadManager mDownloadManager = null;
	private ChattFileDownloadIntentReceiver mChattFileDownloadMonitor = null;

	/**
	 * A Handler built this way uses the looper of the thread that constructs the instance, so
	 * listener callbacks run on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Maps a DownloadManager id to the file it fetches; the entry is removed when that id's
	 * completion broadcast arrives.
	 */
	private ConcurrentHashMap<Long, ChattFile> mMapDownload = 
		new ConcurrentHashMap<Long, TTTalkContent.ChattFile>();
	private ArrayList<OnChattDownloadListener> mDownloadEventList
	 = new ArrayList<OnChattDownloadListener>();

	public class FileDownloaderException extends Exception {
		private static final long serialVersionUID = 500L;

		public FileDownloaderException() {

		}

		public FileDownloaderException(String message) {
			super(message);
		}
	}

	public static ChattFileDownloader getInstance() {
		if (THIS == null) {
			THIS = new ChattFileDownloader();
		}

		return THIS;
	}

	private ChattFileDownloader() {
	}

	public void registerDownloadReceiver(Context context)
			throws FileDownloaderException {
		// A second registration throws instead of replacing the current receiver.
		if (mChattFileDownloadMonitor != null) {
			if (Log.DEBUG) Log.w(TAG, "already DownloadReceiver is registered");
			throw new FileDownloaderException("already DownloadReceiver is registered");
		}
		
		mContext = context;
		mDownloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		mChattFileDownloadMonitor = new ChattFileDownloadIntentReceiver();
		context.registerReceiver(mChattFileDownloadMonitor, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void unregisterDownloadReceiver() {
		if ( mChattFileDownloadMonitor != null ) {
			// Uses the context stored at registration, not one passed in here.
			mContext.unregisterReceiver(mChattFileDownloadMonitor);
			mChattFileDownloadMonitor = null;
		}
	}
	
	public boolean isDownloading(ChattFile chattFile) {
		boolean isDownload = false;
		// The map is keyed by download id, so this scans its values and matches on mId. A
		// different ChattFile object with the same mId therefore counts as downloading.
		Enumeration<ChattFile> list = mMapDownload.elements();
		ChattFile download = null;
		while ( list.hasMoreElements()) {
			download = list.nextElement();
			if (download.mId == chattFile.mId) {
				isDownload = true;
				break;
			}
		}
		
		return isDownload;
	}

	public void download(ChattFile chattFile) throws FileDownloaderException {
		if (mChattFileDownloadMonitor == null) {
			if (Log.DEBUG) Log.w(TAG, "DownloadReceiver is not registered");
			throw new FileDownloaderException("DownloadReceiver is not registered");
		}

		// A file that already exists locally is only logged, and no request is made.
		if( chattFile.isExistFile() ) {
			if (Log.DEBUG) Log.w(TAG, "download - the file exist");
		} else {
			String url = chattFile.getRemoteFilePath();
			// A null or empty remote path is skipped without any error.
			if(!TextUtils.isEmpty(url)) {
				// Prevents a second request for a file whose mId is already queued.
				if (!isDownloading(chattFile)) {
					Uri uri = Uri.parse(url);
					DownloadManager.Request request = new DownloadManager.Request(
							uri);
					request.setTitle(chattFile.mFileName);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					// The file is saved in the public Downloads directory under the name from
					// getDownloadFileName.
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getDownloadFileName(chattFile.mFileName));
					request.allowScanningByMediaScanner();
					long downloadId = mDownloadManager.enqueue(request);
					mMapDownload.put(downloadId, chattFile);
				}
			}
		}
	}

	/**
	 * Keeps only the last path segment, so "a/b/photo.jpg" becomes "photo.jpg". A bare "." or ".."
	 * becomes "_" or "__", and null returns null.
	 */
	private static String getDownloadFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		String name = new File(fileName).getName();
		if (name.equals(".") || name.equals("..")) {
			name = name.replace('.', '_');
		}
		return name;
	}

	private class ChattFileDownloadIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the default when the broadcast carries no id.
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadId == -1) {
				Log.w(TAG, "onReceive - downloadId is INVALID value");
			} else {
				if (Log.DEBUG)
					Log.w(TAG, "onReceive - downloadId=" + downloadId);
				// Removing the entry ensures each id is handled once. Ids not queued by this
				// class, or already handled, give null and are ignored.
				final ChattFile chattFile = mMapDownload.remove(downloadId);
				if (chattFile != null) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor cursor = null;
					try {
						cursor = mDownloadManager.query(query);
						// When the query returns no row, no listener is notified.
						if (cursor.moveToFirst()) {
							int columnIndex = cursor
									.getColumnIndex(DownloadManager.COLUMN_STATUS);
							final int status = cursor.getInt(columnIndex);
							if (status == DownloadManager.STATUS_SUCCESSFUL) {
								Uri downloadUri = mDownloadManager
										.getUriForDownloadedFile(downloadId);
								if (Log.DEBUG)
									Log.d(TAG, "onReceive - downloadUri="
											+ downloadUri.toString());
								// The local path is set to the content URI string that
								// DownloadManager returns for the finished file.
								chattFile.setLocalPathFile(downloadUri.toString());
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										synchronized( mDownloadEventList ) {
											for ( OnChattDownloadListener listener : mDownloadEventList  ) {
												listener.onSuccess(chattFile);
											}
										}
									}
								});
							} else {
								// Any status other than successful, such as STATUS_FAILED, is
								// passed to listeners as errorStatus.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										synchronized( mDownloadEventList ) {
											for ( OnChattDownloadListener listener : mDownloadEventList  ) {
												listener.onFailure(chattFile, status);
											}
										}
									}
								});
							}
						}
					} catch (Exception e) {
						// The map entry is already removed at this point, so a query error means
						// the file is never reported to listeners.
						Log.w(TAG,
								"onReceive - Exception=" + e.getMessage(), e);
					} finally {
						if (cursor != null)
							cursor.close();
					}

				}
			}
		}
	}
	
	/**
	 * Callbacks are delivered on mHandler's thread, once per completed download that this class
	 * queued.
	 */
	public static interface OnChattDownloadListener {
		public void onSuccess(ChattFile chattFile);
		public void onFailure(ChattFile chatfile, int errorStatus);
	}
	
	public void clearAllDownloadListener() {
		synchronized (mDownloadEventList) {
			mDownloadEventList.clear();
		}
	}
	
	public void addDownloadListener(OnChattDownloadListener listener) {
		synchronized (mDownloadEventList) {
			mDownloadEventList.add(listener);
		}
	}
	
	public void removeDownloadListener(OnChattDownloadListener listener) {
		synchronized (mDownloadEventList) {
			mDownloadEventList.remove(listener);
		}
	}
}
