/*
 * Shows the user's groups in a list for alarm settings and opens a detail screen for the tapped
 * group. Each time the screen resumes, loadData sends the group alarm list request with the user
 * id. When onRequestSucceed gets that result, it takes the group list now held by TalkData and
 * binds it to a fresh adapter. The title bar's left button closes the screen, and the progress
 * indicator is hidden on both success and failure.
 */
package com.lorsatix.newcllay.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.GroupAdapter;
import com.lorsatix.newcllay.net.ApiSetting;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupAlarmListActivity extends TalkActivity implements IServerResponseCallback {
    public static final String TAG = GroupAlarmListActivity.class.getSimpleName();

    /**
     * Starts empty so the adapter has a list to bind in onCreate; onRequestSucceed replaces the
     * whole object with TalkData's list rather than filling this one.
     */
    private ArrayList<Group> settingGroupList;
    private ListView mGroupListView;
    private GroupAdapter mGAdapter;

    /* title bar */
    private View mTitleBarLayout;
    private TextView mTitleBarTitleName = null;
    private TextView mTitleBarLeftText = null;

    private TTTalkContent.TTTalkDataSet mTTTalkDataSet = TTTalkContent.TTTalkDataSet.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarColorDefault();
        setContentView(R.layout.listview_layout);

        if (com.lorsatix.newcllay.log.Log.DEBUG) {
            com.lorsatix.newcllay.log.Log.d(TAG, "onCreate - create");
        }

        setInitDefaultTtitleBar();
        mTitleBarLayout.setBackgroundColor(getGroupColor());
        setStatusBarColor(getGroupColor());
        mTitleBarTitleName.setText(R.string.setting_group_alarm);
        mTitleBarLeftText.setText(R.string.setting_title);

        mGroupListView = (ListView) findViewById(R.id.list);
        settingGroupList = new ArrayList<Group>();
        mGAdapter = new GroupAdapter(this, 590082, settingGroupList);

        mGroupListView.setAdapter(mGAdapter);
        mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // The detail screen gets a fixed start mode and the id of the group in the tapped
                // row, read from whichever adapter is bound when the click happens.
                b.putInt("EXTRA_KEY_mode_on_start", 9646593);
                b.putInt("extra_key_group_id", mGAdapter.getItem(position).id);
                Util.GoToActivity(GroupAlarmListActivity.this, GroupAlarmDetailActivity.class, b);
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        // The request carries only the user id, and onRequestSucceed recognises its result by this
        // api id.
        ApiSetting apiSetting = new ApiSetting(this, R.string.api_get_group_alarm_list_device);
        apiSetting.setWriteDb(false);

        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", AppData.getUserID(getApplicationContext()));

        apiSetting.setRequest(Request);
        apiSetting.setCallback(this);
        TalkData.runOnForegroundThread(apiSetting);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default: {
                break;
            }
        }
    }

    /**
     * Redraws the rows from the adapter's current list; does nothing if onCreate has not built the
     * adapter yet.
     */
    public void Refresh() {
        if (mGAdapter != null) {
            mGAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every resume and before super.onResume, so the list is requested again whenever
        // the user comes back, for example from the detail screen.
        loadData();
        super.onResume();
    }


    private void setInitDefaultTtitleBar() {
        // Must run after setContentView because it looks the title bar views up in that layout;
        // onCreate uses these fields right after the call.
        mTitleBarLayout = (View) findViewById(R.id.layout_title_bar);
        mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
        mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
        mTitleBarLeftText.setVisibility(View.VISIBLE);
        mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
    }

    private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {

        @Override
        public void onClick(View p_v) {
            switch (p_v.getId()) {
                // The back button only closes the screen.
                case R.id.btn_title_left: {
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        Util.HideProgress();
        if (parser.getApiId() == R.string.api_get_group_alarm_list_device) {
            // A new adapter is bound instead of notifying the old one, because the list object
            // itself is swapped for TalkData's; the null check skips this if the adapter was never
            // created.
            if (mGAdapter != null) {

                settingGroupList = TalkData.getInstance().getSettingGroupList();
                mGAdapter = new GroupAdapter(this, 590082, settingGroupList);
                mGroupListView.setAdapter(mGAdapter);
            }
        } else if (parser.getApiId() == R.string.api_get_group_list) {
            // 그룹 목록을 받으면 다시 불러온다.
            loadData();
        }
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        // A failure only dismisses the progress indicator, so the list keeps whatever it showed
        // before.
        Util.HideProgress();
    }
}
