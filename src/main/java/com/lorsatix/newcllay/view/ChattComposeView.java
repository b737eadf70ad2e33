/*
 * An EditText that tells one OnResizeListener, set through setOnResizeListener, about each measure
 * pass. onMeasure compares the height from the last layout with the height it recorded on the pass
 * before. It logs when the view has grown, calls the listener, and then lets EditText measure as
 * usual.
 */
package com.lorsatix.newcllay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorsatix.newcllay.log.Log;

public class ChattComposeView extends EditText
{
    private static final String TAG = "ChattComposeView";
    
    public static interface OnResizeListener
    {   
        public void onResizeChanged(ChattComposeView view);
    }
    
    private int mHeight = 0;
    
    private OnResizeListener mOnResizeListener = null;
    
    public ChattComposeView(Context context)
    {
        super(context);
    }

    public ChattComposeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChattComposeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getHeight still holds the size from the previous layout, because the new measurement has
        // not been made yet.
        final int heightResize = getHeight();
        
        // Zero means no height has been recorded yet, so the first pass, and any pass while the
        // view has no height, never reaches the listener.
        if (mHeight != 0)
        {
            if (heightResize > mHeight)
                Log.d(TAG, "onMeasure - mHeight=" + mHeight + ", heightResize=" + heightResize);
            
            // The listener runs on every later pass, whether the view grew, shrank or kept its
            // size. The height comparison above only decides the log line.
            if (mOnResizeListener != null)
                mOnResizeListener.onResizeChanged(this);
        }

        mHeight = heightResize;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void setOnResizeListener(OnResizeListener l)
    {
        mOnResizeListener = l;
    }
}
