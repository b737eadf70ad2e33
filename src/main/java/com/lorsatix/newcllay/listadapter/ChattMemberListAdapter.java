/*
 * Draws chat members' name, department and profile picture in rows backed by the ArrayAdapter's
 * own item list through getItem. Two flags change the rendering: setVisibleCheckBox shows the row
 * checkbox, and setShowbPhoto lets a member with no profile URL fall back to the image URL stored
 * for that user in TTTalkDataSet.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChattMemberListAdapter extends ArrayAdapter<ChattMember> {
	public static final String TAG = ChattMemberListAdapter.class.getSimpleName();
	private Context mContext = null;
	private LayoutInflater mInflater;
	private boolean isCheckBox = false;
	private boolean isShowDbProfile = false;

	public ChattMemberListAdapter(Context context) {
		super(context, R.layout.chatt_zone_member_list_item);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Read only when a row is inflated, so it must be set before rows are first drawn; calling it
	 * later affects only rows inflated afterwards.
	 */
	public void setVisibleCheckBox(boolean isBox) {
		isCheckBox = isBox;
	}
	
	public void setShowbPhoto(boolean isBool) {
		isShowDbProfile = isBool;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup par) {
		ViewHolder holer;
		if (convertView == null) {
			holer = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chatt_zone_member_list_item, par, false);
			holer.mProfileImageView = (ImageView) convertView.findViewById(R.id.chattt_zone_member_profile);
			holer.mName = (TextView) convertView.findViewById(R.id.chattt_zone_member_name);
			holer.mDepature = (TextView) convertView.findViewById(R.id.depature);
			holer.mCheckBox = (CheckBox) convertView.findViewById(R.id.chattt_zone_member_checkbox);
			if (isCheckBox) {
				holer.mCheckBox.setVisibility(View.VISIBLE);
			}

			Util.setTextFontSize(mContext, holer.mName);

			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}

		final ChattMember member = getItem(pos);
		// Name and department are shown when present and hidden when empty, and both states are
		// set on every bind because row views are recycled.
		if (!TextUtils.isEmpty(member.realName)) {
			holer.mName.setVisibility(View.VISIBLE);
			holer.mName.setText(member.realName);
		} else {
			holer.mName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(member.depature)) {
			holer.mDepature.setVisibility(View.VISIBLE);
			holer.mDepature.setText(member.depature);
		} else {
			holer.mDepature.setVisibility(View.GONE);
		}

		// The member's own profile URL is preferred; the stored user record is consulted only when
		// that URL is empty and setShowbPhoto(true) was called.
		if (!Util.checkNull(member.profileImageUrl).isEmpty()) {
			holer.mProfileImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(member.profileImageUrl), holer.mProfileImageView);
		} else {
			if(isShowDbProfile) {
				// Looked up by userId; if no user is found or its image URL is empty, an empty
				// path is requested instead.
				TTTalkContent.User person = TTTalkContent.TTTalkDataSet.getInstance().getUser(member.userId);
				if (person != null && !TextUtils.isEmpty(person.mImageUrl)) {
					String url = person.mImageUrl;
					holer.mProfileImageView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(url), holer.mProfileImageView);
				} else {
					ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(""), holer.mProfileImageView);
				}
			} else {
				ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(""), holer.mProfileImageView);
			}
		}

		return convertView;

	}

	private class ViewHolder {

		public ImageView mProfileImageView = null;
		public TextView mDepature = null;
		public TextView mName = null;
		public CheckBox mCheckBox = null;

	}
}
