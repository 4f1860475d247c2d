package com.belsato.own.box;

import android.util.Log;

/**
 * The app's log: v for the trace of what happens, e for what went wrong, both under one tag.
 */
public class LogBox {
    private static final String TAG = "hapseemate";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
