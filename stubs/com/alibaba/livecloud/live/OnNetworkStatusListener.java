// Stand-in for Alibaba live push (com.alibaba.livecloud.live): network state callbacks.
package com.alibaba.livecloud.live;

public interface OnNetworkStatusListener {
    void onNetworkBusy();

    void onNetworkFree();

    boolean onNetworkReconnect();

    void onConnectionStatusChange(int status);
}
