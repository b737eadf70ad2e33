/*
 * Lists ChattMember items from ArrayAdapter's own list as rows with a real name and a depature
 * line. Either line is hidden when its text is empty or null.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.util.Util;

public class NoticeReadMemberListAdapter extends ArrayAdapter<ChattMember> {
	public static final String TAG = NoticeReadMemberListAdapter.class.getSimpleName(); 
	private Context mContext;
	private LayoutInflater mInflater;

	public NoticeReadMemberListAdapter(Context context) {
		super(context, R.layout.chatt_zone_member_list_item);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private class ViewHolder {

		public TextView mDepature = null;
		public TextView mName = null;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ChattMember member = null;
		// Views are looked up and the font size applied only when a row is first inflated;
		// recycled rows reuse the cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chatt_zone_member_list_item, parent, false);
			holder.mName = (TextView) convertView.findViewById(R.id.chattt_zone_member_name);
			holder.mDepature = (TextView) convertView.findViewById(R.id.depature);
			Util.setTextFontSize(mContext, holder.mName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		member = getItem(position);
		// TextUtils.isEmpty treats null and "" alike, so a missing value collapses its line
		// instead of leaving blank space. Visibility is set in both branches because the row may
		// be recycled.
		if (!TextUtils.isEmpty(member.realName)) {
			holder.mName.setVisibility(View.VISIBLE);
			holder.mName.setText(member.realName);
		} else {
			holder.mName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(member.depature)) {
			holder.mDepature.setVisibility(View.VISIBLE);
			holder.mDepature.setText(member.depature);
		} else {
			holder.mDepature.setVisibility(View.GONE);
		}
		return convertView;
	}

}
