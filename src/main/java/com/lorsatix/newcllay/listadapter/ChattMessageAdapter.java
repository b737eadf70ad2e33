/*
 * Feeds a chat message list in which each row is a ChattMessageListItem that getView binds to one
 * TTTalkContent.Chatt from mMessages. Binding adds a date separator, a sender thumbnail and a body
 * chosen by content type. Rows are inflated once and tracked through weak references, so recycle()
 * can pass every row inflated so far to Util.recursiveRecycle. Thumbnails and media share a
 * listener that fades an image in only the first time its URI finishes loading.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorsatix.newcllay.FadeBitmapDisplayer;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.chatt.OnClickChattMessage;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ChattMessageAdapter extends BaseAdapter {
	private static final String TAG = "ChattAdapter";
	private static final int PROFILE_LOAD_FAIL = -1;
	private static final int PROFILE_LOAD = 0;
	private static final int PROFILE_LOAD_SUCCESS = 1;

	private ViewHolder holder;
	private Context mContext;
	private ArrayList<TTTalkContent.Chatt> mMessages;
	private OnClickChattMessage mOnChattMessageClick;

	// Map<userId key, 이미지 로딩 성공 여부 상태값 value>
	private HashMap<String, Integer> profileLoad = new HashMap<String, Integer>();
	private boolean profileloading = false;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	// recycle
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	/**
	 * Constructs a new adapter from the given parameters
	 */
	public ChattMessageAdapter(Context context, ArrayList<TTTalkContent.Chatt> messages, OnClickChattMessage chattMessageClick) {
		super();
		mContext = context;
		mMessages = messages;
		mOnChattMessageClick = chattMessageClick;
	}

	public void recycle() {
		for (WeakReference<View> reference : mRecycleList) {
			Util.recursiveRecycle(reference.get());
		}
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public TTTalkContent.Chatt getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever messages are inserted before a row.
		return position;
	}

    /**
     * Both timestamps are formatted with Util.DATE_PARSE_YEAR and compared as text, so two
     * messages fall on different dates only when that formatted text differs.
     */
    private boolean isNewDate(long prevDate, long currDate) {
        String CurrentDate = Util.DATE_PARSE_YEAR.format(new Date(currDate));
        String PreviousDate = Util.DATE_PARSE_YEAR.format(new Date(prevDate));

        return !CurrentDate.equals(PreviousDate);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		holder = null;
		try {
			/////////////////////////////////////////////////////////////////
			// view holder 초기화
			//
			if (v == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The layout's root view is the ChattMessageListItem itself, which the holder
				// keeps.
				v = inflater.inflate(R.layout.message_list_item, null);

				holder.mItemView = (ChattMessageListItem) v;

				// recycle
				mRecycleList.add(new WeakReference<View>(v));

				v.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Get a message for this row
			TTTalkContent.Chatt chatt = mMessages.get(position);

			holder.mItemView.bindView(chatt, mOnChattMessageClick);

			int contentType = chatt.mContentType;
			int messageType = chatt.mMessageType;

            // The first row always shows the date line. A later row shows it only when its date
            // text differs from the previous message's and it did not fail to send: a message on a
            // new day shows the line unless isSentFail() is true.
            if (position == 0) {
                holder.mItemView.setDateLine(chatt, View.VISIBLE);
            } else {
                TTTalkContent.Chatt prevMsg = getItem(position - 1);

                if (prevMsg != null && isNewDate(prevMsg.mTimeStamp, chatt.mTimeStamp)) {
                    if (chatt.isSentFail()) {
                        holder.mItemView.setDateLine(chatt, View.GONE);
                    } else {
                        holder.mItemView.setDateLine(chatt, View.VISIBLE);
                    }
                } else {
                    holder.mItemView.setDateLine(chatt, View.GONE);
                }
            }

			switch (messageType) {
			// Message types 3 and 4 are drawn as join/leave lines through ChattText and get no
			// sender thumbnail or content-type body.
			case 3:
			case 4:
				holder.mItemView.setJoinLeave((TTTalkContent.ChattText) chatt);
				break;

			default:
				// 나 보낸 메시지인지 구분
				boolean isMe = isMe(chatt.mSenderId);

				holder.mItemView.setProfileThumbnail(isMe, chatt, animateFirstListener);

				/////////////////////////////////////////////////////////////////
				// 타입에 따른 view 셋팅
				//
				switch (contentType) {
				// Content types 1 to 4 pick the text, photo, video or file body; any other value
				// leaves the row as bindView set it.
				case 1:
					holder.mItemView.setMessageText(isMe, (TTTalkContent.ChattText) chatt);
					break;
				case 2:
					holder.mItemView.setMessagePhoto(isMe, (TTTalkContent.ChattPhoto) chatt, animateFirstListener);
					break;
				case 3:
					holder.mItemView.setMessageVideo(isMe, (TTTalkContent.ChattVideo) chatt, animateFirstListener);
					break;
				case 4:
					holder.mItemView.setMessageFile(isMe, (TTTalkContent.ChattFile) chatt);
					break;
				}
				break;
			}

		} catch (Exception e) {
			// An exception while binding is only logged, and the view is returned in whatever
			// state binding had reached.
			Log.w(TAG, "getView - Exception=" + e.getMessage(), e);
		}
		return v;
	}

    /**
     * True only for a non-empty sender id equal to TTTalkApplication.getUserId_2().
     */
    private boolean isMe(String senderId) {
 		return (!TextUtils.isEmpty(senderId) && senderId.equals(TTTalkApplication.getUserId_2()));
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every adapter instance and gains one entry
		 * for each distinct URI displayed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms and runs only for a non-null bitmap whose URI has not
					// been recorded yet; later loads of the same URI appear without animation.
					FadeBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	class ViewHolder {
		public ChattMessageListItem mItemView;
	}
}
