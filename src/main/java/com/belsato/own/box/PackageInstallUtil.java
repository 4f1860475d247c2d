/*
 * Reads this app's install and last-update timestamps from the package manager and treats equal
 * values as a first install. Each getter does its own lookup and returns 0 when the lookup throws.
 */
package com.belsato.own.box;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageInstallUtil {

    /**
     * 判断程序是否是第一次安装
     * 使用firstInstallTime作判断依据
     */
    public static boolean isFirstInstall(Context context) {
        // The two times match until the app is updated: installed at 1000 and never updated gives
        // 1000 == 1000, so true. If both lookups fail, 0 == 0 also returns true.
        return getPackageFirstInstallTime(context) == getPackageLastUpdateTime(context);
    }

    /**
     * 程序安装时间 <br>
     */
    public static long getPackageFirstInstallTime(Context context) {
        long firstInstallTime = 0;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            firstInstallTime = packageInfo.firstInstallTime;

            LogBox.v("---firstInstallTime:" + firstInstallTime);


        } catch (Exception e) {
            // Any failure is only printed, leaving the 0 default as the result.
            e.printStackTrace();
        }

        return firstInstallTime;

    }

    /**
     * 程序最后一次更新时间 <br>
     */
    public static long getPackageLastUpdateTime(Context context) {
        long lastUpdateTime = 0;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
            LogBox.v("---lastUpdateTime:" + lastUpdateTime);

        } catch (Exception e) {
            // As with the install time, a failed lookup leaves 0.
            e.printStackTrace();
        }
        return lastUpdateTime;
    }
}
