/*
 * Shows a popup list of people for picking someone to tag while typing in an EditText, filled from
 * one group's members when a group id is given or from all users otherwise, with the current user
 * left out in both cases. The constructor fills the list once through setRootViewId. After that,
 * searchName filters the adapter and stores the returned count. show then skips the popup or
 * places it below the cursor line or above the field, and sizes it from the screen, keyboard and
 * title-bar heights. Item clicks go to the adapter's listener, and dismissals are passed on to a
 * caller listener.
 */
package com.lorsatix.newcllay.view.window.popup;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.sql.TTTalkContent;

import java.util.ArrayList;

public class SearchMemberWindowPopup extends PopupWindows implements PopupWindow.OnDismissListener {
    /**
     * Any positionType other than VIEW_POSITION_BOTTOM takes the above-the-field branch in show.
     */
    public final int VIEW_POSITION_TOP = 1;
    public final int VIEW_POSITION_BOTTOM = 0;
    /**
     * Holds the adapter's last filter result; it starts at -1 so show dismisses the popup until
     * searchName has returned at least 1.
     */
    private int searchCount = -1;
    /**
     * Only ever set to false in this class, so onDismiss always forwards to a registered listener.
     */
    private boolean mDidAction;
    private ListView mList;
    private View mRootView;
    private LayoutInflater mInflater;
    private ArrayList<SearchMember> searchMember;
    private HashTagMemberAdapter hashTagMemberAdapter;
    private OnDismissListener mDismissListener;
    private OnHashItemClickListener mHashTagItemClickListener;

    private String mGroupId;


    public SearchMemberWindowPopup(Context context, String groupId) {
        super(context);
        // Must be assigned before setRootViewId runs, because that method reads mGroupId to choose
        // between group members and all users.
        mGroupId = groupId;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setRootViewId(R.layout.member_search_window_popup);

    }

    public void setRootViewId(int id) {
        searchMember = new ArrayList<SearchMember>();
        mRootView = (ViewGroup) mInflater.inflate(id, null);
        mList = (ListView) mRootView.findViewById(R.id.search_member_list);
        // Both queries get a list holding only the current user's id, so that user never appears
        // as a candidate.
        ArrayList<String> exUsers = new ArrayList<String>();
        exUsers.add(TTTalkApplication.getUserId_2());

        ArrayList<TTTalkContent.User> memberAllList = new ArrayList<TTTalkContent.User>();

        if (!TextUtils.isEmpty(mGroupId)) {
            ArrayList<GroupMember> member = TTTalkContent.TTTalkDataSet.getInstance().getGroupMember(mGroupId, exUsers);
            for (GroupMember user : member) {
                searchMember.add(new SearchMember(user.profileImageUrl, user.realName, user.userId, user.depature));
            }
        } else {
            memberAllList = TTTalkContent.TTTalkDataSet.getInstance().getAllUsers(exUsers);
            for (TTTalkContent.User user : memberAllList) {
                searchMember.add(new SearchMember(user.mImageUrl, user.mUserName, user.mUserId, user.mDepature));
            }
        }
        hashTagMemberAdapter = new HashTagMemberAdapter(mContext, searchMember);
        mList.setAdapter(hashTagMemberAdapter);

        // Inflates a new layout and list and rebuilds the adapter, so calling it again drops any
        // earlier filter and click listener.
        setContentView(mRootView);
    }

    public void searchName(String name) {
        searchCount = hashTagMemberAdapter.filter(name);
    }


    /**
     * Needs hashTagMemberAdapter, which exists only after setRootViewId has run in the
     * constructor.
     */
    public void setOnHashTagClickListener(OnHashItemClickListener listener) {
        mHashTagItemClickListener = listener;
        hashTagMemberAdapter.setOnItemClickListener(mHashTagItemClickListener);
    }

    public void addSearchMember(ArrayList<SearchMember> searchMember) {
        this.searchMember = searchMember;
    }

    /**
     * Uses position type 0, which means below the cursor line.
     */
    public void show(EditText anchor, boolean isKeyBoardVisible) {
        show(anchor, 0, isKeyBoardVisible);
    }

    public void show(EditText anchor, int positionType, boolean isKeyBoardVisible) {
        // Below 1 covers both a search that has not run yet (-1) and a filter that returned 0.
        if (searchCount < 1) {
            this.dismiss();
        } else {


            preShow();

            // 멤버 한줄 높이
            int widthMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());


            int titleBarHeight = (int) mContext.getResources().getDimension(R.dimen.title_bar_height);
            mDidAction = false;

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
            int keyboardHeight = 0;
            if (isKeyBoardVisible) {
                keyboardHeight = AppData.getInstance().getKeypadHeight();
            }

            int positionY = 0;
            int windowHeight = 0;

            // Leaves 15 px of extra space past the field's top padding between the text line and
            // the popup.
            int paddingMagin = anchor.getTotalPaddingTop() + 15;
            int availHeight = 0;

            if (positionType == VIEW_POSITION_BOTTOM) {
                anchor.getSelectionStart();
                anchor.getSelectionEnd();


                int showLine = 0;

                availHeight = anchor.getLineHeight();

                // With no cursor line, positionY stays at one line height plus padding and is not
                // moved by the anchor's screen position.
                positionY = availHeight + paddingMagin;

                if (getCurrentCursorLine(anchor) > 0) {
                    showLine = getCurrentCursorLine(anchor);
                    positionY = anchor.getLineHeight() * showLine + location[1] + paddingMagin;
                }

                // Example: screen 1920 and keyboard 800 with positionY 645 leave 475 px, which is
                // more than 180, so the window is 475 px tall.
                availHeight = screenHeight - keyboardHeight - positionY;

                // When less than one row fits above the keyboard, the window is held at one row
                // and moved up to sit right on top of the keyboard.
                if (widthMargin > availHeight) {
                    availHeight = screenHeight - keyboardHeight - widthMargin;
                    windowHeight = widthMargin;
                    positionY = availHeight;
                } else {
                    windowHeight = availHeight;
                }

                mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], positionY);
            } else {
                // The space above the field, minus the title bar and one row.
                windowHeight = location[1] - anchor.getTotalPaddingTop() - titleBarHeight - widthMargin;

                // Caps the window at one row per result. With y 1200, padding 10, title bar 150
                // and row 180, the room is 860 px, and 3 results cut it to 540.
                if (searchCount * widthMargin < windowHeight) {
                    windowHeight = searchCount * widthMargin;
                }

                // Places the window's bottom edge at the field's top padding, so 1200-540-10 gives
                // 650.
                positionY = location[1] - windowHeight - anchor.getTotalPaddingTop();

                mWindow.showAtLocation(anchor, Gravity.TOP, location[0], positionY);
            }


            mWindow.setHeight(windowHeight);
            // Applies the computed height and the full display width after showing, since
            // showAtLocation used the window's earlier size.
            mWindow.update(location[0], positionY, mWindowManager.getDefaultDisplay().getWidth(), windowHeight);
        }
    }


    public int getMemberCount() {
        return hashTagMemberAdapter.getCount();
    }

    /**
     * Returns the 1-based line that holds the selection start, or -1 when the text has no
     * selection.
     */
    public int getCurrentCursorLine(EditText editText) {
        int selectionStart = Selection.getSelectionStart(editText.getText());
        Layout layout = editText.getLayout();

        if (selectionStart != -1) {
            return layout.getLineForOffset(selectionStart) + 1;
        }

        return -1;
    }


    public void setOnDismissListener(OnDismissListener listener) {
        // Passes this popup, which implements PopupWindow.OnDismissListener, so that onDismiss
        // below receives the window's dismissal.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        // Forwards the dismissal only when mDidAction is false and a listener has been set.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    public interface OnDismissListener {
        public abstract void onDismiss();
    }

    public interface OnEmptySerarchMember {
        public abstract void onEmptyMember();
    }

    public interface OnHashItemClickListener {
        public abstract void onItemClick(SearchMember sm);
    }


}
