// Stand-in for the ad SDK (com.renrotor.sdk) splash ad: there is no ad, the load reports "no ad" so the splash goes on.
package com.renrotor.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.renrotor.sdk.dto.AdError;

public class UNADSplash {
    private AdViewListener listener;

    public UNADSplash(Application application) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setBackgroundPicture(int resId) {
    }

    public void setLogoPicture(int resId) {
    }

    public void setDurationTime(int seconds) {
    }

    public void setTimeoutTime(int seconds) {
    }

    public void setIntervals(int seconds) {
    }

    public void setSkipButtonType(SKIPTYPE type) {
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Here every load fails with "no ad" on the main thread, whereas the SDK calls onAdLoaded when
     * an ad arrives.
     */
    public void loadAd(Activity activity) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(new AdError("-1", "no ad")));
        }
    }

    public enum SKIPTYPE {
        CLICK
    }

    public interface AdViewListener {
        void onAdLoaded();

        void onAdFailed(AdError error);

        void onAdOpen();

        void onAdClicked();

        void onAdClose();
    }
}
