// Stand-in for MobPush's error logger (com.mob.pushsdk.log.error): errors go to the log.
package com.mob.pushsdk.log.error;

import android.util.Log;

public class ErrorLogger {
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public void report(Throwable t) {
        Log.w("MobPush", t);
    }
}
