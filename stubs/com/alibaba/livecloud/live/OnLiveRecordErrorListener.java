// Stand-in for Alibaba live push (com.alibaba.livecloud.live): error callback.
package com.alibaba.livecloud.live;

public interface OnLiveRecordErrorListener {
    void onError(int errorCode);
}
