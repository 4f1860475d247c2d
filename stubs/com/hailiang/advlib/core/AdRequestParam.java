// Stand-in for the Hailiang (Qumeng) ad SDK request parameters.
package com.hailiang.advlib.core;

import android.os.Bundle;

public class AdRequestParam {
    private final ADLoadListener adLoadListener;

    private AdRequestParam(ADLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public ADLoadListener getAdLoadListener() {
        return adLoadListener;
    }

    public static class Builder {
        private ADLoadListener adLoadListener;

        /**
         * This stub ignores the slot id, whereas the real SDK uses it to pick which ad slot to
         * request.
         */
        public Builder adslotID(String id) {
            return this;
        }

        public Builder adType(int type) {
            return this;
        }

        public Builder adLoadListener(ADLoadListener listener) {
            this.adLoadListener = listener;
            return this;
        }

        public AdRequestParam build() {
            return new AdRequestParam(adLoadListener);
        }
    }

    public interface ADLoadListener {
        void onADLoaded(IMultiAdObject adObject);

        void onAdFailed(String msg);
    }

    public interface ADInteractionListener {
        void onADExposed();

        void onAdClick();

        void onAdClose(Bundle bundle);

        void onAdFailed(String msg);
    }
}
