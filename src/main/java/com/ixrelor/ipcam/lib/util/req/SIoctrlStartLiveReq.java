/*
 * Packs a start-live request into a byte array of little-endian ints. Each overload fills a fresh
 * ByteBuffer, rewinds it and copies every byte out, so unwritten bytes stay zero and the array
 * length always equals the allocation.
 */
package com.ixrelor.ipcam.lib.util.req;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SIoctrlStartLiveReq {
    public static final byte[] createBuff(int camera, int channel, int streamType, int reserved) {

        // Twenty bytes hold four 4-byte fields, so the last four bytes stay zero.
        ByteBuffer bb = ByteBuffer.allocate(20);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(camera);
        bb.putInt(channel);
        bb.putInt(streamType);
        bb.putInt(reserved);

        // Rewinding to 0 makes remaining() the full capacity, so the copy includes the zero
        // padding as well as the written bytes.
        bb.position(0);
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);

        return buffer;
    }

    public static final byte[] createBuff(int camera, int channel, int streamType) {

        ByteBuffer bb = ByteBuffer.allocate(20);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(camera);
        bb.putInt(channel);
        bb.putInt(streamType);

        bb.position(0);
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);

        return buffer;
    }

    public static final byte[] createBuff(int camera,int channel,int streamType,byte[] reserved){
        // 84 bytes leaves room for 64 bytes after the header; a longer reserved array makes put
        // throw BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(84);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(camera);
        bb.putInt(channel);
        bb.putInt(streamType);
        // extra data starts after the 20-byte header
        bb.position(20);
        bb.put(reserved);
        bb.position(0);
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);
        return buffer;
    }
}
