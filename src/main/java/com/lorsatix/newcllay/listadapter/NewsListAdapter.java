/*
 * Binds news items to list rows and lets the screen filter them by read state, comment link or
 * news type. newsList holds every item given to the constructor or addAll, and searchList holds
 * the subset on show. getCount, getItem and getView all read searchList, so setType decides what
 * the list displays. The clickable views carry the row position as their tag, so one shared
 * listener can tell which item was tapped.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.NewsList;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.window.popup.HashTagUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewsListAdapter extends ArrayAdapter<NewsList> {

	public static final String TAG = NewsListAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<NewsList> newsList;
	/**
	 * getItem and getView index this list. The ArrayAdapter's own storage stays empty because the
	 * super constructor is given no items.
	 */
	private ArrayList<NewsList> searchList;

	private LayoutInflater mInflater;
	private View.OnClickListener mOnClickListener;
	/**
	 * Filter codes accepted by setType. Values below 1 mean no filter.
	 */
	public static final int comment = 100;
	public static final int read = 200;
	public static final int notRead = 300;

	public NewsListAdapter(Context context, ArrayList<NewsList> source, View.OnClickListener listener) {
		super(context, R.layout.news_list_item);
		this.mOnClickListener = listener;
		mContext = context;
		newsList = new ArrayList<NewsList>();
		searchList = new ArrayList<NewsList>();
		newsList.addAll(source);
		searchList.addAll(source);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Replaces both lists with the items of arr and drops any active filter. It raises no change
	 * notification, so the new items appear only after notifyDataSetChanged runs, for example
	 * through setType.
	 */
	public void addAll(ArrayList<NewsList> arr) {
		newsList.clear();
		searchList.clear();
		newsList.addAll(arr);
		searchList.addAll(arr);
	}

	private class ViewHolder {
		public ImageView mProfileImageView = null;
		public TextView mNameView = null;
		public TextView mGoupName = null;
		public TextView mBodyView = null;
		public TextView mNewsListTypeView = null;
		public TextView mNewsAtView = null;
		public ImageView mNewIcon = null;
		public LinearLayout mSubTitleLayout = null;
		public RelativeLayout mNeswListLyt = null;
		public View newsCommentLayout = null;
		public TextView newsCommentText = null;
		public TextView mBodyViewAppend = null;
		public TextView newsGroupType = null;
	}

	@Override
	public NewsList getItem(int index) {

		return searchList.get(index);
	}

	@Override
	public int getCount() {

		return searchList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		NewsList item = null;
		// On a row's first use, the views are looked up once, the shared click listener is wired
		// and the holder is parked in the tag. Recycled rows skip all of this.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.news_list_item, parent, false);

			holder.mProfileImageView = (ImageView) convertView.findViewById(R.id.news_list_thumbnail);
			holder.mNameView = (TextView) convertView.findViewById(R.id.news_list_member_name);
			holder.mGoupName = (TextView) convertView.findViewById(R.id.news_list_group_name);
			holder.mBodyView = (TextView) convertView.findViewById(R.id.news_list_body);
			holder.mBodyViewAppend = (TextView) convertView.findViewById(R.id.news_list_body_append);
			Util.setTextFontSize(mContext, holder.mBodyView);
			holder.mNewsListTypeView = (TextView) convertView.findViewById(R.id.news_list_type);
			holder.mNewsAtView = (TextView) convertView.findViewById(R.id.news_list_news_at);
			holder.mNewIcon = (ImageView) convertView.findViewById(R.id.news_list_new_icon);
			holder.mSubTitleLayout = (LinearLayout) convertView.findViewById(R.id.sub_title_layout);
			holder.mNeswListLyt = (RelativeLayout) convertView.findViewById(R.id.news_list_lyt);
			holder.newsCommentLayout = (View) convertView.findViewById(R.id.group_news_group_comment_layout);
			holder.newsCommentText = (TextView) convertView.findViewById(R.id.group_news_group_comment);
			holder.newsGroupType = (TextView) convertView.findViewById(R.id.group_news_group_type);

			holder.mBodyView.setOnClickListener(mOnClickListener);
			holder.mProfileImageView.setOnClickListener(mOnClickListener);
			holder.mNeswListLyt.setOnClickListener(mOnClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tags are rewritten on every bind because a recycled row may now show a different
		// position, and the click listener reads them.
		holder.mProfileImageView.setTag(Integer.valueOf(position));
		holder.mBodyView.setTag(Integer.valueOf(position));
		holder.mNeswListLyt.setTag(Integer.valueOf(position));

		// Fields are filled only when the layout provides the member-name view; otherwise the row
		// is returned unbound.
		if (holder.mNameView != null) {
			item = searchList.get(position);
			// Both branches set the background and the icon, so a row recycled from an unread item
			// does not keep the unread look.
			if (item.is_read == 1) {
				holder.mNeswListLyt.setBackgroundResource(R.color.bg_color);
				holder.mNewIcon.setVisibility(View.GONE);
			} else {
				holder.mNeswListLyt.setBackgroundResource(R.color.post_not_read);
				holder.mNewIcon.setVisibility(View.VISIBLE);
			}

			if (!Util.isNull(item.author.profileImageUrl)) {
				ImageLoader.getInstance().displayImage(
						ApiUrl.getApiUrl(item.author.profileImageUrl),
						holder.mProfileImageView);
			} else {
				// An empty URI is still passed so the loader replaces whatever picture the
				// recycled view last showed.
				ImageLoader.getInstance().displayImage("",
						holder.mProfileImageView);
			}
			holder.mNameView.setText(item.author.realName);
			if (Util.isNull(item.groupName)) {
				holder.mGoupName.setText("");
				holder.mSubTitleLayout.setVisibility(View.GONE);
			} else {
				holder.mGoupName.setText(item.groupName);
				holder.mSubTitleLayout.setVisibility(View.VISIBLE);
			}

			// The body text is left to HashTagUtil.setTagText, which gets the description and the
			// group id as a string.
			String tmpStr = "";
			tmpStr += item.news_description;
			HashTagUtil.setTagText(mContext, holder.mBodyView, tmpStr, String.valueOf(item.groupId));
			holder.mNewsListTypeView.setText("");

			holder.mNewsAtView.setText(Util.getPostDisplayDate(mContext, item.news_at, true));
		}

		return convertView;
	}

	/**
	 * Rebuilds searchList from newsList, then refreshes the list. Each item is added at most once,
	 * because every match continues to the next item. Example: with type 200, an item with is_read
	 * 0 but news_type 200 fails the read test and passes the last check, so it is still shown.
	 */
	public void setType(int type) {
		searchList.clear();
		if (type < 1) {
			searchList.addAll(newsList);
		} else {
			if (!newsList.isEmpty()) {
				searchList.clear();
				for (NewsList item : newsList) {
					if (type == read && item.is_read == 1) {
						searchList.add(item);
						continue;
					}
					if (type == notRead && item.is_read != 1) {
						searchList.add(item);
						continue;
					}
					if (type == comment && item.news_id_seq > 0) {
						searchList.add(item);
						continue;
					}
					// Any other code is matched against news_type. The comment code is excluded
					// here, so it selects only by news_id_seq.
					if (type == item.news_type && type != comment) {
						searchList.add(item);
					}
				}
			}
		}
		notifyDataSetChanged();
	}
}
