package com.lorsatix.newcllay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorsatix.newcllay.R;

/**
 * ImageView drawn as a circle with a ring in the border colour. Without an image the whole
 * circle takes the border colour.
 */
public class CircularImageView extends ImageView {
	private static final float SHADOW_RADIUS = 4.0f;
	private static final int DEFAULT_BORDER_WIDTH_DP = 2;

	private boolean mHasBorder;
	private boolean mHasShadow;
	private int mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularImageViewStyle);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
		mHasBorder = a.getBoolean(R.styleable.CircularImageView_border, true);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_border_width,
				(int) (DEFAULT_BORDER_WIDTH_DP * getResources().getDisplayMetrics().density));
		mBorderPaint.setColor(a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE));
		mHasShadow = a.getBoolean(R.styleable.CircularImageView_shadow, false);
		a.recycle();

		if (mHasShadow) {
			// The shadow layer is drawn only in software.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			mBorderPaint.setShadowLayer(SHADOW_RADIUS, 0.0f, 2.0f, Color.GRAY);
		}
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		if (size == 0) {
			return;
		}
		float center = size / 2.0f;
		float outer = mHasShadow ? center - SHADOW_RADIUS : center;
		float inner = mHasBorder ? outer - mBorderWidth : outer;

		Bitmap bitmap = toBitmap(getDrawable(), size);
		if (mHasBorder || bitmap == null) {
			canvas.drawCircle(center, center, outer, mBorderPaint);
		}
		if (bitmap != null && inner > 0) {
			// Scale the image over the inner circle.
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(center - bitmap.getWidth() * scale / 2, center - bitmap.getHeight() * scale / 2);
			shader.setLocalMatrix(matrix);
			mImagePaint.setShader(shader);
			canvas.drawCircle(center, center, inner, mImagePaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable, int size) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
