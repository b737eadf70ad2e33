/*
 * Holds process-wide screen values and Android version checks. A static initializer reads the
 * screen density from TTTalkApplication.applicationContext and then calls checkDisplaySize to fill
 * displaySize and statusBarHeight, so that context must be set before this class is first touched.
 * dp and dpf2 scale density-independent values by the cached density. The version-gated helpers
 * fall back to simple defaults on older platforms. getMeasuredWidth and getMeasuredHeight choose
 * the longer or shorter screen side by the current orientation.
 */
package com.lorsatix.newcllay.log;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;

import com.lorsatix.newcllay.TTTalkApplication;

public class Config {
	
	private static final int FLAG_TRANSLUCENT_STATUS = 0x04000000;
	private static final int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;
	
	private static final boolean UPLOAD_ASYNC = true;
	
	/**
	 * Stays null until the first getChattPhotoSize call, which then caches the chosen size here.
	 */
	public static Integer photoSize = null;

	public static  float density = 1;
	
	public static Point displaySize = new Point();
	
	public static final boolean ALLWALYS_HIDE_PHONE_NUMBER = false;
	
	public static final boolean hideSettingProfile = false;
	
	public final static boolean removePostFromLeader = true;
	
	public static int statusBarHeight;
	
	static {
		// Density is 1.0 on a 160 dpi screen and scales linearly, so it is 2.0 at 320 dpi; dp and
		// dpf2 read this cached value.
		Config.density = TTTalkApplication.applicationContext.getResources().getDisplayMetrics().density;
		Config.checkDisplaySize();
	}
	
	public static boolean isOverOSJellyBeen() {
		return Build.VERSION.SDK_INT >= 16;
	}

	public static boolean isOverOSKitkat() {
		return Build.VERSION.SDK_INT >= 19;
	}

	public static boolean isOverOSLollipop() {
		return Build.VERSION.SDK_INT >= 21;
	}
	
	public static boolean isUploadAsync() {
		return UPLOAD_ASYNC;
	}
		
	public static ClipData getClipData(Intent data) {
		if ( Config.isOverOSJellyBeen()) {
			return data.getClipData();
		}
		return null;
	}
	
	public static void setStatusBarColor(Activity activity, int color) {
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static int getColumnWidth(GridView gview) {
		if(Config.isOverOSJellyBeen()){
			return gview.getColumnWidth();
		}
		
		// Before API 16 the grid cannot report its column width, so this assumes two columns: a
		// 720-pixel orientation-aware width gives 360.
		return Config
				.getMeasuredWidth(gview.getResources()) / 2;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static float getLineSpacingExtra(EditText editText) {
		if(Config.isOverOSJellyBeen()){
			return editText.getLineSpacingExtra();
		}
		// Before API 16 the extra spacing cannot be read, so this reports none.
		return 0.0f;
	}
	
	
	public static int getChattPhotoSize() {
		// The API level is checked only once; later calls return the cached value even if
		// photoSize was changed elsewhere.
		if(photoSize == null) {
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				photoSize = 800;
	        } else {
	        	photoSize = 600;
	        }
		}
		return photoSize;
	}

	public static void checkDisplaySize(){
		try {
			Context ctx = TTTalkApplication.applicationContext;
			WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			
			if (manager != null) {
				Display display = manager.getDefaultDisplay();

				if (display != null) {

					// Display.getSize is unavailable below API 13, so the older width and height
					// getters are used instead.
					if (android.os.Build.VERSION.SDK_INT < 13) {
						Config.displaySize.set(display.getWidth(), display.getHeight());
					} else {
						display.getSize(Config.displaySize);
					}
					Log.e(Log.LOG_TAG, "display size = " + Config.displaySize.x + " " + Config.displaySize.y);
				}
			}
			
			
			 // The system status bar dimension is looked up by name; when it is not found, the id
			 // is 0 and statusBarHeight keeps its previous value (0 by default).
			 int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		      if (resourceId > 0) {
		    	  Config.statusBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
		      }
		      
		} catch (Exception e) {
			Log.w(Log.LOG_TAG, "checkDisplaySize - Exception="+e.getMessage(), e);
		}
	}
	
	public static int dp(float value) {
		// Rounds up to whole pixels: at density 1.5, 10 gives 15 and 3 gives 4.5, which becomes 5.
		return (int)Math.ceil(density * value);
	}

	public static float dpf2(float value) {
		return density * value;
	}
	
	public static int getMeasuredWidth(Resources resource) {
			Configuration config = resource.getConfiguration();
			int orientation = config.orientation;
			DisplayMetrics dm = resource.getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			
			// Raw metrics may lag a rotation, so the sides are sorted and then picked by
			// orientation: with 1080×1920, landscape returns 1920 and portrait returns 1080.
			int min = screenWidth < screenHeight ? screenWidth : screenHeight;
			int max = screenWidth < screenHeight ? screenHeight : screenWidth;
			
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				return max;
			} else {
				return min;
			}
	}
	
	public static int getMeasuredHeight(Resources resource) {
		Configuration config = resource.getConfiguration();
		int orientation = config.orientation;
		DisplayMetrics dm = resource.getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		int min = screenWidth < screenHeight ? screenWidth : screenHeight;
		int max = screenWidth < screenHeight ? screenHeight : screenWidth;
		
		// The mirror of getMeasuredWidth: with 1080×1920, landscape returns 1080 and portrait
		// returns 1920.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return min;
		} else {
			return max;
		}
	}
	
	
}
