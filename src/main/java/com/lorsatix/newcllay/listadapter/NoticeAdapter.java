/*
 * Binds notices from ArrayAdapter's own item list to rows showing the author, send time, body
 * text, read and comment markers and a download icon. Each row caches its views in a ViewHolder
 * kept as the view tag. Every bind sets each varying state in both branches, so a recycled row
 * shows nothing from its previous notice. Only the thumbnail gets the click listener, and it is
 * tagged with the row position.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.Notice;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NoticeAdapter extends ArrayAdapter<Notice> {

	public static final String TAG = NoticeAdapter.class.getSimpleName();

	public class ViewHolder {
		public ImageView postProfileThumnail = null;
		public TextView postProfileName = null;
		public TextView postProfilePubDate = null;
		public TextView postBodyView = null;
		public TextView postGroupName = null;
		public ImageView postDownload = null;
		public LinearLayout mSubTitleLayout = null;
		public ImageView postIsRead = null;
		public ImageView postIsComment = null;
		public View postLayout = null;
	}

	private LayoutInflater mInflater;
	private Context mContext = null;
	private View.OnClickListener mOnClickListener = null;

	public NoticeAdapter(Context context, View.OnClickListener listener) {
		// The layout id given to the superclass differs from the one getView inflates; rows always
		// come from notice_list_item.
		super(context, R.layout.group_post_list_item);
		mContext = context;
		mOnClickListener = listener;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Notice post = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.notice_list_item, parent, false);
			holder.postProfileThumnail = (ImageView) convertView.findViewById(R.id.group_news_thumbnail);
			holder.postProfileThumnail.setOnClickListener(mOnClickListener);
			holder.postProfileName = (TextView) convertView.findViewById(R.id.group_news_member_name);
			holder.postGroupName = (TextView) convertView.findViewById(R.id.group_news_group_name);
			holder.postProfilePubDate = (TextView) convertView.findViewById(R.id.group_news_time);
			holder.postBodyView = (TextView) convertView.findViewById(R.id.group_news_text);
			holder.postDownload = (ImageView) convertView.findViewById(R.id.group_news_download_btn);
			holder.mSubTitleLayout = (LinearLayout) convertView.findViewById(R.id.sub_title_layout);
			holder.postIsRead = (ImageView) convertView.findViewById(R.id.group_post_is_read);
			holder.postIsComment = (ImageView) convertView.findViewById(R.id.group_news_comment);
			holder.postLayout = convertView.findViewById(R.id.group_news_lyt);

			// The group name is hidden once at inflation, and nothing in this adapter shows it
			// again.
			holder.postGroupName.setVisibility(View.GONE);
			Util.setTextFontSize(mContext, holder.postBodyView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Items come from ArrayAdapter's internal list, so callers must fill it through add or
		// addAll.
		post = getItem(position);

		holder.postProfileThumnail.setTag(Integer.valueOf(position));

		holder.mSubTitleLayout.setVisibility(View.GONE);// 缺省为隐藏

		if (post.isComment) {
			holder.postIsComment.setVisibility(View.VISIBLE);
		} else {
			holder.postIsComment.setVisibility(View.GONE);
		}

		// Only an isRead of exactly 1 counts as read. Any other value shows the unread marker and
		// background.
		if (post.isRead == 1) {
			holder.postIsRead.setVisibility(View.GONE);
			holder.postLayout.setBackgroundResource(R.color.bg_color);
		} else {
			holder.postIsRead.setVisibility(View.VISIBLE);
			holder.postLayout.setBackgroundResource(R.color.post_not_read);
		}
		// With no author, the thumbnail and name are cleared so a recycled row shows nothing stale.
		if(post.author != null) {
			if (!Util.isNull(post.author.profileImageUrl)) {
				ImageLoader.getInstance().displayImage(
						ApiUrl.getApiUrl(post.author.profileImageUrl),
						holder.postProfileThumnail);
			} else {
				ImageLoader.getInstance().displayImage("",
						holder.postProfileThumnail);
			}

			holder.postProfileName.setText(post.author.realName);
		} else {
			ImageLoader.getInstance().displayImage("",
					holder.postProfileThumnail);
			holder.postProfileName.setText("");
		}
		// The send time is formatted by Util.getPostDisplayDate with the same true flag that the
		// news rows use.
		holder.postProfilePubDate.setText(Util.getPostDisplayDate(mContext, post.sendAt, true));
		// Fails with an exception when messageContent is null.
		if (!post.messageContent.isEmpty()) {
			holder.postBodyView.setText(post.messageContent);
		} else {
			holder.postBodyView.setText("");
		}

		// The icon starts hidden and becomes visible at the first attached file whose content_type
		// is 10, and then the loop stops. For example, types [3, 10, 10] show it at the second
		// entry, while an empty list leaves it hidden.
		if (post.files != null) {
			// attached files
			holder.postDownload.setVisibility(View.GONE);
			for (int i = 0; i < post.files.size(); i++) {
				if (post.files.get(i).content_type == 10) {
					holder.postDownload.setVisibility(View.VISIBLE);
					break;
				}
			}
		} else {
			holder.postDownload.setVisibility(View.GONE);
		}

		// The highlight colour is for the user's own notices; other rows get the layout's black back.
		if (post.author != null && post.author.userId.equals(TalkData.getInstance().getMyProfile().userId)) {
			// The author's userId is compared with the profile held by TalkData. A notice with no
			// author always takes the black branch.
			holder.postBodyView.setTextColor(mContext.getResources().getColor(R.color.color_white_blue));
			holder.postProfileName.setTextColor(mContext.getResources().getColor(R.color.color_white_blue));
		} else {
			holder.postBodyView.setTextColor(Color.BLACK);
			holder.postProfileName.setTextColor(Color.BLACK);
		}
		return convertView;
	}
}
