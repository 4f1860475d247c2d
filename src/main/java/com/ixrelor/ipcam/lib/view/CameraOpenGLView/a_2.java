package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks of a camera view to a playback screen: click, time, size, message, snapshot.
 */
public interface a_2 extends CameraViewListener {
    void a(View view, String content);

    void a(long time);

    void a(int width, int height);

    void onMessage(String message);

    void onSnapshot(Bitmap bitmap);

    @Override
    default void onViewClick(View view, String did) {
        a(view, did);
    }

    @Override
    default void onVideoSizeChanged(int width, int height) {
        a(width, height);
    }

    @Override
    default void onFrameDecoded(long timestamp) {
        a(timestamp);
    }
}
