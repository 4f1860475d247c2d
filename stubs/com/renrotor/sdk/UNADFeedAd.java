// Stand-in for the ad SDK (com.renrotor.sdk) feed ad: there is no ad, every load reports "no ad".
package com.renrotor.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renrotor.sdk.dto.AdError;

public class UNADFeedAd {
    private final AdViewListener listener;

    public UNADFeedAd(Activity activity, String adUnitId, AdViewListener listener) {
        this.listener = listener;
    }

    public void setAdWidth(int width) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(new AdError("-1", "no ad")));
    }

    public interface AdViewListener {
        void onAdLoaded(UNADFeedAdView adView);

        void onAdFailed(AdError error);

        void onAdOpen(UNADFeedAdView adView);

        void onAdClose(UNADFeedAdView adView);

        void onAdClicked(UNADFeedAdView adView);
    }
}
