package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * Flips (1) or mirrors (2) a channel's picture (command 1314).
 */
public final class CmdFlip {

    private CmdFlip() {
    }

    public static byte[] build(int channel, int mode) {
        return IoCtrl.SIoctrlSetCameraFliporMirrorReq.createBuff(channel, mode);
    }
}
