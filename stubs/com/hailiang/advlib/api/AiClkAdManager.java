// Stand-in for the Hailiang (Qumeng) ad SDK manager: its requests report "no ad".
package com.hailiang.advlib.api;

import com.hailiang.advlib.core.IMultiAdObject;
import com.hailiang.advlib.core.IMultiAdRequest;

public class AiClkAdManager {
    private static final AiClkAdManager INSTANCE = new AiClkAdManager();

    public static AiClkAdManager getInstance() {
        return INSTANCE;
    }

    public IMultiAdRequest createAdRequest() {
        return param -> param.getAdLoadListener().onAdFailed("no ad");
    }

    public void closeInteractionAd(IMultiAdObject adObject) {
    }
}
