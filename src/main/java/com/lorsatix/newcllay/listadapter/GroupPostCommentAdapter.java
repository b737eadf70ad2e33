/*
 * Renders each PostComment as a profile thumbnail, author name, formatted date, a body in which
 * HashTagUtil handles tags for the group, and an attached image for type "20" comments. Rows are
 * inflated once and reused through a ViewHolder. Listeners are attached only when a row is
 * inflated, while position tags are rewritten on every bind, so a recycled view always reports its
 * current row. Both image kinds are cached in memory and on disk, and show a fixed drawable while
 * loading, for an empty URL and on failure.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.PostComment;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.window.popup.HashTagUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Comment rows of a post or notice detail. The thumbnail, profile area and attached image carry
 * the row position as tag for the screen's listeners.
 */
public class GroupPostCommentAdapter extends ArrayAdapter<PostComment> {

	private Context mContext;
	private String mGroupId;
	private OnClickListener mOnClickListener;
	private OnLongClickListener mOnLongClickListener;
	private DisplayImageOptions mProfileOptions;
	private DisplayImageOptions mImageOptions;

	public GroupPostCommentAdapter(Context context, String groupId, int listType,
			OnClickListener clickListener, OnLongClickListener longClickListener) {
		super(context, R.layout.group_post_comment_list_item);
		mContext = context;
		mGroupId = groupId;
		mOnClickListener = clickListener;
		mOnLongClickListener = longClickListener;
		mProfileOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile)
				.showImageForEmptyUri(R.drawable.profile)
				.showImageOnFail(R.drawable.profile)
				.cacheInMemory(true).cacheOnDisk(true).build();
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.uni_background)
				.showImageForEmptyUri(R.drawable.uni_background)
				.showImageOnFail(R.drawable.uni_background)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = LayoutInflater.from(mContext).inflate(R.layout.group_post_comment_list_item, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) rowView.findViewById(R.id.group_comment_thumbnail);
			holder.profileLayout = rowView.findViewById(R.id.group_comment_profil_lyt);
			holder.name = (TextView) rowView.findViewById(R.id.group_comment_name);
			holder.date = (TextView) rowView.findViewById(R.id.group_comment_date);
			holder.body = (TextView) rowView.findViewById(R.id.group_comment_body);
			holder.image = (ImageView) rowView.findViewById(R.id.group_comment_image);
			// The thumbnail gets both click and long click, the profile area only long click and
			// the attached image only click; the screen's listeners read the row from the view's
			// tag.
			holder.thumbnail.setOnClickListener(mOnClickListener);
			holder.thumbnail.setOnLongClickListener(mOnLongClickListener);
			holder.profileLayout.setOnLongClickListener(mOnLongClickListener);
			holder.image.setOnClickListener(mOnClickListener);
			Util.setTextFontSize(mContext, holder.body);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		PostComment comment = getItem(position);
		// Tags are reset on every bind, not just on inflation, because a recycled row may now
		// stand for a different position.
		holder.thumbnail.setTag(Integer.valueOf(position));
		holder.profileLayout.setTag(Integer.valueOf(position));
		holder.image.setTag(Integer.valueOf(position));

		// An empty URL makes the loader show the profile drawable instead of asking ApiUrl to
		// build an address from nothing.
		String profileUrl = Util.isNull(comment.author.profileImageUrl) ? "" : ApiUrl.getApiUrl(comment.author.profileImageUrl);
		ImageLoader.getInstance().displayImage(profileUrl, holder.thumbnail, mProfileOptions);
		holder.name.setText(comment.author.realName);
		holder.date.setText(Util.getPostDisplayDate(mContext, comment.pub_date_at, true));
		HashTagUtil.setTagText(mContext, holder.body, comment.body, mGroupId);

		// Only type "20" carries an image. Other types hide the view so a recycled row never keeps
		// an earlier comment's picture.
		if ("20".equals(comment.type)) {
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(comment.image_url), holder.image, mImageOptions);
		} else {
			holder.image.setVisibility(View.GONE);
		}
		return rowView;
	}

	/**
	 * Holds a row's views so findViewById runs once per inflated row instead of on every bind.
	 */
	private static class ViewHolder {
		ImageView thumbnail, image;
		View profileLayout;
		TextView name, date, body;
	}
}
