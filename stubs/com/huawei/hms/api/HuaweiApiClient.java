// Stand-in for Huawei Mobile Services (com.huawei.hms.api): without HMS every connect fails with SERVICE_MISSING.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

public class HuaweiApiClient {
    private final OnConnectionFailedListener failedListener;

    private HuaweiApiClient(OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    /**
     * This stub calls the failure listener at once, inside connect, and never calls
     * ConnectionCallbacks. The HMS client connects asynchronously and reports onConnected when HMS
     * is present.
     */
    public void connect(Activity activity) {
        if (failedListener != null) {
            failedListener.onConnectionFailed(HuaweiApiAvailability.SERVICE_MISSING);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(int errorCode);
    }

    public static class Builder {
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(failedListener);
        }
    }
}
