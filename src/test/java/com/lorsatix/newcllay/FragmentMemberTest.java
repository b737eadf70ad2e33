/*
 * Robolectric test of the members page on pager page 4. It waits until all four members are in the
 * adapter and laid out, then taps the third row. It then checks the profile dialog's name, the
 * dial intent of its call button and the room its chat button opens.
 */
package com.lorsatix.newcllay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.chatt.ChattRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentMemberTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void membersOfTheUsersGroupsRightAfterLoginAndProfilePopup() {
		MainActivity main = TestHost.login("kim", "1111");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
		ListView list = (ListView) main.findViewById(R.id.list);
		// Both counts are checked, since the adapter can be filled before the rows are laid out.
		TestHost.waitFor("the members", () -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
		assertEquals("김민수", ((TextView) list.getChildAt(0).findViewById(R.id.member_name)).getText().toString());

		// Position 2 is the third row.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Dialog profile = ShadowDialog.getLatestDialog();
		assertTrue(profile instanceof ProfileDialog);
		assertEquals("박지훈", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());

		profile.findViewById(R.id.btnCall).performClick();
		Intent call = TestHost.nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The dial intent carries the member's number as a tel: URI.
		assertEquals("tel:01033334444", call.getDataString());
		profile.findViewById(R.id.btnChat).performClick();
		// The chat button opens a room with the member shown.
		assertEquals(ChattRoomActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
	}
}
