/*
 * A picker activity for choosing users to invite to a chat room; it returns them to the caller as
 * InviteMember entries under SELECT_MEMBER with RESULT_OK. Every onResume clears the excluded IDs,
 * the candidate list and the selection. If a topic was passed, it then fetches the room's members
 * from the server and, on success, excludes them; otherwise it excludes only the current user.
 * Candidates come from the local data set's getAllUsers(exUsers). The adapter reports each
 * selection change through an OnClickSelectMember callback, which stores it and updates the invite
 * button's count, background and clickability.
 */
package com.lorsatix.newcllay.chatt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.data.InviteMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.ChattInviteMemberAdapter;
import com.lorsatix.newcllay.net.ApiGetChattMember;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChattInviteMemberActivity extends TalkActivity implements View.OnClickListener, IServerResponseCallback {

	public static final String TAG = ChattMembeListActivity.class.getSimpleName();
	public static final String INTENT_EXTRA_KEY_TOPIC = "TOPIC";
	public static final String INTENT_EXTRA_KEY_SELECT_MEMBER = "SELECT_MEMBER";
	
	/**
	 * The calling activity receives this code in onActivityResult along with the selected members.
	 */
	public static final int REQUESTCODE_INTVITE = 100;

	public static final int FIND_VIEW_ID_ADD_BTN = R.id.chatt_invite_member_btn_add;

	
	private ListView list;
	private EditText findMember;
	private ChattInviteMemberAdapter chattInviteAdapter;
	private Button btnAdd;
	private Context mContext;
	private String mTopic;
	
	/**
	 * User IDs left out of the candidate list; rebuilt from scratch on each loadData.
	 */
	private ArrayList<String> exUsers;
	
	/**
	 * Latest selection from the adapter callback; loadData resets it to an empty list before the
	 * add button can be clicked.
	 */
	private ArrayList<TTTalkContent.User> selectMember;
	
	public interface OnClickSelectMember {
		public void selectMember(ArrayList<TTTalkContent.User> chattMember);
	}
	
	/**
	 * The context is cast to Activity to start for a result, so a non-Activity context throws
	 * ClassCastException.
	 */
	public static void startFromInviteChattMember(Context context,String topic) {
		Intent intent = new Intent(context, ChattInviteMemberActivity.class);
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(INTENT_EXTRA_KEY_TOPIC, topic);
		((Activity) context).startActivityForResult(intent, REQUESTCODE_INTVITE);
	}

	private View mTitleBarLayout;
	private Button mTitleBarLeftHomeButton = null;
	private TextView mTitleBarRightText = null;
	private TextView mTitleBarTitleName = null;
	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place.
	 */
	private ArrayList<TTTalkContent.User> memberList = new ArrayList<TTTalkContent.User>();
	private TTTalkContent.TTTalkDataSet mTTTalkDataSet = TTTalkContent.TTTalkDataSet.getInstance();
	
	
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
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also resets the selection, so picks made before leaving the
		// screen are lost.
		loadData();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitleBarColorDefault();
		
		setContentView(R.layout.chatt_zone_invite_member_activity);
		
		mTopic = getIntent().getStringExtra(INTENT_EXTRA_KEY_TOPIC);
		
		initView();

	}
	
	/**
	 * Must run before loadData, which uses exUsers and btnAdd; onCreate runs before onResume,
	 * which keeps that order.
	 */
	private void initView() {
		
		exUsers = new ArrayList<String>();
		
		mTitleBarLayout = findViewById(R.id.layout_title_bar);
		mTitleBarTitleName = (TextView)findViewById(R.id.text_title_name);
		mTitleBarLeftHomeButton = (Button)findViewById(R.id.btn_title_left_home);
		mTitleBarRightText = (TextView)findViewById(R.id.btn_title_right);
		mTitleBarLeftHomeButton.setVisibility(View.GONE);
		mTitleBarRightText.setVisibility(View.VISIBLE);
		mTitleBarRightText.setOnClickListener(mOnTitleBarListener);
		mTitleBarTitleName.setText(R.string.chatt_zone_add_member);
		mTitleBarRightText.setText(R.string.menu_close);
		mTitleBarLayout.setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		
		findMember = (EditText) findViewById(R.id.chatt_zone_invite_find_member);
		list = (ListView) findViewById(R.id.chatt_zone_lv_memberlist);
		btnAdd = (Button) findViewById(FIND_VIEW_ID_ADD_BTN);
		
		
		findMember.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Lower-cased with the default locale before filtering; typing before the adapter
				// exists does nothing.
				String text = findMember.getText().toString().toLowerCase(Locale.getDefault());
				if (chattInviteAdapter != null) {
					chattInviteAdapter.filter(text);
				}
				
			}
		});
		
		btnAdd.setOnClickListener(this);
		// The button starts showing a count of 0, with the gray background and no clicks.
		btnAdd.setText(String.format(getResources().getString(R.string.btn_invate), 0));
		btnAdd.setBackgroundResource( R.drawable.button_round_shape_gray);
		btnAdd.setClickable(false);
	}

	@Override
	public void loadData() {
		super.loadData();
		exUsers.clear();
		memberList.clear();
		// Passing an empty list disables the add button and makes selectMember non-null before any
		// data arrives.
		onClickSelectMember().selectMember(new ArrayList<TTTalkContent.User>());
		if (!TextUtils.isEmpty(mTopic)) {
		
			ApiGetChattMember apiGetChattMember = new ApiGetChattMember(getApplicationContext());
			Map<String, String> Request = new HashMap<String, String>();
			Request.put("user_locale", Util.getUserLocale(getApplicationContext()));				
			Request.put("chatt_room_id", mTopic);
			apiGetChattMember.setRequest(Request);
			apiGetChattMember.setCallback(this);		
			// The request runs asynchronously; the candidate list is built in onRequestSucceed,
			// and the progress shown next is hidden there or in onRequestFailed.
			TalkData.runOnForegroundThread(apiGetChattMember);
			Util.ShowProgress(mContext);
		}else {
			// With no room there are no existing members to skip, so only the current user is
			// excluded.
			exUsers.add(AppData.getUserID(mContext));
		    memberList.addAll(mTTTalkDataSet.getAllUsers(exUsers));
		    chattInviteAdapter = new ChattInviteMemberAdapter(mContext, memberList, onClickSelectMember());
		    list.setAdapter(chattInviteAdapter);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case FIND_VIEW_ID_ADD_BTN:
			// Each selected User is reduced to its ID and name, then put in the result Intent.
			ArrayList<InviteMember> member = new ArrayList<InviteMember>();
			for(int i=0;i<selectMember.size();i++){
				member.add(new InviteMember(selectMember.get(i).mUserId, selectMember.get(i).mUserName));
			}
			Intent intent =new Intent();
			intent.putExtra(INTENT_EXTRA_KEY_SELECT_MEMBER, member);		
			setResult(RESULT_OK, intent);
			finish();
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Returns a new callback on each call, but every instance writes the same activity fields.
	 */
	public OnClickSelectMember onClickSelectMember() {
		return new OnClickSelectMember() {
			
			@Override
			public void selectMember(ArrayList<TTTalkContent.User> chattMember) {
				selectMember = chattMember;
				btnAdd.setText(String.format(getResources().getString(R.string.btn_invate), chattMember.size()));
				// Example: selecting two users sets the text with a count of 2 and enables the
				// button; clearing back to zero grays it out again.
				if(chattMember.size()>0){
					btnAdd.setBackgroundResource( R.drawable.button_round_shape);
					btnAdd.setClickable(true);
				}else{
					btnAdd.setBackgroundResource( R.drawable.button_round_shape_gray);
					btnAdd.setClickable(false);
				}
			}
		};
	}

	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		int	nApiID	=	parser.getApiId();
		switch(nApiID)
		{
		case R.string.api_get_chatt_member:						
			
			// Room members are read from TalkData's shared list rather than from result and added
			// to the excluded IDs.
			for(ChattMember member:TalkData.getInstance().getChattMember()){
				exUsers.add(member.userId);
			}
			
		    memberList.addAll(mTTTalkDataSet.getAllUsers(exUsers));
		   
		    // A fresh adapter replaces any earlier one, so the search filter starts over on the
		    // new list.
		    chattInviteAdapter = new ChattInviteMemberAdapter(mContext, memberList, onClickSelectMember());
		    list.setAdapter(chattInviteAdapter);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		int	nApiID	=	parser.getApiId();
		switch(nApiID)
		{
		case R.string.api_get_chatt_member:						
	
			break;
		default:
			break;
		}
	}

}
