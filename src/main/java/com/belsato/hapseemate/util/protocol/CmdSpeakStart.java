package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * Starts talking to a channel (command 6): audio codec and frame size.
 */
public final class CmdSpeakStart {

    private CmdSpeakStart() {
    }

    public static byte[] build(int channel, int codec, int frameSize) {
        return IoCtrl.SIoctrlTalkStartReq.createBuff(channel, frameSize, codec);
    }
}
