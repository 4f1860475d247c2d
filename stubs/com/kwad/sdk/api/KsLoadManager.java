// Stand-in for the Kuaishou ad SDK loader: there is no ad, every load reports "no ad".
package com.kwad.sdk.api;

import java.util.List;

public class KsLoadManager {

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        listener.onError(40003, "no ad");
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> adList);
    }
}
