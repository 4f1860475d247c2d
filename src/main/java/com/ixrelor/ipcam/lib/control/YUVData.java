/*
 * Holds decoded frame dimensions with an optional ByteBuffer of pixel data.
 */
package com.ixrelor.ipcam.lib.control;

import java.nio.ByteBuffer;

public class YUVData {
    public int width;
    public int height;
    public ByteBuffer yuvBuffer;

    public YUVData( int width, int height, ByteBuffer yuvBuffer) {
        this.width = width;
        this.height = height;
        this.yuvBuffer = yuvBuffer;
    }

    /**
     * This constructor leaves yuvBuffer null, for callers that need only the size.
     */
    public YUVData( int width, int height) {
        this.width = width;
        this.height = height;
    }
}
