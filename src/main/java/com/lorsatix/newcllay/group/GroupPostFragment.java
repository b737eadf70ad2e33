/*
 * Shows one group's notice or board posts, fetched page by page through ApiGetGroupPostList and
 * rebuilt from page 1 on swipe, on the new-item banner, after a delete, or after any RESULT_OK
 * from the write and detail screens. mPageCount, bNoMorePost and mListTask together gate paging:
 * reload resets them, a successful page advances the count, and scrolling to the bottom requests
 * the next page only when no list request is pending and the end is not reached. All server
 * replies come back through onRequestSucceed and onRequestFailed, which tell them apart by
 * getApiId and drop list replies from superseded requests. A long press opens GroupPostDialog, and
 * onDismiss carries out its delete, modify or copy choice. An MQTT push listener, registered only
 * while the view exists, reveals the banner when a post arrives for this tab and group.
 */
package com.lorsatix.newcllay.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.OnTitleBarActionListener;
import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.ShowViewState;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.GroupPostAdapter;
import com.lorsatix.newcllay.mqtt.chat.MQTTNController;
import com.lorsatix.newcllay.net.ApiGetGroupPostList;
import com.lorsatix.newcllay.net.ApiGroupPostRemove;
import com.lorsatix.newcllay.net.ApiLikeDetailAdd;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Notice tab (590594) or board tab (590593) of a group: pages of posts with pull-to-refresh,
 * paging at the bottom, like, profile, detail, write and the long-press post menu.
 */
public class GroupPostFragment extends Fragment implements OnTitleBarActionListener,
		ShowViewState.OnShowViewSatateLisenter, View.OnClickListener, View.OnLongClickListener,
		IServerResponseCallback, SwipeRefreshLayout.OnRefreshListener, DialogInterface.OnDismissListener,
		MQTTNController.OnPushListener {

	public static final String TAG = GroupPostFragment.class.getSimpleName();
	private static final String ARG_LIST_TYPE = "list_type";

	/**
	 * onActivityResult does not tell these request codes apart.
	 */
	private static final int REQUEST_WRITE_ADD = 1001;
	private static final int REQUEST_WRITE_MODIFY = 1002;
	private static final int REQUEST_DETAIL = 1003;

	/**
	 * Read from the arguments and compared with GroupPostAdapter.GROUP_POST_NEWS_LIST_TYPE; it
	 * picks the posting type, the divider style and the extras sent to other screens.
	 */
	private int mListType;
	private String mPostingType;
	private int mGroupId;
	private Activity mContext;
	/**
	 * A field of the fragment, not the view, so it outlives view recreation while the instance
	 * lives; onCreateView refills the adapter from it and only reloads when it is empty.
	 */
	private ArrayList<GroupPost> mPostList = new ArrayList<GroupPost>();
	private GroupPostAdapter mAdapter;
	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefresh;
	private TextView mNewItemText;
	/**
	 * Number of the next page to request: 1 after reload, 2 once the first page arrives, and so
	 * on.
	 */
	private int mPageCount = 1;
	private boolean bLastItemVisible = false;
	private boolean bNoMorePost = false;
	/**
	 * Target of the last like request; a second like sent before the first reply overwrites both
	 * fields.
	 */
	private GroupPost mLikePost = null;
	private int mLikePosition = -1;
	/**
	 * Latest list request; non-null means a page is in flight, and replies from any other list
	 * task are ignored.
	 */
	private ApiGetGroupPostList mListTask = null;

	public static GroupPostFragment newInstance(int listType) {
		GroupPostFragment fragment = new GroupPostFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_LIST_TYPE, listType);
		fragment.setArguments(args);
		return fragment;
	}

	private boolean isNoticeList() {
		return mListType == GroupPostAdapter.GROUP_POST_NEWS_LIST_TYPE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to be built with newInstance; otherwise getArguments() is null.
		mListType = getArguments().getInt(ARG_LIST_TYPE);
		mPostingType = isNoticeList() ? ServerTask.POSTING_TYPE_NOTICE : ServerTask.POSTING_TYPE_BOARD;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mGroupId = AppData.getCurrentGroupId(mContext);
		View rootView = inflater.inflate(R.layout.fragment_group_post, container, false);

		mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
				R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
		mSwipeRefresh.setOnRefreshListener(this);
		mNewItemText = (TextView) rootView.findViewById(R.id.group_post_txt_new_item);
		mNewItemText.setOnClickListener(this);
		rootView.findViewById(R.id.group_post_write_button).setOnClickListener(this);

		mListView = (ListView) rootView.findViewById(R.id.group_post_list);
		// The fragment is both click and long-click listener for row views, whose tags hold the
		// row position read back by tagPost.
		mAdapter = new GroupPostAdapter(mContext, String.valueOf(mGroupId), mListType, this, this);
		if (!isNoticeList()) {
			mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.group_post_divider_height));
		}
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first 5, 6 visible, 11 total gives 11 >= 11, so true; an empty list
				// never counts as reaching the end.
				bLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging waits until scrolling stops, so a fling past the end asks for one page,
				// not one per scroll event.
				if (scrollState == SCROLL_STATE_IDLE && bLastItemVisible && !bNoMorePost && mListTask == null) {
					loadPostList();
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mAdapter.addAll(mPostList);

		// Removed again in onDestroyView so pushes never touch the text view of a destroyed
		// layout.
		MQTTNController.getInstance(mContext).addPushListener(this);
		if (mPostList.isEmpty()) {
			reload();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		MQTTNController.getInstance(mContext).removePushListener(this);
		super.onDestroyView();
	}

	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rows already shown are not cleared here; the page-1 reply replaces them, so the list stays
	 * visible during refresh.
	 */
	private void reload() {
		mPageCount = 1;
		bNoMorePost = false;
		loadPostList();
	}

	private void loadPostList() {
		ApiGetGroupPostList api = new ApiGetGroupPostList(mContext);
		// Overwriting this makes any earlier list request stale, so its reply is dropped in the
		// callbacks.
		mListTask = api;
		Map<String, String> request = new HashMap<String, String>();
		request.put("group_id", String.valueOf(mGroupId));
		request.put("user_id", AppData.getUserID(mContext));
		// Sends the current mPageCount, which the success path increments afterwards.
		request.put("page_count", String.valueOf(mPageCount));
		request.put("posting_type", mPostingType);
		api.setRequest(request);
		api.setCallback(this);
		TalkData.runOnForegroundThread(api);
	}

	@Override
	public void onRefresh() {
		mNewItemText.setVisibility(View.GONE);
		reload();
	}

	@Override
	public void onTitleBarItemSelected(Context context, int actionId) {
		if (actionId == ACTION_GROUP_SEARCH) {
			Intent intent = new Intent(context, GroupPostSearchActivity.class);
			intent.putExtra(GroupPostSearchActivity.EXTRA_KEY_LIST_TYPE, mPostingType);
			context.startActivity(intent);
		}
	}

	@Override
	public void onShowViewStateChanged(boolean isActive) {
		// May run before this fragment is attached, so the application context is used.
		String groupId = String.valueOf(AppData.getCurrentGroupId(TTTalkApplication.applicationContext));
		ShowViewState.getInstance().setPostListActive(mPostingType, groupId, isActive);
	}

	@Override
	public void OnPushMessagePostArrived(String serviceType, String groupId, String postId) {
		// Both the service type and the group id must match this tab, so pushes for the other tab
		// or another group leave the banner hidden.
		if (mNewItemText != null && mPostingType.equals(serviceType) && String.valueOf(mGroupId).equals(groupId)) {
			mNewItemText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnPushMessageReplyArrived(String serviceType, String groupId, String postId, String replyId) {
	}

	/**
	 * moveLast is passed through unchanged: 2 from the comment button, 0 from every other row
	 * element.
	 */
	private void startDetail(GroupPost post, int moveLast) {
		// The detail marks the post read on the server; the row shows it at once.
		post.isRead = 1;
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(mContext, GroupPostDetailActivity.class);
		intent.putExtra("extra_key_from_type", isNoticeList() ? 101 : 102);
		intent.putExtra("extra_key_group_id", mGroupId);
		intent.putExtra("extra_key_post_id", post.postId);
		intent.putExtra("extra_key_move_last", moveLast);
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	private GroupPost tagPost(View v) {
		// The tag must be the row position as text and still index mPostList, or parsing or get()
		// throws.
		return mPostList.get(Integer.parseInt(v.getTag().toString()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_post_write_button:
			Intent intent = new Intent(mContext, GroupPostWriteActivity.class);
			intent.putExtra("extra_key_post_write_id", isNoticeList() ? 1004 : 1001);
			startActivityForResult(intent, REQUEST_WRITE_ADD);
			break;
		case R.id.group_post_txt_new_item:
			mNewItemText.setVisibility(View.GONE);
			reload();
			break;
		case R.id.group_post_comment_button:
			startDetail(tagPost(v), 2);
			break;
		case R.id.group_post_like_button:
			addLike(Integer.parseInt(v.getTag().toString()));
			break;
		case R.id.group_post_title_lyt:
		case R.id.group_post_lyt:
		case R.id.group_post_body:
		case R.id.group_post_vote_button:
		case R.id.group_post_single_image_lyt:
		case R.id.group_post_gallery:
		case R.id.group_post_file_button:
		case R.id.group_post_map_button:
		case R.id.group_news_lyt:
		case R.id.group_news_text:
			startDetail(tagPost(v), 0);
			break;
		case R.id.group_post_thumbnail:
		case R.id.group_news_thumbnail:
			GroupPost post = tagPost(v);
			// The author is given this group's id before being stored as TalkData's current group
			// member for the profile dialog.
			post.author.groupId = mGroupId;
			TalkData.getInstance().setCurrentGroupMember(post.author);
			new ProfileDialog(mContext).show();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		// The title and news layouts and thumbnails are not listed, so they return false and keep
		// their normal click behaviour.
		case R.id.group_post_lyt:
		case R.id.group_post_body:
		case R.id.group_post_vote_button:
		case R.id.group_post_single_image_lyt:
		case R.id.group_post_gallery:
		case R.id.group_post_file_button:
		case R.id.group_post_map_button:
			int position = Integer.parseInt(v.getTag().toString());
			GroupPostDialog dialog = new GroupPostDialog(mContext, GroupPostDialog.TYPE_POST_LIST);
			dialog.setOnDismissListener(this);
			dialog.setArgsIndex(position);
			// Others' posts: no modify; delete only for a group leader.
			boolean notMine = !AppData.getUserID(mContext).equals(mPostList.get(position).author.userId);
			boolean hideDelete = notMine;
			if (notMine) {
				TTTalkContent.UserGroup ug = TTTalkContent.TTTalkDataSet.getInstance()
						.getUserGroup(TTTalkApplication.getUserId_2(), String.valueOf(mGroupId));
				hideDelete = ug == null || !ug.mIsLeader;
			}
			dialog.setModifyDeleteLayout(notMine, hideDelete);
			dialog.show();
			return true;
		}
		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		GroupPostDialog dlg = (GroupPostDialog) dialog;
		// The index was set in onLongClick; a cancel reports SELECT_NONE, which matches no case
		// and does nothing.
		GroupPost post = mPostList.get(dlg.getArgsIndex());
		switch (dlg.getSelect()) {
		case GroupPostDialog.SELECT_DELETE:
			ApiGroupPostRemove api = new ApiGroupPostRemove(mContext);
			Map<String, String> request = new HashMap<String, String>();
			request.put("user_id", AppData.getUserID(mContext));
			request.put("post_id", String.valueOf(post.postId));
			api.setRequest(request);
			api.setCallback(this);
			TalkData.runOnForegroundThread(api);
			// The progress shown for delete and like is hidden at the top of either callback.
			Util.ShowProgress(mContext);
			break;
		case GroupPostDialog.SELECT_MODIFY:
			Intent intent = new Intent(mContext, GroupPostWriteActivity.class);
			intent.putExtra("extra_key_post_write_id", isNoticeList() ? 1005 : 1002);
			intent.putExtra("extra_key_post_id", post.postId);
			startActivityForResult(intent, REQUEST_WRITE_MODIFY);
			break;
		case GroupPostDialog.SELECT_COPY:
			Util.setTextClipBoard(mContext, post.body);
			Util.showToast(mContext, R.string.group_post_copy_clipboard);
			break;
		}
	}

	private void addLike(int position) {
		mLikePost = mPostList.get(position);
		mLikePosition = position;
		ApiLikeDetailAdd api = new ApiLikeDetailAdd(mContext);
		Map<String, String> request = new HashMap<String, String>();
		request.put("post_id", String.valueOf(mLikePost.postId));
		request.put("user_id", AppData.getUserID(mContext));
		api.setRequest(request);
		api.setCallback(this);
		TalkData.runOnForegroundThread(api);
		Util.ShowProgress(mContext);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result key these screens return (add, modify, comment changes, close) may change
		// the list, so any RESULT_OK reloads page 1.
		if (resultCode == Activity.RESULT_OK) {
			reload();
		}
	}

	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		// Called for every reply, including list replies that showed no progress.
		Util.HideProgress();
		// Identity comparison: only the latest list request clears mListTask; replies from
		// replaced list tasks stop here.
		if (parser == mListTask) {
			mListTask = null;
		} else if (parser.getApiId() == R.string.api_get_group_post_list) {
			return;
		}
		// Checked after mListTask is cleared, so a reply arriving while detached does not leave
		// paging blocked.
		if (!isAdded()) {
			return;
		}
		switch (parser.getApiId()) {
		case R.string.api_get_group_post_list:
			mSwipeRefresh.setRefreshing(false);
			ArrayList<GroupPost> page = ((ApiGetGroupPostList) parser).getGroupPostList();
			// Page 1 replaces the list instead of appending, which is what makes reload a refresh.
			if (mPageCount == 1) {
				mPostList.clear();
			}
			// An empty page marks the end, so the scroll listener stops requesting more.
			if (page.isEmpty()) {
				bNoMorePost = true;
			}
			mPostList.addAll(page);
			TalkData.getInstance().putGroupPosts(page);
			mPageCount++;
			// The adapter is rebuilt from the whole list rather than given only the new page.
			mAdapter.clear();
			mAdapter.addAll(mPostList);
			break;
		case R.string.api_group_post_remove:
			reload();
			break;
		case R.string.api_like_detail_add:
			// ApiLikeDetailAdd has set the server's count on this post (TalkData.getGroupPost).
			View row = mListView.getChildAt(mLikePosition - mListView.getFirstVisiblePosition());
			// getChildAt counts only visible children: position 12 with first visible 10 is child
			// 2; a row scrolled off screen gives null and is skipped.
			if (row != null) {
				TextView count = (TextView) row.findViewById(R.id.group_post_like_count_text);
				if (count != null) {
					count.setText("(" + mLikePost.likeCount + ")");
				}
			}
			break;
		}
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		if (parser == mListTask) {
			mListTask = null;
		} else if (parser.getApiId() == R.string.api_get_group_post_list) {
			return;
		}
		// Same stale-reply and attachment guards as onRequestSucceed.
		if (!isAdded()) {
			return;
		}
		if (parser.getApiId() == R.string.api_get_group_post_list) {
			mSwipeRefresh.setRefreshing(false);
			// Error 4: no (more) posts.
			if (parser.getResponseError() == 4) {
				bNoMorePost = true;
				// Only on page 1 are list and adapter emptied; on later pages the rows already
				// loaded stay.
				if (mPageCount == 1) {
					mPostList.clear();
					mAdapter.clear();
				}
			}
		}
	}
}
