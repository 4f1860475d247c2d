package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks of a camera view to a multi-view screen.
 */
public interface CameraEventListener extends CameraViewListener {
    void onLiveInfo(int progress, int live);

    void onFrameBitmap(Bitmap bitmap);

    void onViewClick(View view, String did);

    void onNetworkControl(long p2pNetworkControl);

    void onRestartVideo(String did);
}
