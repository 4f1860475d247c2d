// Stand-in for the ad SDK (com.renrotor.sdk) entry point: starts at once, with no ads to serve.
package com.renrotor.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.renrotor.sdk.dto.AdError;
import com.renrotor.sdk.dto.UNADConfig;
import com.renrotor.sdk.dto.UnadError;

public class UNAD {
    private static boolean initSuccess;
    private static final TTAdManager TT_AD_MANAGER = new TTAdManager();

    public static void initialize(UNADConfig config, String appId, Context context, InitCallback callback) {
        initialize(appId, context, callback);
    }

    /**
     * Here onSuccess always runs at once on the caller's thread and appId is ignored; the SDK may
     * instead call onError.
     */
    public static void initialize(String appId, Context context, InitCallback callback) {
        initSuccess = true;
        callback.onSuccess();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getTTAdManager() {
        return TT_AD_MANAGER;
    }

    public interface InitCallback {
        default void onSuccess() {
        }

        default void onError(UnadError error) {
        }

        default void onError(AdError error) {
        }
    }
}
