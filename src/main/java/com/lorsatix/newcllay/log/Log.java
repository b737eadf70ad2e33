/*
 * Wraps android.util.Log so that every message goes out under the single LOG_TAG, with the
 * caller's tag in square brackets at the front. A static flag gates each level, and when a level
 * is off its methods return 0 instead of Android's result. Each call also mirrors the message to
 * an optional DebugFileLogger. That mirroring happens only while DEBUG is true and the logger from
 * getInstanceFileLogger has been started with startFileLogger.
 */
package com.lorsatix.newcllay.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;

public class Log {
	
	public static final String LOG_TAG = "THINGTHING_TALK";
	
	/**
	 * Gates only the file mirror in printlnFileLogger, not logcat output.
	 */
	public static boolean DEBUG = false;
	public static boolean LOGGER_WRONG = true;
	public static boolean LOGGER_INFO = true;
	public static boolean LOGGER_VERBOSE = true;
	public static boolean LOGGER_FILE = false;	
	/**
	 * Because this is false, both d methods write nothing to logcat or to the file.
	 */
	public static final boolean LOGGER_DEBUG = false;
	public static final boolean LOGGER_ACRA = true;
	
	public static boolean DEBUG_MQTT = false;
	
	static Hashtable<String, Boolean> logTable = new Hashtable<String, Boolean>();
	private static DebugFileLogger mDebugFileLogger = null;
	
	public static boolean getIsLogging(String tag) {
		// Checks only whether the key is present; the stored Boolean value is ignored.
		return logTable.containsKey(tag);
	}
	
	public static int v(String tag, String msg) {
		if ( LOGGER_VERBOSE ) {
			printlnFileLogger(tag, msg, null);
			return android.util.Log.v(Log.LOG_TAG, "[" + tag	+ "] " + msg);
		}
		return 0;
	}

	public static int v(String tag, String msg, Throwable tr) {
		if ( LOGGER_VERBOSE) {
			printlnFileLogger(tag, msg, tr);
			return android.util.Log.v(Log.LOG_TAG, "["+tag+"] "+msg, tr);
		}
		return 0;
	}

	/**
	 * 반드시 로그를 남겨야 하는 경우만 호출 한다.
	 */
	public static int i(String tag, String msg) {
		if ( LOGGER_INFO ) {
			printlnFileLogger(tag, msg, null);
			return android.util.Log.i(Log.LOG_TAG, "["+tag+"] "+msg);
		}

		return 0;
	}

	public static int i(String tag, String msg, Throwable tr) {
		if ( LOGGER_INFO ) {
			printlnFileLogger(tag, msg, tr);
			// A null throwable falls back to the two-argument form.
			return (tr == null) ? i(tag, msg) :
			android.util.Log.i(Log.LOG_TAG, "["+tag+"] "+msg, tr);
		}
		return 0;
	}

	public static int d(String tag, String msg) {
		if ( LOGGER_DEBUG) {
			printlnFileLogger(tag, msg, null);
			return android.util.Log.d(Log.LOG_TAG, "["+tag+"] "+msg);
		}
		return 0;
	}

	public static int d(String tag, String msg, Throwable tr) {
		if ( LOGGER_DEBUG) {
			printlnFileLogger(tag, msg, tr);
			return android.util.Log.d(Log.LOG_TAG, "["+tag+"] "+msg, tr);
		}
		return 0;
	}
	/**
	 * 치명적이지 않는 에러 
	 */
	public static int e(String tag, String msg) {
		if ( LOGGER_WRONG) {
			printlnFileLogger(tag, msg, null);
			return android.util.Log.e(Log.LOG_TAG, "["+tag+"] "+msg);
		}
		return 0;
	}
	
	public static int e(String tag, String msg, Throwable tr) {
		if ( LOGGER_WRONG) {
			printlnFileLogger(tag, msg, tr);
			// A null throwable is logged at warning level through w, not at error level.
			return (tr == null) ? w(tag, msg) : android.util.Log.e(Log.LOG_TAG, "["+tag+"] "+msg, tr);
		}
		return 0;
	}
	
	/**
	 * 수행은 문제 없지만 문제가 될만한 소지가 있었면 경고 형식으로 warn
	 */
	public static int w(String tag, String msg) {
		if ( LOGGER_WRONG ) {
			printlnFileLogger(tag, msg, null);
			return android.util.Log.w(Log.LOG_TAG, "["+tag+"] "+msg);
		}
		return 0;
	}

	public static int w(String tag, String msg, Throwable tr) {
		if ( LOGGER_WRONG) {
			printlnFileLogger(tag, msg, tr);
			return (tr == null) ? w(tag, msg) : android.util.Log.w(Log.LOG_TAG, "["+tag+"] "+msg, tr);
		}
		return 0;
	}
	
	private static void printlnFileLogger(String tag, String msg, Throwable tr) {
		// All three conditions must hold. A logger that has been created but not started, or DEBUG
		// being false, means nothing is written to the file.
		if ( DEBUG && mDebugFileLogger != null && mDebugFileLogger.isRunning())	{
			mDebugFileLogger.println(tag, msg, tr);
		} 
	}
	
	public static DebugFileLogger getInstanceFileLogger() {
		// The logger is created on the first call and the same instance is returned afterwards.
		if (mDebugFileLogger == null) {
			mDebugFileLogger = new DebugFileLogger();
		}

		return mDebugFileLogger;
	}

	public static class DebugFileLogger {
		public final static String LOG_FILE_NAME = "thingthingtalk_debug.log";
		private File mLogFile = null;
		/**
		 * Set true only after startFileLogger opens the writer; println writes only while this is
		 * true.
		 */
		private volatile Boolean mIsRunning = false;
		private PrintWriter mPrintWriter = null;

		public boolean isRunning() {
			synchronized (mIsRunning) {
				return mIsRunning;
			}
		}

		public void startFileLogger() {
			try {
				mLogFile = new File(Environment.getExternalStorageDirectory(),
						LOG_FILE_NAME);
				// The append flag is the inverse of exists(), so an existing log file is truncated
				// on every start, and a new file is created otherwise.
				mPrintWriter = new PrintWriter(new FileWriter(mLogFile,
						(mLogFile.exists() ? false : true)));
				mIsRunning = true;
			} catch (IOException e) {
				// This is reported through d, which logs nothing, so a failed start is silent and
				// mIsRunning stays false.
				Log.d("DebugFileLogger",
						"startDebugFileLogger - IOExceptoin=["
								+ e.getMessage() + "]", e);
			}
		}

		public void stopFileLogger() {
			synchronized (mIsRunning) {
				mIsRunning = false;

				// Requires an earlier successful startFileLogger, because mPrintWriter is still
				// null otherwise.
				mPrintWriter.flush();
				mPrintWriter.close();
			}
		}

		public void println(String tag, String message, Throwable t) {
			synchronized (mIsRunning) {
				if (mIsRunning) {
					if (t != null) {
						// Each entry is the Date text followed by ":[tag]" and the message; when
						// there is a throwable, its stack trace comes after it.
						mPrintWriter.println(new Date(System
								.currentTimeMillis()) +
								":[" + tag + "]" + message);
						t.printStackTrace(mPrintWriter);
					} else {
						mPrintWriter.println(new Date(System
								.currentTimeMillis()) +
								":[" + tag + "]" + message);
					}

					// Flushing after every entry keeps the file up to date if the process dies.
					mPrintWriter.flush();
				}
			}
			
		}
	}
}
