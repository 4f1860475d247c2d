package com.lib.icare.mp4;

/**
 * JNI bridge to the native encoders and codec. All methods are static, and the encoder keeps its
 * state on the native side across initMp4Encoder and closeMp4Encoder.
 */
public class MP4Util {

    static {
        // Libraries load in this fixed order. A missing library raises UnsatisfiedLinkError, which
        // is an Error rather than an Exception, so this catch does not swallow it.
        try {
            System.loadLibrary("CameraShooting");
            System.loadLibrary("faac");
            System.loadLibrary("convertmp4");
        }catch (Exception e){}
    }

    /**
     * 初始化
     */
    public static native int initMp4Encoder(String mpeg4, int w, int h, int fps, int a_fps);

    /*关闭*/
    public static native void closeMp4Encoder();

    /*视频处理*/
    public static native int mp4VEncode(byte in[], int len, int timestamp);
    /*音频编码*/
    public static native int mp4AEncode(byte in[], int len, int timestamp);

    /**
     * 音频解码
     * @param data : pcma数据
     * @param outdata : pcm
     * @param len ： pcma长度
     */
    public static native int decodeG711A(byte data[], int len, byte outdata[], int g711_frame_size);
    public static native int encodeG711A(byte data[], int len, byte outdata[], int g711_frame_size);

    /**
     * 获取图片宽高
     * @param width : 0 位置是宽
     * @param height : 0 位置是高
     */
    public static native int getWidthHeight(byte pak[], int width[], int height[], int len);

}
