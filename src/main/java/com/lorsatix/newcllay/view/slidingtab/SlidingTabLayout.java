/*
 * Builds a horizontally scrolling row of tabs from a ViewPager's adapter and keeps it in step with
 * the pager. setViewPager registers an internal page listener and inflates one tab per page. That
 * listener moves the TabStrip's indicator, scrolls the row to the tab and recolours the selected
 * tab, then forwards each event to the optional outer listener. The strip draws its indicator and
 * dividers through the colorizer, so setCustomTabColorizer must be called before the strip first
 * draws with tabs in it.
 */
package com.lorsatix.newcllay.view.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;

/**
 * Tab strip for a ViewPager: one tab per page title, an indicator under the current tab that
 * follows the scrolling, and dividers between the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	/**
	 * The scroll view's only child, holding the tabs in adapter order, so a tab's child index is
	 * its page position.
	 */
	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	/**
	 * Read on every event, so it may be replaced at any time; null means the events reach only the
	 * strip.
	 */
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// 탭이 적으면 화면 폭을 채운다
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		// Together with setFillViewport, a MATCH_PARENT width stretches the strip to the view when
		// the tabs are narrower than it.
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The strip reads the colorizer on every draw, so a new one shows on the next frame.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.mColorizer = tabColorizer;
		mTabStrip.invalidate();
	}

	/**
	 * The listener gets every page event of the pager; set it after setViewPager.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * The pager needs its adapter set already. Each call adds another listener and appends another
	 * set of tabs, so call it once per pager.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(new InternalViewPagerListener());
		populateTabStrip();
	}

	private void populateTabStrip() {
		PagerAdapter adapter = mViewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// One listener serves all tabs: the tapped view's index in the strip is the page it
		// selects.
		OnClickListener tabClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mTabStrip.indexOfChild(v));
			}
		};

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = inflater.inflate(R.layout.group_tab_view, mTabStrip, false);
			TextView tabTitleView = (TextView) tabView.findViewById(R.id.tabTextView);
			tabTitleView.setText(adapter.getPageTitle(i));
			tabView.setOnClickListener(tabClickListener);
			// Width 0 with weight 1 gives each tab an equal share; e.g. four tabs on a 1080px
			// strip get 270px each.
			mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// No page event fires for the page already shown, so the tabs are coloured for it here.
		updateSelectedTab(mViewPager.getCurrentItem());
	}

	/**
	 * Only the tab at position is selected and gets the on colour, and all others get the off
	 * colour. A position with no tab leaves every tab off.
	 */
	private void updateSelectedTab(int position) {
		int on = getResources().getColor(R.color.tab_bg_on);
		int off = getResources().getColor(R.color.tab_bg_off);
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			View tab = mTabStrip.getChildAt(i);
			tab.setSelected(i == position);
			tab.setBackgroundColor(i == position ? on : off);
		}
	}

	private void scrollToTab(int tabIndex, float positionOffset) {
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			// The tab's left edge, pushed along by the fraction of its width the pager has moved;
			// e.g. left 300, width 200, offset 0.5 gives 400. HorizontalScrollView clamps this to
			// its scroll range.
			int targetScrollX = selectedChild.getLeft() + Math.round(positionOffset * selectedChild.getWidth());
			scrollTo(targetScrollX, 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last pager scroll state, which tells onPageSelected whether onPageScrolled is already
		 * moving the indicator.
		 */
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left edge, and positionOffset in [0, 1) is how far the
			// next page has come in.
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			scrollToTab(position, positionOffset);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A tap or setCurrentItem without a drag moves the indicator here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			// Runs for every selection, dragged or not, so the tab backgrounds always end on the
			// selected page.
			updateSelectedTab(position);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	/**
	 * Row of tabs that draws the indicator and the dividers.
	 */
	private static class TabStrip extends LinearLayout {
		/**
		 * Three dp truncated to whole pixels; e.g. density 2.75 gives 8.
		 */
		private final int mIndicatorThickness;
		private final Paint mIndicatorPaint = new Paint();
		private final Paint mDividerPaint = new Paint();
		private TabColorizer mColorizer;
		private int mSelectedPosition;
		/**
		 * Fraction of the way towards the next tab; set only through onViewPagerPageChanged,
		 * together with mSelectedPosition.
		 */
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			float density = getResources().getDisplayMetrics().density;
			mIndicatorThickness = (int) (3 * density);
			// Truncated but at least one pixel; e.g. density 1.5 gives 1.
			mDividerPaint.setStrokeWidth((int) Math.max(1, density));
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		/**
		 * Drawn after the tabs so their backgrounds do not cover the indicator.
		 */
		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			int height = getHeight();
			int childCount = getChildCount();

			if (childCount > 0) {
				// mSelectedPosition must name an existing tab, because getChildAt returns null
				// outside the child range.
				View selectedTitle = getChildAt(mSelectedPosition);
				int left = selectedTitle.getLeft();
				int right = selectedTitle.getRight();
				int color = mColorizer.getIndicatorColor(mSelectedPosition);

				// While dragging, slide and blend towards the next tab.
				if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
					View nextTitle = getChildAt(mSelectedPosition + 1);
					// Both edges move linearly between the two tabs; e.g. offset 0.25 from a tab
					// at 0–200 towards one at 200–400 gives 50–250.
					left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
					right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
					// color1 is the next tab's colour, so the weight moves to it as the offset
					// grows.
					color = blendColors(mColorizer.getIndicatorColor(mSelectedPosition + 1), color, mSelectionOffset);
				}
				mIndicatorPaint.setColor(color);
				// A bar of the indicator thickness along the strip's bottom edge.
				canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
			}

			// Dividers span the middle half of the height; e.g. height 48 gives lines from 12 to
			// 36.
			int dividerTop = height / 4;
			// One fewer divider than tabs: each sits at a tab's right edge, with none after the
			// last.
			for (int i = 0; i < childCount - 1; i++) {
				View child = getChildAt(i);
				mDividerPaint.setColor(mColorizer.getDividerColor(i));
				canvas.drawLine(child.getRight(), dividerTop, child.getRight(), height - dividerTop, mDividerPaint);
			}
		}

		/**
		 * Mixes each RGB channel as ratio parts of color1 to 1 - ratio parts of color2,
		 * truncating, and returns an opaque colour. E.g. red and blue at 0.25 give (63, 0, 191).
		 */
		private static int blendColors(int color1, int color2, float ratio) {
			float inverse = 1f - ratio;
			float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
			float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
			float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
			return Color.rgb((int) r, (int) g, (int) b);
		}
	}
}
