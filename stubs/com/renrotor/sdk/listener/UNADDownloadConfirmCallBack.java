// Stand-in for the ad SDK (com.renrotor.sdk) download-confirm callback.
package com.renrotor.sdk.listener;

public interface UNADDownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
