/*
 * Keeps a process-wide list of the activities that callers register, so that one screen or all of
 * them can be finished, and ends the process on exit. The single instance is created eagerly with
 * the class.
 */
package com.belnenia.jtools.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理和退出应用。
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    /**
     * Holds strong references, so an activity stays listed until finishActivity or AppExit removes
     * it.
     */
    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** 入栈 */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 出栈并结束该 Activity（因配置变化而重建的除外） */
    public void finishActivity(Activity activity) {
        if (activity == null) return;
        activityStack.remove(activity);
        // finish is skipped when the activity is already finishing or is being recreated for a
        // configuration change; in those cases it only leaves the list.
        if (!activity.isFinishing() && !activity.isChangingConfigurations()) activity.finish();
    }

    /** 结束栈中全部 Activity */
    private void finishAllActivity() {
        // Works on a copy and clears the list first, so a removal triggered while finishing cannot
        // disturb the loop.
        List<Activity> all = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) activity.finish();
        }
    }

    /** 退出应用：结束全部 Activity 并结束进程 */
    public void AppExit(Context context) {
        finishAllActivity();
        // finish only requests teardown, and the process is killed right after without waiting for
        // the activities to be destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
