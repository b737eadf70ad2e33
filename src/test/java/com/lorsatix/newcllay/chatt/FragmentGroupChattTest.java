package com.lorsatix.newcllay.chatt;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.group.GroupActivity;
import com.lorsatix.newcllay.sql.TTTalkContent.TTTalkDataSet;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class FragmentGroupChattTest {

	private static final String TOPIC = "/chat/10";

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** In a group, the chat tab shows the group room's stored messages, marks them read, and sends with the group's name and room type 10. */
	@Test
	public void chatTabShowsMarksReadAndSendsInTheGroupRoom() throws Exception {
		MainActivity main = ChatHost.loginConnected("kim", "1111");
		MqttAsyncClient lee = ChatHost.peer("peer" + System.nanoTime());
		ChatHost.publish(lee, TOPIC, ChatHost.chatFrame(2, 10, "2_31", 1, "등산 동호회", "토요일 산행"));
		ChatHost.waitFor("the message stored", () -> TTTalkDataSet.getInstance().getUnReadMessageIds(TOPIC).size() == 1);

		GroupActivity group = TestHost.openGroup(main, "등산 동호회");
		((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(GroupActivity.PAGE_GROUP_CHAT);
		ChatHost.waitFor("the message in the tab", () -> Start.screenText(group).contains("토요일 산행"));
		ChatHost.waitFor("marked read", () -> TTTalkDataSet.getInstance().getUnReadMessageIds(TOPIC).isEmpty());

		ChatHost.Peer peer = new ChatHost.Peer(TOPIC);
		((TextView) group.findViewById(R.id.chatt_zone_et_message)).setText("좋아요");
		group.findViewById(R.id.chatt_zone_btn_send).performClick();
		ChatHost.waitFor("sent", () -> ChatHost.sent("좋아요") && peer.chat("좋아요") != null);
		ByteBuffer frame = ByteBuffer.wrap(peer.chat("좋아요"));
		assertEquals(10, frame.getShort(14));
		assertEquals(true, new String(peer.chat("좋아요"), "UTF-8").contains("\u0004등산 동호회\u0003"));

		// Another group's chat tab, opened over this one, leaves this tab in its own room.
		GroupActivity other = TestHost.openGroup(main, "독서 모임");
		((ViewPager) other.findViewById(R.id.pager)).setCurrentItem(GroupActivity.PAGE_GROUP_CHAT);
		TestHost.waitFor("the other chat tab", () -> other.findViewById(R.id.chatt_zone_btn_send) != null);
		((TextView) group.findViewById(R.id.chatt_zone_et_message)).setText("다음 주도");
		group.findViewById(R.id.chatt_zone_btn_send).performClick();
		ChatHost.waitFor("sent in this group's room", () -> peer.chat("다음 주도") != null);
		peer.close();
		lee.disconnect();
	}
}
