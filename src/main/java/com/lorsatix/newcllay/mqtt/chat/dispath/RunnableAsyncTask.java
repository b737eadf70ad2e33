/*
 * Wraps a Runnable as a TTTalkAsyncTask with the given Tracker. doInBackground simply runs it and
 * returns no result.
 */
package com.lorsatix.newcllay.mqtt.chat.dispath;

class RunnableAsyncTask extends TTTalkAsyncTask<Void, Void, Void> {
	private final Runnable mRunnable;

	RunnableAsyncTask(Tracker tracker, Runnable runnable) {
		super(tracker);
		mRunnable = runnable;
	}

	@Override
	protected Void doInBackground(Void... v) {
		mRunnable.run();
		return null;
	}
}
