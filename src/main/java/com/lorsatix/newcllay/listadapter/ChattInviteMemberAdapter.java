/*
 * Shows a list of users that can be ticked for a chat invitation. The constructor copies members
 * into chattmember, the fixed source, and into searchList, the rows shown; filter rebuilds
 * searchList from chattmember. Tapping a row toggles its checkbox, stores the checked state by
 * user id in mHashCheckBox so recycled or re-filtered rows redraw correctly, updates selectmember,
 * and passes that list to the OnClickSelectMember callback after each tap.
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
import com.lorsatix.newcllay.chatt.ChattInviteMemberActivity;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.SoundSearcher;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ChattInviteMemberAdapter extends ArrayAdapter<TTTalkContent.User> {
	public static final String TAG = ChattInviteMemberAdapter.class.getSimpleName();
	private Context mContext = null;
	private LayoutInflater mInflater;
	private ArrayList<TTTalkContent.User> searchList;
	private ArrayList<TTTalkContent.User> selectmember;
	private ArrayList<TTTalkContent.User> chattmember;
	private ChattInviteMemberActivity.OnClickSelectMember onClickSelectMember;
	/**
	 * Maps user id to checked state; a user gets a false entry the first time its row is drawn,
	 * and the entry survives filtering because it is keyed by id rather than by position.
	 */
	private HashMap<String, Boolean> mHashCheckBox = new HashMap<String, Boolean>();


	public ChattInviteMemberAdapter(Context context, ArrayList<TTTalkContent.User> members, ChattInviteMemberActivity.OnClickSelectMember onClick) {
		// No list is handed to super, so getCount and getItem are overridden to read searchList.
		super(context, R.layout.chatt_zone_member_list_item);
		mContext = context;
		searchList = new ArrayList<TTTalkContent.User>();
		selectmember = new ArrayList<TTTalkContent.User>();
		chattmember = new ArrayList<TTTalkContent.User>();
		
		chattmember.addAll(members);
		searchList.addAll(members);
		onClickSelectMember = onClick;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public TTTalkContent.User getItem(int position) {
		return searchList.get(position);
	}
	
	/**
	 * Returns the adapter's own selection list, which later taps go on changing.
	 */
	public ArrayList<TTTalkContent.User> getselectMember() {
		return selectmember;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup par) {
		ViewHolder holer;
		if (convertView == null) {
			holer = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chatt_zone_member_list_item, par, false);
			holer.mProfileImageView = (ImageView) convertView.findViewById(R.id.chattt_zone_member_profile);
			holer.mName = (TextView) convertView.findViewById(R.id.chattt_zone_member_name);
			holer.mCheckBox = (CheckBox) convertView.findViewById(R.id.chattt_zone_member_checkbox);
			holer.mCheckBox.setVisibility(View.VISIBLE);
			holer.mDepature = (TextView) convertView.findViewById(R.id.depature);

			Util.setTextFontSize(mContext, holer.mName);
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}

		final TTTalkContent.User member = searchList.get(pos);
		holer.mName.setText(member.mUserName);

		if (!Util.checkNull(member.mImageUrl).isEmpty()) {
			holer.mProfileImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(member.mImageUrl), holer.mProfileImageView);
		} else {
			ImageLoader.getInstance().displayImage("", holer.mProfileImageView);
		}
		
		// The checkbox is made unfocusable and unclickable so taps reach the row's click listener;
		// it is reset to unchecked and then restored from mHashCheckBox, because a recycled row
		// may still show another user's state.
		holer.mCheckBox = (CheckBox) convertView.findViewById(R.id.chattt_zone_member_checkbox);
		holer.mCheckBox.setFocusable(false);
		holer.mCheckBox.setClickable(false);
		holer.mCheckBox.setChecked(false);
		if (mHashCheckBox.get(member.mUserId) != null) {
			holer.mCheckBox.setChecked(mHashCheckBox.get(member.mUserId));
		} else {
			mHashCheckBox.put(member.mUserId, false);
		}

		// The department line is hidden when empty and set on every bind, since a recycled row may
		// be showing a previous user's text.
		if (TextUtils.isEmpty(member.mDepature)) {
			holer.mDepature.setVisibility(View.GONE);
		} else {
			holer.mDepature.setVisibility(View.VISIBLE);
			holer.mDepature.setText(member.mDepature);
		}
		
		final ViewHolder holder = holer;
		
		// The listener is attached again on every bind so it refers to the member and holder for
		// this position, not to whatever the recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, " 뷰클릭 member.mUserId: " + member.mUserId);

				Log.d(TAG, "holer.mCheckBox.isChecked() " + holder.mCheckBox.isChecked());
				
				// Unticking a checked row also drops that member from the selection.
				if(holder.mCheckBox.isChecked()) {
					holder.mCheckBox.setChecked(false);
					mHashCheckBox.put(member.mUserId, false);
					if (selectmember.contains(member)) {
						selectmember.remove(selectmember.indexOf(member));
					}
				} else {
					holder.mCheckBox.setChecked(true);
					if (selectmember.contains(member)) {
						selectmember.remove(selectmember.indexOf(member));
					} else {
						selectmember.add(member);
					}
					mHashCheckBox.put(member.mUserId, true);
				}
				
				// After each toggle the callback receives the whole current selection, not just
				// the member that changed.
				onClickSelectMember.selectMember(selectmember);
			}
		});
		

		return convertView;

	}

	private class ViewHolder {

		public ImageView mProfileImageView = null;
		public TextView mName = null;
		public CheckBox mCheckBox = null;
		public TextView mDepature = null;

	}

	/**
	 * The query is lowercased with the default locale; an empty query restores every member,
	 * otherwise a user is kept on a sound match or, failing that, a substring match, so "lee"
	 * keeps "Lee Jin". The order of chattmember is kept.
	 */
	public void filter(String charText) {

		charText = charText.toLowerCase(Locale.getDefault());
		searchList.clear();
		if (charText.length() == 0) {
			searchList.addAll(chattmember);
		} else {
			for (TTTalkContent.User wp : chattmember) {
				if (SoundSearcher.matchString(wp.mUserName.toLowerCase(), charText.toLowerCase())) {
					searchList.add(wp);
				} else if (wp.mUserName.toLowerCase().contains(charText.toLowerCase())) {
					searchList.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}

}
