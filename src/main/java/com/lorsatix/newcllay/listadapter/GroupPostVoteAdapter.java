/*
 * Shows each poll choice with its title and a vote count line, adding the voters' real names
 * unless the poll is anonymous. Checked rows are kept as positions in mChecked, not on the items.
 * clear() therefore empties both together, and the screen reads choices back through isCheckItem.
 * The poll flags are ints where 1 means set.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.Subjects;

import java.util.HashSet;

/**
 * Choice rows of a poll. The row checkbox toggles the choice itself (single choice unless the
 * poll allows several); an ended poll cannot be changed.
 */
public class GroupPostVoteAdapter extends ArrayAdapter<Subjects> {

	private int mIsAnonymous;
	private int mIsMultipleVoted;
	private int mIsEndVoted = 0;
	private HashSet<Integer> mChecked = new HashSet<Integer>();

	public GroupPostVoteAdapter(Context context, int isAnonymous, int isMultipleVoted) {
		super(context, R.layout.group_post_detail_checkbox_item);
		mIsAnonymous = isAnonymous;
		mIsMultipleVoted = isMultipleVoted;
	}

	/**
	 * A value of 1 disables every checkbox on the next redraw; checks already made stay as they
	 * are.
	 */
	public void setEndVote(int isEndVoted) {
		mIsEndVoted = isEndVoted;
		notifyDataSetChanged();
	}

	/**
	 * Unless multiple choice is allowed, earlier picks are dropped so at most one position stays;
	 * picking 2 after 0 leaves only {2}.
	 */
	public void setCheckItem(int index) {
		if (mIsMultipleVoted != 1) {
			mChecked.clear();
		}
		mChecked.add(index);
		notifyDataSetChanged();
	}

	public boolean isCheckItem(int index) {
		return mChecked.contains(index);
	}

	@Override
	public void clear() {
		mChecked.clear();
		super.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.group_post_detail_checkbox_item, parent, false);
		}
		Subjects subject = getItem(position);
		CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.group_post_detail_vote_checkbox);
		TextView title = (TextView) rowView.findViewById(R.id.group_post_detail_vote_title);
		TextView subTitle = (TextView) rowView.findViewById(R.id.group_post_detail_vote_sub_title);

		title.setText(subject.title);
		String sub = getContext().getString(R.string.group_post_vote_item_count, subject.voter_count);
		if (mIsAnonymous != 1) {
			for (int i = 0; i < subject.voters.size(); i++) {
				// With voters A and B the line reads the count text, then " A, B": a space before
				// the first name and a comma before each one after it.
				sub += (i == 0 ? " " : ", ") + subject.voters.get(i).real_name;
			}
		}
		subTitle.setText(sub);

		// Checked state is set from mChecked on every bind, since a recycled checkbox would
		// otherwise keep another row's state.
		checkBox.setChecked(mChecked.contains(position));
		checkBox.setEnabled(mIsEndVoted != 1);
		// A fresh listener per bind captures the current position; unchecking removes it without a
		// redraw because the box already shows the change.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					setCheckItem(position);
				} else {
					mChecked.remove(position);
				}
			}
		});
		return rowView;
	}
}
