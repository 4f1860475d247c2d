// Stand-in for the Klevin ad SDK interstitial: there is no ad, every load reports "no ad".
package com.tencent.klevin.ads.ad;

public abstract class InterstitialAd {

    public static void load(InterstitialAdRequest request, InterstitialAdLoadListener listener) {
        listener.onAdLoadError(-1, "no ad");
    }

    public abstract boolean isValid();

    public abstract void show();

    public abstract void setListener(InterstitialAdListener listener);

    public interface InterstitialAdLoadListener {
        void onAdLoadError(int code, String message);

        void onAdLoaded(InterstitialAd ad);
    }

    public interface InterstitialAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdError(int code, String message);

        void onAdDetailClosed(int type);
    }
}
