package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * The older live view's payload for its sound-off command (5) on a channel.
 */
public final class CmdListenStart {

    private CmdListenStart() {
    }

    public static byte[] build(int channel) {
        return IoCtrl.SIoctrlStopAudioReq.createBuff(channel);
    }
}
