/*
 * Decides whether the app's own process is in the background by finding its entry among the
 * running processes reported by ActivityManager and checking that entry's importance level.
 */
package com.belsato.own.box;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * @Description: App相关帮助类
 */
public class AppUtil {

    /**
     * 判断app处于前台还是后台，处于后台时返回true
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // Scans the running processes; the first one whose name exactly equals the package name
        // decides the result and ends the method.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Any importance other than IMPORTANCE_FOREGROUND, including a visible but unfocused
            // state, is treated as background.
            if (appProcess.processName.equals(context.getPackageName())) {
                /*
                BACKGROUND=400 EMPTY=500 FOREGROUND=100
                GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    LogBox.v("----处于后台");
                    return true;
                } else {
                    LogBox.v("----处于前台");
                    return false;
                }
            }
        }
        // When no process with the package name is found, the app is reported as foreground
        // (false).
        return false;
    }
}
