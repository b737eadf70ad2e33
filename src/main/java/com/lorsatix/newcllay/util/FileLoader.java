/*
 * Static helpers that turn content and file URIs into file-system paths, decode images at reduced
 * size with EXIF rotation, and write scaled JPEG copies into the app's external cache. The chat
 * save methods chain these steps: getFile checks that the source exists, loadBitmap or a video
 * thumbnail supplies a bitmap, createUniqueFile picks a free timestamped name in the chat cache
 * folder, and scaleImageToFile writes the file and returns its name, path and size as a FileImage.
 * Path lookup runs through getRealPath, which queries content providers via getDataColumn. Many
 * failures are logged and reported as a null result rather than thrown.
 */
package com.lorsatix.newcllay.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiFileUpload;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLoader {

	private static final String TAG = "FileLoader";

	/**
	 * Subfolder names created under the external cache directory by getCacheTempDir and
	 * getCacheChatDir.
	 */
	public static final String CACHE_TEMP_PATH = "temp";
	public static final String CACHE_CHAT_PATH = "chat";

	/** convert file size to string (eg. 2MB) */
	public static String formatFileSize(long size) {
		// Thresholds are powers of 1024, so 1536 gives "1.5 KB" and 5242880 gives "5.0 MB";
		// String.format uses the default locale, so the decimal separator can differ.
		String sizeString;
		if (size < 1024L) {
			sizeString = String.format("%d B", size);
		} else if (size < 1024L * 1024L) {
			sizeString = String.format("%.1f KB", size / 1024.0f);
		} else if (size < 1024L * 1024L * 1024L) {
			sizeString = String.format("%.1f MB", size / 1024.0f / 1024.0f);
		} else {
			sizeString = String.format("%.1f GB", size / 1024.0f / 1024.0f / 1024.0f);
		}
		return sizeString;
	}

	/** Decode 'Quoted-Printable' data to byte array */
	public static byte[] decodeQuotedPrintable(byte[] ba) {
		byte[] bs = null;
		if(null != ba){
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				for (int i = 0; i < ba.length; i++) {
					int b = ba[i];
					// 61 is '='. An '=' followed by CR, LF or CRLF is a soft line break and is
					// dropped; otherwise the next two bytes are read as hex digits forming one
					// output byte, so "=3D" gives 0x3D.
					if (b == 61) {
						if (i + 1 < ba.length && (ba[i + 1] == '\r' || ba[i + 1] == '\n')) {
							i++;
							if (ba[i] == '\r' && i + 1 < ba.length && ba[i + 1] == '\n') i++;
							continue;
						}
						// An '=' with fewer than two bytes after it indexes past the array; the
						// exception is caught below and the whole call returns null.
						buffer.write((char) ((Character.digit((char) ba[++i], 16) << 4) + Character
								.digit((char) ba[++i], 16)));
					} else {
						buffer.write(b);
					}
				}
				return buffer.toByteArray();
			} catch (Exception ex) {
				Log.w(TAG, "decodeQuotedPrintable - Exception=" + ex.getMessage(), ex);
				return bs;
			}
		}
		return bs;
	}

	// Get The Album Directory
	private static File getAlbumDir() {
		File storageDir = null;

		// Returns null when external storage is not mounted or the folder cannot be created; the
		// folder is a fixed subdirectory of the public Pictures directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"Telegram");

			// mkdirs returns false both when creation fails and when the folder already exists, so
			// exists() tells the two apart.
			if (storageDir != null && ! storageDir.mkdirs()) {
				if (! storageDir.exists()) {
					if (Log.DEBUG) Log.w(TAG, "getAlbumDir - failed to create directory");
					return null;
				}
			}

		} else {
			if (Log.DEBUG) Log.w(TAG, "getAlbumDir - External storage is not mounted READ/WRITE");
		}

		return storageDir;
	}

	/**
	 * Returns a file-system path for the URI, or null. Document URIs are only recognised when
	 * Config.isOverOSKitkat is true; other content URIs read the _data column and file URIs return
	 * their own path. Any exception, such as a document id without a colon or a non-numeric
	 * download id, is logged and leaves null.
	 */
	public static String getRealPath(Uri uri) {
		String selection = null;
		String[] selectionArgs = null;
		String path = null;
		if(Log.DEBUG) Log.d("FileLoadergetRealPath, File -", "Authority: " + uri.getAuthority() + ", Fragment: "
				+ uri.getFragment() + ", Port: " + uri.getPort() + ", Query: " + uri.getQuery() + ", Scheme: "
				+ uri.getScheme() + ", Host: " + uri.getHost() + ", Segments: " + uri.getPathSegments().toString()
				);
		try{

			// DocumentProvider
			if (!Config.isOverOSKitkat() || !DocumentsContract.isDocumentUri(TTTalkApplication.applicationContext, uri)) {
				// MediaStore (and general)
				if ("content".equalsIgnoreCase(uri.getScheme()))
					path = getDataColumn(TTTalkApplication.applicationContext, uri, null, null);

				// File
				else if ("file".equalsIgnoreCase(uri.getScheme()))
					path = uri.getPath();
			}

			// ExternalStorageProvider
			else if (isExternalStorageDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// Ids have the form type:rest, so "primary:DCIM/a.jpg" becomes the external
				// storage root plus "/DCIM/a.jpg"; any volume other than primary leaves path null.
				final String[] split = docId.split(":");
				final String type = split[0];

				if ("primary".equalsIgnoreCase(type)) {
					path = Environment.getExternalStorageDirectory() + "/"
							+ split[1];
				}

				// TODO handle non-primary volumes

			}
			// DownloadsProvider
			else if (isDownloadsDocument(uri)) {
				final String id = DocumentsContract.getDocumentId(uri);
				// The document id is parsed as a number and appended as a row id to the public
				// downloads URI.
				final Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

				path = getDataColumn(TTTalkApplication.applicationContext, contentUri, null, null);
			}
			// MediaProvider
			else if (isMediaDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				Uri contentUri = null;
				// For an id like "image:42" this picks the Images table and selects the row whose
				// _id is 42; a type other than image, video or audio leaves contentUri null.
				switch(type){
				case "image": contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; break;
				case "video": contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; break;
				case "audio": contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; break;
				}

				selection = "_id=?";
				selectionArgs = new String[] {
						split[1]
				};

				path = getDataColumn(TTTalkApplication.applicationContext, contentUri, selection, selectionArgs);
			}

		}catch (Exception ex) {
			Log.w(TAG, "getRealPath - Exception=" + ex.getMessage(), ex);
		}
		return path;
	}

	/**
	 * Returns the _data column of the first matching row, or null when no row matches or the query
	 * throws; the cursor is closed in every case.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {

		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = {
				column
		};

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		}catch(Exception ex){
			Log.w(TAG, "getDataColumn - Exception=" + ex.getMessage(), ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}


	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	// Get The filePath For New PIC
	public static File generatePicturePath() {
		try {
			File storageDir = getAlbumDir();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File filePhoto = new File(storageDir, "IMG_" + timeStamp + ".jpg");
			return filePhoto;
		}catch(Exception e){
			Log.w(TAG, "generatePicturePath - Exception=" + e.getMessage(), e);
		}
		return null;
	}

	public static File getDownloadDirectory(Context context) {
		File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if(!directory.exists()) directory.mkdir();
		return directory;
	}

	public static String getDownloadPath(Context context) {
		File directoryFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if(!directoryFile.exists()) directoryFile.mkdir();
		String path = directoryFile.getAbsolutePath();
		return path;
	}

	public static String getCacheTempPath(Context context) {
		File filePath = getCacheTempDir(context);
		String path = filePath.getAbsolutePath();
		return path;
	}

	public static File getCacheTempDir(Context context) {
		String ex_path = getExternalCacheDir(context);
		// mkdir creates only this last level, so the external cache directory must already exist.
		File filePath = new File(ex_path + "/" + CACHE_TEMP_PATH);
		if(null != filePath && !filePath.exists()) filePath.mkdir();
		return filePath;
	}

	public static void cleanCacheTempFiles(Context context){
		Log.i(TAG, "CleanCache");
		// Only regular files directly inside the temp folder are deleted; subfolders and their
		// contents are left.
		File filePath = new File(getCacheTempPath(context));
		if(null != filePath && filePath.exists()) {
			File[] cachfiles = filePath.listFiles();
			if(null != cachfiles){
				for(int ii=0; ii<cachfiles.length; ii++){
					if(null != cachfiles[ii]){
						if(cachfiles[ii].exists() && cachfiles[ii].isFile()) cachfiles[ii].delete();
						cachfiles[ii] = null;
					}
				}
			}
		}
	}

	public static String getCacheChatPath(Context context) {
		File filePath = getCacheChatDir(context);
		String path = filePath.getAbsolutePath();
		return path;
	}

	public static File getCacheChatDir(Context context) {
		String ex_path = getExternalCacheDir(context);
		File filePath = new File(ex_path + "/" + CACHE_CHAT_PATH);
		if(null != filePath && !filePath.exists()) filePath.mkdir();
		return filePath;
	}

	public static String getExternalCacheDir(Context context){
		String path = context.getExternalCacheDir().getAbsolutePath();
		Log.i(TAG, "getExternalCacheDir : " + path);
		return path;
	}

	public static String getInternalCacheDir(Context context){
		String path = context.getCacheDir().getAbsolutePath();
		Log.i(TAG, "getInternalCacheDir : " + path);
		return path;
	}

	public static File getFile(String fileUrl){
		Uri muri = Uri.parse(fileUrl);
		return getFile(muri);
	}

	public static File getFile(Uri muri){
		if(null != muri && null != muri.getScheme()){
			// Any scheme containing "file" is read as a plain path. Otherwise the real path is
			// looked up; if it is null, new File(null) throws, the error is logged, and the URI's
			// string form is used as the path below.
			if(muri.getScheme().contains("file")) {
				return new File(muri.getPath());
			}else{
				try {
					return new File(FileLoader.getRealPath(muri));
				} catch (Throwable e) {
					Log.w(TAG, "getFile - Exception=" + e.getMessage(), e);
				}
			}
		}
		return new File(muri.toString());
	}

	/**
	 * Picks a square bounding box per upload type: POST and GALLERY use the app's picture size in
	 * pixels, PROFILE 200, GROUP 500 and COMMENT 1280. Passing true makes the longer side decide
	 * the sample factor.
	 */
	public static Bitmap loadBitmap(Uri imageUri, ApiFileUpload.IMAGE_TYPE imageType){
		float maxWidth = 0;
		float maxHeight = 0;
		switch(imageType){
		case POST:
		case GALLERY:
			maxWidth = AppData.getPicSizePx(TTTalkApplication.applicationContext);
			maxHeight = maxWidth;
			break;
		case PROFILE:
			maxWidth = 200;
			maxHeight = 200;
			break;
		case COMMENT:
			maxWidth = 1280;
			maxHeight = 1280;
			break;
		case GROUP:
			maxWidth = 500;
			maxHeight = 500;
			break;
		default:
			break;
		}

		return FileLoader.loadBitmap(null, imageUri, maxWidth, maxHeight, true);
	}

	/**
	 * Decodes in two passes: bounds only, to set inSampleSize, then pixels, rotated by the EXIF
	 * orientation when a file path is known. A given path wins; otherwise a file or resolvable URI
	 * supplies one, and failing that the URI is read through a content-resolver descriptor that
	 * stays open between passes.
	 */
	public static Bitmap loadBitmap(String filepath, Uri imageUri, float maxWidth, float maxHeight, boolean isXXhdpi) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		Bitmap bitmap = null;
		ParcelFileDescriptor parcelFD = null;
		FileDescriptor fileDescriptor = null;
		bmOptions.inJustDecodeBounds = true; // Decode bounds to calc scale
												// factor
		if(null == filepath && null != imageUri && null != imageUri.getScheme()){
			if(imageUri.getScheme().contains("file")) {
				filepath = imageUri.getPath();
			}else{
				try {
					filepath = FileLoader.getRealPath(imageUri);
				} catch (Throwable e) {
					Log.w(TAG, "loadBitmap - Exception=" + e.getMessage(), e);
				}
			}
		}
		if(null != filepath) {
			// With inJustDecodeBounds set, this only fills outWidth and outHeight.
			BitmapFactory.decodeFile(filepath, bmOptions);
		}else if (null != imageUri){
			try {
				parcelFD = TTTalkApplication.applicationContext.getContentResolver().openFileDescriptor(imageUri, "r");
				fileDescriptor = parcelFD.getFileDescriptor();
				BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions);
			}catch (Throwable e) {
				Log.w(TAG, "loadBitmap - Exception=" + e.getMessage(), e);
				if (null != parcelFD){
					try {
						parcelFD.close();
					}catch(Throwable r){
						Log.w(TAG, "loadBitmap - Exception=" + e.getMessage(), e);
					}
				}
				return null;
			}
		}

		float scaleFactor = 0;
		float photoW = bmOptions.outWidth;
		float photoH = bmOptions.outHeight;
		if(isXXhdpi){
			// max fits the whole image in the box, min only its shorter side. For 4000x3000 and a
			// 1280 box, max gives 3.125 and min about 2.34; the cast below truncates to 3 and 2,
			// so the result can still exceed the box, as 4000/3 is about 1333.
			scaleFactor = Math.max(photoW / maxWidth, photoH / maxHeight);
		}else{
			scaleFactor = Math.min(photoW / maxWidth, photoH / maxHeight);
		}
		if (scaleFactor < 1) scaleFactor = 1;
		bmOptions.inJustDecodeBounds = false; // Decode bitmap with inSampleSize
		bmOptions.inSampleSize = (int) scaleFactor;

		String oribitpath = null;
		if(null != filepath){
			oribitpath = filepath;
		}else if (null != imageUri){
			oribitpath = getRealPath(imageUri);
		}

		// matrix stays null when there is no path or ExifInterface throws, and createBitmap
		// accepts null; orientations other than the three rotations leave an identity matrix.
		Matrix matrix = null;
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		if(null != oribitpath){
			try {
				ExifInterface exif = new ExifInterface(oribitpath);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				matrix = new Matrix();
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					break;
				}
			}catch(Throwable e){
				Log.w(TAG, "loadBitmap - Exception=" + e.getMessage(), e);
			}
		}

		if(null != filepath) {
			try {
				bitmap = BitmapFactory.decodeFile(filepath, bmOptions);
				if(null != bitmap){
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}catch(Throwable e){
				Log.w(TAG, "loadBitmap - Exception=" + e.getMessage(), e);
				// On any Throwable from decoding or rotating, the image loader's memory cache is
				// cleared and the step is retried once with the same options; decoding is repeated
				// only if no bitmap was obtained.
				ImageLoader.getInstance().clearMemoryCache();
				try {
					if(null == bitmap) bitmap = BitmapFactory.decodeFile(filepath, bmOptions);
					if(null != bitmap){
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
				}catch (Throwable ex) {
					Log.w(TAG, "loadBitmap - Exception=" + e.getMessage(), e);
				}
			}
		}else if (null != imageUri){
			try {
				// Reached only when the bounds pass opened the descriptor, since a failure there
				// returned null; it is closed in finally.
				bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions);
				if(null != bitmap){
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}catch(Throwable e){
				Log.w(TAG, "loadBitmap - Exception=" + e.getMessage(), e);
			}finally {
				if (null != parcelFD){
					try {
						parcelFD.close();
					}catch(Throwable e){
						Log.w(TAG, "loadBitmap - Exception=" + e.getMessage(), e);
					}
				}
			}
		}

		return bitmap;
	}

	public static String getMimeType(String fileUrl) {
		String type = "application/octet-stream";
		// The extension is what follows the last dot, lowercased, so "b.JPG" maps through "jpg";
		// with no dot or no known mapping the generic binary type stays.
		if ((fileUrl != null) && (fileUrl.lastIndexOf('.') != -1)) {
			String extension = fileUrl.substring(fileUrl.lastIndexOf('.') + 1);
			extension = extension.toLowerCase(Locale.US);
			MimeTypeMap myMime = MimeTypeMap.getSingleton();
			String tempType = myMime.getMimeTypeFromExtension(extension);
			if (!TextUtils.isEmpty(tempType)) {
				type = tempType;
			}
		}
		return type;
	}

	/**
	 * Copies a picked photo into the chat cache, decoded at GALLERY size, then fitted into 800x800
	 * at JPEG quality 100. Returns null when the source file is missing or cannot be decoded.
	 */
	public static FileImage savePhotoToCacheChatt(Uri uri){
		FileImage fileImage = null;
		File photoFile = FileLoader.getFile(uri);
		if (null == photoFile || !photoFile.exists()) {
			Log.w(TAG, "savePhotoToCacheChatt - Photo File not exists");
		} else {
			Bitmap photoBitmap = FileLoader.loadBitmap(uri, ApiFileUpload.IMAGE_TYPE.GALLERY);
			if (null == photoBitmap){
				Log.w(TAG, "savePhotoToCacheChatt - Bitmap is NULL");
			}else{
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				// The source's extension is kept in the name even though scaleImageToFile always
				// writes JPEG data.
				String ext = MimeTypeMap.getFileExtensionFromUrl(photoFile.getName());
				String filename = String.format("IMG_%s.%s", timeStamp, ext);
				final File imageFile = FileLoader.createUniqueFile(FileLoader.getCacheChatDir(TTTalkApplication.applicationContext), filename);
				fileImage = FileLoader.scaleImageToFile(imageFile, photoBitmap, 800, 800, 100, 0, 0);
				// scaleImageToFile recycles only its own scaled copy, so the decoded source is
				// recycled here.
				if(null != photoBitmap && !photoBitmap.isRecycled()) photoBitmap.recycle();
			}
		}
		return fileImage;
	}

	public static FileImage saveVideoThumbToCacheChatt(Uri uri){
		FileImage fileImage = null;
		File videoFile = FileLoader.getFile(uri);
		if (null == videoFile || !videoFile.exists()) {
			Log.w(TAG, "saveVideoThumbToCacheChatt - Video File not exists");
		}else{
			Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
			if(null == videoThumb){
				Log.w(TAG, "saveVideoThumbToCacheChatt - Bitmap is NULL");
			}else{
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				// Stamps have one-second resolution, so createUniqueFile adds a numeric suffix
				// when two thumbnails are saved within the same second.
				String filename = String.format("IMG_%s.jpg", timeStamp);
				final File imageFile = FileLoader.createUniqueFile(FileLoader.getCacheChatDir(TTTalkApplication.applicationContext), filename);
				fileImage = FileLoader.scaleImageToFile(imageFile, videoThumb, 800, 800, 100, 0, 0);
				if(null != videoThumb && !videoThumb.isRecycled()) videoThumb.recycle();
			}
		}
		return fileImage;
	}

	/**
	 * Returns directory/filename if free, otherwise the first free name with -2, -3 and so on
	 * before the extension, so "a.jpg" becomes "a-2.jpg"; a name without a dot gets the suffix at
	 * the end. Only existence is checked; nothing is created.
	 */
	public static File createUniqueFile(File directory, String filename) {
		File file = new File(directory, filename);
		if (file.exists()) {
			// Get the extension of the file, if any.
			int extensionPos = filename.lastIndexOf('.');
			String format = "%d";
			if (extensionPos != -1) {
				String name = filename.substring(0, extensionPos);
				String extension = filename.substring(extensionPos);
				format = name + "-" + format + extension;
			} else {
				format = filename + "-" + format;
			}

			for (int i = 2; i < Integer.MAX_VALUE; i++) {
				file = new File(directory, String.format(format, i));
				if (!file.exists()) {
					return file;
				}
			}
			return null;
		}

		return file;
	}

	/**
	 * Writes the bitmap as JPEG into imageFile, shrunk to fit maxWidth by maxHeight, or resized to
	 * reach the minimum when both minimums are non-zero and the bitmap is below either. Returns
	 * name, path and written size, or null for a null or empty bitmap, a zero target size, or any
	 * exception while writing.
	 */
	public static FileImage scaleImageToFile(File imageFile, Bitmap bitmap, float maxWidth, float maxHeight, int quality, int minWidth, int minHeight) {
		if (null == bitmap) return null;

		float photoW = bitmap.getWidth();
		float photoH = bitmap.getHeight();
		if (photoW == 0 || photoH == 0) return null;

		boolean scaleAnyway = false;
		// For 1600x1200 into 800x800, max(2, 1.5) is 2, giving 800x600.
		float scaleFactor = Math.max(photoW / maxWidth , photoH / maxHeight);

		if (0 != minWidth && 0 != minHeight && (photoW < minWidth || photoH < minHeight)) {
			scaleAnyway = true;
			// This factor may fall below 1 and enlarge: 100x50 with a 200x200 minimum gives
			// max(0.5, 0.25) = 0.5, so 200x100; scaleAnyway stops the clamp to 1 below.
			scaleFactor = Math.max(photoW / minWidth , photoH / minHeight);
		}

		if (scaleFactor < 1 && !scaleAnyway) scaleFactor = 1;

		// Scale to the bounding box of maxWidth, maxHeight
		int newWidth  = (int)(photoW / scaleFactor);
		int newHeight = (int)(photoH / scaleFactor);
		if (0 == newHeight || 0 == newWidth) return null;

		try {
			Bitmap scaledBitmap = bitmap;
			if (scaleFactor > 1 || scaleAnyway) {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			}

			// Store to cache
			FileOutputStream out = new FileOutputStream(imageFile);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			// The caller's bitmap is never recycled here, only the scaled copy made above.
			if (scaledBitmap != bitmap) {
				scaledBitmap.recycle();
			}

			// Image success
			FileImage fImage = new FileImage(imageFile.getName(), imageFile.getAbsolutePath(), newWidth, newHeight);
			return fImage;

		} catch (Exception e) {
			Log.w(TAG, "scaleAndSaveImageCache - Exception=" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Result of scaleImageToFile: the written file's name and absolute path plus the computed
	 * pixel width and height.
	 */
	public static class FileImage{
		public String mFileName;
		public String mFilePath;
		public int mWidth;
		public int mHeight;

		public FileImage(String fileName, String filePath, int width, int height){
			mFileName = fileName;
			mFilePath = filePath;
			mWidth  = width;
			mHeight = height;
		}
	}
}
