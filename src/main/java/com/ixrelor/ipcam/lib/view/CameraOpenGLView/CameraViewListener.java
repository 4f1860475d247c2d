package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.view.View;

/**
 * What OpenGLCameraView and its renderers report to the screen.
 */
public interface CameraViewListener {
    default void onVideoSizeChanged(int width, int height) {
    }

    default void onViewClick(View view, String did) {
    }

    default void onDecodeFail(String did) {
    }

    default void onFrameDecoded(long timestamp) {
    }
}
