package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * Starts live (command 1) of a channel's stream; sio says what is sent (IoCtrl.ENUM_STREAM_TYPE: video, audio, both).
 */
public final class CmdVideoParams {

    private CmdVideoParams() {
    }

    public static byte[] build(int stream, int sio, int channel) {
        return IoCtrl.SIoctrlStartLiveReq.createBuff(channel, stream, sio, 0);
    }
}
