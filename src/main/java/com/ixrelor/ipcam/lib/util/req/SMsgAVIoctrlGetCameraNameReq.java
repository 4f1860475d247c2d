/*
 * Returns one shared, zero-filled four-byte static array as the camera-name request payload.
 */
package com.ixrelor.ipcam.lib.util.req;

public class SMsgAVIoctrlGetCameraNameReq{
    static byte[] reserved= new byte[4];

    public static byte[] parseContent() {
        return reserved;
    }
}
