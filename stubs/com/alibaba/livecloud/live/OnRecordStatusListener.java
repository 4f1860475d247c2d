// Stand-in for Alibaba live push (com.alibaba.livecloud.live): recorder state callbacks.
package com.alibaba.livecloud.live;

public interface OnRecordStatusListener {
    void onDeviceAttach();

    void onDeviceAttachFailed(int errorCode);

    void onDeviceDetach();

    void onIllegalOutputResolution();

    void onSessionAttach();

    void onSessionDetach();
}
