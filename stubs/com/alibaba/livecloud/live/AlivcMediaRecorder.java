// Stand-in for Alibaba live push (com.alibaba.livecloud.live): the live recorder.
package com.alibaba.livecloud.live;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

public interface AlivcMediaRecorder {
    void init(Context context);

    void prepare(Map<String, Object> params, Surface surface);

    void startRecord(String pushUrl);

    void stopRecord();

    void reset();

    void release();

    void focusing(float x, float y);

    void setZoom(float scale, Object zoomListener);

    void addFlag(int flag);

    void setPreviewSize(int width, int height);

    void setOnRecordStatusListener(OnRecordStatusListener listener);

    void setOnNetworkStatusListener(OnNetworkStatusListener listener);

    void setOnRecordErrorListener(OnLiveRecordErrorListener listener);
}
