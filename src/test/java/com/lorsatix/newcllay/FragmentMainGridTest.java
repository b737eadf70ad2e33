/*
 * Robolectric test of the main group grid. After login it waits for the grid to load and checks
 * each group's unread badge and icon. It then taps a group's cell and checks that the group screen
 * starts with that group made current.
 */
package com.lorsatix.newcllay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.lorsatix.newcllay.group.GroupActivity;
import com.lorsatix.newcllay.listadapter.GroupAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainGridTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** The cell of the group with that name. */
	private static GroupAdapter.ViewHolder cell(GridView grid, String name) {
		// The GroupAdapter holder each cell keeps as its tag is read; only laid-out cells are
		// searched, and null means the group is not shown yet.
		for (int i = 0; i < grid.getChildCount(); i++) {
			GroupAdapter.ViewHolder holder = (GroupAdapter.ViewHolder) grid.getChildAt(i).getTag();
			if (holder.groupName.getText().toString().equals(name)) return holder;
		}
		return null;
	}

	@Test
	public void gridShowsGroupsIconsAndUnreadBadgesAndATapOpensTheGroup() {
		// choi: an unread post in 독서 모임 (20), nothing new in 개발팀 (30)
		MainActivity main = TestHost.login("choi", "4444");
		GridView grid = (GridView) main.findViewById(R.id.mainGrid);
		// The badge shows only once unread data has loaded, so waiting on it also waits for the
		// grid.
		TestHost.waitFor("the badge of 독서 모임", () -> cell(grid, "독서 모임") != null
				&& cell(grid, "독서 모임").badgeNewText.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cell(grid, "개발팀").badgeNewText.getVisibility());
		// Checks which drawable resource the icon was created from.
		assertEquals(R.drawable.icon02, shadowOf(cell(grid, "독서 모임").groupImageView.getDrawable()).getCreatedFromResId());

		// The test does not fix the order of the two cells, so it works out whether the group is
		// at 0 or 1; e.g. if cell 0 holds the other group, position is 1.
		int position = cell(grid, "독서 모임") == grid.getChildAt(0).getTag() ? 0 : 1;
		grid.performItemClick(grid.getChildAt(position), position, position);
		assertEquals(GroupActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
		// The tap should record the tapped group's id, 20, as the current group.
		assertEquals(20, AppData.getCurrentGroupId(main));
	}
}
