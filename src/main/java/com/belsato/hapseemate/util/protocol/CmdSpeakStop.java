package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * Ends talking to a channel (command 7).
 */
public final class CmdSpeakStop {

    private CmdSpeakStop() {
    }

    public static byte[] build(int channel) {
        return IoCtrl.SIoctrlTalkStopReq.createBuff(channel);
    }
}
