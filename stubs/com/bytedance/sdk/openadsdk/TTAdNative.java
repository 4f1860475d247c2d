// Stand-in for the Pangle (ByteDance) ad SDK loader: there is no ad, every load reports "no ad".
package com.bytedance.sdk.openadsdk;

public class TTAdNative {

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        listener.onError(20001, "no ad");
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }
}
