// Stand-in for the QQ connect SDK (com.tencent.tauth): QQ is not installed, so no QQ sign-in result ever comes back.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** false: the activity result is not a QQ sign-in result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
