/*
 * Keeps a pool of H264Data slots and hands them out one at a time, using each slot's isFirst flag
 * as its taken mark. getData claims the lowest-index free slot and sets the flag. resetByData
 * frees one slot and reset frees all of them. Every method locks this instance, so claims and
 * releases from different threads do not interleave.
 */
package com.ixrelor.ipcam.lib.control;

import android.util.Log;

import com.ixrelor.ipcam.lib.util.LogUtil;

public class DataInfo {
    private int size = 0;
    private H264Data[] h264Datas = new H264Data[0];
    private boolean isInit = false;

    /**
     * Buffers start zero-length here because buffSize is 0; callers size them later through
     * H264Data.createBuffer.
     */
    public DataInfo(int size) {
        init(size, 0);
    }

    public synchronized void init(int size, int buffSize) {
        // A repeat call with a non-zero size only frees every slot and ignores the new size and
        // buffSize. The first call, or any call with size 0, builds a new array instead.
        if (isInit && size != 0) {
            reset();
        } else {
            h264Datas = new H264Data[size];
            this.size = size;
            for (int i = 0; i < this.size; i++) {
                h264Datas[i] = new H264Data(i, buffSize);
                resetByData(h264Datas[i]);
            }
            Log.e("videoSdk", "videosdk开辟内存");
        }
        // isInit is set only by a non-zero size, so a fresh init(0, ...) still lets the next call
        // allocate.
        if (size != 0) {
            isInit =  true;
        }
    }

    public synchronized void resetByData(H264Data h264Data) {
        if (h264Data != null) {
            h264Data.isFirst = false;
        }
    }

    synchronized public void reset() {
        synchronized (this) {
            for (int position = 0; position < size; position++) {
                h264Datas[position].isFirst = false;
            }
        }
    }

    /**
     * When every slot is taken, this returns null.
     */
    synchronized public H264Data getData() {
        if (null == h264Datas) {
            LogUtil.getInstance().d("---H264Data getData(),h264Datas is null");
            return null;
        }
        H264Data h264Data = null;
        // The scan picks the lowest free index. For example, with slots 0 and 1 taken, slot 2 is
        // returned and marked taken until resetByData or reset clears it.
        for (int i = 0; i < size; i++) {
            if (!h264Datas[i].isFirst) {
                h264Data = h264Datas[i];
                h264Data.isFirst = true;
                break;
            }
        }
        // Null when no slot is free.
        if (null == h264Data) {
            LogUtil.getInstance().d("---H264Data getData(),未找到相关h264数据， is null");
        }
        return h264Data;
    }
}
