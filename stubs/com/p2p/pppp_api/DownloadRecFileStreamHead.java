// Stand-in for the P2P SDK's record download packet head (vendor jar not served).
package com.p2p.pppp_api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 12 bytes, little-endian: packetSeq (2), sFileFlag (2: bit 0 first packet, bit 1 last packet),
 * u32Flag (4), u32Size (4, the payload that follows).
 */
public class DownloadRecFileStreamHead {
    public static final int FLAG_FILE = 102;
    public int packetSeq;
    public int sFileFlag;
    public int u32Flag;
    public int u32Size;

    public DownloadRecFileStreamHead(byte[] head) {
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        packetSeq = b.getShort() & 0xffff;
        sFileFlag = b.getShort() & 0xffff;
        u32Flag = b.getInt();
        u32Size = b.getInt();
    }

    public static byte[] build(int packetSeq, int fileFlag, int size) {
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) packetSeq).putShort((short) fileFlag).putInt(FLAG_FILE).putInt(size).array();
    }
}
