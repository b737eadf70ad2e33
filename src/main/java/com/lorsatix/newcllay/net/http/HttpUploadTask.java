/*
 * Sends multipart/form-data POST requests off the main thread. Each key/value parameter becomes a
 * text part, or a file part when its value carries the multipart content prefix, and that file may
 * first be resized as an image. Static factories build a fresh outer instance holding the
 * listener, image type and resize flag, then hand the request to one of two inner tasks that read
 * those fields directly. HttpMultipartTask starts at once on the parallel executor, while
 * HttpMultipartTracker is returned unstarted around a tracker. Both tasks build a new HttpClient
 * per request, report progress, read the possibly compressed reply into a string and let the
 * listener turn it into a Response. Transport failures become codes 1001 to 1003, a missing upload
 * file becomes 204, and only status 200 reaches onHttpSendSuccess.
 */
package com.lorsatix.newcllay.net.http;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.dispath.TTTalkAsyncTask;
import com.lorsatix.newcllay.net.ApiFileUpload;
import com.lorsatix.newcllay.net.response.Response;
import com.lorsatix.newcllay.net.response.ResponseError;
import com.lorsatix.newcllay.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds per-upload settings that the inner task classes read through their outer instance; each
 * static factory creates its own instance, so settings given to one factory call do not reach
 * another upload.
 */
public class HttpUploadTask extends HttpProtocol {
	public static final String LOG_TAG = "HttpRequestTask";
	/**
	 * Used for error toasts and passed to Util.reSizeImagePath; showToastError does nothing when
	 * it is null.
	 */
	private Context mContext;

	public static enum CONTENT_TYPE {
		NONE, IMAGE, VIDEO, FILE
	}

	public CONTENT_TYPE mContentType = CONTENT_TYPE.NONE;
	/**
	 * Passed to Util.reSizeImagePath only when mIsResizeImage is true; the file factories force
	 * NONE and false.
	 */
	public ApiFileUpload.IMAGE_TYPE mImageType = ApiFileUpload.IMAGE_TYPE.NONE;
	public boolean mIsResizeImage = false;
	/**
	 * Applied to the request before the fixed headers; setHeader replaces a header of the same
	 * name, so a fixed name such as Content-Type or Access-Key set later overrides an entry here.
	 */
	private ArrayList<BasicHeader> mHttpHeaders = new ArrayList<BasicHeader>();
	/**
	 * When null, no progress or result callbacks fire, and doInBackground returns a null Response
	 * even on a successful reply.
	 */
	private OnHttpProgressListener mOnHttpProgressListener = null;

	public HttpUploadTask(Context ctx) {
		mContext = ctx;

	}

	/**
	 * Maps internal failure codes to toasts: 1002 for timeouts, 1001 for encoding failure, 1004
	 * for a server error, and anything else, including 1003, 204 or a non-200 HTTP status such as
	 * 500, to the generic network error.
	 */
	private void showToastError(Context ctx, int httpCode) {
		if (ctx != null) {
			switch (httpCode) {
				case 1002:
					Util.showToast(ctx, R.string.toast_network_timeout);
					break;
				case 1001:
					Util.showToast(ctx, R.string.toast_etc_error);
					break;
				case 1004:
					Util.showToast(ctx, R.string.toast_server_error);
					break;
				default:
					Util.showToast(ctx, R.string.toast_network_error);
					break;
			}
		}

	}

	/**
	 * Wraps the entity stream according to Content-Encoding; the value is trimmed and lowercased
	 * first, so " GZIP " matches gzip, and an absent or unknown encoding returns the raw stream
	 * unchanged.
	 */
	public static InputStream decodeContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header enc = entity.getContentEncoding();
		if (enc != null && enc.getValue() != null) {
			String value = enc.getValue().trim().toLowerCase(Locale.US);
			if (value.equals("gzip") || value.equals("x-gzip"))
				return new GZIPInputStream(in);
			// Deflate is read with InflaterInputStream's default settings, which expect
			// zlib-wrapped data.
			if (value.equals("deflate"))
				return new InflaterInputStream(in);
		}
		return in;
	}

	/**
	 * Uploads the parameters as a multipart POST, optionally resizing image files first.
	 */
	public static HttpMultipartTask sendPhotoUrlMultipart(Context ctx, int requestCode, String path,
														  ApiFileUpload.IMAGE_TYPE type, boolean isResizeImage, HttpParameters params,
														  OnHttpProgressListener listener) {
		// The fields must be set before sendUrlMultipart because the task reads them from this
		// outer instance when it runs.
		HttpUploadTask httpReqTask = new HttpUploadTask(ctx);
		httpReqTask.mOnHttpProgressListener = listener;
		httpReqTask.mImageType = type;
		httpReqTask.mIsResizeImage = isResizeImage;
		return httpReqTask.sendUrlMultipart(requestCode, path, params);
	}

	/**
	 * Same as the photo factory above, but returns a tracker task that has not been started yet.
	 */
	public static HttpMultipartTracker sendPhotoUrlMultipart(Context ctx, TTTalkAsyncTask.Tracker _tracker, int requestCode, String path,
															 ApiFileUpload.IMAGE_TYPE type, boolean isResizeImage, HttpParameters params, OnHttpProgressListener listener) {
		HttpUploadTask httpReqTask = new HttpUploadTask(ctx);
		httpReqTask.mOnHttpProgressListener = listener;
		httpReqTask.mImageType = type;
		httpReqTask.mIsResizeImage = isResizeImage;
		return httpReqTask.sendUrlMultipart(_tracker, requestCode, path, params);
	}

	/**
	 * Uploads the parameters as a multipart POST without resizing any file.
	 */
	public static HttpMultipartTask sendFileUrlMultipart(Context ctx, int requestCode, String path, HttpParameters params,
														 OnHttpProgressListener listener) {
		HttpUploadTask httpReqTask = new HttpUploadTask(ctx);
		httpReqTask.mOnHttpProgressListener = listener;
		httpReqTask.mImageType = ApiFileUpload.IMAGE_TYPE.NONE;
		httpReqTask.mIsResizeImage = false;
		return httpReqTask.sendUrlMultipart(requestCode, path, params);
	}

	/**
	 * Tracker variant of the file upload; the returned task is not started here.
	 */
	public static HttpMultipartTracker sendFileUrlMultipart(Context ctx, TTTalkAsyncTask.Tracker _tracker, int requestCode, String path, HttpParameters params,
															OnHttpProgressListener listener) {
		HttpUploadTask httpReqTask = new HttpUploadTask(ctx);
		httpReqTask.mOnHttpProgressListener = listener;
		httpReqTask.mImageType = ApiFileUpload.IMAGE_TYPE.NONE;
		httpReqTask.mIsResizeImage = false;
		return httpReqTask.sendUrlMultipart(_tracker, requestCode, path, params);
	}

	private HttpMultipartTask sendUrlMultipart(int requestCode, String urlPath, HttpParameters params) {
		HttpMultipartTask httpTask = null;
		httpTask = new HttpMultipartTask(requestCode, urlPath, params);
		// executeParallel runs the task on the thread-pool executor, so several uploads can
		// proceed at once instead of queuing on the serial default executor.
		AsyncTaskCompat.executeParallel(httpTask, new Void[0]);

		return httpTask;
	}

	/**
	 * Only constructs the tracker; nothing here executes it, so the request is sent only once the
	 * returned task is run.
	 */
	private HttpMultipartTracker sendUrlMultipart(TTTalkAsyncTask.Tracker _tracker, int requestCode, String urlPath, HttpParameters params) {
		HttpMultipartTracker trackerPost = null;
		trackerPost = new HttpMultipartTracker(_tracker, requestCode, urlPath, params);

		return trackerPost;
	}

	/**
	 * One upload run on the AsyncTask lifecycle: onPreExecute, doInBackground and onPostExecute,
	 * with mHttpCode carrying the outcome from the background thread to the completion step.
	 */
	public class HttpMultipartTask extends AsyncTask<Void, Void, Response> {
		private int mRequestCode;
		private String mReqUrl;
		private HttpParameters mHttpParams;
		/**
		 * Holds the HTTP status after a reply, 204 when an upload file is missing or empty, or
		 * 1001 to 1003 after an exception; stays 0 if the task returns before any of these are
		 * set.
		 */
		private int mHttpCode;

		public HttpMultipartTask(int reqCode, String urlPath, HttpParameters params) {
			super();
			mRequestCode = reqCode;
			mReqUrl = urlPath;
			mHttpParams = params;

		}

		/**
		 * Runs on the main thread before doInBackground, so onHttpSendUrl always precedes the
		 * first progress report.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mOnHttpProgressListener != null)
				mOnHttpProgressListener.onHttpSendUrl(mRequestCode, mReqUrl);
		}

		/**
		 * Takes the text after the last dot, lowercases it and asks MimeTypeMap; for example
		 * "Photo.JPG" gives "jpg" and so "image/jpeg", while "README" has no dot and falls back to
		 * application/octet-stream.
		 */
		public String inferMimeType(String file) {
			String type = null;

			if (file != null) {
				int stop = file.lastIndexOf('.');
				if (stop != -1) {
					String extension = file.substring(stop + 1);
					extension = extension.toLowerCase(Locale.US);

					MimeTypeMap mime = MimeTypeMap.getSingleton();
					type = mime.getMimeTypeFromExtension(extension);
				}
			}

			// Defaults
			if (TextUtils.isEmpty(type)) {
				type = "application/octet-stream";
			}

			return type;
		}

		/**
		 * Builds a fresh client, assembles headers and multipart body, sends the POST and reads
		 * the body as UTF-8 text; the returned Response comes from the listener, from a
		 * missing-file error, or is null.
		 */
		@Override
		protected Response doInBackground(Void... arg0) {
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			SchemeRegistry schemeRegistry = new SchemeRegistry();

			// Both connect and read timeouts are 15000 ms, that is 15 s; hitting either surfaces
			// as a timeout exception mapped to code 1002.
			int timeoutConnection = 15000;
			int timeoutSocket = 15000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);

			// Plain sockets on port 80 and the default SSL factory on port 443 are the only
			// schemes, so any other URL scheme fails inside execute and ends in the catch blocks.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// A new connection manager per request; the finally block shuts it down, so no
			// connection is reused between uploads.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
			HttpClient httpClient = new DefaultHttpClient(conMgr, params);

			try {
				BufferedReader br = null;
				HttpResponse response = null;
				// Reports 0 before the body is built, so the listener sees a start even if the
				// request has no parameters.
				if (mOnHttpProgressListener != null)
					mOnHttpProgressListener.onHttpSendProgress(mRequestCode, mReqUrl, 0);
				final HttpPost httpPost = new HttpPost(mReqUrl);

				if (!mHttpHeaders.isEmpty()) {
					for (BasicHeader header : mHttpHeaders) {
						httpPost.setHeader(header);
					}
				}

				// The same boundary string goes into the Content-Type header and the
				// MultipartEntity, and the two must match for the server to split the parts.
				final String boundary = "---------------------------BOUNDARY_DATABANK_TTTALK_UPLOAD";
				httpPost.setHeader("Connection", "Keep-alive");
				httpPost.setHeader("Accept-Charset", "UTF-8");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Accept-Encoding", "gzip,deflate");
				httpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
				httpPost.setHeader("User-Client", "ttt_android");
				httpPost.setHeader("Access-Key", TTTalkApplication.getAccessKey());
				httpPost.setHeader("Device-Id", TTTalkApplication.getDeviceId_2());
				httpPost.setHeader("App-Ver", "" + TTTalkApplication.getAppVersion());

				if (Log.DEBUG) Log.i(LOG_TAG, "[POST] HttpMultipartTask request URL=" + mReqUrl);
				// With null or empty parameters no entity is set, and the POST is sent without a
				// body despite the multipart Content-Type.
				if (mHttpParams != null && !mHttpParams.isEmpty()) {
					MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
							boundary, Charset.forName("UTF-8"));
					for (final NameValuePair param : mHttpParams) {
						if (Log.DEBUG)
							Log.i(LOG_TAG, "[POST] HttpMultipartTask request - param, key=" + param.getName() + ", value="
									+ param.getValue());

						String value = param.getValue();
						// Only values with the multipart content prefix are treated as files;
						// HttpParameters.pathContentOfValue turns such a value into a local path.
						if (!TextUtils.isEmpty(value) && value.startsWith("content://com.lorsatix.newcllay.net.pmultipart")) {
							File uploadFile = new File(HttpParameters.pathContentOfValue(value));
							// The type comes from the original name, before any resize, so a
							// resized copy keeps the type of the source extension.
							String mimeType = inferMimeType(uploadFile.getName());

							// A resize that throws is caught by the generic Exception handler and
							// ends as code 1003.
							if (mIsResizeImage && (uploadFile.exists() || uploadFile.length() > 0))
								uploadFile = new File(Util.reSizeImagePath(mContext, uploadFile.getAbsolutePath(), mImageType));

							// A missing or empty file stops the whole upload before anything is
							// sent, returning an error Response with code 204, which onPostExecute
							// reports as a failure.
							if (!uploadFile.exists() || uploadFile.length() == 0) {
								String errMessage = "Path : " + HttpParameters.pathContentOfValue(value) + ", is not avliable";
								mHttpCode = 204;
								ResponseError resError = new ResponseError();
								resError.mErrMessage = errMessage;
								return resError;
							}

							FileBody fileBody = new FileBody(uploadFile, mimeType);
							multipartEntity.addPart(param.getName(), fileBody);
						} else {
							// Every other value, including an empty one, becomes a UTF-8 text
							// part.
							StringBody stringBody = new StringBody(param.getValue(), Charset.forName("UTF-8"));
							multipartEntity.addPart(param.getName(), stringBody);
						}
					}

					// Wraps the entity so the callback reports progress while the body is being
					// written to the connection.
					httpPost.setEntity(new HttpEntityWrapperProgress(multipartEntity,
							new HttpEntityWrapperProgress.OnProgressCallback() {

								@Override
								public void progress(float progress) {
									if (mOnHttpProgressListener != null)
										mOnHttpProgressListener.onHttpSendProgress(mRequestCode, mReqUrl, progress);
								}
							}));
				}

				// Checked before execute so a cancel during body preparation avoids a network
				// call; returning null after cancel skips onPostExecute in AsyncTask.
				if (this.isCancelled()) {
					return null;
				}

				// Execute HTTP POST request
				response = httpClient.execute(httpPost);
				if (this.isCancelled()) {
					return null;
				}

				// The status is kept before the body is read; a failure while reading still leaves
				// the code here set to 1003 by the catch blocks.
				mHttpCode = response.getStatusLine().getStatusCode();
				try {
					br = null;
					final HttpEntity httpEntity = response.getEntity();
					// Decoding happens here because Accept-Encoding above asks for gzip or deflate
					// replies.
					br = new BufferedReader(new InputStreamReader(decodeContent(httpEntity), "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line;
					// readLine strips line endings and each line gets "\n" appended, so a body
					// "a\r\nb" becomes "a\nb\n", and cancellation is checked between lines.
					while ((line = br.readLine()) != null) {
						if (this.isCancelled()) {
							return null;
						}
						sb.append(line + "\n");
					}

					Log.d("HttpRequestTask", "HttpTask.doInBackground - HttpCode=[" + mHttpCode
							+ "], Response Message=[" + sb.toString() + "]");

					// The listener parses the body into a Response on this background thread; the
					// result is handed to onPostExecute.
					if (mOnHttpProgressListener != null) {
						return mOnHttpProgressListener.onHttpSendResponse(mRequestCode, mReqUrl, sb.toString());
					}
					return null;
				} finally {
					if (br != null)
						br.close();
				}
			} catch (UnsupportedEncodingException e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - UnsupportedEncodingException=[" + e.getMessage() + "]");
				// The specific catches must come before IOException, since each of these exception
				// types is an IOException subclass; otherwise they would never be reached.
				mHttpCode = 1001;
			} catch (ClientProtocolException e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - ClientProtocolException=[" + e.getMessage() + "]");
				mHttpCode = 1003;
			} catch (ConnectTimeoutException e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - ConnectTimeoutException=[" + e.getMessage() + "]");
				// Connect and read timeouts share code 1002 so both show the timeout toast.
				mHttpCode = 1002;
			} catch (SocketTimeoutException e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - SocketTimeoutException=[" + e.getMessage() + "]");
				mHttpCode = 1002;
			} catch (IOException e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - IOException=[" + e.getMessage() + "]");
				mHttpCode = 1003;
			} catch (Exception e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - Exception=[" + e.getMessage() + "]");
				mHttpCode = 1003;
			} finally {
				// Runs on every path, including the early cancel and missing-file returns, so the
				// connection manager is always released.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}

			// Reached only after a caught exception; the null result goes to onHttpSendFailure
			// together with the code set in the catch.
			return null;

		}

		/**
		 * Runs on the main thread; only status 200 counts as success, so a 201 or a 204 for a
		 * missing file goes to the toast and onHttpSendFailure.
		 */
		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (isCancelled())
				return;

			if (mOnHttpProgressListener != null) {
				if (mHttpCode == 200) {
					mOnHttpProgressListener.onHttpSendSuccess(mRequestCode, mReqUrl, result);
				} else {
					showToastError(mContext, mHttpCode);
					mOnHttpProgressListener.onHttpSendFailure(mRequestCode, mHttpCode, result);
				}
			}
		}
	}

	/**
	 * Same upload as HttpMultipartTask, but run through the tracker base class, with completion
	 * handled in onSuccess instead of onPostExecute.
	 */
	public class HttpMultipartTracker extends TTTalkAsyncTask<Void, Void, Response> {
		private int mRequestCode;
		private String mReqUrl;
		private HttpParameters mHttpParams;
		private int mHttpCode;

		public HttpMultipartTracker(TTTalkAsyncTask.Tracker _tracker, int reqCode, String urlPath, HttpParameters params) {
			super(_tracker);
			mRequestCode = reqCode;
			mReqUrl = urlPath;
			mHttpParams = params;
		}

		/**
		 * Same extension lookup and octet-stream fallback as HttpMultipartTask.inferMimeType.
		 */
		public String inferMimeType(String file) {
			String type = null;

			if (file != null) {
				int stop = file.lastIndexOf('.');
				if (stop != -1) {
					String extension = file.substring(stop + 1);
					extension = extension.toLowerCase(Locale.US);

					MimeTypeMap mime = MimeTypeMap.getSingleton();
					type = mime.getMimeTypeFromExtension(extension);
				}
			}

			// Defaults
			if (TextUtils.isEmpty(type)) {
				type = "application/octet-stream";
			}

			return type;
		}

		/**
		 * Follows the same steps and codes as HttpMultipartTask.doInBackground, except that the
		 * MIME type is inferred after resizing.
		 */
		@Override
		protected Response doInBackground(Void... arg0) {
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			SchemeRegistry schemeRegistry = new SchemeRegistry();

			int timeoutConnection = 15000;
			int timeoutSocket = 15000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);

			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
			HttpClient httpClient = new DefaultHttpClient(conMgr, params);

			try {
				BufferedReader br = null;
				HttpResponse response = null;
				if (mOnHttpProgressListener != null)
					mOnHttpProgressListener.onHttpSendProgress(mRequestCode, mReqUrl, 0);
				final HttpPost httpPost = new HttpPost(mReqUrl);

				// As above, custom headers go first so the fixed headers below replace any with
				// the same name.
				if (!mHttpHeaders.isEmpty()) {
					for (BasicHeader header : mHttpHeaders) {
						httpPost.setHeader(header);
					}
				}

				final String boundary = "---------------------------BOUNDARY_DATABANK_TTTALK_UPLOAD";
				httpPost.setHeader("Connection", "Keep-alive");
				httpPost.setHeader("Accept-Charset", "UTF-8");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Accept-Encoding", "gzip,deflate");
				httpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
				httpPost.setHeader("User-Client", "ttt_android");
				httpPost.setHeader("Access-Key", TTTalkApplication.getAccessKey());
				httpPost.setHeader("Device-Id", TTTalkApplication.getDeviceId_2());
				httpPost.setHeader("App-Ver", "" + TTTalkApplication.getAppVersion());

				if (Log.DEBUG) Log.i(LOG_TAG, "[POST] HttpMultipartTask request URL=" + mReqUrl);
				// No parameters means no entity, as in the other task.
				if (mHttpParams != null && !mHttpParams.isEmpty()) {
					MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
							boundary, Charset.forName("UTF-8"));
					for (final NameValuePair param : mHttpParams) {
						if (Log.DEBUG)
							Log.i(LOG_TAG, "[POST] HttpMultipartTask request - param, key=" + param.getName() + ", value="
									+ param.getValue());

						String value = param.getValue();
						if (!TextUtils.isEmpty(value) && value.startsWith("content://com.lorsatix.newcllay.net.pmultipart")) {
							File uploadFile = new File(HttpParameters.pathContentOfValue(value));
							// Resizing happens before the existence check, so the resized file is
							// the one that must exist and be non-empty.
							if (mIsResizeImage && (uploadFile.exists() || uploadFile.length() > 0))
								uploadFile = new File(Util.reSizeImagePath(mContext, uploadFile.getAbsolutePath(), mImageType));

							// Stops the upload with code 204 before any request is sent, and the
							// finally block still releases the client.
							if (!uploadFile.exists() || uploadFile.length() == 0) {
								String errMessage = "Path : " + HttpParameters.pathContentOfValue(value) + ", is not avliable";
								mHttpCode = 204;
								ResponseError resError = new ResponseError();
								resError.mErrMessage = errMessage;
								return resError;
							}

							// Unlike HttpMultipartTask, the type is taken from the name of the
							// file actually sent, which may be the resized copy.
							String mimeType = inferMimeType(uploadFile.getName());

							FileBody fileBody = new FileBody(uploadFile, mimeType);
							multipartEntity.addPart(param.getName(), fileBody);
						} else {
							StringBody stringBody = new StringBody(param.getValue(), Charset.forName("UTF-8"));
							multipartEntity.addPart(param.getName(), stringBody);
						}
					}

					httpPost.setEntity(new HttpEntityWrapperProgress(multipartEntity,
							new HttpEntityWrapperProgress.OnProgressCallback() {

								@Override
								public void progress(float progress) {
									if (mOnHttpProgressListener != null)
										mOnHttpProgressListener.onHttpSendProgress(mRequestCode, mReqUrl, progress);
								}
							}));
				}

				// Cancel checks before and after execute and per line match the other task.
				if (this.isCancelled()) {
					return null;
				}

				// Execute HTTP POST request
				response = httpClient.execute(httpPost);
				if (this.isCancelled()) {
					return null;
				}

				// Saved before reading the body so onSuccess can tell 200 from other statuses.
				mHttpCode = response.getStatusLine().getStatusCode();
				try {
					br = null;
					final HttpEntity httpEntity = response.getEntity();
					// Uses the shared decodeContent to unwrap gzip or deflate replies.
					br = new BufferedReader(new InputStreamReader(decodeContent(httpEntity), "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						if (this.isCancelled()) {
							return null;
						}
						sb.append(line + "\n");
					}

					Log.d("HttpRequestTask", "HttpTask.doInBackground - HttpCode=[" + mHttpCode
							+ "], Response Message=[" + sb.toString() + "]");

					// The listener builds the Response from the full body text; without a listener
					// the result is null.
					if (mOnHttpProgressListener != null) {
						return mOnHttpProgressListener.onHttpSendResponse(mRequestCode, mReqUrl, sb.toString());
					}
					return null;
				} finally {
					if (br != null)
						br.close();
				}
			} catch (UnsupportedEncodingException e) {
				Log.w("HttpRequestTask",
						"HttpTask.doInBackground - UnsupportedEncodingException=[" + e.getMessage() + "]");
				// Catch order and code mapping mirror HttpMultipartTask: 1001 encoding, 1002
				// timeouts, 1003 for the rest.
				mHttpCode = 1001;
			} catch (ClientProtocolException e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - ClientProtocolException=[" + e.getMessage() + "]");
				mHttpCode = 1003;
			} catch (ConnectTimeoutException e) {
				Log.w("HttpRequestTask",
						"HttpTask.doInBackground - ConnectTimeoutException=[" + e.getMessage() + "]");
				mHttpCode = 1002;
			} catch (SocketTimeoutException e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - SocketTimeoutException=[" + e.getMessage() + "]");
				mHttpCode = 1002;
			} catch (IOException e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - IOException=[" + e.getMessage() + "]");
				mHttpCode = 1003;
			} catch (Exception e) {
				Log.w("HttpRequestTask", "HttpTask.doInBackground - Exception=[" + e.getMessage() + "]");
				mHttpCode = 1003;
			} finally {
				// Shuts the per-request connection manager down on every exit path.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}

			return null;

		}

		/**
		 * Success handling mirrors onPostExecute above: 200 goes to onHttpSendSuccess, anything
		 * else shows a toast and goes to onHttpSendFailure, and a cancelled task reports nothing.
		 */
		@Override
		protected void onSuccess(Response result) {
			if (isCancelled())
				return;

			if (mOnHttpProgressListener != null) {
				if (mHttpCode == 200) {
					mOnHttpProgressListener.onHttpSendSuccess(mRequestCode, mReqUrl, result);
				} else {
					showToastError(mContext, mHttpCode);
					mOnHttpProgressListener.onHttpSendFailure(mRequestCode, mHttpCode, result);
				}
			}
		}
	}

}
