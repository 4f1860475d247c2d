package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * Removes a channel camera from its host (command 1300).
 */
public final class CmdDeleteDevice {

    private CmdDeleteDevice() {
    }

    public static byte[] build(int channel) {
        return IoCtrl.SIoctrlDelChannelReq.createBuff(channel);
    }
}
