/*
 * Runs queued Commands one at a time, in the order they were added, on a single background thread.
 * putCommand enqueues a command, and run blocks on take and executes each command in turn.
 * stopThread interrupts the thread to end the loop. startThread must be called exactly once for
 * anything to run.
 */
package com.lorsatix.newcllay.mqtt.chat.dispath;

import com.lorsatix.newcllay.log.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DispatchCommand implements Runnable {
	private static Object mLoack = new Object();
	private BlockingQueue<Command> mCommands = new LinkedBlockingQueue<Command>();
	private volatile Command mRuningCommand = null;
	private Thread mThread = null;

	public DispatchCommand() {
		mThread = new Thread(this);
	}

	public void startThread() {
		mThread.start();
	}

	/**
	 * Interrupt wakes a blocked take, and run then returns, so the thread ends.
	 */
	public void stopThread() {
		mThread.interrupt();
		mCommands.clear();
	}

	public void clearAllTask() {
		synchronized (mLoack) {
			mCommands.clear();
		}
		
		// Only a command that is already RUNNING gets flagged. Command.run checks the flag only
		// before runner, so this does not halt work in progress.
		if (mRuningCommand != null && mRuningCommand.mStatus == Command.RUNNING) {
			mRuningCommand.cancel(true);
		}
	}

	public boolean putCommand(Command request) {
		synchronized (mLoack) {
			mCommands.add(request);
		}

		return true;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// An interrupt is logged and ends the loop
		while (true) {
			try {
				for (;;) {
					Command request;
					request = mCommands.take();

					mRuningCommand = request;
					request.run();
				}

			} catch (InterruptedException e) {
				Log.w("DispatchCommand", "run - Exception=[InterruptedException]");
				return;
			}
		}

	}
}
