package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * The older live view's payload for its live-stop command (3) on a channel.
 */
public final class CmdVideoStart {

    private CmdVideoStart() {
    }

    public static byte[] build(int channel) {
        return IoCtrl.SIoctrlStopLiveReq.createBuff(channel);
    }
}
