package com.lorsatix.newcllay.listadapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeReadMemberListAdapterTest {

	@Test
	public void recycledRowShowsTheFieldsTheNextMemberHas() {
		NoticeReadMemberListAdapter adapter = new NoticeReadMemberListAdapter(RuntimeEnvironment.getApplication());
		adapter.add(new ChattMember("", "9", ""));
		adapter.add(new ChattMember("김민수", "1", "영업팀"));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		View row = adapter.getView(0, null, parent);
		assertEquals(View.GONE, row.findViewById(R.id.chattt_zone_member_name).getVisibility());
		row = adapter.getView(1, row, parent);
		TextView name = (TextView) row.findViewById(R.id.chattt_zone_member_name);
		TextView dept = (TextView) row.findViewById(R.id.depature);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("김민수", name.getText().toString());
		assertEquals(View.VISIBLE, dept.getVisibility());
		assertEquals("영업팀", dept.getText().toString());
	}
}
