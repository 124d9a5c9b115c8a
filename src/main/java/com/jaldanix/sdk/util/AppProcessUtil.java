/*
 * Static helpers for debouncing repeated taps and for checking whether this app is in the
 * foreground.
 */
package com.jaldanix.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * @description: APP进程工具类
 */
public class AppProcessUtil {


    /**
     * Shared by every caller; it is zero until the first call, so the first tap never counts as
     * fast.
     */
    private static long lastClickTime;
    public static boolean isFastDoubleClick() {
        boolean isFastDoubleClick = false;

        long time = System.currentTimeMillis();
        // Example: taps at 1000 ms and 1300 ms give false then true; the time is stored even when
        // the result is true, so steady taps 400 ms apart keep returning true.
        if (lastClickTime != 0 && time - lastClickTime < 500) {
            isFastDoubleClick = true;
       }
        lastClickTime = time;

        return isFastDoubleClick;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        for (ActivityManager.RunningAppProcessInfo processInfo : appProcesses) {
            if (processInfo.processName.equals(context.getPackageName())
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // Both checks must hold: this package's process is foreground and the top activity
                // of the most recent task belongs to this package.
                if (runningTasks.size() <= 0) {
                    return false;
                }
                ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
                if (context.getPackageName().equals(taskInfo.topActivity.getPackageName())) {
                    return true;
                }
            }

        }
        return false;
    }
}
