/*
 * A LinearLayout row that shows one chat message either on the received side (the "to" views) or
 * on the sent side (the "from" views), as text, photo, video or file, with an optional date line
 * and join/leave text. onFinishInflate looks up the child views and attaches one shared click
 * listener and one shared long-click listener. bindView stores the message and callback and hides
 * every section, so it has to run before any of the setMessage methods, setDateLine or
 * setJoinLeave, each of which turns on and fills only its own section. The listeners read the
 * stored message when a click happens and pass it to the OnClickChattMessage callback. For sent
 * photos, videos and files, setUploadProgress(int) writes the progress into the stored ChattUpload
 * and redraws the progress pie of whichever sent section is visible.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.chatt.OnClickChattMessage;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.FileLoader;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.ProgressPieView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;

public class ChattMessageListItem extends LinearLayout {
	/**
	 * Tag passed to Log.w when showUploadProgress is given a message that is not an upload.
	 */
	private static String TAG = "ChattMessageListItem";

	// view
	public View mDateLayout;
	public TextView mDateLineText;
	public TextView mJoinLeaveText;

	public View mToLayout;
	public TextView mToNameText;
	public ImageView mToProfileImage;
	public TextView mToMessageText;
	public TextView mToReadCountText;
	public TextView mToReadTimeText;

	public View mToMediaLayout;
	public ImageView mToMediaImage;
	public ImageView mToMediaPlayIcon;

	public View mToFileLayout;
	public TextView mToFileNameText;
	public TextView mToFileSizeText;

	public View mFromLayout;
	public ImageView mFromPrifileImage;
	public TextView mFromMessageText;
	public TextView mFromReadCountText;
	public TextView mFromReadTimeText;
	public View mFromSendStateLayout;
	public ImageView mFromSendState;
	public Button mFromSendFailButton;

	public View mFromMediaLayout;
	public ImageView mFromMediaImage;
	public ImageView mFromMediaPlayIcon;
	public ProgressPieView mFromMeidaProgress;

	public View mFromFileLayout;
	public TextView mFromFileNameText;
	public TextView mFromFileSizeText;
	public ProgressPieView mFromFileProgress;

	// option
	private static DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();

	// data
	private TTTalkContent.Chatt mMessageChatt;
	/**
	 * Read once in onFinishInflate from the device setting; setReadFromMe and setReadToMe use it
	 * to choose between the 24-hour and 12-hour formatter in Util.
	 */
	private boolean mIs24HourFormat = false;

	/**
	 * Stays null until bindView runs. Both listeners check for null, so clicks before binding do
	 * nothing, although a long click is still consumed.
	 */
	private OnClickChattMessage mOnClickChattMessage = null;
	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	public ChattMessageListItem(Context context) {
		super(context);
	}

	public ChattMessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChattMessageListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	// init
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Each listener is attached only once, here. Because the listeners read mMessageChatt at
		// click time rather than keeping it, a row always reports the message that was bound to it
		// most recently.
		Context ctx = getContext();

		mFromLayout = findViewById(R.id.message_list_layout_from_me_layout);

		mDateLayout = findViewById(R.id.message_list_layout_top_date);
		mDateLineText = (TextView) findViewById(R.id.message_list_tv_top_date);
		mJoinLeaveText = (TextView) findViewById(R.id.message_list_tv_top_content);

		// To
		mToLayout = findViewById(R.id.message_list_layout_to_me_layout);
		mToNameText = (TextView) findViewById(R.id.message_list_tv_to_name);
		mToMessageText = (TextView) findViewById(R.id.message_list_tv_to_msg);
		mToProfileImage = (ImageView) findViewById(R.id.message_list_iv_to_profile);
		mToReadCountText = (TextView) findViewById(R.id.message_list_tv_to_read_msg);
		mToReadTimeText = (TextView) findViewById(R.id.message_list_tv_to_read_time);

		mToMessageText.setOnLongClickListener(mOnLongClickListener);
		mToNameText.setOnClickListener(mOnClickListener);
		mToProfileImage.setOnClickListener(mOnClickListener);
		mToReadCountText.setOnClickListener(mOnClickListener);

		// To Media
		mToMediaLayout = findViewById(R.id.message_list_to_media_layout);
		mToMediaImage = (ImageView) findViewById(R.id.message_list_iv_to_media_image);
		mToMediaPlayIcon = (ImageView) findViewById(R.id.message_list_iv_to_media_play);
		mToMediaImage.setOnClickListener(mOnClickListener);
		mToMediaImage.setOnLongClickListener(mOnLongClickListener);

		// To File
		mToFileLayout = findViewById(R.id.message_list_to_file_layout);
		mToFileNameText = (TextView) findViewById(R.id.message_list_to_file_name);
		mToFileSizeText = (TextView) findViewById(R.id.message_list_to_file_size);
		mToFileLayout.setOnClickListener(mOnClickListener);
		mToFileLayout.setOnLongClickListener(mOnLongClickListener);

		// from
		mFromLayout = findViewById(R.id.message_list_layout_from_me_layout);
		mFromMessageText = (TextView) findViewById(R.id.message_list_tv_from_msg);
		mFromPrifileImage = (ImageView) findViewById(R.id.message_list_iv_from_profile);
		mFromReadCountText = (TextView) findViewById(R.id.message_list_tv_from_read_msg);
		mFromReadTimeText = (TextView) findViewById(R.id.message_list_tv_from_read_time);
		mFromSendState = (ImageView) findViewById(R.id.message_list_progress_from);
		mFromSendStateLayout = findViewById(R.id.message_list_layout_from_msg_state);
		mFromSendFailButton = (Button) findViewById(R.id.message_list_btn_from_fail_send);

		mFromMessageText.setOnLongClickListener(mOnLongClickListener);
		mFromReadCountText.setOnClickListener(mOnClickListener);
		mFromSendFailButton.setOnClickListener(mOnClickListener);

		// from Media
		mFromMediaLayout = findViewById(R.id.message_list_from_media_layout);
		mFromMediaImage = (ImageView) findViewById(R.id.message_list_iv_from_media_image);
		mFromMediaPlayIcon = (ImageView) findViewById(R.id.message_list_iv_from_media_play);
		mFromMeidaProgress = (ProgressPieView) findViewById(R.id.message_list_from_media_progress);
		// Puts the media pie on a 0–100 scale, so values from getUploadProgress are treated as
		// percentages.
		mFromMeidaProgress.setMax(100);
		mFromMediaImage.setOnClickListener(mOnClickListener);
		mFromMediaImage.setOnLongClickListener(mOnLongClickListener);

		// from file
		mFromFileLayout = findViewById(R.id.message_list_from_file_layout);
		mFromFileNameText = (TextView) findViewById(R.id.message_list_from_file_name);
		mFromFileSizeText = (TextView) findViewById(R.id.message_list_from_file_size);
		mFromFileProgress = (ProgressPieView) findViewById(R.id.message_list_from_file_progress);
		mFromFileLayout.setOnClickListener(mOnClickListener);
		mFromFileLayout.setOnLongClickListener(mOnLongClickListener);

		// layout

		mIs24HourFormat = DateFormat.is24HourFormat(ctx);
		// Util.setTextFontSize is applied to both message bodies before their layout params are
		// replaced below.
		Util.setTextFontSize(ctx, mToMessageText);
		Util.setTextFontSize(ctx, mFromMessageText);

		 // One params object with weight 1.0 is shared by both message bodies. In a LinearLayout
		 // parent, that weight lets the body take the space left over beside its siblings.
		 LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(
		 LinearLayout.LayoutParams.WRAP_CONTENT,
		 LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		 mToMessageText.setLayoutParams(layoutparam);
		 mFromMessageText.setLayoutParams(layoutparam);

	}

	public boolean isEqualChattMessage(TTTalkContent.Chatt chatt) {
		// Compares by mMessageId using equals. It needs a prior bindView, because mMessageChatt is
		// null until then.
		return mMessageChatt.mMessageId.equals(chatt.mMessageId);
	}

	// init view
	public void bindView(TTTalkContent.Chatt chatt, OnClickChattMessage listener) {
		mOnClickChattMessage = listener;

		mMessageChatt = chatt;
		// Every section is set to GONE here because the setMessage methods only switch sections
		// on. Without this reset, views from a previously bound message would stay visible next to
		// the new ones.
		mDateLayout.setVisibility(View.GONE);
		mJoinLeaveText.setVisibility(View.GONE);

		mToLayout.setVisibility(View.GONE);
		mToMessageText.setVisibility(View.GONE);
		mToMediaLayout.setVisibility(View.GONE);
		mToFileLayout.setVisibility(View.GONE);

		mFromLayout.setVisibility(View.GONE);
		mFromSendStateLayout.setVisibility(View.GONE);
		mFromSendState.setVisibility(View.GONE);
		mFromSendFailButton.setVisibility(View.GONE);
		mFromMessageText.setVisibility(View.GONE);
		mFromMediaLayout.setVisibility(View.GONE);
		mFromFileLayout.setVisibility(View.GONE);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	// Event
	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			if (mOnClickChattMessage != null) {
				// Any long-pressed view, whether text, media or file, goes to onMessage with the
				// bound message. Returning true consumes the press, so the view's click does not
				// also fire.
				mOnClickChattMessage.onMessage(view, mMessageChatt);
			}
			return true;
		}
	};

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			// A single handler serves both sides, so it dispatches on view id. The read-count
			// views on both sides share onRead, and the media images and file layouts on both
			// sides share one branch each.
			switch (view.getId()) {
				case R.id.message_list_tv_to_name: {
					if (mOnClickChattMessage != null) {
						mOnClickChattMessage.onName(view, mMessageChatt);
					}
				}
					break;

				case R.id.message_list_iv_to_profile: {
					if (mOnClickChattMessage != null) {
						mOnClickChattMessage.onProfile(view, mMessageChatt);
					}

				}
					break;

				case R.id.message_list_tv_to_read_msg:
				case R.id.message_list_tv_from_read_msg: {
					if (mOnClickChattMessage != null) {
						mOnClickChattMessage.onRead(view, mMessageChatt);
					}
				}
					break;

				case R.id.message_list_iv_to_media_image:
				case R.id.message_list_iv_from_media_image: {
					// content type: 2 = photo, 3 = video
					switch (mMessageChatt.mContentType) {
						// The casts depend on mContentType matching the subclass of the bound
						// message. Any other content type falls through, and the click does
						// nothing.
						case 2:
							if (mOnClickChattMessage != null) {
								mOnClickChattMessage.onPhoto(view, (TTTalkContent.ChattPhoto) mMessageChatt);
							}
							break;
						case 3:
							if (mOnClickChattMessage != null) {
								mOnClickChattMessage.onVideo(view, (TTTalkContent.ChattVideo) mMessageChatt);
							}
							break;
					}
				}
					break;
				case R.id.message_list_to_file_layout:
				case R.id.message_list_from_file_layout: {
					if (mOnClickChattMessage != null) {
						// The cast assumes the bound message is a ChattFile. A message of another
						// subclass would throw ClassCastException here.
						mOnClickChattMessage.onFile(view, (TTTalkContent.ChattFile) mMessageChatt);
					}
				}
					break;
				case R.id.message_list_btn_from_fail_send: {
					if (mOnClickChattMessage != null) {
						mOnClickChattMessage.onFail(view, mMessageChatt);
					}
				}
					break;
			}
		}
	};

	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	// load imageLoading
	public void setProfileThumbnail(boolean isMe, TTTalkContent.Chatt chatt, ImageLoadingListener animate) {
		// isMe selects the sent-side or the received-side profile image. When mImageUrl is null or
		// empty, an empty string is handed to the loader instead of an address built by
		// ApiUrl.getApiUrl.
		if (isMe) {
			if (!TextUtils.isEmpty(chatt.mImageUrl)) {
				ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(chatt.mImageUrl), mFromPrifileImage, animate);
			} else {
				ImageLoader.getInstance().displayImage("", mFromPrifileImage, animate);
			}
		} else {
			if (!TextUtils.isEmpty(chatt.mImageUrl)) {
				ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(chatt.mImageUrl), mToProfileImage, animate);
			} else {
				ImageLoader.getInstance().displayImage("", mToProfileImage, animate);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data set Event
	private void setReadFromMe(TTTalkContent.Chatt chatt) {
		// A timestamp of 0 or less leaves the time blank; a positive one is formatted directly as
		// epoch milliseconds.
		if (chatt.mTimeStamp > 0) {
			if (mIs24HourFormat) {
				mFromReadTimeText.setText(Util.DATE_PARSE_CHATT_24HOUR.format(chatt.mTimeStamp));
			} else {
				mFromReadTimeText.setText(Util.DATE_PARSE_CHATT_12HOUR.format(chatt.mTimeStamp));
			}
		} else {
			mFromReadTimeText.setText("");

		}

		// Counts of 0 or below show nothing. For example, a count of 2 is substituted into the
		// chatt_zone_read_msg format string.
		if (chatt.mMessageReadCount < 1) {
			mFromReadCountText.setText("");
		} else {
			final Resources res = getResources();
			mFromReadCountText.setText(String.format(res.getString(R.string.chatt_zone_read_msg), chatt.mMessageReadCount));
		}

	}

	/**
	 * Unlike setReadFromMe, this formats the timestamp even when it is 0 or negative.
	 */
	private void setReadToMe(TTTalkContent.Chatt chatt) {
		if (mIs24HourFormat) {
			mToReadTimeText.setText(Util.DATE_PARSE_CHATT_24HOUR.format(chatt.mTimeStamp));
		} else {
			mToReadTimeText.setText(Util.DATE_PARSE_CHATT_12HOUR.format(chatt.mTimeStamp));
		}

		if (chatt.mMessageReadCount < 1) {
			mToReadCountText.setText("");
		} else {
			final Resources res = getResources();
			mToReadCountText.setText(String.format(res.getString(R.string.chatt_zone_read_msg), chatt.mMessageReadCount));
		}
	}

	public void setJoinLeave(TTTalkContent.ChattText chatt) {
		// Only the text is shown here; the message sections stay as bindView left them.
		mJoinLeaveText.setVisibility(View.VISIBLE);
		mJoinLeaveText.setText(chatt.mTextContent);
	}

	public void setDateLine(TTTalkContent.Chatt chatt, int type) {
		// Only type 0 shows the date bar, formatted with DATE_PARSE_YEAR from mTimeStamp. Every
		// other value hides it.
		if (type == 0) {
			mDateLayout.setVisibility(View.VISIBLE);
			mDateLineText.setText(Util.DATE_PARSE_YEAR.format(new Date(chatt.mTimeStamp)));
		} else {
			mDateLayout.setVisibility(View.GONE);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// show updater

	private boolean isMediaLayout() {
		// Media versus file is decided by which sent section is visible, so this is only
		// meaningful after setMessagePhoto or setMessageVideo has run. In every other case the
		// file pie is the one targeted.
		return mFromMediaLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Applies the given visibility constant to whichever pie isMediaLayout selects, without
	 * touching the progress value.
	 */
	public void showUploadProgress(int visibility) {
		if (isMediaLayout()) {
			mFromMeidaProgress.setVisibility(visibility);
		} else {
			mFromFileProgress.setVisibility(visibility);
		}
	}

	private void showUploadProgress(TTTalkContent.ChattUpload chattUpload, int progress) {
		// Messages that do not report themselves as uploads are logged and left unchanged.
		if (!chattUpload.isChattUpload()) {
			Log.w(TAG, "showUploadProgress - chatt is not ChattUpload");
			return;
		}

		// progress is shown only while the message state is 3
		if (chattUpload.mMessageState == 3) {
			// The pie is made visible only if it is not already, and it then takes the progress
			// stored on the message.
			if (isMediaLayout()) {
				if (mFromMeidaProgress.getVisibility() != View.VISIBLE) {
					mFromMeidaProgress.setVisibility(View.VISIBLE);
				}
				mFromMeidaProgress.setProgress(chattUpload.getUploadProgress());
			} else {
				if (mFromFileProgress.getVisibility() != View.VISIBLE) {
					mFromFileProgress.setVisibility(View.VISIBLE);
				}
				mFromFileProgress.setProgress(chattUpload.getUploadProgress());
			}
		} else {
			// In any other state, the pie of the visible section is hidden.
			if (isMediaLayout()) {
				mFromMeidaProgress.setVisibility(View.GONE);
			} else {
				mFromFileProgress.setVisibility(View.GONE);
			}
		}

	}

	private void setUploadProgress(TTTalkContent.ChattUpload chattUpload) {
		// Used while binding, so the pie reflects progress already stored on the message.
		showUploadProgress(chattUpload, chattUpload.getUploadProgress());
	}

	public void setUploadProgress(int uploadProgress) {
		// The bound message must be a ChattUpload, otherwise the cast throws ClassCastException.
		// The new value is stored on the message first, so a later rebind through
		// setUploadProgress(ChattUpload) shows the same progress.
		TTTalkContent.ChattUpload chattUplaod = (TTTalkContent.ChattUpload) mMessageChatt;
		chattUplaod.setUploadProgress(uploadProgress);
		showUploadProgress(chattUplaod, uploadProgress);
	}

	private void setSendState(int messageState) {
		// States 0, 3 and 4 show mFromSendState, state 1 shows mFromSendStateLayout, and states 2
		// and 5 show the fail button. Any other value leaves all three hidden, as bindView set
		// them.
		switch (messageState) {
			case 0:
				mFromSendState.setVisibility(View.VISIBLE);
				break;
			case 1:
				mFromSendStateLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
			case 4:
				mFromSendState.setVisibility(View.VISIBLE);
				break;

			case 2:
			case 5:
				mFromSendFailButton.setVisibility(View.VISIBLE);
				break;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data set Message

	public void setMessageText(boolean isMe, TTTalkContent.ChattText chatt) {
		if (isMe) {
			mFromLayout.setVisibility(View.VISIBLE);
			mFromMessageText.setVisibility(View.VISIBLE);

			setSendState(chatt.mMessageState);
			setReadFromMe(chatt);

			if (!TextUtils.isEmpty(chatt.mTextContent)) {
				mFromMessageText.setText(chatt.mTextContent);
			} else {
				mFromMessageText.setText("");
			}

		} else {
			mToLayout.setVisibility(View.VISIBLE);
			mToMessageText.setVisibility(View.VISIBLE);

			// The name comes from mUserName but is shown only when mSenderId is non-empty;
			// otherwise it is cleared.
			if (!TextUtils.isEmpty(chatt.mSenderId)) {
				mToNameText.setText(chatt.mUserName);
			} else {
				mToNameText.setText("");
			}

			setReadToMe(chatt);

			if (!TextUtils.isEmpty(chatt.mTextContent)) {
				mToMessageText.setText(chatt.mTextContent);
			} else {
				mToMessageText.setText("");
			}

		}
	}

	public void setMessagePhoto(boolean isMe, TTTalkContent.ChattPhoto chatt, ImageLoadingListener animate) {
		float rateValue = 0.0f;
		// Landscape or square images get 60% of the shorter display side as their target width,
		// and portrait images get 42%.
		if (chatt.mWidth >= chatt.mHeight) {
			rateValue = 0.6f;
		} else {
			rateValue = 0.42f;
		}

		// Example on a 1080×1920 display with a 1600×1200 photo: rateSizeWidth = 648 and
		// rateSizeHeight = 648 plus dp(80), assuming both are under the photo-size cap. The scale
		// is about 2.47, giving a 648-wide view about 486 tall, which passes both checks below
		// when 486 lies between dp(100) and rateSizeHeight.
		int rateSizeWidth = (int) (Math.min(Config.displaySize.x, Config.displaySize.y) * rateValue);
		int rateSizeHeight = rateSizeWidth + Config.dp(80.0f);

		// Both target sizes are capped at Config.getChattPhotoSize.
		if (rateSizeWidth > Config.getChattPhotoSize()) {
			rateSizeWidth = Config.getChattPhotoSize();
		}
		if (rateSizeHeight > Config.getChattPhotoSize()) {
			rateSizeHeight = Config.getChattPhotoSize();
		}

		// A width of 0 makes scale 0, so the width division gives NaN and the height is taken as
		// 0. A NaN cast to int is 0, and the fallbacks below then use 80 dp.
		float scale = ((float) chatt.mWidth) / rateSizeWidth;
		int viewWidth = (int) (chatt.mWidth / scale);
		int viewHeight = scale != 0 ? (int) (chatt.mHeight / scale) : 0;
		if (viewWidth == 0) {
			viewWidth = Config.dp(80.0f);
		}
		if (viewHeight == 0) {
			viewHeight = Config.dp(80.0f);
		}
		// A view taller than the limit is clamped, and its width shrinks by the same factor to
		// keep the aspect ratio. For example, 604 tall with a limit of 560 gives a factor of about
		// 1.08, so a width of 453 becomes about 419.
		if (viewHeight > rateSizeHeight) {
			float scale2 = (float) viewHeight;
			viewHeight = rateSizeHeight;
			scale2 /= viewHeight;
			viewWidth = (int) (viewWidth / scale2);
		} else if (viewHeight < Config.dp(100.0f)) {
			viewHeight = Config.dp(100.0f);
			float scale2 = ((float) chatt.mHeight) / viewHeight;
			float w = chatt.mWidth / scale2;
			if (w > 0 && w < rateSizeWidth) {
				viewWidth = (int) (chatt.mWidth / scale2);
			}
		}

		if (isMe) {
			mFromLayout.setVisibility(View.VISIBLE);
			mFromMediaLayout.setVisibility(View.VISIBLE);
			mFromMediaImage.setVisibility(View.VISIBLE);

			mFromMediaPlayIcon.setVisibility(View.GONE);

			setSendState(chatt.mMessageState);
			// Redraws the pie from the progress already stored on the message. This targets the
			// media pie because mFromMediaLayout was made visible just above.
			setUploadProgress(chatt);
			setReadFromMe(chatt);

			// The existing params are changed in place and set again so the new size is applied to
			// the view.
			ViewGroup.LayoutParams params = mFromMediaImage.getLayoutParams();
			params.height = viewHeight;
			params.width = viewWidth;
			mFromMediaImage.setLayoutParams(params);

			// The sent photo is loaded from getFilePath with the shared options, which reset the
			// view first and cache in memory and on disk.
			ImageLoader.getInstance().displayImage(chatt.getFilePath(), mFromMediaImage, mImageOptions, animate);
		} else {
			mToLayout.setVisibility(View.VISIBLE);
			mToMediaLayout.setVisibility(View.VISIBLE);
			mToMediaImage.setVisibility(View.VISIBLE);

			mToMediaPlayIcon.setVisibility(View.GONE);

			// Same name rule as in setMessageText: mUserName is shown only when mSenderId is
			// non-empty.
			if (!TextUtils.isEmpty(chatt.mSenderId)) {
				mToNameText.setText(chatt.mUserName);
			} else {
				mToNameText.setText("");
			}

			setReadToMe(chatt);

			ViewGroup.LayoutParams params = mToMediaImage.getLayoutParams();

			params.height = viewHeight;
			params.width = viewWidth;
			mToMediaImage.setLayoutParams(params);

			// to 는 원본이 아니고 640으로 통신해야 함
			ImageLoader.getInstance().displayImage(new StringBuilder(String.valueOf(chatt.getFilePath())).append("?type=q640").toString(), mToMediaImage,
					mImageOptions, animate);
		}
	}

	/**
	 * Sizes the thumbnail the same way as setMessagePhoto, including the caps and the dp(80) and
	 * dp(100) fallbacks. The differences are that the play icon is shown and both sides load
	 * getThumbFilePath.
	 */
	public void setMessageVideo(boolean isMe, TTTalkContent.ChattVideo chatt, ImageLoadingListener animate) {
		float rateValue = 0.0f;
		if (chatt.mWidth >= chatt.mHeight) {
			rateValue = 0.6f;
		} else {
			rateValue = 0.42f;
		}

		int rateSizeWidth = (int) (Math.min(Config.displaySize.x, Config.displaySize.y) * rateValue);
		int rateSizeHeight = rateSizeWidth + Config.dp(80.0f);

		if (rateSizeWidth > Config.getChattPhotoSize()) {
			rateSizeWidth = Config.getChattPhotoSize();
		}
		if (rateSizeHeight > Config.getChattPhotoSize()) {
			rateSizeHeight = Config.getChattPhotoSize();
		}

		float scale = ((float) chatt.mWidth) / rateSizeWidth;
		int viewWidth = (int) (chatt.mWidth / scale);
		int viewHeight = scale != 0 ? (int) (chatt.mHeight / scale) : 0;
		if (viewWidth == 0) {
			viewWidth = Config.dp(80.0f);
		}
		if (viewHeight == 0) {
			viewHeight = Config.dp(80.0f);
		}
		if (viewHeight > rateSizeHeight) {
			float scale2 = (float) viewHeight;
			viewHeight = rateSizeHeight;
			scale2 /= viewHeight;
			viewWidth = (int) (viewWidth / scale2);
		} else if (viewHeight < Config.dp(100.0f)) {
			viewHeight = Config.dp(100.0f);
			float scale2 = ((float) chatt.mHeight) / viewHeight;
			float w = chatt.mWidth / scale2;
			if (w > 0 && w < rateSizeWidth) {
				viewWidth = (int) (chatt.mWidth / scale2);
			}
		}

		if (isMe) {
			mFromLayout.setVisibility(View.VISIBLE);
			mFromMediaLayout.setVisibility(View.VISIBLE);
			mFromMediaImage.setVisibility(View.VISIBLE);

			mFromMediaPlayIcon.setVisibility(View.VISIBLE);

			setSendState(chatt.mMessageState);
			// The media pie is targeted here, because mFromMediaLayout is already visible.
			setUploadProgress(chatt);
			setReadFromMe(chatt);

			ViewGroup.LayoutParams params = mFromMediaImage.getLayoutParams();
			params.height = viewHeight;
			params.width = viewWidth;
			mFromMediaImage.setLayoutParams(params);

			ImageLoader.getInstance().displayImage(chatt.getThumbFilePath(), mFromMediaImage, mImageOptions, animate);
		} else {
			mToLayout.setVisibility(View.VISIBLE);
			mToMediaLayout.setVisibility(View.VISIBLE);
			mToMediaImage.setVisibility(View.VISIBLE);

			mToMediaPlayIcon.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(chatt.mSenderId)) {
				mToNameText.setText(chatt.mUserName);
			} else {
				mToNameText.setText("");
			}

			setReadToMe(chatt);

			
			
			ViewGroup.LayoutParams params = mToMediaImage.getLayoutParams();
			params.height = viewHeight;
			params.width = viewWidth;
			mToMediaImage.setLayoutParams(params);
			

			// The received thumbnail is loaded from the same path with no query suffix, unlike a
			// received photo.
			ImageLoader.getInstance().displayImage(chatt.getThumbFilePath(), mToMediaImage, mImageOptions, animate);

		}

	}

	/**
	 * File rows need no sizing; the name and a size formatted by FileLoader.formatFileSize fill
	 * both sides.
	 */
	public void setMessageFile(boolean isMe, TTTalkContent.ChattFile chatt) {
		if (isMe) {
			mFromLayout.setVisibility(View.VISIBLE);
			mFromFileLayout.setVisibility(View.VISIBLE);

			setSendState(chatt.mMessageState);
			// After bindView, mFromMediaLayout is GONE, so isMediaLayout is false and the file pie
			// is the one updated.
			setUploadProgress(chatt);

			setSendState(chatt.mMessageState);
			setReadFromMe(chatt);

			mFromFileNameText.setText(chatt.mFileName);
			mFromFileSizeText.setText(FileLoader.formatFileSize(chatt.mFileSize));

		} else {
			mToLayout.setVisibility(View.VISIBLE);
			mToFileLayout.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(chatt.mSenderId)) {
				mToNameText.setText(chatt.mUserName);
			} else {
				mToNameText.setText("");
			}

			// Received files show the read time and count below the sender name, as the other
			// received types do.
			setReadToMe(chatt);

			mToFileNameText.setText(chatt.mFileName);
			mToFileSizeText.setText(FileLoader.formatFileSize(chatt.mFileSize));
		}
	}
}
