package com.lorsatix.newcllay.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorsatix.newcllay.R;

/**
 * Round progress indicator: a pie slice of progress / max, optionally with a ring and the
 * percentage in the middle.
 */
public class ProgressPieView extends View {
	private static final int DEFAULT_STROKE_WIDTH_DP = 2;
	private static final int DEFAULT_TEXT_SIZE_SP = 12;

	private int mMax;
	private int mProgress;
	private int mStartAngle;
	private boolean mShowStroke;
	private boolean mShowText;
	private float mStrokeWidth;

	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public ProgressPieView(Context context) {
		this(context, null);
	}

	public ProgressPieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressPieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressPieView, defStyle, 0);
		mMax = a.getInteger(R.styleable.ProgressPieView_ppvMax, 100);
		mProgress = a.getInteger(R.styleable.ProgressPieView_ppvProgress, 0);
		mStartAngle = a.getInt(R.styleable.ProgressPieView_ppvStartAngle, -90);
		mStrokeWidth = a.getDimension(R.styleable.ProgressPieView_ppvStrokeWidth,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STROKE_WIDTH_DP, res.getDisplayMetrics()));
		mShowStroke = a.getBoolean(R.styleable.ProgressPieView_ppvShowStroke, true);
		mShowText = a.getBoolean(R.styleable.ProgressPieView_ppvShowText, false);
		mBackgroundPaint.setColor(a.getColor(R.styleable.ProgressPieView_ppvBackgroundColor,
				res.getColor(R.color.default_background_color)));
		mProgressPaint.setColor(a.getColor(R.styleable.ProgressPieView_ppvProgressColor,
				res.getColor(R.color.default_progress_color)));
		mStrokePaint.setColor(a.getColor(R.styleable.ProgressPieView_ppvStrokeColor,
				res.getColor(R.color.default_stroke_color)));
		mTextPaint.setColor(a.getColor(R.styleable.ProgressPieView_android_textColor,
				res.getColor(R.color.default_text_color)));
		mTextPaint.setTextSize(a.getDimension(R.styleable.ProgressPieView_android_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, res.getDisplayMetrics())));
		a.recycle();

		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(mStrokeWidth);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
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
		mRect.set(left + half, top + half, left + size - half, top + size - half);

		canvas.drawOval(mRect, mBackgroundPaint);

		// Callers may set the progress before the max, so clamp only here.
		int progress = Math.max(0, Math.min(mProgress, mMax));
		float ratio = mMax > 0 ? (float) progress / mMax : 0;
		canvas.drawArc(mRect, mStartAngle, 360 * ratio, true, mProgressPaint);

		if (mShowStroke) {
			canvas.drawOval(mRect, mStrokePaint);
		}
		if (mShowText) {
			float y = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
			canvas.drawText((int) (ratio * 100) + "%", mRect.centerX(), y, mTextPaint);
		}
	}
}
