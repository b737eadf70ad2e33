package com.lorsatix.newcllay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.FragmentGroupMember;
import com.lorsatix.newcllay.listadapter.MemberAdapter;
import com.lorsatix.newcllay.net.ApiGetGroupMemberList;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List of the current group's members with an invite button; in select mode taps pick members
 * instead of opening a profile.
 */
public class FragmentMember extends Fragment implements IServerResponseCallback, View.OnClickListener {

    /**
     * The tag is built from FragmentGroupMember's simple name, not this class's, so log lines
     * carry that name.
     */
    public static final String TAG = FragmentGroupMember.class.getSimpleName();

    private RelativeLayout mBtnInvite;
    private ListView mMemberList;
    private MemberAdapter mMemberAdapter;
    private EditText mSearchEditText;

    public FragmentMember() {
    }

    public static FragmentMember newInstance() {
        FragmentMember fragment = new FragmentMember();
        return fragment;
    }

    /**
     * 初始化
     *
     * @param v
     */
    public void initView(View v) {
        mBtnInvite = (RelativeLayout) v.findViewById(R.id.listButton);
        ((ImageView) v.findViewById(R.id.btnIcon)).setImageResource(R.drawable.invite);
        ((TextView) v.findViewById(R.id.btnText)).setText(R.string.btn_invate);
        mBtnInvite.setVisibility(View.VISIBLE);
        mBtnInvite.setOnClickListener(this);

        mMemberList = (ListView) v.findViewById(R.id.list);

        // 이름 검색 (초성 포함). 리스트 헤더라서 행 위치가 하나 밀린다.
        View searchBar = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_bar_header, null);
        mSearchEditText = (EditText) searchBar.findViewById(R.id.search_eidt_text);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mMemberAdapter.filter(s.toString());
            }
        });
        searchBar.findViewById(R.id.search_clear_button).setOnClickListener(this);
        mMemberList.addHeaderView(searchBar, null, false);

        // The adapter is built from TalkData's member list as it is when the view is created.
        ArrayList<GroupMember> MemberList = TalkData.getInstance().getMemberList();
        mMemberAdapter = new MemberAdapter(getActivity(), 590338, MemberList, this);
        mMemberList.setAdapter(mMemberAdapter);

        mMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap only toggles the row; otherwise the tapped member becomes
                // current in TalkData before ProfileDialog opens, because the dialog shows the
                // current member.
                if (mMemberAdapter.isSelectMode) {
                    mMemberAdapter.selectItem(view, position - mMemberList.getHeaderViewsCount());
                } else {
                    GroupMember member = (GroupMember) parent.getItemAtPosition(position);
                    TalkData.getInstance().setCurrentGroupMember(member);
                    ProfileDialog dialog = new ProfileDialog(getActivity());
                    dialog.show();
                }
            }
        });
    }

    /**
     * 設定多選模式
     *
     * @param mode
     */
    public void SetSelectMode(boolean mode) {
        if (mMemberAdapter != null) {
            mMemberAdapter.isSelectMode = mode;
            if (mMemberAdapter.isSelectMode) {
                mBtnInvite.setVisibility(View.GONE);
            } else {
                mBtnInvite.setVisibility(View.VISIBLE);
            }
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnChat:
                break;

            case R.id.search_clear_button:
                mSearchEditText.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
    }

    /**
     * 현재 그룹의 멤버를 DB에서 읽어 보여준다. 검색어가 있으면 다시 거른다.
     */
    public void loadMemberListFromDB() {
        final Group group = TalkData.getInstance().getCurrentGroup(getActivity());
        if (group == null) return;
        new AsyncTask<Void, Void, ArrayList<GroupMember>>() {
            @Override
            protected ArrayList<GroupMember> doInBackground(Void... params) {
                return TTTalkContent.TTTalkDataSet.getInstance().getGroupMember(group.IdToString());
            }

            @Override
            protected void onPostExecute(ArrayList<GroupMember> result) {
                if (!isAdded()) return;
                mMemberAdapter.setData(result);
                mMemberAdapter.filter(mSearchEditText.getText().toString());
            }
        }.execute();
    }

    /**
     * 載入群組成員列表
     */
    public void loadGroupList() {
        // The request carries only the user's own id, taken from the profile in TalkData. This
        // fragment is the callback, so results arrive in onRequestSucceed or onRequestFailed.
        ApiGetGroupMemberList apiGetGroupMemberList = new ApiGetGroupMemberList(getActivity());
        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
        apiGetGroupMemberList.setRequest(Request);
        apiGetGroupMemberList.setCallback(this);
        TalkData.runOnForegroundThread(apiGetGroupMemberList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.listview_layout, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMemberListFromDB();
    }


}
