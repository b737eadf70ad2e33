package com.lorsatix.newcllay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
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
	public void membersOfTheCurrentGroupSearchByInitialSoundsAndProfilePopup() {
		MainActivity main = TestHost.login("kim", "1111");
		GridView grid = (GridView) main.findViewById(R.id.mainGrid);
		TestHost.waitFor("the groups", () -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0); // 등산 동호회 (10) becomes current
		TestHost.nextStarted();

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
		ListView list = (ListView) main.findViewById(R.id.list);
		TestHost.waitFor("the members", () -> list.getAdapter().getCount() == 1 + 3); // the search bar and 3 members

		((EditText) main.findViewById(R.id.search_eidt_text)).setText("ㅂㅈ");
		assertEquals(1 + 1, list.getAdapter().getCount());
		Start.idle();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Dialog profile = ShadowDialog.getLatestDialog();
		assertTrue(profile instanceof ProfileDialog);
		assertEquals("박지훈", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());

		profile.findViewById(R.id.btnCall).performClick();
		Intent call = TestHost.nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:01033334444", call.getDataString());
		profile.findViewById(R.id.btnChat).performClick();
		assertEquals(ChattRoomActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
	}
}
