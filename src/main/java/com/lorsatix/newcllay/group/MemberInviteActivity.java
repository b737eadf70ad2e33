/*
 * Shows FragmentInviteMember for the current group, and finishes at once if there is no current
 * group. Before calling through to super.onCreate, it sets GROUP_COLOR from the group's
 * lowerColorId. The member list starts as TalkData's cached copy. When getMemberList finds that
 * copy null or empty, it sends ApiGetGroupMemberList. On success the callback re-reads the list
 * from TalkData and passes it to the fragment in the container.
 */
package com.lorsatix.newcllay.group;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.net.ApiGetGroupMemberList;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MemberInviteActivity extends TalkActivity implements IServerResponseCallback {
    private Group mGroup;
    private ArrayList<GroupMember> mMemberList;
    public static final String TAG = MemberInviteActivity.class.getSimpleName();
    public static final int PAGE_GROUP_LIST = 0;
    public static final int PAGE_CONTACT_LIST = 1;

    /**
     * One past the last page index, so 2.
     */
    public static final int PAGE_COUNT = PAGE_CONTACT_LIST + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The group is read before super.onCreate so that GROUP_COLOR can be set first.
        mGroup = TalkData.getInstance().getCurrentGroup(this);
        if (mGroup == null) {
            Log.e(TAG, "Current group is null..");
            // The parent onCreate still runs before finish, since an Activity's onCreate must call
            // through to super.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // A lowerColorId of 2 to 13 picks color entry lowerColorId-1 (5 gives index 4), above 13
        // picks entry 0, and 1 or less leaves GROUP_COLOR unchanged.
        if (mGroup != null && mGroup.lowerColorId > 1) {
            if (mGroup.lowerColorId > 13) {
                GROUP_COLOR = Util.getColorList(this)[0];
            } else {
                GROUP_COLOR = Util.getColorList(this)[mGroup.lowerColorId - 1];
            }
        }

        super.onCreate(savedInstanceState);
        setTitleBarColorDefault();
        setContentView(R.layout.activity_photo);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // This may be null or empty; getMemberList starts a load in that case.
        mMemberList = TalkData.getInstance().getGroupMemberList();

        // onRequestSucceed finds this fragment again by the container id.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentInviteMember.newInstance()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadGroupList() {
        // The progress shown here is hidden in both onRequestSucceed and onRequestFailed.
        Util.ShowProgress(this);

        ApiGetGroupMemberList apiGetGroupMemberList = new ApiGetGroupMemberList(this);
        Map<String, String> Request = new HashMap<>();
        // The group id is read again from TalkData rather than from mGroup.
        Request.put("group_id", String.valueOf(TalkData.getInstance().getCurrentGroup(this).id));
        Request.put("user_id", TalkData.getInstance().getMyProfile().userId);
        apiGetGroupMemberList.setRequest(Request);
        apiGetGroupMemberList.setCallback(this);
        TalkData.runOnForegroundThread(apiGetGroupMemberList);
    }

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        Util.HideProgress();
        // The list is taken from TalkData, not from result.
        mMemberList = TalkData.getInstance().getGroupMemberList();
        // 불러온 목록을 멤버 탭에 넘긴다.
        ((FragmentInviteMember) getSupportFragmentManager().findFragmentById(R.id.container)).setMemberList(mMemberList);
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        // Only the progress is hidden; mMemberList and the fragment are left as they were.
        Util.HideProgress();
    }

    /**
     * With an empty or null list this starts an asynchronous load and returns the current value at
     * once, possibly null; the load hands the list to FragmentInviteMember when it arrives.
     */
    public ArrayList<GroupMember> getMemberList() {
        if (mMemberList == null || mMemberList.isEmpty()) {
            loadGroupList();
        }
        return mMemberList;
    }
}
