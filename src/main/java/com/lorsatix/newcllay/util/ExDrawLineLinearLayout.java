/*
 * A LinearLayout that strokes a one-pixel light grey rectangle around its clip bounds on every
 * draw; setWillNotDraw(false) in both constructors lets onDraw run.
 */
package com.lorsatix.newcllay.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExDrawLineLinearLayout extends LinearLayout {
	public ExDrawLineLinearLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public ExDrawLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setARGB(255, 221, 221, 221);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		Rect rect = canvas.getClipBounds();
		// The left edge moves in one pixel and the top starts four pixels above the clip, so that
		// edge lies outside the clipped area.
		rect = new Rect(++rect.left, rect.top - 4, rect.right, rect.bottom); 
		canvas.drawRect(rect, paint);
	}

}
