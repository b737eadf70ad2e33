/*
 * Base activity for the app's screens. On creation it shows the password-lock screen when a lock
 * is enabled but not yet cleared, turns off window and transition animations, and registers itself
 * with a process-wide TaskManager, which it leaves on destroy. It also keeps a static title-bar
 * color shared by every subclass, filled from the default color, the notice color or the current
 * group's stored color index.
 */
package com.lorsatix.newcllay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorsatix.newcllay.activity.PasswordLockActivity;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.util.Util;

import java.util.Vector;

public abstract class TalkActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "TalkActivity";

    /**
     * Static, so a value set by one activity applies to all of them; -1 means no color has been
     * chosen yet.
     */
    public static int GROUP_COLOR = -1;
    private TaskManager mTaskManager = TaskManager.getInstance();

    protected TaskManager getTaskManager() {
        return mTaskManager;
    }

    public void initData() {
    }

    public void saveData() {
    }

    public void loadData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate - super create");

        // Runs before super.onCreate, so the lock activity is requested before this activity
        // finishes its own setup.
        CheckPassword(this);

        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(0);
        overridePendingTransition(0, 0);
        mTaskManager.putTask(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTaskManager.popTask(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void CheckPassword(Context context) {
        if (AppData.getPassLock(context) && !AppData.getPassLockClear(context)) {
            Intent i = new Intent(context, PasswordLockActivity.class);
            // These flags bring an existing lock activity forward instead of stacking another
            // copy.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        }
    }

    public int getGroupColor() {
        return GROUP_COLOR;
    }

    /**
     * The stored value is a 1-based index into the color list: a stored 3 selects colorArray[2].
     * Out of range, for example 0, it returns the raw stored value and leaves GROUP_COLOR
     * unchanged.
     */
    public int loadTempGroupInfo() {
        int nColor = AppData.getCurrentGroupColor(this);
        int nIndex = nColor - 1;
        int[] colorArray = Util.getColorList(this);
        if (nIndex >= 0 && nIndex < colorArray.length) {
            GROUP_COLOR = colorArray[nIndex];
            return GROUP_COLOR;
        }
        return nColor;
    }

    /**
     * Lazily created singleton tracking live activities. release drops the instance, but
     * activities created earlier keep their reference to it.
     */
    public static class TaskManager {
        private static TaskManager _THIS = null;
        private Vector<TalkActivity> mTaskActivityTbl = new Vector<TalkActivity>();

        private TaskManager() {
        }

        public static TaskManager getInstance() {
            if (_THIS == null)
                _THIS = new TaskManager();
            return _THIS;
        }

        public void release() {
            mTaskActivityTbl.clear();
            _THIS = null;
        }

        public void putTask(TalkActivity actTask) {
            mTaskActivityTbl.add(actTask);
        }

        public void popTask(TalkActivity actTask) {
            mTaskActivityTbl.remove(actTask);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void setStatusBarColor(int StatusBarColor) {
        Config.setStatusBarColor(this, StatusBarColor);
    }

    protected void setTitleBarColorDefault() {
        // Fills in the default only when unset; setTitleBarColorNotice overwrites unconditionally.
        if (GROUP_COLOR == -1) {
            GROUP_COLOR = getResources().getColor(R.color.title_bar_color);
        }
    }

    protected void setTitleBarColorNotice() {
        GROUP_COLOR = getResources().getColor(R.color.notice_title_bar_color);
    }
}
