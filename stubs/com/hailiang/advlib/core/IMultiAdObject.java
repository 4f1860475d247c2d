// Stand-in for the Hailiang (Qumeng) ad SDK ad object (never handed out by the stand-in).
package com.hailiang.advlib.core;

import android.app.Activity;

public interface IMultiAdObject {
    int getECPM();

    void winNotice(int price);

    void lossNotice(int price, String reason, String winner);

    void showInteractionAd(Activity activity, AdRequestParam.ADInteractionListener listener);
}
