/*
 * Lists the members held in TalkData, with an invite button row above them, and refreshes that
 * list from the server on every resume. Tapping a member normally stores them as TalkData's
 * current member and opens a ProfileDialog; in select mode the tap is passed to the adapter's
 * selectItem instead. loadGroupList sends the user's id through ApiGetGroupMemberList with this
 * fragment as the callback. On success the adapter rereads TalkData's member list. On failure
 * nothing changes, so the old rows stay. SetSelectMode toggles the adapter's multi-select flag and
 * hides the invite row while it is on.
 */
package com.lorsatix.newcllay;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.FragmentGroupMember;
import com.lorsatix.newcllay.listadapter.MemberAdapter;
import com.lorsatix.newcllay.net.ApiGetGroupMemberList;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentMember extends Fragment implements IServerResponseCallback, View.OnClickListener {

    public static final String TAG = FragmentGroupMember.class.getSimpleName();

    private RelativeLayout mBtnInvite;
    private ListView mMemberList;
    private MemberAdapter mMemberAdapter;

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
        // The listButton row of the shared list layout is reused as the invite button, and its
        // icon and label are set here.
        mBtnInvite = (RelativeLayout) v.findViewById(R.id.listButton);
        ((ImageView) v.findViewById(R.id.btnIcon)).setImageResource(R.drawable.invite);
        ((TextView) v.findViewById(R.id.btnText)).setText(R.string.btn_invate);
        mBtnInvite.setVisibility(View.VISIBLE);
        mBtnInvite.setOnClickListener(this);

        mMemberList = (ListView) v.findViewById(R.id.list);

        ArrayList<GroupMember> MemberList = TalkData.getInstance().getMemberList();
        // The fragment is passed to the adapter along with the member list taken from TalkData.
        mMemberAdapter = new MemberAdapter(getActivity(), 590338, MemberList, this);
        mMemberList.setAdapter(mMemberAdapter);

        mMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's isSelectMode flag decides whether a tap selects the row or opens
                // the member's profile.
                if (mMemberAdapter.isSelectMode) {
                    mMemberAdapter.selectItem(view, position);
                } else {
                    GroupMember member = mMemberAdapter.getItem(position);
                    // The member is stored as current before the dialog is built.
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
        // If the view has not been created yet there is no adapter, and the requested mode is
        // dropped, not remembered for later.
        if (mMemberAdapter != null) {
            mMemberAdapter.isSelectMode = mode;
            if (mMemberAdapter.isSelectMode) {
                // While selecting, the invite row is hidden; it comes back when select mode ends.
                mBtnInvite.setVisibility(View.GONE);
            } else {
                mBtnInvite.setVisibility(View.VISIBLE);
            }
            // Redraws the rows so they reflect the new mode.
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnChat:
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        // Any successful request reloads the adapter from TalkData's member list; the parser and
        // result arguments are not checked.
        mMemberAdapter.setData(TalkData.getInstance().getMemberList());
        mMemberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
    }

    /**
     * 載入群組成員列表
     */
    public void loadGroupList() {
        ApiGetGroupMemberList apiGetGroupMemberList = new ApiGetGroupMemberList(getActivity());
        Map<String, String> Request = new HashMap<String, String>();
        // The request carries only user_id, taken from TalkData's own profile, so that profile
        // must be loaded before this runs.
        Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
        apiGetGroupMemberList.setRequest(Request);
        apiGetGroupMemberList.setCallback(this);
        // The fragment's onRequestSucceed and onRequestFailed receive the outcome.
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
        // Every resume issues a fresh member request.
        loadGroupList();
    }


}
