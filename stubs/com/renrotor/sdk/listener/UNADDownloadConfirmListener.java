// Stand-in for the ad SDK (com.renrotor.sdk) download-confirm listener.
package com.renrotor.sdk.listener;

import android.app.Activity;

public interface UNADDownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, UNADDownloadConfirmCallBack callBack);
}
