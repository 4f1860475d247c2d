/*
 * One shared logger writing debug and error lines under the tag IpCam.
 */
package com.ixrelor.ipcam.lib.util;

import android.util.Log;

/**
 * Logger of the P2P library.
 */
public class LogUtil {
    private static final String TAG = "IpCam";
    private static final LogUtil INSTANCE = new LogUtil();

    public static LogUtil getInstance() {
        return INSTANCE;
    }

    public void d(String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives null.
        Log.d(TAG, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
