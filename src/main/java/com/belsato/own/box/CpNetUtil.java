/*
 * Reports network state through a single shared instance. isNetworkAvailable delegates to
 * CommUtil; isWifi adds a check on the active network's type.
 */
package com.belsato.own.box;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks: any connection (as CommUtil.isNetworkAvailable), or Wi-Fi.
 */
public final class CpNetUtil {

    private static final CpNetUtil INSTANCE = new CpNetUtil();

    public static CpNetUtil getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkAvailable(Context context) {
        return CommUtil.isNetworkAvailable(context);
    }

    public boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The check is false when there is no connectivity service, no active network, no
        // connection, or an active network that is not Wi-Fi, such as mobile data.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
