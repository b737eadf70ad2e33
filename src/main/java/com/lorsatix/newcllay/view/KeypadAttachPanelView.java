/*
 * Shows up to six attachment choices as image buttons with captions, filled in order by addItem,
 * and reports the chosen item's id to a listener. onFinishInflate looks up the twelve child views,
 * hides them and attaches one shared click handler, so addItem must only be called after
 * inflation. Each addItem call appends a PanelItem, reveals the slot matching its list position,
 * and stores that position as the button's tag. A click reads the tag back, finds the PanelItem at
 * that position and passes its item id, not the position, to the listener.
 */
package com.lorsatix.newcllay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;

import java.util.ArrayList;

public class KeypadAttachPanelView extends LinearLayout {

	private ImageButton mItemButton01;
	private ImageButton mItemButton02;
	private ImageButton mItemButton03;
	private ImageButton mItemButton04;
	private ImageButton mItemButton05;
	private ImageButton mItemButton06;

	private TextView mItemText01;
	private TextView mItemText02;
	private TextView mItemText03;
	private TextView mItemText04;
	private TextView mItemText05;
	private TextView mItemText06;

	/**
	 * Items are kept in insertion order, so a list index equals the slot index stored in that
	 * button's tag; this is how a click is mapped back to an id.
	 */
	private ArrayList<PanelItem> mPanelItemList = new ArrayList<PanelItem>();
	/**
	 * Null until setOnItemClickListener is called, and clicks before then are dropped.
	 */
	private OnPanelItemClickListener mOnPanelItemClickListener = null;

	/**
	 * Pairs the id reported on click with the drawable resource shown on the button.
	 */
	private static class PanelItem {
		public int mItemId;
		public int mResourceId;

		public PanelItem(int itemId, int resourceId) {
			mItemId = itemId;
			mResourceId = resourceId;
		}
	}

	// Shared click listener for all item buttons; the tag holds the item index.
	private android.view.View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Get position.
			Integer position = (Integer) v.getTag();

			if (position != null) {
				PanelItem Item = mPanelItemList.get(position);
				if (Item != null) {
					if(mOnPanelItemClickListener != null) {
						// Reports the caller's id rather than the slot: an item added first with
						// id 7 arrives here as position 0 and is reported as onItemClick(7).
						mOnPanelItemClickListener.onItemClick(Item.mItemId);
					}
				}
			}
		}
	};

	public KeypadAttachPanelView(Context context) {
		this(context, null);
	}

	public KeypadAttachPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeypadAttachPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mItemButton01 = (ImageButton)findViewById(R.id.item_button_01);
		mItemButton02 = (ImageButton)findViewById(R.id.item_button_02);
		mItemButton03 = (ImageButton)findViewById(R.id.item_button_03);
		mItemButton04 = (ImageButton)findViewById(R.id.item_button_04);
		mItemButton05 = (ImageButton)findViewById(R.id.item_button_05);
		mItemButton06 = (ImageButton)findViewById(R.id.item_button_06);

		mItemText01 = (TextView)findViewById(R.id.item_text_01);
		mItemText02 = (TextView)findViewById(R.id.item_text_02);
		mItemText03 = (TextView)findViewById(R.id.item_text_03);
		mItemText04 = (TextView)findViewById(R.id.item_text_04);
		mItemText05 = (TextView)findViewById(R.id.item_text_05);
		mItemText06 = (TextView)findViewById(R.id.item_text_06);

		// Every slot starts hidden so only slots later filled by addItem appear; INVISIBLE, unlike
		// GONE, keeps their space in the layout.
		mItemButton01.setVisibility(View.INVISIBLE);
		mItemButton02.setVisibility(View.INVISIBLE);
		mItemButton03.setVisibility(View.INVISIBLE);
		mItemButton04.setVisibility(View.INVISIBLE);
		mItemButton05.setVisibility(View.INVISIBLE);
		mItemButton06.setVisibility(View.INVISIBLE);

		mItemText01.setVisibility(View.INVISIBLE);
		mItemText02.setVisibility(View.INVISIBLE);
		mItemText03.setVisibility(View.INVISIBLE);
		mItemText04.setVisibility(View.INVISIBLE);
		mItemText05.setVisibility(View.INVISIBLE);
		mItemText06.setVisibility(View.INVISIBLE);

		mItemButton01.setOnClickListener(mOnClickListener);
		mItemButton02.setOnClickListener(mOnClickListener);
		mItemButton03.setOnClickListener(mOnClickListener);
		mItemButton04.setOnClickListener(mOnClickListener);
		mItemButton05.setOnClickListener(mOnClickListener);
		mItemButton06.setOnClickListener(mOnClickListener);
	}

	public void addItem(int itemId, int resourceId, String Txt)
	{
	    PanelItem item = new PanelItem(itemId, resourceId);
        mPanelItemList.add(item);

        // The new item's slot is its list position: the first call gives 0 and fills the first
        // button, the sixth call gives 5.
        int index = mPanelItemList.size() - 1;
        // From the seventh call on, index is 6 or more and no case matches, so the item is stored
        // but has no visible button and can never be clicked.
        switch(index) {
        case 0:
            mItemButton01.setVisibility(View.VISIBLE);
            mItemButton01.setImageResource((item.mResourceId));
            // The int is boxed to an Integer, which the shared click handler casts back to look
            // this item up.
            mItemButton01.setTag(index);
            mItemText01.setVisibility(View.VISIBLE);
            mItemText01.setText(Txt);
            break;
        case 1:
            mItemButton02.setVisibility(View.VISIBLE);
            mItemButton02.setImageResource((item.mResourceId));
            mItemButton02.setTag(index);
            mItemText02.setVisibility(View.VISIBLE);
            mItemText02.setText(Txt);
            break;
        case 2:
            mItemButton03.setVisibility(View.VISIBLE);
            mItemButton03.setImageResource((item.mResourceId));
            mItemButton03.setTag(index);
            mItemText03.setVisibility(View.VISIBLE);
            mItemText03.setText(Txt);
            break;
        case 3:
            mItemButton04.setVisibility(View.VISIBLE);
            mItemButton04.setImageResource((item.mResourceId));
            mItemButton04.setTag(index);
            mItemText04.setVisibility(View.VISIBLE);
            mItemText04.setText(Txt);
            break;
        case 4:
            mItemButton05.setVisibility(View.VISIBLE);
            mItemButton05.setImageResource((item.mResourceId));
            mItemButton05.setTag(index);
            mItemText05.setVisibility(View.VISIBLE);
            mItemText05.setText(Txt);
            break;
        case 5:
            mItemButton06.setVisibility(View.VISIBLE);
            mItemButton06.setImageResource((item.mResourceId));
            mItemButton06.setTag(index);
            mItemText06.setVisibility(View.VISIBLE);
            mItemText06.setText(Txt);
            break;
        }
	}

	/**
	 * Replaces any earlier listener, and passing null stops click reports.
	 */
	public void setOnItemClickListener(OnPanelItemClickListener listener) {
		mOnPanelItemClickListener = listener;
	}

	public interface OnPanelItemClickListener {
		public void onItemClick(int id);
	}

}
