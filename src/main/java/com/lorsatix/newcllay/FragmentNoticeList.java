/*
 * Shows the server's notice list as a paged list with pull-to-refresh and load-more when scrolling
 * stops at the end. initView binds the list, empties the notice list held by TalkData and asks for
 * a page. loadNoticeList sends the current page number through ApiNotice on TalkData's foreground
 * thread. onRequestSucceed replaces the list for page 1, appends any other page and refills the
 * adapter. Server error 4 stops load-more until a refresh resets it. Row taps open the notice
 * detail, and thumbnail taps open the author's profile dialog.
 */
package com.lorsatix.newcllay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorsatix.newcllay.data.Notice;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.NoticeAdapter;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiNotice;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.notice.NoticeDetailActivity;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.ChattProfileDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentNoticeList extends Fragment implements IServerResponseCallback, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = FragmentNoticeList.class.getSimpleName();

	public static final int ACTIVITY_REQUEST_POST_DETAIL = 1003;

	private Context mContext;
	private SwipeRefreshLayout mSwipeRefresh;
	private ListView mNoticeList;
	private NoticeAdapter mNoticeAdapter;
	/**
	 * Set in initView to the list from TalkData and filled only by onRequestSucceed; the row and
	 * thumbnail click handlers index it by list position.
	 */
	private ArrayList<Notice> mNoticeArrayList = null;
	/**
	 * Page number for the next request: it starts at 1, a refresh resets it to 1, and each success
	 * sets it to the answered page plus one.
	 */
	private int mPageCount = 1;
	private ShowViewState mShowViewState = ShowViewState.getInstance();
	private boolean bLastItemVisibleFlag = false;
	/**
	 * Set when the server answers error 4 and cleared by a refresh or loadNoticeList(int); while
	 * set, scrolling to the end loads nothing.
	 */
	private boolean bNoNeedUpdateNotice = false;

	public FragmentNoticeList() {
	}

	public static FragmentNoticeList newInstance() {
		FragmentNoticeList fragment = new FragmentNoticeList();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notice_list, container, false);

		initView(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
		// Page 1 of the pager is the news list
		if (viewPager != null && viewPager.getCurrentItem() == 1) {
			mShowViewState.setMainNewsListActive(true);
			// Reloads page 1 each time the fragment resumes while its pager page is showing.
			onRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mShowViewState.setMainNewsListActive(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void initView(View view) {
		mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

		mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
		mSwipeRefresh.setOnRefreshListener(this);

		mNoticeList = (ListView) view.findViewById(R.id.notice_list);
		mNoticeArrayList = TalkData.getInstance().getNoticeList();
		// Emptied so the adapter starts blank until the first page arrives.
		mNoticeArrayList.clear();
		mNoticeAdapter = new NoticeAdapter(mContext, this);
		mNoticeList.setAdapter(mNoticeAdapter);
		mNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, NoticeDetailActivity.class);
				Bundle b = new Bundle();
				// The notice comes from the list and the read flag goes on the adapter's item;
				// both stay at the same position because onRequestSucceed refills the adapter from
				// this list in order.
				Notice mNotice = mNoticeArrayList.get(position);
				Notice item = (Notice) mNoticeAdapter.getItem(position);
				item.isRead = 1;
				b.putInt("extra_key_push_id", mNotice.pushId);
				b.putInt("extra_key_move_last", 0);
				intent.putExtras(b);
				startActivityForResult(intent, ACTIVITY_REQUEST_POST_DETAIL);
			}
		});
		mNoticeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Set a scroll flag
				bLastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once scrolling stops at the end of the list
				if (scrollState == SCROLL_STATE_IDLE) {
					if (bLastItemVisibleFlag && !bNoNeedUpdateNotice) {
						loadNoticeList();
					}
				}
			}
		});

		// The list was just cleared, so this adds nothing; the request below fills it.
		mNoticeAdapter.addAll(mNoticeArrayList);
		loadNoticeList();
	}

	/**
	 * Clears the end-of-list flag and requests the given page.
	 */
	public void loadNoticeList(int pageCount) {
		bNoNeedUpdateNotice = false;

		mPageCount = pageCount;
		loadNoticeList();
	}

	public void loadNoticeList() {
		// Before the fragment is attached there is no activity to host the progress dialog or
		// callbacks, so the call is dropped.
		if (!isAdded()) {
			if (Log.DEBUG) Log.d(TAG, "loadNoticeList - " + TAG + " isn't added yet !!!");
			return;
		}

		ApiNotice api = new ApiNotice(mContext, R.string.api_get_notice_list);

		Map<String,String> Request = new HashMap<String, String>();
		Request.put("user_id", AppData.getUserID(mContext));
		// onRequestSucceed reads this value back to decide between replace and append.
		Request.put("page_count", String.valueOf(mPageCount));
		api.setRequest(Request);
		api.setCallback(this);

		TalkData.runOnForegroundThread(api);
		// The swipe spinner already shows progress during a pull-to-refresh, so the dialog is
		// shown only for other loads; both are cleared in the callbacks.
		if (!mSwipeRefresh.isRefreshing()) {
			Util.ShowProgress(mContext);
		}
	}

	public void RefreshloadData(){
		bNoNeedUpdateNotice = false;
		mPageCount = 1;
		loadNoticeList();
	}

    @Override
    public void onClick(View v) {
		int tag = 0;
		switch (v.getId()) {
			case R.id.group_news_thumbnail: {
				if(v.getTag()!=null) {
					// The view tag is parsed as a row index into mNoticeArrayList; a non-numeric
					// tag would throw NumberFormatException.
					tag = Integer.parseInt(v.getTag().toString());
					Notice mNotice = mNoticeArrayList.get(tag);
					if (mNotice != null) {
						ChattProfileDialog profileDialog = new ChattProfileDialog(mContext, mNotice.author.userId);
						profileDialog.show();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		Util.HideProgress();

		if(parser.getApiId() == R.string.api_get_notice_list) {
			ArrayList<Notice> pageNoticeList = ((ApiNotice) parser).getNoticeList();

			// Page 1 replaces the list, as on refresh, and later pages are appended. For example,
			// after pages 1 and 2 the next request asks for page 3. The page is the one this
			// answer was asked for, so two page-1 requests in flight never append twice.
			int page = Integer.parseInt(parser.getRequest().get("page_count"));
			if (page == 1) {
				mNoticeArrayList.clear();
				mNoticeArrayList.addAll(pageNoticeList);
			} else {
				mNoticeArrayList.addAll(pageNoticeList);
			}
			mPageCount = page + 1;

			// The page has already been copied into mNoticeArrayList, so the API's list is
			// emptied.
			pageNoticeList.clear();
			mNoticeAdapter.clear();
			mNoticeAdapter.addAll(mNoticeArrayList);
			mNoticeAdapter.notifyDataSetChanged();
			mSwipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		// Any failure stops the spinner so the user can pull again.
		mSwipeRefresh.setRefreshing(false);

		if(parser.getApiId() == R.string.api_get_notice_list) {
			// Error 4: no more notices to load
			if (parser.getResponseError() == 4) {
				bNoNeedUpdateNotice = true;
			}
		}
	}

	@Override
	public void onRefresh() {
		RefreshloadData();
	}
}
