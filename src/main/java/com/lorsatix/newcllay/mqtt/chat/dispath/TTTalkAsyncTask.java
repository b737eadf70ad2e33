/*
 * Runs work off the main thread one task at a time, because every task goes to the same
 * single-thread executor in submission order. The result is then posted to the main thread. A task
 * joins its Tracker in executeSerial and leaves it when its run ends or when it is cancelled.
 * Tracker.cancelAll marks tasks cancelled, which stops queued runs and keeps any late result away
 * from onSuccess.
 */
package com.lorsatix.newcllay.mqtt.chat.dispath;

import android.os.Handler;
import android.os.Looper;

import com.lorsatix.newcllay.log.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background task run on one shared serial thread; onSuccess follows on the main thread. Each task
 * belongs to a Tracker, which can cancel the tasks it holds.
 */
public abstract class TTTalkAsyncTask<Params, Progress, Result> {
	private static final String TAG = "TTTalkAsyncTask";
	private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * The tasks of one caller that are queued or running.
	 */
	public static class Tracker {
		private final ArrayList<TTTalkAsyncTask<?, ?, ?>> mTasks = new ArrayList<TTTalkAsyncTask<?, ?, ?>>();

		synchronized void add(TTTalkAsyncTask<?, ?, ?> task) {
			mTasks.add(task);
		}

		synchronized void remove(TTTalkAsyncTask<?, ?, ?> task) {
			mTasks.remove(task);
		}

		void cancelAll(boolean mayInterrupt) {
			ArrayList<TTTalkAsyncTask<?, ?, ?>> tasks;
			synchronized (this) {
				// The copy is cancelled outside the tracker lock. cancel takes the task lock and
				// then the tracker lock, and executeSerial does the same, so holding the tracker
				// lock here while taking each task lock could deadlock.
				tasks = new ArrayList<TTTalkAsyncTask<?, ?, ?>>(mTasks);
			}
			for (TTTalkAsyncTask<?, ?, ?> task : tasks) {
				task.cancel(mayInterrupt);
			}
		}

		public void cancellAllInterrupt() {
			cancelAll(true);
		}
	}

	private final Tracker mTracker;
	private volatile boolean mCancelled;
	private Future<?> mFuture;

	public TTTalkAsyncTask(Tracker tracker) {
		mTracker = tracker;
	}

	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the main thread with the result of doInBackground.
	 */
	protected void onSuccess(Result result) {
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * A queued task never runs; a running one is interrupted if asked.
	 */
	private synchronized void cancel(boolean mayInterrupt) {
		mCancelled = true;
		mTracker.remove(this);
		if (mFuture != null) mFuture.cancel(mayInterrupt);
	}

	/**
	 * Synchronized with cancel, so a cancel arriving right after add waits until mFuture is set
	 * and can then stop the queued run.
	 */
	public synchronized void executeSerial() {
		mTracker.add(this);
		mFuture = SERIAL_EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// No params: an empty array made here would be an Object[], not the subclass's type.
					final Result result = doInBackground((Params[]) null);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Checked on the main thread, so a task cancelled after doInBackground
							// finished still drops its result.
							if (!isCancelled()) onSuccess(result);
						}
					});
				} catch (Throwable e) {
					// A failure is only logged; onSuccess is not called.
					Log.w(TAG, "executeSerial - Exception=" + e.getMessage(), e);
				} finally {
					mTracker.remove(TTTalkAsyncTask.this);
				}
			}
		});
	}

	/**
	 * Only the latest task of the tracker delivers a result.
	 */
	public void cancelPreviousAndExecuteSerial() {
		// No interrupt: an older task that is running finishes its background work, but its result
		// is dropped. The new task runs after it on the serial thread.
		mTracker.cancelAll(false);
		executeSerial();
	}
}
