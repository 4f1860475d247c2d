package com.ixrelor.ipcam.lib.control;

/**
 * A view that shows a device's frames: told when GL is ready, when the frame size changes, which
 * device it shows, and handed each frame.
 */
public interface CameraEventListener {
    void initGLSucceed();

    boolean onFrameChange(Base_P2P_Api channel, int width, int height);

    void refreshDid(String did);

    void sendRawBuf(Base_P2P_Api channel, VideoFrame frame);
}
