/*
 * Callbacks of a door-bell screen. Only onFrameDecoded keeps a default here, and it forwards the
 * timestamp to onTimeChanged.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks of a camera view to a door-bell screen.
 */
public interface OpenGLCameraInterface extends CameraViewListener {
    void onViewClick(View view, String content);

    void onSnapshot(Bitmap bitmap);

    void onTimeChanged(long time);

    /**
     * Redeclared abstract, so unlike the live screen a door-bell screen must handle size changes
     * itself.
     */
    void onVideoSizeChanged(int width, int height);

    void onDeviceMessage(String did);

    @Override
    default void onFrameDecoded(long timestamp) {
        onTimeChanged(timestamp);
    }
}
