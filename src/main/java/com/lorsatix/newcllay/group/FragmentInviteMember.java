/*
 * Shows the host activity's members, minus the current user, as a selectable list and turns the
 * selection into a new chat room. Each row tap changes the adapter's selection and redraws the
 * count label from the members' isSelected flags. Every resume reloads the list from
 * MemberInviteActivity, which clears all selections. Tapping the invite bar adds the current user
 * to the picked members, builds the room name, and hands off to ChattRoomActivity before closing
 * the host activity.
 */
package com.lorsatix.newcllay.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.data.InviteMember;
import com.lorsatix.newcllay.listadapter.MemberAdapter;

import java.util.ArrayList;

/**
 * 초대 화면의 멤버 목록. 멤버를 골라 초대 바를 누르면 고른 멤버와 나로 대화방을 만든다
 * (1명이면 1:1, 여럿이면 그룹 대화방).
 */
public class FragmentInviteMember extends Fragment implements View.OnClickListener {

	private MemberAdapter mAdapter;
	private TextView mInviteCnt;
	/**
	 * Holds the same GroupMember objects the activity supplied, filtered, so resetting isSelected
	 * here also changes them in the activity's list.
	 */
	private ArrayList<GroupMember> mMembers = new ArrayList<GroupMember>();

	public static FragmentInviteMember newInstance() {
		return new FragmentInviteMember();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.group_member, container, false);
		rootView.findViewById(R.id.listButton).setVisibility(View.GONE);
		rootView.findViewById(R.id.swipe_refresh).setEnabled(false);
		View inviteLayout = rootView.findViewById(R.id.InviteLayout);
		inviteLayout.setVisibility(View.VISIBLE);
		inviteLayout.setOnClickListener(this);
		mInviteCnt = (TextView) rootView.findViewById(R.id.InviteCnt);

		// getSelected reads each member's isSelected flag, so both the count label and the invite
		// reflect whatever selectItem leaves on the members.
		mAdapter = new MemberAdapter(getActivity(), 590338, null, null);
		mAdapter.isSelectMode = true;
		ListView listView = (ListView) rootView.findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.selectItem(view, position);
				updateCount();
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host must be a MemberInviteActivity or this cast fails; since it runs on every
		// resume, coming back to the screen drops any earlier selection.
		setMemberList(((MemberInviteActivity) getActivity()).getMemberList());
	}

	/** 나를 뺀 멤버를 선택 없이 보여준다. */
	public void setMemberList(ArrayList<GroupMember> members) {
		mMembers.clear();
		if (members != null) {
			for (GroupMember member : members) {
				if (!member.isMe()) {
					member.isSelected = false;
					mMembers.add(member);
				}
			}
		}
		mAdapter.setData(mMembers);
		mAdapter.notifyDataSetChanged();
		updateCount();
	}

	private ArrayList<InviteMember> getSelected() {
		ArrayList<InviteMember> selected = new ArrayList<InviteMember>();
		for (GroupMember member : mMembers) {
			if (member.isSelected) {
				selected.add(new InviteMember(member.userId, member.realName));
			}
		}
		return selected;
	}

	private void updateCount() {
		// Recomputes the whole selection on each call; with nothing selected the label shows 0.
		mInviteCnt.setText(getString(R.string.group_invite_count, getSelected().size()));
	}

	@Override
	public void onClick(View v) {
		ArrayList<InviteMember> invite = getSelected();
		// An empty selection makes the invite bar do nothing, so a room never has only the current
		// user.
		if (invite.isEmpty()) {
			return;
		}
		// 방 이름: 1:1 은 상대 이름, 그룹은 나까지 모든 이름 (대화 목록의 새 대화와 같다)
		String roomName = invite.get(0).realName;
		invite.add(new InviteMember(AppData.getUserID(getActivity()), AppData.getUserRealName(getActivity())));
		// After the current user is appended, size 2 means one picked member: the loop is skipped
		// and the name stays that member's name. With A, B and C picked the list is A, B, C, me
		// (size 4) and the name becomes "A,B,C,me".
		for (int i = 1; i < invite.size() && invite.size() > 2; i++) {
			roomName += "," + invite.get(i).realName;
		}
		// 20: 1:1 대화방, 30: 그룹 대화방
		ChattRoomActivity.startCreateRoom(getActivity(), invite, invite.size(), roomName, invite.size() == 2 ? 20 : 30);
		// Closes the host invite activity once the room screen has been started.
		getActivity().finish();
	}
}
