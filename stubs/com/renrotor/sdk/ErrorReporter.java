// Stand-in for the ad SDK (com.renrotor.sdk) error reporter; reports only go to the log.
package com.renrotor.sdk;

import android.app.Activity;
import android.util.Log;

class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    static ErrorReporter getInstance() {
        return INSTANCE;
    }

    void report(Activity activity, String adPosId, String desc, String type) {
        Log.d("unadsdk", "error " + adPosId + " " + desc);
    }
}
