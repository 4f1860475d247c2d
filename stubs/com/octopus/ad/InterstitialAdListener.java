// Stand-in for the Octopus ad SDK interstitial listener.
package com.octopus.ad;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);
}
