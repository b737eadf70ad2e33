package com.lorsatix.newcllay.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorsatix.newcllay.data.GroupMember;

import java.util.ArrayList;

/**
 * Member tab of the invite screen: lists the current group's members by name. The list comes
 * from MemberInviteActivity, which loads it from the server when empty; it is re-read on resume.
 */
public class FragmentInviteMember extends Fragment {

	private ArrayAdapter<String> mAdapter;

	public static FragmentInviteMember newInstance() {
		return new FragmentInviteMember();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.clear();
		ArrayList<GroupMember> members = ((MemberInviteActivity) getActivity()).getMemberList();
		if (members != null) {
			for (GroupMember member : members) {
				mAdapter.add(member.realName);
			}
		}
	}
}
