/*
 * Wraps one PopupWindow made with the given context, with the context, window and window manager
 * passed to subclasses as protected fields. Callers set the content view, subclasses call preShow
 * before showing, and the other methods pass the dismiss listener, the showing state and dismissal
 * straight to the window.
 */
package com.lorsatix.newcllay.view.window.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the floating popups: owns the PopupWindow and its content view.
 */
public class PopupWindows {
    protected Context mContext;
    protected PopupWindow mWindow;
    /**
     * Fetched once from the context's window service; this class never reads it.
     */
    protected WindowManager mWindowManager;

    public PopupWindows(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View root) {
        mWindow.setContentView(root);
    }

    /**
     * Prepares the window before each show. It is not focusable, so the edit text keeps the
     * focus and the keyboard while the user types.
     */
    protected void preShow() {
        // A background lets touches outside close the window.
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Wrap content, so the window takes the measured size of its content view on each show.
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(false);
        // Along with the background set above, a touch outside the window closes it, while touches
        // inside still reach the content.
        mWindow.setOutsideTouchable(true);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    /**
     * True only while the window is on screen.
     */
    public boolean isShow() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
