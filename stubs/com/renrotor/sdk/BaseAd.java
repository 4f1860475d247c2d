// Stand-in for the ad SDK (com.renrotor.sdk) ad base class; its event reports only go to the log.
package com.renrotor.sdk;

import android.app.Activity;
import android.util.Log;

public class BaseAd {

    void prepare() {
    }

    void reportRequest(Activity activity, String adPosId, String source, String type) {
        report("request", adPosId, source);
    }

    void reportLoad(Activity activity, String adPosId, String source, String type) {
        report("load", adPosId, source);
    }

    void reportExposure(Activity activity, String adPosId, String source, String type) {
        report("exposure", adPosId, source);
    }

    void reportClick(Activity activity, String adPosId, String source, String type) {
        report("click", adPosId, source);
    }

    private static void report(String event, String adPosId, String source) {
        Log.d("unadsdk", event + " " + adPosId + " " + source);
    }
}
