/*
 * Shows the user's groups as a grid built from the shared TTTalkDataSet group list, and opens
 * GroupActivity for a tapped group after storing its id as the current group in TalkData. Each
 * onResume reloads the group list on a background thread and hands it to the adapter on the UI
 * thread. updateGroupNewsCount can be called separately to show or hide the unread badge on each
 * cell that is on screen, using TalkData's unread counts. The mContext activity is captured in
 * onCreate, and initView reads it when it builds the adapter.
 */
package com.lorsatix.newcllay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupActivity;
import com.lorsatix.newcllay.listadapter.GroupAdapter;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

public class FragmentMainGrid extends Fragment {
    public static final String TAG = "FragmentMainGrid";

    private Activity mContext = null;

    private GroupAdapter mGroupGridAdapter;
    private GridView mMainGrid;
    private TextView mNotice;
    private TTTalkContent.TTTalkDataSet mTTTalkDataSet = TTTalkContent.TTTalkDataSet.getInstance();
    private TalkData mTalkData = TalkData.getInstance();

    public static FragmentMainGrid newInstance() {
        FragmentMainGrid fragment = new FragmentMainGrid();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Log.DEBUG)
            Log.d(TAG, "onCreate - create MainGrid");
        // Captured here because initView, run from onCreateView after onCreate, passes it to the
        // adapter and to setCurrentGroup.
        mContext = getActivity();
    }


    public void initView(View rootView) {
        if (Log.DEBUG)
            Log.d(TAG, "initView - initView MainGrid");
        mNotice = (TextView) rootView.findViewById(R.id.notice_name);

        mMainGrid = (GridView) rootView.findViewById(R.id.mainGrid);
        final ArrayList<Group> groupList = mTTTalkDataSet.getGroupList();
        mGroupGridAdapter = new GroupAdapter(mContext, 590081, groupList);
        mMainGrid.setAdapter(mGroupGridAdapter);

        mMainGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position supplies the group id, which is stored
                // in the shared TalkData before GroupActivity is started.
                TalkData.getInstance().setCurrentGroup(mContext, mGroupGridAdapter.getItem(position).id);
                Util.GoToActivity(getActivity(), GroupActivity.class);
            }
        });
    }

    public void updateGroupList() {
        // Without an attached activity there is nothing to refresh, so the call is logged and
        // dropped.
        if (!isAdded()) {
            if (Log.DEBUG)
                Log.w(TAG, "updateGroupList - FragmentMainGrid Fragment is not added !!!!");
            return;
        }

        // The group list is read off the UI thread; onPostExecute runs back on the UI thread,
        // where the adapter may be changed.
        new AsyncTask<Void, Void, ArrayList<Group>>() {

            @Override
            protected ArrayList<Group> doInBackground(Void... params) {
                return mTTTalkDataSet.getGroupList();
            }

            @Override
            protected void onPostExecute(ArrayList<Group> result) {
                // The fetched list replaces the adapter's list, and notifyDataSetChanged redraws
                // the grid with it.
                mGroupGridAdapter.setGroupList(result);
                mGroupGridAdapter.notifyDataSetChanged();
            }

        }.execute();


    }

    public void updateGroupNewsCount() {
        if (!isAdded()) {
            if (Log.DEBUG)
                Log.w(TAG, "updateGroupNewsCount - FragmentMainGrid Fragment is not added !!!!");
            return;
        }
        View item;
        GroupAdapter.ViewHolder holder;
        int newNews;
        // Only the cells the grid currently holds as children are visited, so items scrolled out
        // of view get no badge change here.
        for (int i = 0; i < mMainGrid.getChildCount(); i++) {
            item = mMainGrid.getChildAt(i);
            holder = (GroupAdapter.ViewHolder) item.getTag();
            // A cell whose holder or group id is missing is skipped.
            if (holder != null && holder.groupId != null) {
                newNews = mTalkData.getPosttUnread(holder.groupId);

                // For example, an unread count of 3 shows the badge, and 0 hides it with GONE so
                // it takes no space.
                if (newNews > 0) {
                    holder.badgeNewText.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeNewText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        if (Log.DEBUG)
            Log.d(TAG, "onResume - resume MainGrid");

        // Runs before super.onResume; the fragment is already added at this point, so the isAdded
        // guard passes.
        updateGroupList();
        super.onResume();
    }

}
