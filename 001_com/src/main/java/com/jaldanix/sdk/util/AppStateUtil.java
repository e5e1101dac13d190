/*
 * Static checks for whether this app is in the foreground and whether a click comes within 500 ms
 * of the previous one. The click check keeps its last time in one static field shared by every
 * caller, so clicks on different views count against each other.
 */
package com.jaldanix.sdk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;

import java.util.List;

public class AppStateUtil {
    private static long lastClickTime;

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // The app counts as foreground only if its process has foreground importance and the
        // newest task's top activity belongs to its package.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        for (RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName()) && process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && tasks.size() > 0) {
                return context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
            }
        }
        return false;
    }

    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        // The first call is never rapid, since lastClickTime starts at 0. Calls at 1000, 1400 and
        // 2000 ms give false, true and false, and every call updates the stored time.
        boolean result = lastClickTime != 0 && currentTime - lastClickTime < 500L;
        lastClickTime = currentTime;
        return result;
    }
}
