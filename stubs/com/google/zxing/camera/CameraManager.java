// Stand-in for the QR scanner module's camera manager (com.google.zxing.camera): the back camera over android.hardware.Camera, preview turned to portrait.
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraManager {
    private Camera camera;
    private final Point resolution = new Point();

    /**
     * The context is ignored in this stub.
     */
    public CameraManager(Context context) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("no camera");
        }
        opened.setPreviewDisplay(holder);
        opened.setDisplayOrientation(90);
        Camera.Parameters parameters = opened.getParameters();
        // The camera's default preview size is kept as it is, and no other parameters are set
        // before the preview starts.
        Camera.Size size = parameters.getPreviewSize();
        resolution.set(size.width, size.height);
        camera = opened;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** The preview size in the camera's own (landscape) orientation. */
    public Point getCameraResolution() {
        return resolution;
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** Hands the next preview frame (NV21 bytes) to the handler as message what, with the size in arg1/arg2. */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null) {
            camera.setOneShotPreviewCallback((data, cam) ->
                    handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget());
        }
    }
}
