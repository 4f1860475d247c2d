// Stand-in for the camera view's GL drawing (a renderer is not rebuilt): clears the view, gives a decoder its surface texture, keeps the last frame for snapshots.
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The part the three renderers share.
 */
public class BaseRenderer implements GLSurfaceView.Renderer {
    public boolean takeSnapshot;
    public CameraViewListener cameraViewListener;
    protected SurfaceTexture surfaceTexture;
    protected int width;
    protected int height;
    protected int framesDrawn;

    public synchronized SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
        return surfaceTexture;
    }

    public void captureFrame() {
        takeSnapshot = true;
    }

    public synchronized void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        width = w;
        height = h;
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        framesDrawn++;
        takeSnapshot = false;
    }
}
