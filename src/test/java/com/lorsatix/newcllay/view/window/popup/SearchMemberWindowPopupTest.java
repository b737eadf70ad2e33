/*
 * Tests member mentions while writing a group post: typing @ and the start of a name opens a popup
 * listing matching members of the current group, and tapping the single match closes the popup and
 * puts a member tag with that user's id into the text, backed by one ReplaceSpan.
 */
package com.lorsatix.newcllay.view.window.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupActivity;
import com.lorsatix.newcllay.group.GroupPostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchMemberWindowPopupTest {

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** "@" and a name in a new post list matching group members (not me); picking one puts a member tag in the text. */
	@Test
	public void mentionPicksAGroupMemberIntoThePost() {
		MainActivity main = TestHost.login("kim", "1111");
		// Group 10 is made current first, because GroupActivity opens the current group.
		TalkData.getInstance().setCurrentGroup(main, 10);
		GroupActivity group = (GroupActivity) Start.launch(new Intent(main, GroupActivity.class));
		// Finds the post fragment whose view holds the write button; other fragments may have no
		// view or no such button.
		for (android.support.v4.app.Fragment f : group.getSupportFragmentManager().getFragments())
			if (f instanceof GroupPostFragment && f.getView() != null && f.getView().findViewById(R.id.group_post_write_button) != null) {
				f.getView().findViewById(R.id.group_post_write_button).performClick();
				break;
			}
		android.app.Activity write = Start.launch(TestHost.nextStarted());
		EditText text = (EditText) write.findViewById(R.id.group_post_write_edit);
		text.requestFocus();
		// The @ and the name are appended apart, as two edits, and idle runs the work they post
		// before the popup is looked up.
		text.getText().append("산행 같이 가요 @");
		text.getText().append("박");
		Start.idle();

		PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.search_member_list);
		// One member matches 박; the writer is not listed.
		assertEquals(1, list.getCount());
		// Measuring and laying out the list makes it create its child rows, which getChildAt
		// needs.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		list.getChildAt(0).findViewById(R.id.hash_taq_member_layout).performClick();
		Start.idle();

		assertFalse(popup.isShowing());
		// The tag holds user id 3 and the name, followed by a space.
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("산행 같이 가요 <thing:refs user_id=\"3\">박지훈</thing:refs> "));
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ReplaceSpan.class).length);
	}
}
