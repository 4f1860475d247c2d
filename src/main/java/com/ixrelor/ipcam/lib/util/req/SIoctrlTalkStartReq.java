/*
 * Builds a talk-start payload: codec, audio length and channel as little-endian ints in a 16-byte
 * array.
 */
package com.ixrelor.ipcam.lib.util.req;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SIoctrlTalkStartReq {
    int AudioCodec;
    int AudioLen;
    int Channel;
    byte[] sReserved = new byte[4];

    public static final byte[] createBuff(int codec, int audioLen, int channel) {

        ByteBuffer bb = ByteBuffer.allocate(16);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(codec);
        bb.putInt(audioLen);
        bb.putInt(channel);

        // Rewind so the copy covers all 16 bytes, including the four zero bytes at the end.
        bb.position(0);
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);

        return buffer;
    }

}
