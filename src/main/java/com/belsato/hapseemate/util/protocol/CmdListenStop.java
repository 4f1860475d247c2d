package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * The older live view's payload for its sound-on command (4) on a channel.
 */
public final class CmdListenStop {

    private CmdListenStop() {
    }

    public static byte[] build(int channel) {
        return IoCtrl.SIoctrlStartAudioReq.createBuff(channel);
    }
}
