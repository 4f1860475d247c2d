package com.belsato.hapseemate.hms;

import android.util.Log;

import com.belsato.hapseemate.commutil.RomUtil;
import com.huawei.hms.api.HuaweiApiClient;

/**
 * Follows the connection to Huawei Mobile Services made for push: once connected, push goes
 * through HMS; a failed connection leaves the app without push.
 */
public class HmsPushConnector implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    private HuaweiApiClient client;

    public void setClient(HuaweiApiClient client) {
        this.client = client;
    }

    @Override
    public void onConnected() {
        RomUtil.pushType = "hms_push";
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("HmsPushConnector", "suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(int errorCode) {
        Log.i("HmsPushConnector", "HMS connection failed: " + errorCode);
    }
}
