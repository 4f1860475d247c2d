package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * The older live view's request for a channel camera's device info (command 1302).
 */
public final class CmdChannelInfo {

    private CmdChannelInfo() {
    }

    public static byte[] build(int channel) {
        return IoCtrl.SIoctrlGetCameraDevInfoReq.createBuff(channel);
    }
}
