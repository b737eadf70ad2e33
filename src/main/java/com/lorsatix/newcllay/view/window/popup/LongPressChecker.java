/*
 * Detects a long press from the touch events fed to deliverMotionEvent. A down schedules the
 * listener call on the main thread after the system long-press timeout. A move beyond the touch
 * slop, an up or a cancel removes that call before it runs. The handler, the down point and the
 * single runnable are shared by all events, so one instance follows one gesture at a time.
 */
package com.lorsatix.newcllay.view.window.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Reports a long press from the touch events it is given: a press held still for the long-press
 * timeout calls the listener once.
 */
public class LongPressChecker {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Distance in pixels a finger may drift from the down point and still count as held still.
	 */
	private final int mTouchSlop;
	private OnLongPressListener mOnLongPressListener;
	private float mDownX;
	private float mDownY;

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			// Calls the listener directly, so a listener must be set before any down arrives.
			mOnLongPressListener.onLongPressed();
		}
	};

	public interface OnLongPressListener {
		public void onLongPressed();
	}

	public LongPressChecker(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		mOnLongPressListener = listener;
	}

	public void deliverMotionEvent(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			// Clears a call still pending from an earlier press, so at most one is ever queued.
			mHandler.removeCallbacks(mLongPressRunnable);
			mHandler.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			// 손가락이 움직이면 길게 누르기가 아님
			if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mHandler.removeCallbacks(mLongPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongPressRunnable);
			break;
		}
	}
}
