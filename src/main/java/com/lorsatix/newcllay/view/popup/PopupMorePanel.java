/*
 * Holds a bottom-anchored popup window whose body is a frame that callers fill with their own
 * views through addView and empty through removeView. The constructor inflates the layout and
 * builds the window once, so the same frame and window are reused for every show and dismiss. show
 * sizes the window to cover the screen from the lower edge of a given line view down to the height
 * reported by Config. It also stores that height in AppData as the keypad height before showing.
 */
package com.lorsatix.newcllay.view.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.log.Config;

public class PopupMorePanel {
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;

    private View mMainView;

    private ViewGroup mLayoutFrame;

    private PopupWindow mPopupWindow;

    /**
     * Poup Item 클릭 이벤트 리스너
     */
    public interface OnPopupItemClickListener {
        void onItemClick(int position);
    }


    /**
     * 생성자
     *
     * @param context
     */
    public PopupMorePanel(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent, so views added to the frame stay there across dismissals
        // until removeView clears them.
        mMainView = mLayoutInflater.inflate(R.layout.popup_more_panel, null);

        mLayoutFrame = (ViewGroup) mMainView.findViewById(R.id.layout_panel);

        // The full-width window starts with a wrapped height, which show replaces with an explicit
        // computed height.
        mPopupWindow = new  PopupWindow(mMainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        mPopupWindow.setFocusable(true);
        // Lets the panel sit over the area the soft keyboard would use instead of working with the
        // input method.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    public void setOnDismisseListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    public void addView(View v) {
        mLayoutFrame.addView(v);
    }

    /**
     * Removes every child of the frame, not one view.
     */
    public void removeView() {
        mLayoutFrame.removeAllViews();;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public boolean isShow() {
        return mPopupWindow.isShowing();
    }

    /**
     * Shows the panel at the bottom, filling the space below the given line view.
     */
    public void show(View parent,View line) {
        Resources r = mContext.getResources();
        Rect frame = new Rect();
        parent.getGlobalVisibleRect(frame);
        int lcd_height = Config.getMeasuredHeight(r);

        Rect lineFrame = new Rect();
        line.getGlobalVisibleRect(lineFrame);
        // The height is the gap between the line's bottom edge and the screen bottom, e.g.
        // lcd_height 1920, line top 1200 and measured height 2 give 718.
        int popup_height = lcd_height - (lineFrame.top + line.getMeasuredHeight());

        AppData.getInstance().setKeypadHeight(mContext,popup_height);

        mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        // With the background drawable set below, a touch outside the panel dismisses it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffededed")));
        mPopupWindow.setHeight(popup_height);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
