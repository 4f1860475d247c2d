// Stand-in for the P2P SDK's decoded frame head (vendor jar not served): codec, size, flag, online count, timestamp.
package com.p2p.pppp_api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Layout (16 bytes, little-endian): codec id (2), flag (1), 1 spare, online count (1), 3 spare,
 * data size (4), timestamp (4).
 */
public class AVFrameHead {
    public int nCodecID;
    public byte flag;
    public byte nOnlineNum;
    public int nDataSize;
    public int nTimeStamp;

    public void setData(byte[] head) {
        if (head == null || head.length < 16) {
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        nCodecID = b.getShort(0);
        flag = b.get(2);
        nOnlineNum = b.get(4);
        nDataSize = b.getInt(8);
        nTimeStamp = b.getInt(12);
    }

    public int getCodecID() { return nCodecID; }
    public byte getFlag() { return flag; }
    public byte getOnlineNum() { return nOnlineNum; }
    public long getDataSize() { return nDataSize; }
    public long getTimeStamp() { return nTimeStamp & 0xffffffffL; }
}
