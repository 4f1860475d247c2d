// Stand-in for the native YUV renderer (JNI library not available): draws nothing, counts frames.
package com.qianniao.libyuv;

import android.view.Surface;

public class RenderHelp {
    private int rendered;

    public int render(Surface surface, byte[] data, int colorFormat, int width, int height, int stride, int rotate) {
        if (surface == null || data == null) {
            return -1;
        }
        rendered++;
        return 0;
    }
}
