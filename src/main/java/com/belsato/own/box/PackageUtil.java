/*
 * Reads the app's version name and display label from the package manager.
 */
package com.belsato.own.box;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version name and label; "" when the package manager cannot tell.
 */
public final class PackageUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app asks about its own package name, so this branch only returns "" as a
            // fallback.
            return "";
        }
    }

    public static String getAppName(Context context) {
        // loadLabel gives the application label from the manifest.
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }
}
