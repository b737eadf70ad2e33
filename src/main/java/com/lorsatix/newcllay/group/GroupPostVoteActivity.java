/*
 * Builds a poll editor inside one LinearLayout whose children sit at fixed positions: the title
 * header at 0, option rows at 1 through mItemCount, and the footer at mItemCount+1. The footer
 * holds the add button and the two checkboxes. The title bar's right button checks the input and
 * writes it into the poll held by TalkData's add-post detail, then finishes with a "with data"
 * marker. The left button and the back key finish with an "exit only" marker instead. The option
 * count and texts are packed into one "|||"-joined string on save and unpacked on restore, which
 * rebuilds the rows.
 */
package com.lorsatix.newcllay.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.Poll;
import com.lorsatix.newcllay.data.Subjects;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.util.Util;

import java.io.UnsupportedEncodingException;

public class GroupPostVoteActivity extends TalkActivity {
    public static final String TAG = GroupPostVoteActivity.class.getSimpleName();
    /**
     * Extra key put on the result Intent; the caller reads it to choose between the two values
     * below.
     */
    public static final String POST_VOTE_RESULT_KEY = "post_map_result_key";
    public static final String POST_VOTE_RESULT_EXIT_WITH_DATA = "post_vote_result_with_data_exit";
    public static final String POST_VOTE_RESULT_EXIT_ONLY = "post_vote_result_exit";
    /**
     * Separator used when saving. Restore splits with the escaped regex "\\|\\|\\|" because "|" is
     * a regex metacharacter.
     */
    public static final String TOKEN = "|||";

    private LinearLayout mPostVoteView;
    private View mHeadView;
    private View mLastView;
    private EditText mVoteTitleText;
    /**
     * Slot k holds the field for the option row at child position k+1. Slots at or beyond
     * mItemCount stay null until a row is created for them.
     */
    private EditText[] mVoteItemText = new EditText[10];
    private boolean mIsUnKnownVote = true;
    private boolean mIsDuplicationVote = true;
    /**
     * Scratch copy of option texts parsed during restore, indexed like mVoteItemText.
     */
    private String[] mTempVoteStringList = { "", "", "", "", "", "", "", "", "", "" };

    private int mHeaderIndex = 0;
    /**
     * Starts at 3 and is capped at 10 by onClick. The footer's child position is always
     * mItemCount+1.
     */
    private int mItemCount = 3;

    private CheckBox mKnownVoteCheckbox;
    private CheckBox mDuplicationVoteCheckbox;
    /**
     * Row labels: entry k labels the row in slot k. Its ten entries match the cap of 10 on
     * mItemCount.
     */
    final int[] mResID = { R.string.group_post_vote_1, R.string.group_post_vote_2, R.string.group_post_vote_3,
            R.string.group_post_vote_4, R.string.group_post_vote_5, R.string.group_post_vote_6,
            R.string.group_post_vote_7, R.string.group_post_vote_8, R.string.group_post_vote_9,
            R.string.group_post_vote_10 };

    private View mTitleBarLayout;
    private TextView mTitleBarTitleName = null;
    private TextView mTitleBarLeftText = null;
    private TextView mTitleBarRightText = null;

    /**
     * The right button validates and saves the poll; the left button leaves without saving.
     */
    private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.btn_title_right:
                setPostVoteResult(false);
                break;
            case R.id.btn_title_left:
                setPostVoteResult(true);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Uses findViewById, so it must run after setContentView.
     */
    private void setInitDefaultTtitleBar() {
        mTitleBarLayout = findViewById(R.id.layout_title_bar);
        mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
        mTitleBarLeftText = (TextView) findViewById(R.id.btn_title_left);
        mTitleBarRightText = (TextView) findViewById(R.id.btn_title_right);

        mTitleBarLeftText.setVisibility(View.VISIBLE);
        mTitleBarRightText.setVisibility(View.VISIBLE);

        mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
        mTitleBarRightText.setOnClickListener(mOnTitleBarListener);
    }

    // 입력 가능한 글자수 설정
    TextWatcher editByteFilter = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // One watcher instance is shared by the title field and the option rows built in onCreate.
        @Override
        public void afterTextChanged(Editable s) {
            byte[] byteText;
            try {
                byteText = s.toString().getBytes("UTF-8");
                // For example, 31 characters that each take three bytes in UTF-8 make 93 bytes, so
                // characters are removed until 90 bytes remain; 90 ASCII characters fit exactly.
                // The character removed is always the last one, wherever the cursor is.
                if (byteText.length > 90) {
                    // Removes the last character once the UTF-8 size passes 90 bytes. Each edit
                    // re-runs this watcher, so repeated removals continue until the text fits.
                    s.delete(s.length() - 1, s.length());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarColorDefault();
        if (TalkData.getInstance().getCurrentGroup(this) == null) {
            Log.e(TAG, "Current group is null.. ");
            loadTempGroupInfo();
        }
        // The layout must be set before setInitDefaultTtitleBar looks up the title bar views, and
        // that lookup must finish before mTitleBarLayout is colored.
        setContentView(R.layout.group_post_vote_activity);
        setInitDefaultTtitleBar();
        mTitleBarLayout.setBackgroundColor(getGroupColor());
        setStatusBarColor(getGroupColor());
        mTitleBarTitleName.setText(R.string.group_post_vote);
        mTitleBarLeftText.setText(R.string.btn_cancel);
        mTitleBarRightText.setText(R.string.menu_done);

        mPostVoteView = (LinearLayout) findViewById(R.id.group_post_vote_layout);

        // Inflated without a parent, so explicit LayoutParams are passed to addView.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.group_post_vote_header, null);
        mPostVoteView.addView(mHeadView, mHeaderIndex, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mVoteTitleText = (EditText) mHeadView.findViewById(R.id.group_post_vote_title);
        // 입력 가능한 글자수 설정
        mVoteTitleText.addTextChangedListener(editByteFilter);

        // Counting from 1 leaves child 0 for the header, so the row at child i uses slot i-1 and
        // label i-1.
        for (int i = 1; i < (mItemCount + 1); i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.group_post_vote_item, null);
            TextView numberView = (TextView) itemView.findViewById(R.id.group_post_vote_edit_item_number);
            mVoteItemText[i - 1] = (EditText) itemView.findViewById(R.id.group_post_vote_edit_item);
            // 입력 가능한 글자수 설정
            mVoteItemText[i - 1].addTextChangedListener(editByteFilter);
            numberView.setText(getString(mResID[i - 1]));

            mPostVoteView.addView(itemView, i, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The footer is added directly after the last row; onClick later inserts new rows just
        // before it.
        mLastView = LayoutInflater.from(this).inflate(R.layout.group_post_vote_footer, null);
        mPostVoteView.addView(mLastView, (mItemCount + 1), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout addVoteButton = (RelativeLayout) mLastView.findViewById(R.id.group_post_vote_add_button);
        // The activity itself receives this click in onClick.
        addVoteButton.setOnClickListener(this);

        mKnownVoteCheckbox = (CheckBox) mLastView.findViewById(R.id.group_post_vote_check);
        mKnownVoteCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsUnKnownVote = isChecked;
            }
        });
        mDuplicationVoteCheckbox = (CheckBox) mLastView.findViewById(R.id.group_post_vote_check2);
        mDuplicationVoteCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsDuplicationVote = isChecked;
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key matches the one written in onSaveInstanceState.
        String temp = savedInstanceState.getString("post_vote_temp_data", "");

        if (temp == null || temp.isEmpty()) {
            return;
        }
        // For example, count 3 with texts "a", "", "c" saves as "3|||a||||||c" followed by seven
        // empty slots. String.split drops trailing empty strings, giving ["3","a","","c"]. At most
        // 11 parts come back, so the scratch list never exceeds ten entries.
        String[] data = temp.split("\\|\\|\\|");
        try {
            // If the first part is not a number, the count falls back to 3.
            mItemCount = Integer.valueOf(data[0]);
        } catch (Exception e) {
            mItemCount = 3;
        }

        for (int i = 1; i < data.length; i++) {
            mTempVoteStringList[i - 1] = data[i];
        }

        // The header and footer instances from onCreate are re-added, while every option row is
        // freshly inflated and its field slot replaced.
        mPostVoteView.removeAllViews();

        mPostVoteView.addView(mHeadView, mHeaderIndex, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 1; i < (mItemCount + 1); i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.group_post_vote_item, null);
            TextView numberView = (TextView) itemView.findViewById(R.id.group_post_vote_edit_item_number);
            mVoteItemText[i - 1] = (EditText) itemView.findViewById(R.id.group_post_vote_edit_item);

            Log.e(TAG, "onRestoreInstanceState set [" + mTempVoteStringList[i - 1] + "]");

            // Empty entries are skipped so the field stays blank.
            if (null != mTempVoteStringList[i - 1] && !mTempVoteStringList[i - 1].isEmpty()) {
                mVoteItemText[i - 1].setText(mTempVoteStringList[i - 1]);
            }
            numberView.setText(getString(mResID[i - 1]));

            mPostVoteView.addView(itemView, i, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mPostVoteView.addView(mLastView, (mItemCount + 1), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Layout: the count, then exactly ten slots separated by TOKEN, with null slots written as
        // empty text. A count of 3 with "a", "b", "c" gives "3|||a|||b|||c" followed by seven more
        // empty slots.
        String temp = (String.valueOf(mItemCount)) + TOKEN;
        for (int i = 0; i < 10; i++) {
            if (mVoteItemText[i] != null) {
                temp += mVoteItemText[i].getText().toString();
            }
            if (i < 9)
                temp += TOKEN;
        }
        outState.putString("post_vote_temp_data", temp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.group_post_vote_add_button:
            // The cap of 10 matches the sizes of mVoteItemText, mResID and the scratch list; at
            // the cap only a warning toast is shown.
            if (mItemCount < 10) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.group_post_vote_item, null);
                TextView numberView = (TextView) itemView.findViewById(R.id.group_post_vote_edit_item_number);
                // A new row takes slot mItemCount and child position mItemCount+1, pushing the
                // footer down by one. The count is raised only afterwards, so every index here
                // uses the old value. For example, with count 3 the row goes into slot 3, child 4,
                // label mResID[3], and the count becomes 4.
                mVoteItemText[mItemCount] = (EditText) itemView.findViewById(R.id.group_post_vote_edit_item);
                numberView.setText((getString(mResID[mItemCount])));

                mPostVoteView.addView(itemView, (mItemCount + 1), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mItemCount++;
            } else {
                Util.showToast(getApplicationContext(), R.string.group_post_vote_warnning);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the cancel button.
        setPostVoteResult(true);
        super.onBackPressed();
    }

    /**
     * When bForceExit is true the method finishes without saving; when false it validates and
     * saves first.
     */
    private void setPostVoteResult(boolean bForceExit) {
        Intent i = new Intent();
        if (!bForceExit) {
            int count = 0;
            i.putExtra(POST_VOTE_RESULT_KEY, POST_VOTE_RESULT_EXIT_WITH_DATA);
            // The shared poll object is edited in place. The title is written before it is
            // checked, and subjects are cleared before the option count is checked, so an early
            // return leaves those changes while the screen stays open.
            Poll poll = TalkData.getInstance().getAddPostDetail().poll;

            poll.title = mVoteTitleText.getText().toString();
            if (poll.title.isEmpty()) {
                Util.showToast(getApplicationContext(), R.string.group_post_vote_title_warnning);
                return;
            }

            // Both flags come from the checkboxes' current state through Util.boolToInt.
            poll.is_anonymous = Util.boolToInt(mKnownVoteCheckbox.isChecked());
            poll.is_multiple_voted = Util.boolToInt(mDuplicationVoteCheckbox.isChecked());
            poll.subjects.clear();
            // Empty rows are skipped, and vote_number counts only non-empty options from 1. Rows
            // "a", "", "c" become subject 1 "a" and subject 2 "c".
            for (int j = 0; j < 10; j++) {
                if (mVoteItemText[j] != null) {
                    if (!mVoteItemText[j].getText().toString().isEmpty()) {
                        count++;
                        Subjects subject = new Subjects();
                        subject.title = mVoteItemText[j].getText().toString();
                        subject.vote_number = count;
                        poll.subjects.add(subject);
                    }
                }
            }

            // At least one non-empty option is required before finishing.
            if (count == 0) {
                Util.showToast(getApplicationContext(), R.string.group_post_vote_item_warnning);
                return;
            }
            TalkData.getInstance().getAddPostDetail().poll = poll;
        } else {
            i.putExtra(POST_VOTE_RESULT_KEY, POST_VOTE_RESULT_EXIT_ONLY);
        }
        // Both paths return RESULT_OK; only the POST_VOTE_RESULT_KEY value tells them apart.
        setResult(RESULT_OK, i);
        finish();
    }
}
