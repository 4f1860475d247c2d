// Stand-in for the P2P SDK's stream frame head (vendor jar not served): 32-byte live head, 16-byte playback head.
package com.p2p.pppp_api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Live head (32 bytes, little-endian): flag, length, pts, video frame type (1 = key frame), frame
 * count, codec id, online count (1 byte), 7 reserved bytes. The playback head is its first 16 bytes.
 */
public class AVStreamIOHead {
    public static final int HI_P2P_START_FRAME_FLAG = 0x46565753;
    public static final int HI_P2P_VIDEO_FRAME_FLAG = 0x46565646;
    public static final int HI_P2P_AUDIO_FRAME_FLAG = 0x46565641;
    public static final int HI_P2P_END_FRAME_FLAG = 0x46565645;
    public static final int HI_P2P_TARGET_FRAME_FLAG = 0x46565654;

    public int u32AVFrameFlag;
    public int u32AVFrameLen;
    public int u32AVFramePTS;
    public int u32VFrameType;
    public int u32VideoFrameCount;
    public int codecid;
    public int onlineNum;
    public byte[] szReserved = new byte[7];

    public void setData(byte[] head) {
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        u32AVFrameFlag = b.getInt();
        u32AVFrameLen = b.getInt();
        u32AVFramePTS = b.getInt();
        u32VFrameType = b.getInt();
    }

    public void setRealStreamHead(byte[] head) {
        setData(head);
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        b.position(16);
        u32VideoFrameCount = b.getInt();
        codecid = b.getInt();
        onlineNum = b.get() & 0xff;
        b.get(szReserved);
    }

    /**
     * The 32-byte live head of a frame, as a device sends it.
     */
    public static byte[] build(int flag, int len, int pts, int vFrameType, int frameCount, int codecId, int onlineNum) {
        ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(flag).putInt(len).putInt(pts).putInt(vFrameType).putInt(frameCount).putInt(codecId).put((byte) onlineNum);
        return b.array();
    }
}
