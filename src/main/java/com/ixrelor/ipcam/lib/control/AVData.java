/*
 * Holds the header fields of one audio or video frame: codec id, flag, online count, timestamp and
 * payload size. They are filled either by parsing a raw little-endian header array or by copying
 * from an AVFrameHead, and each overload overwrites all five fields.
 */
package com.ixrelor.ipcam.lib.control;

import com.ixrelor.ipcam.lib.util.DataTransUtil;
import com.p2p.pppp_api.AVFrameHead;

public class AVData {

    public int nCodecID; //编码方式

    public long nDataSize;

    public long nTimeStamp;
    public byte flag;
    public byte nOnlineNum;

    /**
     * Offsets read: bytes 0–1 codec id, byte 2 flag, byte 4 online count, bytes 12–15 timestamp,
     * so the array needs at least 16 bytes. The size comes from dataLen, not from the header.
     */
    public void getData(byte[] avframeHead, long dataLen) {
        this.nCodecID = (int) DataTransUtil.byteArrayToShort_Little(avframeHead, 0);
        this.flag = getParam(avframeHead[2]);
        this.nOnlineNum = getParam(avframeHead[4]);
        this.nTimeStamp = DataTransUtil.byteArrayToInt_Little(avframeHead, 12);
        this.nDataSize = dataLen;
    }

    /**
     * Keeps the low 8 bits, so values above 127 become negative.
     */
    private byte getParam(int param) {
        byte result = (byte) param;
        return result;
    }

    public void getData(AVFrameHead mAVFrameHead) {
        this.nCodecID = (int) mAVFrameHead.getCodecID();
        this.nOnlineNum = (byte) mAVFrameHead.getOnlineNum();
        this.flag = (byte) mAVFrameHead.getFlag();
        this.nDataSize = mAVFrameHead.getDataSize();
        this.nTimeStamp=mAVFrameHead.getTimeStamp();
    }
}
