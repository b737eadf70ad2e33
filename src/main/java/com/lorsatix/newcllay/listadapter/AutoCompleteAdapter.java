/*
 * Backs an auto-complete dropdown of chat members: getView draws each member's name and profile
 * picture from fullList, and getFilter supplies an ArrayFilter that rebuilds fullList from
 * mOriginalValues on every query. The filter first keeps members whose realName contains the typed
 * text, ignoring case, and only when none match does it fall back to SoundSearcher.matchString.
 * The constructor stores the same list as both fullList and mOriginalValues. Because
 * publishResults always assigns a freshly built list to fullList, mOriginalValues keeps the
 * complete member set, and each later query searches all members.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.SoundSearcher;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 친구 목록을 띄워주는 adapter
 */
public class AutoCompleteAdapter extends ArrayAdapter<ChattMember> implements Filterable {

	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private Context context;
	/**
	 * Created on the first getFilter call and reused afterwards, so every query runs through the
	 * same ArrayFilter.
	 */
	private AutoCompleteAdapter.ArrayFilter mFilter;
// 아래 목록: 자동 입력 후 보여줄 리스트	
	private ArrayList<ChattMember> fullList; 
// 원본 목록: 자동 입력 시 검색어를 찾기 위해 필요한 원본이 되는 리스트
	private ArrayList<ChattMember> mOriginalValues;

	/**
	 * 친구 목록을 가져와서 셋팅
	 */
	public AutoCompleteAdapter(Context context,  ArrayList<ChattMember> objects) {
		super(context, R.id.chatt_zone_lv_memberlist,objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.fullList = objects;
		mOriginalValues = objects;
		// The profile drawable is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disk, and decoded as RGB_565 to use two bytes per pixel instead
		// of four.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.profile)
		.showImageForEmptyUri(R.drawable.profile)
		.showImageOnFail(R.drawable.profile)
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		// Count and items come from fullList rather than the array passed to super, so the
		// dropdown size follows the latest filter result.
		return fullList.size();
	}

	@Override
	public ChattMember getItem(int position) {
		return fullList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		ViewHolder holder;
		// A new row is inflated only when there is no view to reuse; otherwise its ViewHolder is
		// read back from the tag, and the checkbox is made visible only at inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chatt_zone_member_list_item, par, false);
			holder.mProfileImageView = (ImageView) convertView.findViewById(R.id.chattt_zone_member_profile);
			holder.mName = (TextView) convertView.findViewById(R.id.chattt_zone_member_name);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.chattt_zone_member_checkbox);
			holder.mCheckBox.setVisibility(View.VISIBLE);
			Util.setTextFontSize(context, holder.mName);
			convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();

		ChattMember member = fullList.get(position);

		holder.mName.setText(member.realName);

		// Both branches call the image loader, so a recycled row gets a new image request instead
		// of keeping the previous member's picture; with no profile URL an empty path is
		// requested.
		if (!Util.checkNull(member.profileImageUrl).isEmpty()) {
			holder.mProfileImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(member.profileImageUrl), holder.mProfileImageView, mOptions);
		} else {
			ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(""), holder.mProfileImageView, mOptions);
		}

		return convertView;
	}
	
	/**
	 * 리스트 항목의 뷰를 보관하는 ViewHolder
	 */
	private class ViewHolder {

		public ImageView mProfileImageView = null;
		public TextView mName = null;
		public CheckBox mCheckBox = null;

	}
	
	/**
	 * 텍스트를 입력했을 때 자동으로 아래 나타나도록 필터링
	 */
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {

		private Object lock = null;

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// If no unfiltered source is held yet, a copy of the current fullList becomes one.
			if (mOriginalValues == null) {
				synchronized (lock) {
					mOriginalValues = new ArrayList<ChattMember>(fullList);
				}
			}

			// An empty query returns a copy of all members, so the published list is never the
			// same object as mOriginalValues.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<ChattMember> list = new ArrayList<ChattMember>(mOriginalValues);
				results.values = list;
				results.count = list.size();
			} else {
				// Matching ignores case: typing "Kim" becomes "kim" and keeps a member named
				// "Kimberly Lee" through contains.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<ChattMember> values = mOriginalValues;
				int count = values.size();

				ArrayList<ChattMember> newValues = new ArrayList<ChattMember>(count);

				for (int i = 0; i < count; i++) {
					ChattMember item = values.get(i);
					if (item.realName.toLowerCase().contains(prefixString)) {
						newValues.add(item);
					}
				}
				
				// The sound-based search runs only when the substring pass found nobody, so the
				// two kinds of match never appear together.
				if (newValues.size() ==0) {
					for (int i = 0; i < count; i++) {
						
						if(SoundSearcher.matchString(values.get(i).realName, prefixString))
							newValues.add(values.get(i));
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results.values != null) { 
				fullList = (ArrayList<ChattMember>) results.values;
			} else {
				fullList = new ArrayList<ChattMember>();
			}

			// A non-empty result refreshes the rows, and an empty one marks the data invalid.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
