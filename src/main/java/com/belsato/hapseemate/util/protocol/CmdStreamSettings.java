package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * A channel stream's video settings (command 1306): frame rate, bit rate, quality, key frame interval.
 */
public final class CmdStreamSettings {

    private CmdStreamSettings() {
    }

    public static byte[] build(int cbr, int channel, int stream, int setFlag, int fps, int bps, int quality, int gop) {
        return IoCtrl.SIoctrlSetCameraVideoInfoReq.createBuff(channel, stream, setFlag, bps, fps, quality, gop, cbr);
    }
}
