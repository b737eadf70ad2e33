/*
 * Shows the current group's members in a searchable list with pull-to-refresh, an invite button
 * and a profile dialog per member. onCreateView points the list at TalkData's shared member list,
 * builds the views and starts a database load, and onResume starts another. Pull-to-refresh clears
 * the list and asks SyncDataController to sync; its onFinished callback reloads from the database,
 * which ends the spinner. loadMemberList shows the held list, or asks the server when it is empty
 * and updates the adapter from the server callbacks. The fragment, the adapter's chat callback and
 * TalkData share the current group and member state.
 */
package com.lorsatix.newcllay.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.OnTitleBarActionListener;
import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.chatt.ChattRoomActivity;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.data.InviteMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.MemberAdapter;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.SyncDataController;
import com.lorsatix.newcllay.net.ApiGetGroupMemberList;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FragmentGroupMember extends Fragment implements OnTitleBarActionListener,
		IServerResponseCallback, DialogInterface.OnDismissListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = FragmentGroupMember.class.getSimpleName();

	private ListView mGroupMemberListView;
	private EditText mSearchEditText = null;
	private Button mSearchClearButton = null;
	/**
	 * Holds TalkData's shared list after onCreateView and onRequestSucceed, and the database
	 * result or a new empty list after each database load; onRefresh clears whichever list it
	 * holds at that moment.
	 */
	private ArrayList<GroupMember> mGroupMemberList = null;
	private MemberAdapter mGroupMemberAdapter;
	/**
	 * Set from getActivity in onCreate, before any view or task uses it.
	 */
	private Activity mContext;
	/**
	 * Kept so that a tap while a profile dialog is showing does not open a second one.
	 */
	private ProfileDialog profileDialog;
    /**
     * Its listener is added in onCreate and removed in onDestroy.
     */
    private SyncDataController mSyncDataController = null;
    private SwipeRefreshLayout mSwipeRefresh;

	//초대 버튼
	private RelativeLayout mBtnInvite;

	public static FragmentGroupMember newInstance() {
		FragmentGroupMember fragment = new FragmentGroupMember();
		return fragment;
	}

	
	/**
	 * Needs mContext from onCreate, because the adapter and the profile dialog are built with it.
	 */
	public void initView(LayoutInflater inflater, View rootView) {
		
		View headerSearchBar = (View)inflater.inflate(R.layout.layout_search_bar_header, null);
		mSearchEditText = (EditText)headerSearchBar.findViewById(R.id.search_eidt_text);
		mSearchEditText.setHint("이름, 전화번호 검색");
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			/*텍스트 유를 변경하기 위해 문자를 수정하려고 할때 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			/*텍스트 입력중에 실시간으로 호출되는 메소드*/
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The query is lower-cased with the default locale before the adapter filters on
				// it.
				String filterText = mSearchEditText.getText().toString().toLowerCase(Locale.getDefault());
				// The watcher is attached before the adapter is created further down, so the null
				// check covers text changes in between.
				if (mGroupMemberAdapter != null) {
					mGroupMemberAdapter.filter(filterText);
				}
			}
		});

		mSearchClearButton = (Button)headerSearchBar.findViewById(R.id.search_clear_button);
		// The clear and invite buttons share one listener that picks its action by view id.
		mSearchClearButton.setOnClickListener(mOnClickListener);

        mSwipeRefresh = (SwipeRefreshLayout)
                rootView.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(
                R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        // A pull gesture calls onRefresh on this fragment.
        mSwipeRefresh.setOnRefreshListener(this);

		mBtnInvite = (RelativeLayout) rootView.findViewById(R.id.listButton);
		ImageView btnImage = (ImageView) rootView.findViewById(R.id.btnIcon);
		btnImage.setImageResource(R.drawable.invite);
		TextView btnText = (TextView) rootView.findViewById(R.id.btnText);
		btnText.setText(R.string.btn_invate);

		mBtnInvite.setOnClickListener(mOnClickListener);

		mGroupMemberListView = (ListView) rootView.findViewById(R.id.list);
		// The header has to be added before setAdapter. Otherwise the ListView won't show it on
		// older platform versions. Not selectable: the search bar is no member row.
		mGroupMemberListView.addHeaderView(headerSearchBar, null, false);
		// 590337: adapter type for the group member list
		mGroupMemberAdapter = new MemberAdapter(mContext, 590337, privateChatt);
		mGroupMemberListView.setAdapter(mGroupMemberAdapter);
		mGroupMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Positions count the search header, and getItemAtPosition accounts for it; the
				// header itself is not clickable.
				GroupMember member = (GroupMember)parent.getItemAtPosition(position);
				Group groupCurrent = TalkData.getInstance().getCurrentGroup(mContext);
				// Stamps the current group's id on the member before it becomes TalkData's current
				// group member.
				member.groupId = groupCurrent.id;
				TalkData.getInstance().setCurrentGroupMember(member);

				// A new dialog is made only when none exists or the last one has closed; its
				// dismissal redraws the list through onDismiss.
				if (profileDialog == null || !profileDialog.isShowing()) {
					profileDialog = new ProfileDialog(mContext);
					profileDialog.setOnDismissListener(FragmentGroupMember.this);
					profileDialog.show();
				}
			}
		});
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.listButton:
				Util.GoToActivity(mContext, MemberInviteActivity.class);
				break;
				case R.id.search_clear_button:
					mSearchEditText.setText("");
					break;
			}
		}
	};

	/**
	 * Given to the adapter; on agreement it builds a two-person list, the chosen user and the
	 * signed-in user, so the member count passed on is 2.
	 */
	private OnClickCreatePrivateChatt privateChatt = new OnClickCreatePrivateChatt(){
		@Override
		public void onChatt(String userId, String userRealName, boolean isAgreeChat) {
			if(isAgreeChat) {
				ArrayList<InviteMember> chattMember = new ArrayList<InviteMember>();
				chattMember.add(new InviteMember(userId, userRealName));
				chattMember.add(new InviteMember(AppData.getUserID(mContext), AppData.getUserRealName(mContext)));
				// 20: request code for a private chat
				ChattRoomActivity.startCreateRoom(mContext, chattMember, chattMember.size(), userRealName, 20);
			} else {
				// The chat is refused with a toast when the user has not agreed to chat.
				Util.showToast(mContext, R.string.toast_no_chatt);
			}
		}
	};

	@Override
	public void onTitleBarItemSelected(Context context, int itemType) {
	}

	/**
	 * Reads the current group's members on a background thread, then gives them to the adapter on
	 * the UI thread, reapplies any search text, and ends both the progress dialog and the refresh
	 * spinner.
	 */
	public void loadMemberListFromDB() {
		AsyncTask<Void, Void, ArrayList<GroupMember>> loadTask = new AsyncTask<Void, Void, ArrayList<GroupMember>>() {
			@Override
			protected void onPreExecute() {
				// The progress dialog is skipped during a pull refresh, which already shows its
				// own spinner, and when the fragment is not attached.
				if(isAdded() && !mSwipeRefresh.isRefreshing()) {
					Util.ShowProgress(mContext);
				}
				super.onPreExecute();
			}

			@Override
			protected ArrayList<GroupMember> doInBackground(Void... params) {
				Group groupCurrent = TalkData.getInstance().getCurrentGroup(mContext);
				ArrayList<GroupMember> memberList = TTTalkContent.TTTalkDataSet.getInstance().getGroupMember(groupCurrent.IdToString());
				// A null or empty result leaves TalkData's shared list as it was instead of
				// emptying it.
				if (memberList != null && memberList.size() > 0) {
					TalkData.getInstance().getGroupMemberList().clear();
					TalkData.getInstance().getGroupMemberList().addAll(memberList);
				}
				return memberList;
			}

			@Override
			protected void onPostExecute(ArrayList<GroupMember> result) {
				// A null result becomes an empty list, so the adapter and onRefresh's clear always
				// get a list.
				mGroupMemberList = result != null ? result : new ArrayList<GroupMember>();
				mGroupMemberAdapter.setData(mGroupMemberList);
				String searchText = mSearchEditText.getText().toString();
				// With search text present the filter is run over the new data; otherwise the
				// adapter is simply told to redraw.
				if (TextUtils.isEmpty(searchText) == false) {
					mGroupMemberAdapter.filter(searchText);
				}
				else {
					mGroupMemberAdapter.notifyDataSetChanged();
				}
				// Called even when the progress dialog was skipped in onPreExecute.
				Util.HideProgress();
				mSwipeRefresh.setRefreshing(false);
			}
		};

		loadTask.execute();
	}
	
	/**
	 * group_id, user_id 를 보내준다.
	 */
	public void loadMemberList() {
		//그룹 멤버 데이터가 있으면 멤버 목록을 보여준다.
		if(!mGroupMemberList.isEmpty()) {
			// When the held list has members, they are shown and no server request is made.
			mGroupMemberAdapter.setData(mGroupMemberList);
			mGroupMemberAdapter.notifyDataSetChanged();
			return;
		}
		
		//아님 서버에서 가져온다.
		Group groupCurrent = TalkData.getInstance().getCurrentGroup(mContext);
		Util.ShowProgress(mContext);
		ApiGetGroupMemberList apiGetGroupMemberList = new ApiGetGroupMemberList(mContext);

		// The request carries the current group's id and the signed-in user's id.
		Map<String, String> Request = new HashMap<String, String>();
		Request.put("group_id", groupCurrent.IdToString());
		Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
		apiGetGroupMemberList.setRequest(Request);
		apiGetGroupMemberList.setCallback(this);
        // The reply comes back through onRequestSucceed or onRequestFailed on this fragment.
        TalkData.runOnForegroundThread(apiGetGroupMemberList);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
		// The host must be a TalkActivity, or the cast throws ClassCastException.
		mContext = getActivity();
        if(mContext != null) {
            ((TalkActivity) mContext).loadTempGroupInfo();
        }
		super.onCreate(savedInstanceState);

        // Registering here lets a pull refresh end through mSyncListener.onFinished.
        mSyncDataController = SyncDataController.getInstance(mContext);
        mSyncDataController.initialize();
        mSyncDataController.addSyncListener(mSyncListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.group_member, container, false);
		// Assigned before initView and the first load, so onRefresh and loadMemberList have a
		// list.
		mGroupMemberList = TalkData.getInstance().getGroupMemberList();
        initView(inflater, rootView);
        //DB에서 그룹 멤버 목록을 불러와 보여준다.
		loadMemberListFromDB();
		return rootView;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the sync controller from calling back into a destroyed fragment.
        mSyncDataController.removeSyncListener(mSyncListener);
    }

    @Override
	public void onResume() {
		super.onResume();
		if(Log.DEBUG) {
            Log.i(TAG, "onResume - group member");
        }
        // On first display this is a second database load, after the one started in onCreateView.
        loadMemberListFromDB();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(Log.DEBUG) {
            Log.i(TAG, "onPause - group member");
        }
	}

	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		// Only the member-list API updates the list; other API ids only hide the progress dialog.
		if (parser.getApiId() == R.string.api_get_group_member_list) {
			// The new members are read from TalkData's shared list, not from the result object.
			mGroupMemberList = TalkData.getInstance().getGroupMemberList();
			mGroupMemberAdapter.setData(mGroupMemberList);
			mGroupMemberAdapter.notifyDataSetChanged();
            mSwipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		if (parser.getApiId() == R.string.api_get_group_member_list) {
            // On failure the list is left as it was and only the spinner stops.
            mSwipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Redraws the rows once the profile dialog closes.
		if (mGroupMemberAdapter != null) {
			mGroupMemberAdapter.notifyDataSetChanged();
		}
	}

    @Override
    public void onRefresh() {
        // Clearing first means rows removed on the server do not stay once the reload arrives.
        mGroupMemberList.clear();
        mSyncDataController.doSyncData();
    }

    /**
     * Only onFinished acts; group and member change events are ignored.
     */
    private SyncDataController.OnSyncListener mSyncListener = new SyncDataController.OnSyncListener() {
        @Override
        public void onDataGroupChanged(ArrayList<Group> groupIdList) {}

        @Override
        public void onDataMemberChanged(ArrayList<TTTalkContent.User> userlist, ArrayList<TTTalkContent.UserGroup> userGrouplist) {}

        @Override
        public void onFinished(int resultCode) {
            if (Log.DEBUG) Log.d(TAG, "SyncDataController.onFinished" + " - " + "Finish User Profile, result code=" + resultCode);
            // The list is reloaded from the DB whatever the result code, so the cleared list is
            // filled again and the refresh spinner ends.
            loadMemberListFromDB();
        }
    };
}
