// Stand-in for the GL renderer of YUV frames (a renderer is not rebuilt): keeps the last frame, see BaseRenderer.
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

public class YuvRenderer extends BaseRenderer {
    private byte[] yuv;
    private int frameWidth;
    private int frameHeight;

    public synchronized void setYuvData(byte[] data, int width, int height) {
        yuv = data;
        frameWidth = width;
        frameHeight = height;
    }
}
