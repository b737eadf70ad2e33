/*
 * Lists members for tag selection, keeping a full copy of the given members and a filtered list
 * that decides what is shown. filter rebuilds the shown list from the full copy by matching names
 * and then refreshes the list view. getView binds the name, depature text and profile image of
 * each shown row and sends row taps to the listener set through setOnItemClickListener. The
 * superclass's own item storage is not filled here, so getCount and getItem read only the filtered
 * list.
 */
package com.lorsatix.newcllay.view.window.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.SoundSearcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class HashTagMemberAdapter extends ArrayAdapter<SearchMember> {
    public static final String TAG = HashTagMemberAdapter.class.getSimpleName();
    /**
     * HashTagMember is the unfiltered source and searchList the visible subset; both are new
     * lists, so later changes to the caller's list do not reach the adapter.
     */
    private ArrayList<SearchMember> HashTagMember,searchList, selectMember;
    private Context mContext;
    private LayoutInflater mInflater;
    private SearchMemberWindowPopup.OnHashItemClickListener onHashItemClickListener;

    public HashTagMemberAdapter(Context context, ArrayList<SearchMember> HashTagMember) {
        super(context, R.layout.member_search_list_item);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchList = new ArrayList<SearchMember>();
        selectMember = new ArrayList<SearchMember>();

		this.HashTagMember = new ArrayList<SearchMember>();
        this.HashTagMember.addAll(HashTagMember);
		searchList.addAll(HashTagMember);
    }

    public void setOnItemClickListener(SearchMemberWindowPopup.OnHashItemClickListener onHashItemClickListener){
        this.onHashItemClickListener = onHashItemClickListener;
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public SearchMember getItem(int position) {
        return searchList.get(position);
    }

    public ArrayList<SearchMember> getselectMember() {
        return selectMember;
    }

    private class ViewHolder {
        public ImageView mProfileImageView = null;
        public TextView mDepature = null;
        public TextView mName = null;
        public View mRootView = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Child views are looked up only for a freshly inflated row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.member_search_list_item, parent, false);
            vh.mProfileImageView = (ImageView)convertView.findViewById(R.id.hash_taq_member_profile);
            vh.mName = (TextView)convertView.findViewById(R.id.hash_taq_member_name);
            vh.mDepature = (TextView)convertView.findViewById(R.id.hash_taq_member_depature);
            vh.mRootView = convertView.findViewById(R.id.hash_taq_member_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final SearchMember member = searchList.get(position);
        // Visibility is set in both branches because a recycled row may still show state from
        // another member.
        if (!TextUtils.isEmpty(member.realName)) {
            vh.mName.setVisibility(View.VISIBLE);
            vh.mName.setText(member.realName);
        } else {
            vh.mName.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(member.depature)) {
            vh.mDepature.setVisibility(View.VISIBLE);
            vh.mDepature.setText(member.depature);
        } else {
            vh.mDepature.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(member.profileImageUrl)) {
            vh.mProfileImageView.setVisibility(View.VISIBLE);
            String thumbImgUrl = ApiUrl.getApiUrl(member.profileImageUrl);
            ImageLoader.getInstance().displayImage(thumbImgUrl, vh.mProfileImageView);

        } else {
            // Passing an empty URL keeps a recycled row from showing the previous member's image.
            ImageLoader.getInstance().displayImage("", vh.mProfileImageView);
        }

        // The listener is rebound on every bind so a tap reports the member now at this position,
        // not the one the recycled row first showed.
        vh.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onHashItemClickListener != null){
                    onHashItemClickListener.onItemClick(member);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the number of members now shown, after refreshing the list view in every path. An
     * empty query restores the full list. Otherwise a member is kept when
     * SoundSearcher.matchString accepts its lowercased name or the name contains the query, so
     * "kim" keeps "Kimberly". A non-empty query with no match leaves the list empty and returns 0.
     */
    public int filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Cleared first so each call filters the full copy instead of narrowing the previous
        // result.
        searchList.clear();
        if (!TextUtils.isEmpty(charText)) {
			for (SearchMember member : HashTagMember) {
				if (SoundSearcher.matchString(member.realName.toLowerCase(),charText.toLowerCase())) {
					searchList.add(member);
				} else if ((member.realName.toLowerCase()).contains(charText.toLowerCase())) {
					searchList.add(member);
				}
			}

			if (searchList.size() < 1) {
				notifyDataSetChanged();
				return 0;
			}
        } else {
			searchList.addAll(HashTagMember);
        }

        notifyDataSetChanged();

        return searchList.size();
    }
}
