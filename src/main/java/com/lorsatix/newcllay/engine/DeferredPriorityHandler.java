/*
 * Runs posted tasks one at a time on its own thread, always emptying a high-priority queue before
 * a low-priority one, each in arrival order. run waits on this object's monitor while both queues
 * are empty, and post wakes it. Each task carries an integer type, so pending tasks can be removed
 * by identity, by type or all at once. flush runs every pending task on the caller's thread
 * instead.
 */
package com.lorsatix.newcllay.engine;

import android.util.Pair;

import java.util.LinkedList;
import java.util.ListIterator;

public class DeferredPriorityHandler extends Thread {
	/**
	 * Pending tasks, each paired with its type tag. Every nested lock takes mMaxQueue before
	 * mMinQueue, and keeping that order prevents deadlock.
	 */
	private LinkedList<Pair<Runnable, Integer>> mMaxQueue;
	private LinkedList<Pair<Runnable, Integer>> mMinQueue;
	
	public DeferredPriorityHandler(String threadName) {
		super(threadName);
		
		mMaxQueue = new LinkedList<Pair<Runnable, Integer>>();
		mMinQueue = new LinkedList<Pair<Runnable, Integer>>();
	}

	@Override
	public void run() {
		while (true) {
			Runnable toRun = null;
			
			synchronized (mMaxQueue) {
				synchronized (mMinQueue) {
					if (mMaxQueue.size() > 0) {
						Pair<Runnable, Integer> pair = mMaxQueue.removeFirst();
						toRun = pair.first;
					} else if (mMinQueue.size() > 0) {
						Pair<Runnable, Integer> pair = mMinQueue.removeFirst();
						toRun = pair.first;
					}
				}
			}
			
			if (toRun != null) {
				// The task runs outside both queue locks, so it can post or cancel without
				// blocking on its own worker.
				toRun.run();
			} else {
				try {
					// The queues are checked again while holding this object's monitor, so a post
					// landing after the first check still wakes the worker.
					synchronized (this) {
						boolean empty;
						synchronized (mMaxQueue) {
							synchronized (mMinQueue) {
								empty = mMaxQueue.isEmpty() && mMinQueue.isEmpty();
							}
						}
						if (empty) {
							wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void post(Runnable runnable) {
		post(runnable, 0);
	}
	
	public void post(Runnable runnable, int type) {
		post(runnable, type, false);
	}
	
	public void post(Runnable runnable, boolean lowPriority) {
		post(runnable, 0, lowPriority);
	}
	
	/**
	 * Appends to the tail of the chosen queue, then notifies under this object's monitor to match
	 * the wait in run.
	 */
	public void post(Runnable runnable, int type, boolean lowPriority) {
		synchronized (mMaxQueue) {
			synchronized (mMinQueue) {
				if (lowPriority) {
					mMinQueue.add(new Pair<Runnable, Integer>(runnable, type));
				} else {
					mMaxQueue.add(new Pair<Runnable, Integer>(runnable, type));
				}
			}
		}
		
		synchronized (this) {
			this.notifyAll();
		}
	}
	
	// 送入queue之後run()跑之前若呼叫這個function, 則queue中與runnable相同的都會被拿掉(runnable必須要是同一個物件)
	public void cancelRunnable(Runnable runnable) {
		synchronized (mMaxQueue) {
			synchronized (mMinQueue) {
				ListIterator<Pair<Runnable, Integer>> iter = mMaxQueue.listIterator();
				while (iter.hasNext()) {
					if (iter.next().first == runnable) {
						iter.remove();
					}
				}
				
				iter = mMinQueue.listIterator();
				while (iter.hasNext()) {
					if (iter.next().first == runnable) {
						iter.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Example: after post(a, 3), post(b, 3, true) and post(c), cancelling type 3 leaves only c,
	 * because the shorter overloads tag tasks with type 0.
	 */
	public void cancelAllRunnablesOfType(int type) {
		synchronized (mMaxQueue) {
			synchronized (mMinQueue) {
				ListIterator<Pair<Runnable, Integer>> iter = mMaxQueue.listIterator();
				while (iter.hasNext()) {
					Pair<Runnable, Integer> pair = iter.next();
					
					if (pair.second.intValue() == type) {
						iter.remove();
					}
				}
				
				iter = mMinQueue.listIterator();
				while (iter.hasNext()) {
					Pair<Runnable, Integer> pair = iter.next();
					
					if (pair.second.intValue() == type) {
						iter.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Drops pending tasks only; a task that is already running finishes, and the worker keeps
	 * waiting for new posts.
	 */
	public void cancel() {
		synchronized (mMaxQueue) {
			synchronized (mMinQueue) {
				mMaxQueue.clear();
				mMinQueue.clear();
			}
		}
	}
	
	/**
	 * Each snapshot is cleared under its lock, so a task runs through flush or through the worker,
	 * never both. Tasks posted to the high queue during the first loop stay there for the worker.
	 */
	public void flush() {
		LinkedList<Pair<Runnable, Integer>> queueMax = new LinkedList<Pair<Runnable, Integer>>();
		synchronized (mMaxQueue) {
			queueMax.addAll(mMaxQueue);
			mMaxQueue.clear();
		}
		for (Pair<Runnable, Integer> pair : queueMax) {
			pair.first.run();
		}
		
		LinkedList<Pair<Runnable, Integer>> queueMin = new LinkedList<Pair<Runnable, Integer>>();
		synchronized (mMinQueue) {
			queueMin.addAll(mMinQueue);
			mMinQueue.clear();
		}
		for (Pair<Runnable, Integer> pair : queueMin) {
			pair.first.run();
		}
	}
}
