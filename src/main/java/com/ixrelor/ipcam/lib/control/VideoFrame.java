package com.ixrelor.ipcam.lib.control;

/**
 * One frame for a camera view: either decoded YUV (yuvFrame) or coded bytes (data, length).
 */
public class VideoFrame {
    public YuvFrame yuvFrame;
    public FrameInfo frameInfo = new FrameInfo();
    public byte[] data;
    public int length;

    public static class YuvFrame {
        public int width;
        public int height;
        public byte[] yuvbuffer;
    }

    public static class FrameInfo {
        public long timestamp;
    }
}
