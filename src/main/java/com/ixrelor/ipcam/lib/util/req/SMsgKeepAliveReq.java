/*
 * Encodes one int as a four-byte little-endian keep-alive payload. createBuff writes it through a
 * ByteBuffer, and parseContent uses Packet.intToByteArray_Little instead.
 */
package com.ixrelor.ipcam.lib.util.req;

import com.tutk.IOTC.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMsgKeepAliveReq{
    public static final byte[] createBuff(int times){
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(times);

        // Rewinding lets the copy read all four written bytes back out.
        bb.position(0);
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);

        return buffer;
    }

    public static byte[] parseContent(int timeout){
        byte[] bytes =Packet.intToByteArray_Little(timeout);
        byte[] result = new byte[4];
        System.arraycopy(bytes, 0, result, 0, 4);
        return result;
    }
}
