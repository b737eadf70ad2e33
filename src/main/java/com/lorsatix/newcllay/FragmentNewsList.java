/*
 * Shows a news feed taken from TalkData, with pull-to-refresh, a category filter and a tap that
 * opens GroupPostDetailActivity. onResume refreshes only while the pager's page index is 2, and
 * marks the list as active in the shared ShowViewState; onPause clears that flag. onRefresh and
 * loadNewsList send an ApiGetNewsList request with this fragment as the callback. When the request
 * succeeds, the adapter is refilled from TalkData's news list and the chosen category is applied
 * again. Taps on rows, the category label and thumbnails all pass through onClick, where row views
 * carry their list position as a string tag.
 */
package com.lorsatix.newcllay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.data.NewsList;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.group.GroupPostDetailActivity;
import com.lorsatix.newcllay.listadapter.NewsListAdapter;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiGetNewsList;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentNewsList extends Fragment implements IServerResponseCallback, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = FragmentNewsList.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView = null;
    private NewsListAdapter mNewsListAdapter = null;
    private ArrayList<NewsList> mNewsList = null;
    private TextView mTxtCategoryIcon = null;
    private TextView mTxtCategory = null;
    /**
     * Category value sent to the adapter's setType; it starts at 0 and is reapplied after every
     * load, so a refresh keeps the user's filter.
     */
    private int mIntCategory = 0;

    private ShowViewState mShowViewState = ShowViewState.getInstance();
    private Activity mContext = null;

    public FragmentNewsList() {
    }

    public static FragmentNewsList newInstance() {
        FragmentNewsList fragment = new FragmentNewsList();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_list, container, false);
        // Taken before initView, because the adapter is built on this list.
        mNewsList = TalkData.getInstance().getNewsList();
        initView(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
        // The pager is looked up in the host activity; if it is missing, or another page is
        // showing, this resume neither sets the flag nor refreshes.
        if (pager != null && pager.getCurrentItem() == 2) {
            mShowViewState.setMainNewsListActive(true);
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on every pause, whichever page was shown.
        mShowViewState.setMainNewsListActive(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化
     *
     * @param v
     */
    public void initView(View v) {
        mSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        mSwipeRefresh.setOnRefreshListener(this);

        mListView = (ListView) v.findViewById(R.id.news_list_list);
        mNewsListAdapter = new NewsListAdapter(mContext, mNewsList, this);
        mListView.setAdapter(mNewsListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item is marked read locally before its detail screen opens.
                mNewsListAdapter.getItem(position).is_read = 1;
                gotoDetailView(mNewsListAdapter.getItem(position));
            }
        });

        mTxtCategoryIcon = (TextView) v.findViewById(R.id.news_category_icon);
        mTxtCategory = (TextView) v.findViewById(R.id.news_category);
        // The label starts on the first category name, while mIntCategory starts at 0.
        mTxtCategory.setText(getResources().getStringArray(R.array.news_category_list)[0]);
        mTxtCategoryIcon.setOnClickListener(this);
        mTxtCategory.setOnClickListener(this);
    }

    public void DialogSelectCategory() {
        final String items[] = getResources().getStringArray(R.array.news_category_list);
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());

        ab.setItems(R.array.news_category_list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.i(TAG, "List whichButton = " + whichButton);
                // news_category_list and news_category_value are read as parallel arrays: the
                // chosen index picks both the shown name and the numeric filter, so picking entry
                // 2 shows items[2] and filters by the integer parsed from value entry 2; a
                // non-numeric entry makes parseInt throw.
                mIntCategory = Integer.parseInt(getResources().getStringArray(R.array.news_category_value)[whichButton]);
                mTxtCategory.setText(items[whichButton]);
                // The filter takes effect at once without a reload.
                mNewsListAdapter.setType(mIntCategory);
            }
        });

        ab.show();
    }

    private void gotoDetailView(NewsList newsList) {
        Intent intent = new Intent(mContext, GroupPostDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_key_post_id", newsList.news_id);
        bundle.putInt("extra_key_news_seq", newsList.news_id_seq);
        // A news item with seq 5 sends move_last 1; a seq of 0 or less sends 0.
        if (newsList.news_id_seq > 0) {
            bundle.putInt("extra_key_move_last", 1);
        } else {
            bundle.putInt("extra_key_move_last", 0);
        }
        // news_type 20 maps to from_type 101, 30 maps to 103, and every other type maps to 102.
        if (newsList.news_type == 20) {
            bundle.putInt("extra_key_from_type", 101);
        } else if (newsList.news_type == 30) {
            bundle.putInt("extra_key_from_type", 103);
        } else {
            bundle.putInt("extra_key_from_type", 102);
        }

        bundle.putInt("extra_key_group_id", newsList.groupId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void loadNewsList() {
        // Guarded because mContext and mSwipeRefresh are only usable once the fragment is attached
        // and its view exists.
        if (!isAdded()) {
            if (Log.DEBUG)
                Log.d(TAG, "loadNewsList - FragmentNewsList isn't added yet !!!");
            return;
        }

        if (Log.DEBUG) {
            Log.e(TAG, "loadNewsList - load news list");
        }

        ApiGetNewsList apiGetNewsList = new ApiGetNewsList(mContext);
        Map<String, String> Request = new HashMap<String, String>();
        // The user id here comes from TTTalkApplication rather than from TalkData's profile.
        Request.put("user_id", TTTalkApplication.getUserId_2());
        apiGetNewsList.setRequest(Request);
        apiGetNewsList.setCallback(this);
        TalkData.runOnForegroundThread(apiGetNewsList);
        // A swipe already shows its own spinner, so the progress dialog appears only for calls
        // that did not come from the gesture, such as the one in onResume; both callbacks hide it.
        if (!mSwipeRefresh.isRefreshing()) {
            Util.ShowProgress(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_category_icon:
            case R.id.news_category:
                DialogSelectCategory();
                break;
            case R.id.news_list_body:
            case R.id.news_list_lyt:
                Log.d(TAG, "test news_list_body");
                // The row's tag is its position as text; it is parsed to an int and used to fetch
                // the item, which is marked read and then opened.
                mNewsListAdapter.getItem(Integer.parseInt(v.getTag().toString())).is_read = 1;
                gotoDetailView(mNewsListAdapter.getItem(Integer.parseInt(v.getTag().toString())));
                break;
            case R.id.news_list_thumbnail:
                // A thumbnail without a tag is ignored; otherwise the news item's groupId is
                // copied onto its author before the author becomes the current member shown in the
                // profile dialog.
                if (v.getTag() != null) {
                    NewsList news = mNewsListAdapter.getItem(Integer.parseInt(v.getTag().toString()));
                    news.author.groupId = news.groupId;
                    TalkData.getInstance().setCurrentGroupMember(news.author);
                    ProfileDialog dialog = new ProfileDialog(getActivity());
                    dialog.show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        Util.HideProgress();
        // Only a response from the news-list API updates the list; the progress dialog is hidden
        // for any response.
        if (parser.getApiId() == R.string.api_get_new_list) {
            mSwipeRefresh.setRefreshing(false);
            // The held list is emptied, the field is pointed at TalkData's current news list, and
            // that list's items are added to the adapter before the category filter is applied
            // again.
            mNewsList.clear();
            mNewsList=TalkData.getInstance().getNewsList();
            mNewsListAdapter.addAll(mNewsList);
            mNewsListAdapter.notifyDataSetChanged();
            mNewsListAdapter.setType(mIntCategory);

        }
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        Util.HideProgress();
        if (parser.getApiId() == R.string.api_get_new_list) {
            // The swipe spinner is stopped on failure as well, so the gesture can be used again.
            mSwipeRefresh.setRefreshing(false);
            // On failure the adapter keeps its copies of the cached items, so the feed stays.
            mNewsListAdapter.notifyDataSetChanged();
            mNewsListAdapter.setType(mIntCategory);
        }
    }

    @Override
    public void onRefresh() {
        // Both the swipe gesture and onResume on the news page reach the request through here.
        loadNewsList();
    }
}
