/*
 * One pooled frame slot: a byte buffer whose filled length is held in nDataSize, plus its stream
 * header and AVData.
 */
package com.ixrelor.ipcam.lib.control;

import com.p2p.pppp_api.AVStreamIOHead;

public class H264Data {
    public byte[] bts;
    /**
     * This is the taken mark DataInfo uses: it is true while the slot is handed out and false once
     * released.
     */
    public boolean isFirst = false;
    public int nDataSize = 0;
    public AVData avData = new AVData();
    public AVStreamIOHead avStreamIOHead;
    public int num;

    public H264Data() {
    }

    public H264Data(int num, int buffSize) {
        bts = new byte[buffSize];
    }

    public void createBuffer(int size) {
        bts = new byte[size];
    }
}
