// Stand-in for the Klevin ad SDK interstitial request.
package com.tencent.klevin.ads.ad;

public class InterstitialAdRequest {
    private final long posId;

    private InterstitialAdRequest(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private long posId;

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        /**
         * The ad count is dropped here, and the built request keeps only the position id, unlike
         * the Klevin SDK, whose request carries the count.
         */
        public Builder setAdCount(int count) {
            return this;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(posId);
        }
    }
}
