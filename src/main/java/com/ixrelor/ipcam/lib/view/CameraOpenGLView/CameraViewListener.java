package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.view.View;

/**
 * What OpenGLCameraView and its renderers report to the screen.
 */
public interface CameraViewListener {
    void onVideoSizeChanged(int width, int height);

    void onViewClick(View view, String did);

    void onDecodeFail(String did);

    void onFrameDecoded(long timestamp);
}
