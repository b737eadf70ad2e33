/*
 * Base class for queued work. run skips runner if the command was cancelled beforehand. Otherwise
 * it moves mStatus from PENDING through RUNNING to FINISH, so another thread can watch progress
 * through the volatile fields.
 */
package com.lorsatix.newcllay.mqtt.chat.dispath;

public abstract class Command implements Runnable {
	public static final int MESSAGE_ARRIVED = 0;
	public static final int MESSAGE_PUBLISH = 1;
	public static final int DELIVER_COMPLETE = 2;
	public static final int CONNECTION_LOST = 3;
	
	public static final int PENDING = 0;
	public static final int RUNNING = 1;
	public static final int FINISH = 2;

	public volatile int mCommandType = MESSAGE_ARRIVED;
	public volatile int mStatus = PENDING;
	public volatile boolean mCancelled = false;

	public Command(int commandType) {
		mCommandType = commandType;
	}

	public int getCommandType() {
		return mCommandType;
	}

	public void cancel(boolean b) {
		mCancelled = b;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public void run() {
		if (mCancelled) {
			mStatus = FINISH;
			return;
		}

		mStatus = RUNNING;
		// A cancel set after the check above does not stop this call once it has started.
		runner();
		mStatus = FINISH;
	}

	public abstract void runner();
}
