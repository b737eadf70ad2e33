/*
 * Lists chat room members, either everyone in the room (ACTION_CHATT_MEMBER, fetched from the
 * server) or the users who have read one message (ACTION_READ_MEMBER, taken from the local data
 * set). onCreate reads the topic, message ID and action and sets the title. The read path builds
 * the list at once, while onResume triggers a server load only when there is no message ID. On
 * success, initView(null) shows TalkData's shared member list. Members are sorted by realName, and
 * tapping one opens a ChattProfileDialog, with a group ID added when the topic's path has exactly
 * two segments.
 */
package com.lorsatix.newcllay.chatt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.ChattMemberListAdapter;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiGetChattMember;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.ChattProfileDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChattMembeListActivity extends TalkActivity implements IServerResponseCallback {

	public static final String TAG = ChattMembeListActivity.class.getSimpleName();

	public static final String INTENT_EXTRA_KEY_TOPIC = "topic";

	public static final String INTENT_EXTRA_KEY_MESSAGE_ID = "message_id";
	/**
	 * Same key as INTENT_EXTRA_KEY_MESSAGE_ID under a second name.
	 */
	public static final String INTENT_EXTRA_KEY_ = INTENT_EXTRA_KEY_MESSAGE_ID;
	
	public static final String ACTION_CHATT_MEMBER = "chatt_member";
	public static final String ACTION_READ_MEMBER = "read_member";
	
	protected TextView mTitleBarTitleName = null;
	protected Button mTitleBarLeftHomeButton = null;
	protected View mTitleBarLayout;
	protected TextView mTitleBarRightText = null;
	

	private ListView memberList;
	private ChattMemberListAdapter mChattMemberListAdapter;
	
	private TTTalkContent.TTTalkDataSet mTTTalkDataSet = null;
	
	private String mTopic;
	private String mMessageId;
	private Context mContext;
	
	/**
	 * String.compareTo orders by UTF-16 code unit, so it is case-sensitive (uppercase before
	 * lowercase); a null realName on the first argument throws NullPointerException.
	 */
	private static final Comparator<ChattMember> mChattMemberSort = new Comparator<ChattMember>() {

		@Override
		public int compare(ChattMember object1, ChattMember object2) {
			return object1.realName.compareTo(object2.realName);
		}
	};
	
	
	/**
	 * Starts the all-members view; with no message ID, onResume fetches from the server.
	 */
	public static void startFromChattMember(Context context,String topic) {
		Intent intent = new Intent(context, ChattMembeListActivity.class);
		intent.setAction(ACTION_CHATT_MEMBER);
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(INTENT_EXTRA_KEY_TOPIC, topic);
		context.startActivity(intent);
	}
	
	/**
	 * Starts the read-members view; because the message ID is set, onResume skips the server load.
	 */
	public static void startFromReadMember(Context context,String topic,String messageId) {
		Intent intent = new Intent(context, ChattMembeListActivity.class);
		intent.setAction(ACTION_READ_MEMBER);
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(INTENT_EXTRA_KEY_TOPIC, topic);
		intent.putExtra(INTENT_EXTRA_KEY_MESSAGE_ID, messageId);
		context.startActivity(intent);
	}
	
	private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int nTitleBarRightViewID = view.getId();
			
			switch (nTitleBarRightViewID) {
				case R.id.btn_title_right:
					finish();
					break;
				default:
					
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitleBarColorDefault();
		setContentView(R.layout.chatt_zone_member_list_activity);
		mTopic = getIntent().getStringExtra(INTENT_EXTRA_KEY_TOPIC);
		mMessageId = getIntent().getStringExtra(INTENT_EXTRA_KEY_MESSAGE_ID);
		String action = getIntent().getAction();
		if (Log.DEBUG) {
			Log.d(TAG, " onIntent - action = " + action);
		}

		mTitleBarLayout = findViewById(R.id.layout_title_bar);
		mTitleBarTitleName = (TextView)findViewById(R.id.text_title_name);
		mTitleBarLeftHomeButton = (Button)findViewById(R.id.btn_title_left_home);
		mTitleBarRightText = (TextView)findViewById(R.id.btn_title_right);
		mTitleBarLeftHomeButton.setVisibility(View.GONE);
		mTitleBarRightText.setVisibility(View.VISIBLE);
		mTitleBarRightText.setOnClickListener(mOnTitleBarListener);
		mTitleBarLayout.setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		if (ACTION_CHATT_MEMBER.equals(action)) {
			mTitleBarTitleName.setText(R.string.chatt_zone_see_member);
		}
		else if (ACTION_READ_MEMBER.equals(action)) {
			mTitleBarTitleName.setText(R.string.chatt_zone_see_read_member);
			mTTTalkDataSet = TTTalkContent.TTTalkDataSet.getInstance();
			initView(action);
		}
		mTitleBarRightText.setText(R.string.menu_close);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads again on every resume while there is no message ID, so the member list is
		// refreshed each time the screen returns.
		if (TextUtils.isEmpty(mMessageId)) {
			loadData();
		}
	}
	
	@Override
	public void loadData() {
		// Clears the shared list before requesting, so that initView, run on success, does not
		// show members left from an earlier load.
		TalkData.getInstance().getChattMember().clear();
		ApiGetChattMember apiGetChattMember = new ApiGetChattMember(this);
		Map<String, String> Request = new HashMap<String, String>();
		Request.put("user_locale", Util.getUserLocale(this));				
		Request.put("chatt_room_id", mTopic);
		apiGetChattMember.setRequest(Request);
		apiGetChattMember.setCallback(this);		
		TalkData.runOnForegroundThread(apiGetChattMember);
		Util.ShowProgress(this);
	}
	
	private void initView(String action) {
		ArrayList<ChattMember> chattMember = new ArrayList<ChattMember>();
		// All three checks must pass to use local read receipts; a null action, as from
		// onRequestSucceed, always takes the shared-list branch.
		if (!TextUtils.isEmpty(mMessageId) && !TextUtils.isEmpty(action) && ACTION_READ_MEMBER.equals(action)) {
			ArrayList<TTTalkContent.User> readUser = mTTTalkDataSet.getReadUsers(mTopic, mMessageId);
			for (TTTalkContent.User user : readUser) {
				Log.d(TAG, user.mUserName);
				chattMember.add(new ChattMember(user.mImageUrl, user.mUserName, user.mUserId, user.mDepature));
			}
		}
		else {
			// This is the shared list itself, so the sort below reorders TalkData's list in place.
			chattMember = TalkData.getInstance().getChattMember();
		}
		
		// An empty list returns before any adapter is set.
		if (chattMember != null && chattMember.size() < 1) {
			return;
		}
		
		memberList = (ListView) findViewById(R.id.chatt_zone_lv_memberlist);
		// A new adapter is made on each call, so repeated loads do not add items twice.
		mChattMemberListAdapter = new ChattMemberListAdapter(this);
		
		Collections.sort(chattMember,mChattMemberSort);
		
		mChattMemberListAdapter.addAll(chattMember);
		memberList.setAdapter(mChattMemberListAdapter);
		
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String mSenderId = ((ChattMember) mChattMemberListAdapter.getItem(position)).userId;
				// Example: a topic whose path is "/group/123" gives the segments ["group", "123"],
				// so "123" is passed as the group ID; any other segment count opens the dialog
				// without one.
				Uri path = Uri.parse(mTopic);
				List<String> segments = path.getPathSegments();
				if(segments.size()==2){
					String groupId	=segments.get(1);
					ChattProfileDialog dialog = new ChattProfileDialog(mContext, mSenderId,groupId);
					dialog.show();
				}else{
					ChattProfileDialog dialog = new ChattProfileDialog(mContext, mSenderId);
					dialog.show();
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		// null routes initView to TalkData's member list, which the request has just loaded.
		initView(null);
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		// The failure shows the server's message as a toast and leaves the list as it was.
		Util.showToast(this, parser.getResponseMsg());
	}
}
