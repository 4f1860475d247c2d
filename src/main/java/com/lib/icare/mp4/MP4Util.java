package com.lib.icare.mp4;

/**
 * JNI bridge to the native encoders and codec. All methods are static, and the encoder keeps its
 * state on the native side across initMp4Encoder and closeMp4Encoder.
 */
public class MP4Util {

    static {
        // Libraries load in this fixed order; mp4native.Mp4Native stands in for them (README).
        try {
            mp4native.Mp4Native.loadLibrary("CameraShooting");
            mp4native.Mp4Native.loadLibrary("faac");
            mp4native.Mp4Native.loadLibrary("convertmp4");
        }catch (Exception e){}
    }

    /**
     * 初始化
     */
    public static int initMp4Encoder(String mpeg4, int w, int h, int fps, int a_fps) { return mp4native.Mp4Native.initMp4Encoder(mpeg4, w, h, fps, a_fps); }

    /*关闭*/
    public static void closeMp4Encoder() { mp4native.Mp4Native.closeMp4Encoder(); }

    /*视频处理*/
    public static int mp4VEncode(byte in[], int len, int timestamp) { return mp4native.Mp4Native.mp4VEncode(in, len, timestamp); }
    /*音频编码*/
    public static int mp4AEncode(byte in[], int len, int timestamp) { return mp4native.Mp4Native.mp4AEncode(in, len, timestamp); }

    /**
     * 音频解码
     * @param data : pcma数据
     * @param outdata : pcm
     * @param len ： pcma长度
     */
    public static int decodeG711A(byte data[], int len, byte outdata[], int g711_frame_size) { return mp4native.Mp4Native.decodeG711A(data, len, outdata, g711_frame_size); }
    public static int encodeG711A(byte data[], int len, byte outdata[], int g711_frame_size) { return mp4native.Mp4Native.encodeG711A(data, len, outdata, g711_frame_size); }

    /**
     * 获取图片宽高
     * @param width : 0 位置是宽
     * @param height : 0 位置是高
     */
    public static int getWidthHeight(byte pak[], int width[], int height[], int len) { return mp4native.Mp4Native.getWidthHeight(pak, width, height, len); }

}
