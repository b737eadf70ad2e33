/*
 * While expanded, measures with the largest possible height limit and writes the measured height
 * into its layout params, so the parent gives it the full height of all rows.
 */
package com.lorsatix.newcllay.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, when expanded, takes the height of all its rows so it can sit inside a
 * ScrollView.
 */
public class ExHeightGridView extends GridView {
	private boolean mExpanded = false;

	public ExHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mExpanded) {
			// The largest AT_MOST size lets the grid measure every row.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			// Stored so the parent's layout pass uses the full height; this needs layout params,
			// which the view has once it is added to a parent.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
