// Stand-in for the GL renderer with pan and zoom (a renderer is not rebuilt): keeps the zoom and offset the gestures set, see BaseRenderer.
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanZoomRenderer extends BaseRenderer {
    /**
     * Upper bound of scale; onScale keeps scale between 1, the whole picture, and this value.
     */
    private static final float ZOOM_MAX = 5.0f;

    public interface OnGLInitListener {
        void initGLSucceed();
    }

    private OnGLInitListener onGLInitListener;
    private int displayMode;
    private float scale = 1.0f;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    public PanZoomRenderer(Context context) {
    }

    public void setOnGLInitListener(OnGLInitListener listener) {
        onGLInitListener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // Runs on the GL thread after the clear colour is set, on every surface creation rather
        // than only the first.
        if (onGLInitListener != null) {
            onGLInitListener.initGLSucceed();
        }
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void onScale(float factor) {
        // Factors multiply: from 4, a factor of 1.5 would give 6 and is held at 5; a factor of 0.5
        // from 1 stays at 1.
        scale = Math.max(1.0f, Math.min(ZOOM_MAX, scale * factor));
    }

    public void onPinch(float x1, float y1, float x2, float y2) {
        // The midpoint of the two fingers becomes the last point, so a following onScroll moves
        // the picture by how far that midpoint travels.
        lastX = (x1 + x2) / 2;
        lastY = (y1 + y2) / 2;
    }

    public void onDown(float x, float y) {
        lastX = x;
        lastY = y;
    }

    public void onScroll(float x, float y) {
        // The offset accumulates each drag step: onDown(100, 100) then onScroll(130, 90) adds 30
        // to offsetX and −10 to offsetY.
        offsetX += x - lastX;
        offsetY += y - lastY;
        lastX = x;
        lastY = y;
    }

    public void onFling(float velocityX, float velocityY) {
    }

    /** back to the whole picture */
    public void onDoubleTap() {
        scale = 1.0f;
        offsetX = 0;
        offsetY = 0;
    }

    public void onSingleTapConfirmed() {
    }
}
