// Stand-in for the ad SDK (com.renrotor.sdk) ByteDance start helper: that network never starts.
package com.renrotor.sdk;

import android.app.Activity;

class TTInitHelper {

    static boolean isInitialized() {
        return false;
    }

    static void init(Activity activity, InitCallback callback) {
    }

    interface InitCallback {
        void success();
    }
}
