/*
 * A replacement span that hides the text it covers, such as tag markup, and draws a member name in
 * its place. getSize reserves the name's measured width plus two pixels. draw paints the name
 * either as green text or, in input style, as black text on a light green box fitted to the glyph
 * outlines with a small padding. The paddings are converted from dp once, using display metrics
 * cached from the application context.
 */
package com.lorsatix.newcllay.view.window.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.lorsatix.newcllay.TTTalkApplication;

public class ReplaceSpan extends ReplacementSpan {
    private static final int textColor = Color.parseColor("#539b48");
    private static final int inputColor = Color.parseColor("#CAEEA0");
    private static final int blackColor = Color.parseColor("#000000");
    /**
     * Set when the class loads; if the application context is still null then, getPixelFromDP
     * returns 0 and the paddings stay 0. At density 2.0, 1.5 dp becomes 3 px and 0.5 dp becomes 1
     * px.
     */
    private static final float verticalPadding = getPixelFromDP(1.5f);
    private static final float horizontalPadding = getPixelFromDP(0.5f);

    boolean isInput = false;
    String userName;
    String userId;

    public ReplaceSpan(String userName,String userId) {
        this.userName = userName;
        this.userId = userId;
        this.isInput = false;
    }

    public ReplaceSpan(String userName,String userId, boolean isInput) {
        this.userName = userName;
        this.userId = userId;
        // This constructor always selects the highlighted input style.
        this.isInput = true;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // A null name takes no width, so the covered text collapses to nothing.
        return userName != null ? Math.round(paint.measureText(userName,0,userName.length()) + 2) : 0;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if(userName != null) {
            if (isInput) {
                paint.setColor(inputColor);
                Path localPath = new Path();
                // The text path bounds give the glyphs' ink box at baseline y, which is then
                // padded outward to form the highlight rectangle.
                paint.getTextPath(userName, 0, userName.length(), x, y, localPath);
                RectF localRectF = new RectF();
                localPath.computeBounds(localRectF, false);
                localRectF.set(-horizontalPadding + localRectF.left, -verticalPadding + localRectF.top, horizontalPadding
                        + localRectF.right, verticalPadding + localRectF.bottom);
                canvas.drawRect(localRectF, paint);
                paint.setColor(blackColor);
                paint.setStyle(Paint.Style.FILL);

                canvas.drawText(userName, 0, userName.length(), x, y, paint);
            } else {
                paint.setColor(textColor);
                canvas.drawText(userName, 0, userName.length(), x, y, paint);
            }
        }
    }

    public String getUserName(){
        return userName;
    }

    public String getUserId(){
        return userId;
    }

     static DisplayMetrics displayVlue;
     public static int getPixelFromDP(float dp){
        if(TTTalkApplication.applicationContext == null)return 0;
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    private static DisplayMetrics metrics(){
        // Metrics are read on first use and reused afterwards, so later display changes are not
        // picked up.
        if(displayVlue==null){
            displayVlue = new DisplayMetrics();
            ((WindowManager)TTTalkApplication.applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayVlue);
        }
        return displayVlue;
    }
}
