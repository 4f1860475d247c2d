package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks of a camera view to a live screen.
 */
public interface OpenGLCameraCallback {
    void onViewClick(View view, String content);

    void onSnapshot(Bitmap bitmap);

    void onVideoSize(int width, int height);

    void onTimeChanged(long time);
}
