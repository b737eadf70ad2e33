/*
 * Searches the current group's posts, or its notices when a list type other than "10" is passed,
 * and shows the matches in a paged list. The search box only takes letters and digits, up to 20
 * characters; search() sends the group, user, page number, posting type and text, and
 * onRequestSucceed adds each page to mInternalGroupPostList, then refills the adapter from it. For
 * posts, scrolling to the end while idle asks for the next page until the server answers with
 * error 4. Like, remove and search requests share one pair of callbacks that dispatch on the API
 * id, and reSet restores the paging state (mPageCount, bNoNeedUpdatePost).
 */
package com.lorsatix.newcllay.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.GroupPostAdapter;
import com.lorsatix.newcllay.net.ApiGetGroupPostSearchList;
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
 * Acts as its own listener for row clicks, long clicks, dialog dismissal and server responses, so
 * every row view and every request reports back to the handlers below.
 */
public class GroupPostSearchActivity extends TalkActivity implements
		OnClickListener, IServerResponseCallback, OnLongClickListener, OnDismissListener {
	public static final String TAG = GroupPostSearchActivity.class
			.getSimpleName();
	/**
	 * A value of "10" selects the post list with scroll paging; any other value selects the notice
	 * list, which opens the detail screen on a row tap.
	 */
	public static final String EXTRA_KEY_LIST_TYPE = "extra_key_list type";
	private Context mContext;
	/**
	 * Holds every loaded row in display order; row views carry their position in this list as a
	 * tag, which the click handlers parse back with Integer.parseInt.
	 */
	private ArrayList<GroupPost> mInternalGroupPostList = null;
	private GroupPostAdapter mGroupPostAdapter;
	private ListView mGroupPostList;
	/**
	 * Updated on each scroll event and read when scrolling stops, to decide whether the last row
	 * is on screen.
	 */
	private boolean bLastItemVisibleFlag = false;
	/**
	 * Set after error 4 from the search API, so no further scroll-triggered loads happen until
	 * reSet clears it.
	 */
	private boolean bNoNeedUpdatePost = false;
	private ImageView mBtnSearch;
	private ImageView mBtnCancel;
	private EditText mSearchText;
	/**
	 * One-based number of the next page to request; it goes up by one after each successful page,
	 * so it reads 2 once the first page has arrived.
	 */
	private int mPageCount = 1;
	private GroupPost mCurrentPost = null;
	/**
	 * Together with mCurrentPost, this records the like request in flight; -1 means there is none.
	 */
	private int mCurrenPostion = -1;
	/**
	 * Sent unchanged as the posting_type request field.
	 */
	private String mListType = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// get list type from intent
		mListType = getIntent().getStringExtra(EXTRA_KEY_LIST_TYPE);
		// Missing extra falls back to the post list.
		if (mListType == null) {
			mListType = "10";
		}
		setContentView(R.layout.group_post_search_dialog);
		// change the status bar color
		setStatusBarColor(getGroupColor());

		mBtnSearch = (ImageView) findViewById(R.id.btn_search);
		mBtnCancel = (ImageView) findViewById(R.id.btnCancel);
		mSearchText = (EditText) findViewById(R.id.TextSearch);
		mBtnSearch.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mSearchText.setOnClickListener(this);
		// Hidden at start because the box begins empty.
		ShowBtnCancel(false);
		mSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// shown while any text is left
				if (s.length() > 0) {
					// Show Cancel button
					ShowBtnCancel(true);
				} else {
					// Hide Cancel button
					ShowBtnCancel(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit restarts paging at page 1 and re-enables loading without clearing the
				// list, so the next search replaces the results instead of appending to them.
				reSet(false);
			}
		});
		mSearchText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							search();
						}
						// Returning false leaves the editor's default handling of the action in
						// place.
						return false;
					}
				});

		// reject input containing anything other than letters and digits
		InputFilter specialCharacterFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Checks each inserted character; returning "" drops the whole inserted range, so
				// pasting "ab-c" inserts nothing, while returning null keeps the input as typed.
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						Toast.makeText(
								getBaseContext(),
								getString(R.string.toast_not_allowed_special_character),
								Toast.LENGTH_SHORT).show();
						return "";
					}

				}
				return null;
			}
		};

		// limit the search text length
		InputFilter lengthFilter = new InputFilter.LengthFilter(20);
		// The character filter runs first, then the length filter caps the text at 20 characters.
		mSearchText.setFilters(new InputFilter[] { specialCharacterFilter,
				lengthFilter });

		initData();
	}
	


	@Override
	public void initData() {
		mInternalGroupPostList = new ArrayList<GroupPost>();
		mGroupPostList = (ListView) findViewById(R.id.group_post_list);
		// Only the post list gets transparent dividers and scroll paging; the notice list loads
		// one page per search and opens rows through the item click listener.
		if (mListType
				.equals("10")) {
			// create post list view
			mGroupPostAdapter = new GroupPostAdapter(this, null,
					590593, this, this);
			mGroupPostList.setDivider(new ColorDrawable(Color.TRANSPARENT));
			int dividerHeight = mContext.getResources().getDimensionPixelSize(
					R.dimen.group_post_divider_height);
			mGroupPostList.setDividerHeight(dividerHeight);
			mGroupPostList.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// For example, first visible 5, visible count 6 and total 11 gives 11 >= 11,
					// so the flag is true; an empty list never sets it.
					bLastItemVisibleFlag = (totalItemCount > 0)
							&& (firstVisibleItem + visibleItemCount >= totalItemCount);
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Loads only once scrolling has stopped, the last row is visible, and the
					// server has not yet reported that there are no more results.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& bLastItemVisibleFlag && !bNoNeedUpdatePost) {
						// load the next page
						search();
					}
				}
			});
		} else {
			// create notice list view
			mGroupPostAdapter = new GroupPostAdapter(this, null,
					590594, this, this);
			mGroupPostList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(mContext,
							GroupPostDetailActivity.class);
					Bundle b = new Bundle();
					// The position also indexes mInternalGroupPostList, because the adapter is
					// always refilled from that list in the same order.
					GroupPost item = mInternalGroupPostList.get(position);
					b.putInt("extra_key_from_type", 101);
					b.putInt("extra_key_group_id", item.groupId);
					b.putInt("extra_key_post_id", item.postId);
					b.putInt("extra_key_move_last",
							0);
					intent.putExtras(b);

					// disable activity multiple generation
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivityForResult(intent,
							1003);

				}

			});
		}
		mGroupPostList.setAdapter(mGroupPostAdapter);
		// Called after the adapter is attached.
		super.initData();
	}

	// Show cancel button or hide cancel button
	public void ShowBtnCancel(boolean isVisible) {
		// Does nothing if the button has not been bound yet.
		if (mBtnCancel != null) {
			if (isVisible) {
				mBtnCancel.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space, so the search bar layout
				// does not shift.
				mBtnCancel.setVisibility(View.INVISIBLE);
			}
		}
	}

	// restart paging from the first page, optionally clearing results and text
	public void reSet(boolean isClear) {
		bNoNeedUpdatePost = false;
		mPageCount = 1;
		if (isClear == true) {
			// clear the list and the search text
			mGroupPostAdapter.clear();
			mInternalGroupPostList.clear();
			ShowBtnCancel(false);
			// Clearing the text also fires the text watcher, which hides the cancel button and
			// calls reSet(false) again.
			mSearchText.setText(null);
		}
	}

	// search button click, search function
	public void search() {
		// The keyboard is hidden even when the input is rejected and no request is sent.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
		// getSearch data
		String mSearchContent = mSearchText.getText().toString().trim();
		Group current = TalkData.getInstance().getCurrentGroup(this);
		// Nothing happens without a current group or when the trimmed text is empty.
		if (current != null && !TextUtils.isEmpty(mSearchContent)) {
			// A one-character query such as "a" only shows a warning; "ab" or longer sends the
			// request.
			if (mSearchContent.length() < 2) {
				Util.showToast(mContext,
						R.string.toast_search_warn_length);
			} else {
				Util.ShowProgress(this);
				ApiGetGroupPostSearchList api = new ApiGetGroupPostSearchList(
						this);
				Map<String, String> Request = new HashMap<String, String>();
				Request.put("group_id", current.IdToString());
				Request.put("user_id",
						AppData.getUserID(mContext));
				Request.put("page_count",
						String.valueOf(mPageCount));
				Request.put("posting_type", mListType);
				Request.put("search_content", mSearchContent);
				api.setRequest(Request);
				api.setCallback(this);
				// On page 1 both lists are emptied before the request, so old results vanish;
				// later pages keep them so the new page can be appended.
				if (mPageCount == 1) {
					mGroupPostAdapter.clear();
					mInternalGroupPostList.clear();
				}
				// The reply arrives in onRequestSucceed or onRequestFailed, which also hide the
				// progress indicator.
				TalkData.runOnForegroundThread(api);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Row-level views carry their list position as a tag; the search controls are matched by
		// their own ids.
		switch (v.getId()) {
		case R.id.group_post_comment_button:
			Intent intent = new Intent(mContext, GroupPostDetailActivity.class);
			Bundle b = new Bundle();
			GroupPost item = mInternalGroupPostList.get(Integer.parseInt(v
					.getTag().toString()));
			b.putInt("extra_key_group_id", item.groupId);
			b.putInt("extra_key_post_id", item.postId);
			// The comment button passes 2 for extra_key_move_last, while taps on other parts of a
			// post pass 0.
			b.putInt("extra_key_move_last",
					2);
			intent.putExtras(b);
			startActivityForResult(intent, 1003);
			break;
		case R.id.group_post_like_button:
			addLikeDetail(Integer.parseInt(v.getTag().toString()));
			break;
		case R.id.group_post_title_lyt:
		case R.id.group_post_lyt:
		case R.id.group_post_body:
		case R.id.group_post_vote_button:
		case R.id.group_post_single_image_lyt:
		case R.id.group_post_gallery:
		case R.id.group_post_file_button:
		case R.id.group_post_map_button:
			// Tagged views open the post's detail screen; views without a tag fall through and
			// nothing happens.
			if (v.getTag() != null) {
				Intent detailIntent = new Intent(mContext,
						GroupPostDetailActivity.class);
				Bundle bi = new Bundle();
				GroupPost itemi = mInternalGroupPostList.get(Integer
						.parseInt(v.getTag().toString()));
				bi.putInt("extra_key_group_id", itemi.groupId);
				bi.putInt("extra_key_post_id", itemi.postId);
				bi.putInt("extra_key_move_last",
						0);
				detailIntent.putExtras(bi);
				startActivityForResult(detailIntent,
						1003);
				return;
			}
			break;
		case R.id.group_news_lyt:
		case R.id.group_news_text:
			// notice rows: the same as a tap on the row
			mGroupPostList.performItemClick(v, Integer.parseInt(v.getTag().toString()), 0);
			break;
		case R.id.group_post_thumbnail:
		case R.id.group_news_thumbnail:
			if (v.getTag() != null) {
				GroupPost itemi = mInternalGroupPostList.get(Integer
						.parseInt(v.getTag().toString()));
				// Stamps the author with the current group's id and stores it as the current group
				// member before opening ProfileDialog.
				itemi.author.groupId = TalkData.getInstance()
						.getCurrentGroup(mContext).id;
				TalkData.getInstance().setCurrentGroupMember(itemi.author);
				ProfileDialog dialog = new ProfileDialog(mContext);
				dialog.show();
			}
			break;
		case R.id.btn_search:
			// The search button always restarts from page 1, so it replaces the current results.
			reSet(false);
			search();
			break;
		case R.id.btnCancel:
			reSet(true);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Stays false for any view not listed below, so those long clicks fall through to default
		// handling.
		boolean boolAreadyConsumed = false;
		switch (v.getId()) {
		case R.id.group_post_lyt:
		case R.id.group_post_body:
		case R.id.group_post_vote_button:
		case R.id.group_post_single_image_lyt:
		case R.id.group_post_gallery:
		case R.id.group_post_file_button:
		case R.id.group_post_map_button:
			boolean hideModifyButton = false;
			boolean hideDeletebutton = false;
			// The row position is stored in the dialog so onDismiss can read back which post the
			// chosen action applies to.
			GroupPostDialog dialog = new GroupPostDialog(this, 627201);
			dialog.setOnDismissListener(this);
			dialog.show();

			dialog.setArgsIndex(Integer.parseInt(v.getTag().toString()));
			GroupPost item = mInternalGroupPostList.get(Integer.parseInt(v
					.getTag().toString()));
			// For someone else's post, both edit and delete are hidden, but a leader of the
			// current group gets delete back; the author sees both.
			if (!AppData.getUserID(this).equals(item.author.userId)) {
				hideModifyButton = true;
				hideDeletebutton = true;
				TTTalkContent.TTTalkDataSet dataSet = TTTalkContent.TTTalkDataSet
						.getInstance();
				TTTalkContent.UserGroup ug = dataSet.getUserGroup(TTTalkApplication
						.getUserId_2(), AppData.getCurrentGroupId(this) + "");
				// the group leader may still delete other members' posts
				if (ug != null) {
					if (ug.mIsLeader == true) {
						hideDeletebutton = false;
					}
				}
			}
			dialog.setModifyDeleteLayout(hideModifyButton, hideDeletebutton);
			boolAreadyConsumed = true;
			break;
		}
		return boolAreadyConsumed;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The only dialog this class gives this listener is GroupPostDialog, which the cast relies
		// on.
		GroupPostDialog dial = (GroupPostDialog) dialog;
		int longKeyIndex = dial.getArgsIndex();

		// Selection 3 deletes, 4 opens the editor and 5 copies the body; any other selection, such
		// as a plain dismiss, does nothing.
		switch (dial.getSelect()) {
		case 3:
			// deletion
			removeGroupPost(longKeyIndex);
			break;
		case 4:
			// modification
			Intent intent = new Intent(mContext, GroupPostWriteActivity.class);
			GroupPost item = mInternalGroupPostList.get(longKeyIndex);
			Bundle b = new Bundle();
			b.putInt("extra_key_post_write_id",
					1002);
			b.putInt("extra_key_post_id", item.postId);
			intent.putExtras(b);
			// Request code 1002 matches the onActivityResult case that reruns the search after a
			// modification.
			startActivityForResult(intent, 1002);
			break;
		case 5:
			// clip board
			GroupPost itemC = mInternalGroupPostList.get(longKeyIndex);
			Util.setTextClipBoard(mContext, itemC.body);
			Util.showToast(mContext,
					R.string.group_post_copy_clipboard);
			break;
		}
	}

	// to like for post
	private void addLikeDetail(int index) {
		// An index outside the list returns without sending a request.
		try {
			mCurrentPost = mInternalGroupPostList.get(index);
		} catch (Exception e) {
			return;
		}
		if (mCurrentPost != null) {
			// The position is kept so the success callback can update the like count in the
			// visible row without reloading.
			mCurrenPostion = index;
			ApiLikeDetailAdd apiLikeDetailAdd = new ApiLikeDetailAdd(mContext);
			Map<String, String> Request = new HashMap<String, String>();
			Request.put("post_id",
					String.valueOf(mCurrentPost.postId));
			Request.put("user_id",
					AppData.getUserID(mContext));
			apiLikeDetailAdd.setRequest(Request);
			apiLikeDetailAdd.setCallback(this);
			TalkData.runOnForegroundThread(apiLikeDetailAdd);
			Util.ShowProgress(mContext);
		}
	}

	// remove the group post at the given list position
	private void removeGroupPost(int longkeypos) {
		ApiGroupPostRemove apiGroupPostremove = new ApiGroupPostRemove(mContext);
		Map<String, String> Request = new HashMap<String, String>();
		// The position comes from the index stored in the dialog when it was opened.
		GroupPost item = mInternalGroupPostList.get(longkeypos);
		Request.put("user_id",
				AppData.getUserID(mContext));
		Request.put("post_id", String.valueOf(item.postId));
		apiGroupPostremove.setRequest(Request);
		apiGroupPostremove.setCallback(this);
		TalkData.runOnForegroundThread(apiGroupPostremove);
		Util.ShowProgress(mContext);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the list as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1001: {
			String result = data
					.getStringExtra("post_write_result_key");
			if (result.equals("post_write_result_add")) {
				// nothing to refresh after an addition
			}
		}
			break;
		case 1002: {
			String result = data
					.getStringExtra("post_write_result_key");
			// A modified post is refreshed by rerunning the search from page 1.
			if (result.equals("post_write_result_modify")) {
				// refresh the search result
				reSet(false);
				search();
			}
		}
			break;
		case 1003: {
			String result = data
					.getStringExtra("post_detail_result_key");
			// Both a new comment and a deleted comment rerun the search from page 1 so the counts
			// shown are current.
			if (result.equals("post_detail_result_need_update")) {
				// refresh the search result
				// when left a new comment.
				reSet(false);
				search();

			} else if (result
					.equals("post_detail_result_need_refresh")) {
				// when delete a comment.
				reSet(false);
				search();
			}
		}
			break;
		}
	}

	@Override
	public void onRequestSucceed(ServerTask parser, ServerResult result) {
		// The progress indicator is hidden first for every API response.
		Util.HideProgress();
		if (parser.getApiId() == R.string.api_get_group_post_search_list) {
			ApiGetGroupPostSearchList apiGetGroupPostSearchlist = (ApiGetGroupPostSearchList) parser;
			if (apiGetGroupPostSearchlist != null) {
				ArrayList<GroupPost> pageGroupPostList = apiGetGroupPostSearchlist
						.getGroupPostList();
				// Page 1 replaces the list and later pages append; for example, two pages of 10
				// posts leave 20 rows and mPageCount at 3.
				if (mPageCount == 1) {
					mInternalGroupPostList.clear();
					mInternalGroupPostList.addAll(pageGroupPostList);
				} else {
					mInternalGroupPostList.addAll(pageGroupPostList);
				}
				mPageCount++;
				// release the page list
				pageGroupPostList.clear();
				// The adapter is rebuilt from the full list each time rather than being appended
				// to.
				mGroupPostAdapter.clear();
				mGroupPostAdapter.addAll(mInternalGroupPostList);
				mGroupPostAdapter.notifyDataSetChanged();
				// mPageCount equal to 2 means the first page just arrived, so the list scrolls
				// back to the top.
				if (mPageCount == 2) {
					mGroupPostList.setSelectionAfterHeaderView();
				}
			}
		} else if (parser.getApiId() == R.string.api_group_post_remove) {
			// After a removal the search reruns from page 1, so the removed post no longer
			// appears.
			reSet(false);
			search();
		} else if (parser.getApiId() == R.string.api_like_detail_add) {
			if (mCurrentPost != null && mCurrenPostion != -1) {
				mCurrentPost.likeCount += 1;
				if (mGroupPostList != null) {
					// getChildAt counts only visible rows, so position 12 with first visible 10
					// gives child 2; if the row is off screen, v is null and only the model's
					// count changes.
					View v = mGroupPostList.getChildAt(mCurrenPostion
							- mGroupPostList.getFirstVisiblePosition());
					if (v != null) {
						TextView tv = (TextView) v
								.findViewById(R.id.group_post_like_count_text);
						if (tv != null) {
							tv.setText("(" + mCurrentPost.likeCount + ")");
						}
					}
				}
			}
			// Cleared after any like response so the next like starts fresh.
			mCurrentPost = null;
			mCurrenPostion = -1;
		}
	}

	@Override
	public void onRequestFailed(ServerTask parser, ServerResult result) {
		Util.HideProgress();
		if (parser.getApiId() == R.string.api_get_group_post_search_list) {
			// error 4: no (more) search results
			if (parser.getResponseError() == 4) {
				// Error 4 stops further paging; the no-result toast appears only when nothing has
				// been loaded yet.
				bNoNeedUpdatePost = true;

				if (mGroupPostAdapter.isEmpty()) {
					Util.showToast(mContext,
							R.string.group_post_search_no_result);
				}
			} else {
				// Any other search error empties both the results and the API's own list.
				mGroupPostAdapter.clear();
				mInternalGroupPostList.clear();
				((ApiGetGroupPostSearchList) parser).getGroupPostList().clear();
			}
		}
	}

}
