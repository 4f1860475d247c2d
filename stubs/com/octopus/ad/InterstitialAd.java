// Stand-in for the Octopus ad SDK interstitial: there is no ad, every load reports "no ad".
package com.octopus.ad;

import android.app.Activity;

public class InterstitialAd {
    private final InterstitialAdListener listener;

    public InterstitialAd(Activity activity, String adId, InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdFailedToLoad(-1);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity) {
    }

    public int getPrice() {
        return 0;
    }

    public void sendWinNotice(int price) {
    }

    public void sendLossNotice(int price, String reason, String winner) {
    }

    public void openAdInNativeBrowser(boolean open) {
    }
}
