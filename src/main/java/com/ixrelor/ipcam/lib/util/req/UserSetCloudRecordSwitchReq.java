/*
 * Builds a 24-byte cloud-record switch payload. The on value comes first as a little-endian int,
 * and every other byte is zero.
 */
package com.ixrelor.ipcam.lib.util.req;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UserSetCloudRecordSwitchReq {
    public static byte[] parseContent(int on){
        ByteBuffer bb = ByteBuffer.allocate(24);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(on);
        bb.putInt(0);
        bb.putInt(0);
        bb.position(0);
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);

        return buffer;
    }
}
