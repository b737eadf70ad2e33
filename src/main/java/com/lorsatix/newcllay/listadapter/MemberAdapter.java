/*
 * Lists group members from its own copy of the given list and shows mSearchList, a filtered view
 * of that copy. getCount, getItem and row positions therefore always refer to the filtered list.
 * Only the list is copied, so the selection flag stored on each GroupMember is shared with the
 * caller. A row's chat icon either opens a one-to-one chat through the OnClickCreatePrivateChatt
 * callback or passes the click to the screen's listener, depending on the type.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.group.OnClickCreatePrivateChatt;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.SoundSearcher;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 멤버 리스트 어댑터. 원본 리스트를 복사해서 검색 결과(mSearchList)를 보여준다.
 */
public class MemberAdapter extends BaseAdapter {
	public static final String TAG = MemberAdapter.class.getSimpleName();

	/** 그룹 멤버 탭: 채팅 아이콘이 1:1 대화를 연다. 다른 타입은 리스너로 넘긴다. */
	public static final int TYPE_GROUP_MEMBER = 0x90201;

	/**
	 * Read at bind time; after changing it the caller must refresh the list so checkboxes and chat
	 * icons switch.
	 */
	public boolean isSelectMode = false;

	private Context mContext;
	private LayoutInflater mInflater;
	private int mType;
	private ArrayList<GroupMember> mMemberList = new ArrayList<GroupMember>();
	private ArrayList<GroupMember> mSearchList = new ArrayList<GroupMember>();
	private View.OnClickListener mOnClickListener;
	private OnClickCreatePrivateChatt mOnClickCreatePrivateChatt;

	/**
	 * Loads the list at once and leaves the private-chat callback null, so chat icon clicks always
	 * go to listener.
	 */
	public MemberAdapter(Context context, int type, ArrayList<GroupMember> list, View.OnClickListener listener) {
		this(context, type);
		mOnClickListener = listener;
		setData(list);
	}

	/**
	 * Starts with empty lists, so nothing shows until setData is called. Chat clicks reach the
	 * callback only when type is TYPE_GROUP_MEMBER.
	 */
	public MemberAdapter(Context context, int type, OnClickCreatePrivateChatt callback) {
		this(context, type);
		mOnClickCreatePrivateChatt = callback;
	}

	private MemberAdapter(Context context, int type) {
		mContext = context;
		mType = type;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * null 은 빈 리스트로 받는다.
	 */
	public void setData(ArrayList<GroupMember> list) {
		mMemberList = new ArrayList<GroupMember>();
		if (list != null) {
			mMemberList.addAll(list);
		}
		// The search list restarts as the full list, so new data drops any earlier filter; no
		// redraw happens here, so the caller must notify the adapter.
		mSearchList = new ArrayList<GroupMember>(mMemberList);
	}

	/**
	 * 이름(초성 검색 포함)으로 거른다. 빈 문자열이면 전체.
	 */
	public void filter(String text) {
		// Query and names are lowercased with the default locale so matching ignores case; text
		// must not be null.
		String search = text.toLowerCase(Locale.getDefault());
		mSearchList.clear();
		for (GroupMember member : mMemberList) {
			String name = Util.checkNull(member.realName).toLowerCase(Locale.getDefault());
			// A member is kept on an empty query, on a plain substring match, or when
			// SoundSearcher.matchString accepts it; for example "an" keeps "Hanna".
			if (search.length() == 0 || name.contains(search) || SoundSearcher.matchString(name, search)) {
				mSearchList.add(member);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Flips the member's flag and updates only the given row's checkbox, with no full redraw;
	 * position counts within the filtered list.
	 */
	public void selectItem(View row, int position) {
		GroupMember member = getItem(position);
		member.isSelected = !member.isSelected;
		((CheckBox) row.findViewById(R.id.checkbox)).setChecked(member.isSelected);
	}

	@Override
	public int getCount() {
		return mSearchList.size();
	}

	@Override
	public GroupMember getItem(int position) {
		return mSearchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.member_list_item, parent, false);
			holder = new ViewHolder();
			holder.mProfileImage = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.mName = (TextView) convertView.findViewById(R.id.member_name);
			holder.mDepature = (TextView) convertView.findViewById(R.id.depature);
			holder.mLeaderImage = (ImageView) convertView.findViewById(R.id.leaderImage);
			holder.mChatImage = (ImageView) convertView.findViewById(R.id.btnChat);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			// One listener serves all rows and finds its member through the tag set on each bind.
			holder.mChatImage.setOnClickListener(mOnChatClickListener);
			Util.setTextFontSize(mContext, holder.mName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GroupMember member = getItem(position);
		holder.mName.setText(member.realName);
		if (TextUtils.isEmpty(member.depature)) {
			holder.mDepature.setVisibility(View.GONE);
		} else {
			holder.mDepature.setVisibility(View.VISIBLE);
			holder.mDepature.setText(member.depature);
		}
		// 빈 주소면 기본 프로필 이미지가 보인다.
		String url = Util.isNull(member.profileImageUrl) ? "" : ApiUrl.getApiUrl(member.profileImageUrl);
		ImageLoader.getInstance().displayImage(url, holder.mProfileImage);

		holder.mLeaderImage.setVisibility(member.isLeader() ? View.VISIBLE : View.GONE);
		// The chat icon is hidden on the user's own row and while selecting.
		holder.mChatImage.setVisibility(member.isMe() || isSelectMode ? View.GONE : View.VISIBLE);
		// The icon differs with isAgreeChat but stays clickable, and the flag is passed on to the
		// chat callback.
		holder.mChatImage.setImageResource(member.isAgreeChat ? R.drawable.chat_b : R.drawable.chat_b_refusal);
		// The member itself is the tag, so the chat listener needs no position lookup into a list
		// that may have been filtered since.
		holder.mChatImage.setTag(member);
		holder.mCheckBox.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
		holder.mCheckBox.setChecked(member.isSelected);
		return convertView;
	}

	private View.OnClickListener mOnChatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GroupMember member = (GroupMember) v.getTag();
			// Group member screens open the chat directly; any other type, or a missing callback,
			// sends the tapped view to the screen's listener.
			if (mType == TYPE_GROUP_MEMBER && mOnClickCreatePrivateChatt != null) {
				mOnClickCreatePrivateChatt.onChatt(member.userId, member.realName, member.isAgreeChat);
			} else if (mOnClickListener != null) {
				mOnClickListener.onClick(v);
			}
		}
	};

	private static class ViewHolder {
		ImageView mProfileImage;
		TextView mName;
		TextView mDepature;
		ImageView mLeaderImage;
		ImageView mChatImage;
		CheckBox mCheckBox;
	}
}
