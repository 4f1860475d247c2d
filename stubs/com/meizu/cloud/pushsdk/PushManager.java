// Stand-in for Meizu push (com.meizu.cloud.pushsdk): the app has no Meizu receiver, so registering only logs.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        Log.i("MeizuPush", "register " + appId);
    }
}
