/*
 * One shared LinkMovementMethod that sorts touches on a TextView into plain clicks, long clicks
 * and link taps. Its listeners and long-press flags are all static, so each getInstance call
 * rewires the single instance for every TextView using it. Each event first goes to an optional
 * LongPressChecker, whose callback raises a flag that onTouchEvent then consumes. A lift that
 * lands on no TagLink span goes to the click listener, and other events defer to
 * LinkMovementMethod.
 */
package com.lorsatix.newcllay.view.window.popup;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {
	private static LongPressChecker mLongPressChecker;
	private static Context movementContext;
	private static View.OnClickListener mOnClickListener;
	private static View.OnLongClickListener mOnLongClickListener;
	private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();
	private static boolean isLongPress = false;
	private static boolean isShowLongClick = false;

	

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,MotionEvent event) {
		
		boolean result = true;
		int action = event.getAction();
		if (mLongPressChecker != null) {
			mLongPressChecker.deliverMotionEvent(widget, event);
			// A flagged long press fires the long-click listener once. isShowLongClick stays true
			// unless this event is already the lift, so the later ACTION_UP is swallowed instead
			// of also counting as a click.
			if (isLongPress && !isShowLongClick) {
				mOnLongClickListener.onLongClick(widget);
				isShowLongClick = action != MotionEvent.ACTION_UP;
				isLongPress = false;
				return result;
			} else if (action == MotionEvent.ACTION_UP && isShowLongClick) {
				isShowLongClick = false;
				return result;
			}
		}

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Turns view-relative touch coordinates into layout coordinates, e.g. x 50 with left
			// padding 10 and scroll 0 gives layout x 40.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			TagLink[] link = buffer.getSpans(off, off, TagLink.class);
			// Only a lift outside every TagLink counts as a plain click, so a DOWN with no link
			// still reaches the superclass.
			if (link.length < 1 && action == MotionEvent.ACTION_UP) {
				mOnClickListener.onClick(widget);
				return result;
			}
		}
		result = super.onTouchEvent(widget, buffer, event);
		return result;
	}


	/**
	 * This overload leaves in place any checker and long-click listener set by an earlier
	 * three-argument call.
	 */
	public static MovementMethod getInstance(Context c,View.OnClickListener clickListener) {
		movementContext = c;
		mOnClickListener = clickListener;
		return (MovementMethod) linkMovementMethod;
	}

	public static MovementMethod getInstance(Context c,View.OnClickListener clickListener,View.OnLongClickListener LongClickListener) {
		movementContext = c;
		mOnClickListener = clickListener;
		mOnLongClickListener = LongClickListener;
		// A new checker replaces the previous one on each call, and its callback only sets the
		// flag that the next touch event reads.
		mLongPressChecker = new LongPressChecker(movementContext);
		mLongPressChecker.setOnLongPressListener(new LongPressChecker.OnLongPressListener() {
			@Override
			public void onLongPressed() {
				isLongPress = true;
			}
		});
		return (MovementMethod) linkMovementMethod;
	}

}
