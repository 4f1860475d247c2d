// Stand-in for the ad SDK (com.renrotor.sdk) Qumeng start helper: that network never starts.
package com.renrotor.sdk;

import android.app.Activity;

class QumengHelper {

    static boolean isInitialized() {
        return false;
    }

    static boolean tryInit(Activity activity) {
        return false;
    }
}
