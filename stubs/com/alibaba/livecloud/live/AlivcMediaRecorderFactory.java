// Stand-in for Alibaba live push (com.alibaba.livecloud.live): a recorder without the push engine, whose camera attach always fails and whose push reports a connection error.
package com.alibaba.livecloud.live;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

public class AlivcMediaRecorderFactory {
    /** The push engine is not here. */
    public static final int DEVICE_ATTACH_FAILED = -1;

    public static AlivcMediaRecorder createMediaRecorder() {
        return new AlivcMediaRecorder() {
            private OnRecordStatusListener statusListener;
            private OnLiveRecordErrorListener errorListener;

            @Override
            public void init(Context context) {
            }

            @Override
            public void prepare(Map<String, Object> params, Surface surface) {
                // The failure reaches only a status listener set before prepare; one set later
                // never hears it.
                if (statusListener != null) {
                    statusListener.onDeviceAttachFailed(DEVICE_ATTACH_FAILED);
                }
            }

            @Override
            public void startRecord(String pushUrl) {
                if (errorListener != null) {
                    errorListener.onError(DEVICE_ATTACH_FAILED);
                }
            }

            @Override
            public void stopRecord() {
            }

            @Override
            public void reset() {
            }

            @Override
            public void release() {
            }

            @Override
            public void focusing(float x, float y) {
            }

            @Override
            public void setZoom(float scale, Object zoomListener) {
            }

            @Override
            public void addFlag(int flag) {
            }

            @Override
            public void setPreviewSize(int width, int height) {
            }

            @Override
            public void setOnRecordStatusListener(OnRecordStatusListener listener) {
                statusListener = listener;
            }

            // The listener is dropped, so no network callbacks ever arrive from this stub.
            @Override
            public void setOnNetworkStatusListener(OnNetworkStatusListener listener) {
            }

            @Override
            public void setOnRecordErrorListener(OnLiveRecordErrorListener listener) {
                errorListener = listener;
            }
        };
    }
}
