/*
 * Loads an image by URI through Universal Image Loader and draws it on a canvas inside a
 * rectangle, on behalf of a parent view that it invalidates when the image changes. setImage
 * starts an asynchronous load, and onLoadingComplete wraps the bitmap, notifies the optional
 * listener and invalidates the parent, whose drawing then calls draw. Bitmaps passed to
 * setImageBitmap are recycled when replaced, while loader bitmaps are marked cached and left
 * alone. draw fits, crops or stretches the image into the rectangle set by setImageCoords.
 */
package com.lorsatix.newcllay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.lorsatix.newcllay.log.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageReceiver implements ImageLoadingListener {
	private static final String TAG = "ImageReceiver";

	private Rect mDrawRegion = new Rect();
	/**
	 * Target rectangle in canvas pixels, set by setImageCoords; mRoundRadius is used only by the
	 * shader path in draw.
	 */
	private int mImageX, mImageY, mImageW, mImageH, mRoundRadius;
	private boolean mIsVisible = true;
	private boolean mForcePreview;
	private int mAlpha = 255;
	/**
	 * getTag unboxes this, so setTag must be called first or getTag throws NullPointerException.
	 */
	private Integer mTag;
	private String mImageUriPath;
	private BitmapDrawable mCurrentImage;
	private boolean mIsAspectFit;
	private View mParentView;
	private Paint mRoundPaint;
	private RectF mRoundRect;
	private Matrix mShaderMatrix;
	private RectF mBitmapRect;
	private boolean mIsPressed;
	private BitmapShader mBitmapShader;
	/**
	 * True when mCurrentImage wraps a bitmap from the loader, which recycleBitmap must not
	 * recycle.
	 */
	private boolean mIsCachedImage;
	/**
	 * Shared by every instance: the photo drawable stands in while loading, for an empty URI and
	 * on failure, results are cached in memory and on disk, decoding keeps full size, and RGB_565
	 * stores two bytes per pixel with no alpha.
	 */
	private static DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.photo)
			.showImageForEmptyUri(R.drawable.photo)
			.showImageOnFail(R.drawable.photo)
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// OnReceiverListener
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public interface OnReceiverListener {
		/**
		 * On a failed load the bitmap argument is null.
		 */
		void onLoadingComplete(ImageReceiver imageReceiver, String imageUri, Bitmap loadBitmap);
	}

	private OnReceiverListener mOnReceiverListener = null;
	public void setOnReceiver(OnReceiverListener receiverListener) {
		mOnReceiverListener = receiverListener;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	public ImageReceiver() {
	}

	public ImageReceiver(View parentView) {
		this();
		mParentView = parentView;
	}

	public void setTag(int tag) {
		mTag = tag;
	}

	public int getTag() {
		return mTag;
	}

	/**
	 * Unlike the private overload, this always starts a load without checking for an empty path.
	 */
	public void setImage(String imagePath) {
		Log.d(TAG, "setImage - uri=" + imagePath);
		mImageUriPath = imagePath;
		ImageLoader.getInstance().loadImage(mImageUriPath, mImageOptions, this);
	}

	/**
	 * Reloads the remembered URI; draw calls this after a drawing exception, such as one from a
	 * bitmap recycled elsewhere.
	 */
	private void setImage() {
		Log.d(TAG, "setImage - mImageUriPath=" + mImageUriPath);
		if (!TextUtils.isEmpty(mImageUriPath)) {
			ImageLoader.getInstance().loadImage(mImageUriPath, mImageOptions, this);
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		if(Log.DEBUG) Log.d(TAG, "setImageBitmap - " + (bitmap == null ? "bitmap is NULL" : "bitmap is NOT NULL"));
        setImageBitmap(bitmap != null ? new BitmapDrawable(null, bitmap) : null);
	}

	public void setImageBitmap(BitmapDrawable drawable) {
		// The old bitmap, unless it came from the loader's cache, is recycled before being replaced, so callers must not hold on to a
		// bitmap they passed in earlier.
		recycleBitmap();
		mCurrentImage = drawable;
		if (mParentView != null) {
			mParentView.invalidate();
		}
	}

	public void setVisible(boolean visible, boolean cancel) {
		if (mIsVisible != visible) {
			mIsVisible = visible;

			if (cancel) {
				if (mParentView != null) {
					mParentView.invalidate();
				}
			}
		}
	}

	public boolean getVisible() {
		return (mIsVisible);
	}

	public void setAlpha(float a) {
		// Maps 0..1 to 0..255; for example 0.5 gives 127 after truncation.
		mAlpha = (int)(255 * a);
	}

	public boolean hasImage() {
		return (mCurrentImage != null);
	}

	public void setAspectFit(boolean aspectFit) {
		mIsAspectFit = aspectFit;
	}

	public void setParentView(View parentView) {
		mParentView = parentView;
	}

	public void setImageCoords(int x, int y, int w, int h) {
		mImageX = x;
		mImageY = y;
		mImageW = w;
		mImageH = h;
	}

	public int getImageX() {
		return mImageX;
	}

	public int getImageY() {
		return mImageY;
	}

	public int getImageWidth() {
		return mImageW;
	}

	public int getImageHeight() {
		return mImageH;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Log.d(TAG, "onLoadingFailed - imageUri=" + imageUri);

		if(mOnReceiverListener != null) {
			mOnReceiverListener.onLoadingComplete(this, imageUri, null);
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if(mOnReceiverListener != null) {
			mOnReceiverListener.onLoadingComplete(this, imageUri, loadedImage);
		}

		Context mContext = TTTalkApplication.applicationContext;
		// The library may pass back a cached bitmap shared with other users of that cache entry,
		// so recycleBitmap() leaves it unrecycled.
		mCurrentImage = new BitmapDrawable(mContext.getResources(), loadedImage);
		mIsCachedImage = true;

		if (mParentView != null) {
			mParentView.invalidate();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	/**
	 * Resets mIsCachedImage so the next image set through setImageBitmap is treated as owned.
	 */
	public void recycleBitmap() {
		if (mCurrentImage != null) {
			Bitmap bitmap = mCurrentImage.getBitmap();
			if (!mIsCachedImage && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			mCurrentImage.setCallback(null);
			mCurrentImage = null;
			mIsCachedImage = false;
		}
	}

	@SuppressWarnings("deprecation")
	public boolean draw(Canvas canvas) {
		try {
			BitmapDrawable image = !mForcePreview && mCurrentImage != null ? mCurrentImage : null;
			if (image != null) {
				boolean filter = false;

				Paint mBitmapPaint = image.getPaint();
				if (mBitmapPaint != null) {
					filter = mBitmapPaint.getColorFilter() != null;
				}
				// The tint is added or removed only when the pressed state and the current filter
				// disagree, so a new filter is not made every frame; multiplying by 0xdd darkens
				// each channel to about 87 percent.
				if (filter && !mIsPressed) {
					image.setColorFilter(null);
				} else if (!filter && mIsPressed) {
					image.setColorFilter(new PorterDuffColorFilter(0xffdddddd, PorterDuff.Mode.MULTIPLY));
				}
				// Rounded path: the shader is stretched to fill the rectangle; mRoundRect,
				// mShaderMatrix, mBitmapRect and mRoundPaint must be set whenever mBitmapShader
				// is.
				if (mBitmapShader != null) {
					mDrawRegion.set(mImageX, mImageY, mImageX + mImageW, mImageY + mImageH);
					if (mIsVisible) {
						mRoundRect.set(mDrawRegion);
						mShaderMatrix.reset();

						mShaderMatrix.setRectToRect(mBitmapRect, mRoundRect, Matrix.ScaleToFit.FILL);
						mBitmapShader.setLocalMatrix(mShaderMatrix);
						canvas.drawRoundRect(mRoundRect, mRoundRadius, mRoundRadius, mRoundPaint);
					}
				} else {
					int w = image.getIntrinsicWidth();
					int h = image.getIntrinsicHeight();
					// How many image pixels map to one target pixel on each axis; a zero target
					// width or height makes these infinite.
					float scaleX = (float)w / (float)mImageW;
					float scaleY = (float)h / (float)mImageH;

					// Fit inside: the larger ratio is used so both sides fit. For a 400x200 image
					// in a 100x100 box, scale is 4, giving 100x50 placed 25 pixels down.
					if (mIsAspectFit) {
						float scale = Math.max(scaleX, scaleY);
						canvas.save();

						w = (int) (w / scale);
						h = (int) (h / scale);

						mDrawRegion.set(mImageX + ((mImageW - w) / 2), mImageY + ((mImageH - h) / 2), mImageX + ((mImageW + w) / 2), mImageY + ((mImageH + h) / 2));
						image.setBounds(mDrawRegion);
						if (mIsVisible) {
							try {
								image.setAlpha(mAlpha);
								image.draw(canvas);
							} catch (Exception e) {
								setImage();
								Log.w(TAG, "draw - Exception=" + e.getMessage(), e);
							}
						}
						canvas.restore();
					} else if (Math.abs(scaleX - scaleY) > 0.00001f) {
						canvas.save();
						canvas.clipRect(mImageX, mImageY, mImageX + mImageW, mImageY + mImageH);
						if (w / scaleY > mImageW) {
							w = (int) (w / scaleY);
							mDrawRegion.set(mImageX - (w - mImageW) / 2, mImageY, mImageX + (mImageW + w) / 2, mImageY + mImageH);
						} else {
							h = (int) (h / scaleX);
							mDrawRegion.set(mImageX, mImageY - (h - mImageH) / 2, mImageX + mImageW, mImageY + (mImageH + h) / 2);
						}
						image.setBounds(mDrawRegion);
						if (mIsVisible) {
							try {
								image.setAlpha(mAlpha);
								image.draw(canvas);
							} catch (Exception e) {
								setImage();
								Log.w(TAG, "draw - Exception=" + e.getMessage(), e);
							}
						}
						canvas.restore();
					} else {
						mDrawRegion.set(mImageX, mImageY, mImageX + mImageW, mImageY + mImageH);
						image.setBounds(mDrawRegion);
						if (mIsVisible) {
							try {
								image.setAlpha(mAlpha);
								image.draw(canvas);
							} catch (Exception e) {
								setImage();
								Log.w(TAG, "draw - Exception=" + e.getMessage(), e);
							}
						}
					}
				}
				// True whenever an image was present, even when hidden; false when there is no
				// image or drawing threw.
				return true;
			} 
        } catch (Exception e) {
			Log.w(TAG, "draw - Exception=" + e.getMessage(), e);
        }
		return false;
	}

	public Bitmap getBitmap() {
		return (mCurrentImage != null ? mCurrentImage.getBitmap() : null);
	}
}
