package com.belsato.hapseemate.util.protocol;

import com.belsato.own.box.IoCtrl;

/**
 * The older live view's request for the host's sockets (command 1075, channel 0).
 */
public final class CmdDeviceInfo {

    private CmdDeviceInfo() {
    }

    public static byte[] build(String deviceNo) {
        return IoCtrl.SIoctrlGetSocketReq.createBuff(0);
    }
}
