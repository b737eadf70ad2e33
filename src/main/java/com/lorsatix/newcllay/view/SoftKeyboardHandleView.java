/*
 * Tracks whether the soft keyboard is open from this layout's height and the back key, and tells a
 * listener when that state flips. onMeasure treats a shrink below the current height as the
 * keyboard opening and growth as it closing. dispatchKeyEventPreIme marks it closed when back is
 * released, catching the key before the input method handles it. Callbacks fire only when the
 * shared flag actually changes.
 */
package com.lorsatix.newcllay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsatix.newcllay.log.Log;

public class SoftKeyboardHandleView extends LinearLayout {

	private boolean mIsShownKeyboard;
	private SoftKeyboardListener mSoftKeyboardListener;

	@SuppressLint("NewApi")
	public SoftKeyboardHandleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SoftKeyboardHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoftKeyboardHandleView(Context context) {
		super(context);
	}

	public interface SoftKeyboardListener {
		public void onShownKeyboard();
		public void onHidenKeyboard();
	}

	public void setOnKeyboardChangeListener(SoftKeyboardListener l) {
		mSoftKeyboardListener = l;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Only a release while the flag is set counts, so repeated back presses report
				// hiding once.
				if(mIsShownKeyboard) {
					mIsShownKeyboard = false;
					if(Log.DEBUG) {
						Log.i("THINGTHING_TALK", "dispatchKeyEventPreIme - mIsShownKeyboard=true");
					}
					if(mSoftKeyboardListener != null) {
						mSoftKeyboardListener.onHidenKeyboard();
					}
				}
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

	public boolean isShownKeyboard() {
		return mIsShownKeyboard;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
		int actualHeight = getHeight();
		// A proposed height below the current one means the window shrank, e.g. current 1800 and
		// proposed 1100 sets the flag; equal heights change nothing.
		if (actualHeight > proposedheight) {
			if(!mIsShownKeyboard) {
				mIsShownKeyboard = true;
				if(mSoftKeyboardListener != null) {
					mSoftKeyboardListener.onShownKeyboard();
				}
			}
		} else if (actualHeight < proposedheight) {
			if(mIsShownKeyboard) {
				if(Log.DEBUG) {
					Log.i("THINGTHING_TALK", "onMeasure - mIsShownKeyboard=true, (heightActual < heightPropose)");
				}
				mIsShownKeyboard = false;
				if(mSoftKeyboardListener != null) {
					mSoftKeyboardListener.onHidenKeyboard();
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
