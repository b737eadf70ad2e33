/*
 * Draws a filled circle in the border colour, then draws the image on top in a smaller circle,
 * scaled to cover it. This leaves a ring mBorderWidth wide. The circle uses the shorter side, so
 * in a non-square view it sits at the top-left. ImageView's own drawing is not used.
 */
package com.lorsatix.newcllay.view;

import android.content.Context;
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

/**
 * ImageView drawn as a circle with a ring in the border colour. Without an image the whole
 * circle takes the border colour.
 */
public class CircularImageView extends ImageView {
	private final int mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Two dp in pixels: at density 3 the ring is 6 px.
		mBorderWidth = (int) (2 * getResources().getDisplayMetrics().density);
		mBorderPaint.setColor(Color.WHITE);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		// Nothing is drawn until the view has a size.
		if (size == 0) {
			return;
		}
		float center = size / 2.0f;
		// For size 100 and a 6 px border: center 50, inner 44.
		float inner = center - mBorderWidth;

		canvas.drawCircle(center, center, center, mBorderPaint);
		Bitmap bitmap = toBitmap(getDrawable(), size);
		if (bitmap != null && inner > 0) {
			// Scale the image over the inner circle.
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Center-crop: the shorter bitmap side fills the inner diameter. A 200×300 bitmap with
			// inner 44 scales by 0.44 to 88×132 and shifts by (6, −16), so its middle lands on the
			// centre and the overflow falls outside the circle.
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
		// Drawables with no size of their own, such as colours, are drawn at the view size; a new
		// bitmap is created on every draw for drawables that are not bitmaps.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
