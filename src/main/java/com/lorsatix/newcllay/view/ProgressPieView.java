/*
 * Draws a round progress indicator in three layers: a filled background circle, a wedge for
 * progress over max that starts at twelve o'clock and sweeps clockwise, and a ring outline on top.
 * setMax and setProgress only store a value and ask for a redraw. All clamping and geometry happen
 * in onDraw, so the two setters can be called in any order.
 */
package com.lorsatix.newcllay.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorsatix.newcllay.R;

/**
 * Round progress indicator: a pie slice of progress / max from the top, inside a ring.
 */
public class ProgressPieView extends View {
	/**
	 * Defaults to 100, so a caller that only sets progress gets a percentage.
	 */
	private int mMax = 100;
	private int mProgress;
	private final float mStrokeWidth;

	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public ProgressPieView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources res = getResources();
		// Two density-independent pixels; e.g. density 3 gives a 6px ring.
		mStrokeWidth = 2 * res.getDisplayMetrics().density;
		mBackgroundPaint.setColor(res.getColor(R.color.default_background_color));
		mProgressPaint.setColor(res.getColor(R.color.default_progress_color));
		mStrokePaint.setColor(res.getColor(R.color.default_stroke_color));
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(mStrokeWidth);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float half = mStrokeWidth / 2;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		// The circle sits in the centred square of side min(width, height), inset by half the
		// stroke, because the ring straddles the oval's edge and would otherwise be clipped.
		mRect.set(left + half, top + half, left + size - half, top + size - half);

		canvas.drawOval(mRect, mBackgroundPaint);

		// Callers may set the progress before the max, so clamp only here.
		int progress = Math.max(0, Math.min(mProgress, mMax));
		// E.g. progress 150 with max 100 clamps to 100 and gives ratio 1, a full circle; a max of
		// zero or less gives ratio 0 and no wedge.
		float ratio = mMax > 0 ? (float) progress / mMax : 0;
		// -90 degrees is twelve o'clock, and useCenter true closes the arc to the centre so it
		// fills as a wedge.
		canvas.drawArc(mRect, -90, 360 * ratio, true, mProgressPaint);
		// Drawn last so the ring covers the wedge's edge.
		canvas.drawOval(mRect, mStrokePaint);
	}
}
