/*
 * Callbacks of a live screen. Its defaults route the generic size and decode events to onVideoSize
 * and onTimeChanged, so an implementer writes only those.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks of a camera view to a live screen.
 */
public interface OpenGLCameraCallback extends CameraViewListener {
    /**
     * Redeclaring this abstract overrides the no-op default in CameraViewListener, so every live
     * screen must implement the click.
     */
    void onViewClick(View view, String content);

    void onSnapshot(Bitmap bitmap);

    void onVideoSize(int width, int height);

    void onTimeChanged(long time);

    @Override
    default void onVideoSizeChanged(int width, int height) {
        // Each video size change reaches onVideoSize, with the width and height passed through
        // unchanged.
        onVideoSize(width, height);
    }

    @Override
    default void onFrameDecoded(long timestamp) {
        onTimeChanged(timestamp);
    }
}
